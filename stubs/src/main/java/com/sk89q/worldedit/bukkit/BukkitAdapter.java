// Stand-in for WorldEdit's Bukkit adapter: converts Bukkit worlds and locations.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldedit.world.World;

public final class BukkitAdapter {

    private BukkitAdapter() {
    }

    /** Null for a null world. Worlds with the same name are equal. */
    public static World adapt(org.bukkit.World world) {
        return world == null ? null : new BukkitWorld(world.getName());
    }

    public static Location adapt(org.bukkit.Location location) {
        return new Location(adapt(location.getWorld()), location.getX(), location.getY(), location.getZ());
    }

    private record BukkitWorld(String name) implements World {
        @Override
        public String getName() {
            return name;
        }
    }
}
