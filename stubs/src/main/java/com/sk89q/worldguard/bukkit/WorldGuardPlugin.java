// Stand-in for WorldGuard's Bukkit plugin class: the singleton and the player wrapper.
package com.sk89q.worldguard.bukkit;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.LocalPlayer;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class WorldGuardPlugin extends JavaPlugin {

    private static WorldGuardPlugin inst;

    /** The latest constructed instance becomes the one inst() returns. */
    public WorldGuardPlugin() {
        inst = this;
    }

    /** Creates the instance on first use when none was constructed. */
    public static synchronized WorldGuardPlugin inst() {
        if (inst == null) {
            new WorldGuardPlugin();
        }
        return inst;
    }

    public LocalPlayer wrapPlayer(Player player) {
        return new LocalPlayer() {
            @Override
            public World getWorld() {
                return BukkitAdapter.adapt(player.getWorld());
            }

            @Override
            public boolean hasPermission(String permission) {
                return player.hasPermission(permission);
            }
        };
    }
}
