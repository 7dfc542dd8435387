/*
 * Uses WorldGuard region flags to decide whether tree breaking may happen at a player's or block's
 * location. Two static state flags are built lazily and registered by setupFlags. If the registry
 * already holds a StateFlag with the same name, that instance replaces the local one. canUseAt
 * combines both checks: a location where the use flag tests false is refused, and when
 * allow-sections-only is configured the allowed flag must also resolve to ALLOW. Until setupFlags
 * has created the flags, the allowed check returns false and the blocked check returns false.
 */
package com.tellalix.eztree.integration;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.flags.registry.FlagConflictException;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;
import com.sk89q.worldguard.protection.regions.RegionContainer;
import com.sk89q.worldguard.protection.regions.RegionQuery;
import com.tellalix.eztree.EzTree;

import java.util.logging.Level;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class WorldGuardIntegration extends Integration {

    /**
     * Defaults to false, so a location counts as allowed only where a region sets this flag to
     * allow; may be swapped for the registry's instance on a name conflict.
     */
    private static StateFlag allowedFlag;
    /**
     * Defaults to true, so regions that never set this flag do not block use.
     */
    private static StateFlag useFlag;

    /**
     * Each flag is built only while its field is null, so repeated setup keeps any instance
     * already adopted from the registry.
     */
    private static void ensureFlagsCreated() {
        if(allowedFlag == null) allowedFlag = new StateFlag("eztree-allowed", false);
        if(useFlag == null) useFlag = new StateFlag("eztree-use", true);
    }

    private static StateFlag getAllowedFlag() {
        return allowedFlag;
    }

    private static StateFlag getUseFlag() {
        return useFlag;
    }

    public static boolean isInAllowedSection(final Player player) {
        return isLocationAllowed(player, player.getLocation());
    }

    public static boolean isInBlockedSection(final Player player) {
        return isLocationBlocked(player, player.getLocation());
    }

    public static boolean canUseAt(final Player player, final Block block) {
        // A null block or location is treated as unrestricted rather than refused.
        if (block == null) return true;
        return canUseAt(player, block.getLocation());
    }

    public static boolean canUseAt(final Player player, final Location location) {
        if (location == null) return true;

        // The blocked check runs first, so a region denying use wins even where the allowed flag
        // is set.
        if (isLocationBlocked(player, location)) return false;

        final boolean allowedForSections =
                EzTree.getInstance().getFileConfig().getBoolean("integrations.worldguard.allow-sections-only");

        // With allow-sections-only off, every location that is not blocked passes.
        if (allowedForSections) return isLocationAllowed(player, location);

        return true;
    }

    public static boolean isLocationAllowed(final Player player, final Location location) {
        // Without the flag, or without a location, nothing counts as allowed.
        if ((location == null) || getAllowedFlag() == null) return false;

        final RegionQuery query = getRegionQuery();
        final LocalPlayer localPlayer = wrapPlayer(player);

        // Bypass is checked before querying, so bypassing players are allowed everywhere.
        if (hasBypass(localPlayer)) return true;

        final StateFlag.State state =
                query.queryState(BukkitAdapter.adapt(location), localPlayer, getAllowedFlag());

        // An unset flag yields a state other than ALLOW, so only an explicit allow passes.
        return state == StateFlag.State.ALLOW;
    }

    public static boolean isLocationBlocked(final Player player, final Location location) {
        if ((location == null) || getUseFlag() == null) return false;

        final RegionQuery query = getRegionQuery();
        final LocalPlayer localPlayer = wrapPlayer(player);

        // Bypassing players are never blocked.
        if (hasBypass(localPlayer)) return false;

        // testState is true when the flag resolves to allow, which with the default of true covers
        // regions that leave it unset; the result is negated to mean blocked.
        return !query.testState(BukkitAdapter.adapt(location), localPlayer, getUseFlag());
    }

    private static RegionQuery getRegionQuery() {
        RegionContainer container = WorldGuard.getInstance().getPlatform().getRegionContainer();
        return container.createQuery();
    }

    private static LocalPlayer wrapPlayer(final Player player) {
        // A null player is passed on as null, so no bypass applies and the region query runs
        // without a player.
        if (player == null) return null;

        return WorldGuardPlugin.inst().wrapPlayer(player);
    }

    private static boolean hasBypass(final LocalPlayer player) {
        if (player == null) return false;
        return WorldGuard.getInstance().getPlatform().getSessionManager().hasBypass(player, player.getWorld());
    }

    @Override
    public void load() {

    }

    @Override
    public void unload() {

    }

    /**
     * Returns false without touching the registry when the integration is disabled in config.
     * isSetup is set only when both flags are registered or adopted; otherwise the method returns
     * whatever isSetup already held.
     */
    public boolean setupFlags() {
        if (!EzTree.getInstance().getFileConfig().getBoolean("integrations.worldguard.enabled")) {
            EzTree.getInstance().getLogger().info("WorldGuard integration disabled in configuration.");
            return false;
        } else {
            EzTree.getInstance().getLogger().info("WorldGuard integration is enabled");
        }

        final FlagRegistry registry = WorldGuard.getInstance().getFlagRegistry();
        boolean allowedReady = false;
        boolean useReady = false;

        ensureFlagsCreated();

        try {
            registry.register(getAllowedFlag());
            EzTree.getInstance().getLogger().info("EzTree allowed flag registered in WorldGuard (new)");
            allowedReady = true;
        } catch (FlagConflictException e) {
            final Flag<?> flag = registry.get(getAllowedFlag().getName());
            if (flag instanceof StateFlag state) {
                allowedFlag = state;
                EzTree.getInstance().getLogger().info("Reusing existing EzTree allowed flag from WorldGuard registry");
                allowedReady = true;
            } else {
                EzTree.getInstance().getLogger().log(Level.SEVERE, "Something went wrong while registering WorldGuard flag " + getAllowedFlag().getName(), e);
            }
        }

        try {
            registry.register(getUseFlag());
            EzTree.getInstance().getLogger().info("EzTree use flag registered in WorldGuard (new)");
            useReady = true;
        } catch (FlagConflictException e) {
            final Flag<?> flag = registry.get(getUseFlag().getName());
            if (flag instanceof StateFlag state) {
                useFlag = state;
                EzTree.getInstance().getLogger().info("Reusing existing EzTree use flag from WorldGuard registry");
                useReady = true;
            } else {
                EzTree.getInstance().getLogger().log(Level.SEVERE, "Something went wrong while registering WorldGuard flag " + getUseFlag().getName(), e);
            }
        }

        if (allowedReady && useReady) {
            isSetup = true;
        }

        return isSetup;
    }
}
