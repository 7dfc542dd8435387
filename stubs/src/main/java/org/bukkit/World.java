// Stand-in for the Bukkit API: a world.
package org.bukkit;

import java.util.UUID;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

public interface World {
    String getName();

    UUID getUID();

    Block getBlockAt(int x, int y, int z);

    Block getBlockAt(Location location);

    int getHighestBlockYAt(int x, int z);

    int getMinHeight();

    int getMaxHeight();

    Chunk getChunkAt(int x, int z);

    Biome getBiome(int x, int z);

    void setBiome(int x, int z, Biome biome);

    boolean generateTree(Location location, TreeType type);

    <T extends Entity> T spawn(Location location, Class<T> clazz);

    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);

    <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data);
}
