// Stand-in for the Bukkit API: the materials the plugin and its configuration name.
package org.bukkit;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.block.data.BlockData;

public enum Material {
    AIR, CAVE_AIR, VOID_AIR, STONE, GRASS_BLOCK, DIRT, COARSE_DIRT, PODZOL, MYCELIUM, ROOTED_DIRT, MUD, MOSS_BLOCK,
    SAND, GRAVEL, WATER, OAK_PLANKS, COBBLESTONE, PISTON, DISPENSER,
    ACACIA_LOG, BIRCH_LOG, DARK_OAK_LOG, JUNGLE_LOG, OAK_LOG, SPRUCE_LOG, MANGROVE_LOG, CHERRY_LOG, BAMBOO_BLOCK,
    STRIPPED_ACACIA_LOG, STRIPPED_BIRCH_LOG, STRIPPED_DARK_OAK_LOG, STRIPPED_JUNGLE_LOG, STRIPPED_OAK_LOG,
    STRIPPED_SPRUCE_LOG, STRIPPED_MANGROVE_LOG, STRIPPED_CHERRY_LOG, STRIPPED_BAMBOO_BLOCK,
    ACACIA_LEAVES, BIRCH_LEAVES, DARK_OAK_LEAVES, JUNGLE_LEAVES, OAK_LEAVES, SPRUCE_LEAVES, MANGROVE_LEAVES,
    CHERRY_LEAVES, AZALEA_LEAVES,
    ACACIA_SAPLING, BIRCH_SAPLING, DARK_OAK_SAPLING, JUNGLE_SAPLING, OAK_SAPLING, SPRUCE_SAPLING,
    MANGROVE_PROPAGULE, CHERRY_SAPLING, BAMBOO_SAPLING, BAMBOO,
    VINE, COCOA, MOSS_CARPET, SNOW, BEE_NEST, MANGROVE_ROOTS, GLOW_LICHEN, SHROOMLIGHT,
    WOODEN_AXE, STONE_AXE, IRON_AXE, GOLDEN_AXE, DIAMOND_AXE, NETHERITE_AXE, STICK, BONE_MEAL, DIAMOND_PICKAXE;

    private static final Map<String, Material> BY_NAME = new HashMap<>();

    static {
        for (Material material : values()) {
            BY_NAME.put(material.name(), material);
        }
    }

    public static Material getMaterial(String name) { return BY_NAME.get(name); }

    public static Material matchMaterial(String name) {
        String filtered = name.startsWith("minecraft:") ? name.substring(10) : name;
        filtered = filtered.toUpperCase(Locale.ENGLISH).replaceAll("\\s+", "_").replaceAll("\\W", "");
        return BY_NAME.get(filtered);
    }

    public boolean isAir() { return this == AIR || this == CAVE_AIR || this == VOID_AIR; }

    /**
     * The data only reports this material and needs no server, unlike Bukkit, which asks the
     * server through Bukkit.createBlockData.
     */
    public BlockData createBlockData() { return () -> this; }
}
