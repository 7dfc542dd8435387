// Stand-in for WorldGuard's main API entry: a static singleton holding the platform and flags.
package com.sk89q.worldguard;

import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;
import com.sk89q.worldguard.protection.flags.registry.SimpleFlagRegistry;
import com.sk89q.worldguard.protection.regions.RegionContainer;
import com.sk89q.worldguard.session.SessionManager;

public final class WorldGuard {

    private static final WorldGuard INSTANCE = new WorldGuard();

    private final FlagRegistry flagRegistry = new SimpleFlagRegistry();
    private final RegionContainer regionContainer = new RegionContainer() {
    };
    /** Bypass is the Bukkit permission worldguard.region.bypass.<world name>. */
    private final SessionManager sessionManager = (player, world) ->
            player != null && world != null && player.hasPermission("worldguard.region.bypass." + world.getName());
    private final WorldGuardPlatform platform = new WorldGuardPlatform() {
        @Override
        public RegionContainer getRegionContainer() {
            return regionContainer;
        }

        @Override
        public SessionManager getSessionManager() {
            return sessionManager;
        }
    };

    private WorldGuard() {
    }

    public static WorldGuard getInstance() {
        return INSTANCE;
    }

    public WorldGuardPlatform getPlatform() {
        return platform;
    }

    /** Flags stay registered for the life of the JVM, as on a real server. */
    public FlagRegistry getFlagRegistry() {
        return flagRegistry;
    }
}
