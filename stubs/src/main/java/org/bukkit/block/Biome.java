// Stand-in for the Bukkit API: biomes.
package org.bukkit.block;

public enum Biome {
    PLAINS, FOREST, BIRCH_FOREST, DARK_FOREST, TAIGA, JUNGLE, SAVANNA, MANGROVE_SWAMP, CHERRY_GROVE, DESERT
}
