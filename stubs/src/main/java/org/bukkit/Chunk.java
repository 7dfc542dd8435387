// Stand-in for the Bukkit API: a chunk of a world.
package org.bukkit;

public interface Chunk {
    int getX();

    int getZ();

    World getWorld();

    boolean isLoaded();
}
