/*
 * Swaps vanilla sapling growth and decorates newly populated chunks with custom trees, driven by
 * the "custom-tree-generation" section of the plugin's file config. The constructor fills the
 * key-to-factory map and then calls reload, which rebuilds the per-sapling replacement settings
 * and the biome-to-tree-key map. Both event handlers read only that state, so reload must run
 * again after config changes. On a grow event, a matching sapling setting is rolled against its
 * chance and a full square of saplings is located; then the event is cancelled, the saplings are
 * cleared and the custom tree is generated at the square's corner.
 */
package com.tellalix.eztree.tree.generator;

import com.tellalix.eztree.EzTree;
import com.tellalix.eztree.tree.generator.type.BigCherryTree;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Supplier;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkPopulateEvent;
import org.bukkit.event.world.StructureGrowEvent;

public class TreeGenerator implements Listener {

    private final EzTree plugin;
    private final Random random = new Random();
    /**
     * Keys are upper-case tree type names; createTreeType upper-cases the looked-up key, so config
     * values match in any case.
     */
    private final Map<String, Supplier<TreeType>> treeTypeFactories = new HashMap<>();
    private final Map<Material, ReplacementConfig> replacementConfigs = new EnumMap<>(Material.class);
    /**
     * Biome keys are stored upper-cased to compare with Biome.name() in onChunkPopulate; values
     * are trimmed tree keys, checked against the factories only when a chunk uses them.
     */
    private final Map<String, String> biomeTreeMap = new HashMap<>();
    /**
     * Upper-cased tree keys already warned about; Set.add returning false suppresses repeat
     * warnings until the next reload clears this set.
     */
    private final Set<String> missingTreeTypeWarnings = new HashSet<>();

    private boolean replacementsEnabled;
    private boolean chunkPopulationEnabled;
    private int chunkPopulationAttempts;

    public TreeGenerator(EzTree plugin) {
        this.plugin = plugin;
        // Factories are registered once here and are not cleared by reload, so they survive every
        // config reload.
        registerDefaults();
        reload();
    }

    public void reload() {
        replacementConfigs.clear();
        biomeTreeMap.clear();
        missingTreeTypeWarnings.clear();

        // Flags are reset first so a missing root section turns both features off instead of
        // keeping values from the previous load.
        replacementsEnabled = false;
        chunkPopulationEnabled = false;
        chunkPopulationAttempts = 0;

        FileConfiguration configuration = plugin.getFileConfig();
        ConfigurationSection root = configuration.getConfigurationSection("custom-tree-generation");
        if (root == null) {
            return;
        }

        replacementsEnabled = root.getBoolean("enabled", false);
        ConfigurationSection replacementsSection = root.getConfigurationSection("replacements");
        if (replacementsSection != null) {
            for (String saplingKey : replacementsSection.getKeys(false)) {
                // A key that matches no material is skipped with a warning and gets no entry.
                Material saplingMaterial = Material.matchMaterial(saplingKey);
                if (saplingMaterial == null) {
                    plugin.getLogger().warning("Unknown sapling material in custom-tree-generation.replacements: " + saplingKey);
                    continue;
                }

                ConfigurationSection replacementSection = replacementsSection.getConfigurationSection(saplingKey);
                if (replacementSection == null) {
                    continue;
                }

                String treeTypeKey = replacementSection.getString("tree-type");
                if (treeTypeKey == null || treeTypeKey.trim().isEmpty()) {
                    plugin.getLogger().warning("Missing tree-type for sapling " + saplingKey + " in custom-tree-generation.replacements.");
                    continue;
                }

                // Chance defaults to 1.0 and is clamped to [0, 1]; for example 1.5 becomes 1.0 and
                // -0.2 becomes 0.0, which shouldReplace then never accepts.
                double chance = replacementSection.getDouble("chance", 1.0D);
                if (chance < 0.0D) {
                    chance = 0.0D;
                } else if (chance > 1.0D) {
                    chance = 1.0D;
                }

                // Footprint is the side length of the sapling square; 0 or negative values become
                // 1, a single sapling.
                int footprint = Math.max(1, replacementSection.getInt("footprint", 1));
                replacementConfigs.put(saplingMaterial, new ReplacementConfig(treeTypeKey, chance, footprint));
            }
        }

        ConfigurationSection chunkSection = root.getConfigurationSection("chunk-population");
        if (chunkSection != null && chunkSection.getBoolean("enabled", false)) {
            // At least one attempt per chunk, eight when the key is unset.
            chunkPopulationAttempts = Math.max(1, chunkSection.getInt("attempts-per-chunk", 8));
            ConfigurationSection biomesSection = chunkSection.getConfigurationSection("biomes");
            if (biomesSection != null) {
                for (String biomeKey : biomesSection.getKeys(false)) {
                    String treeTypeKey = biomesSection.getString(biomeKey);
                    if (treeTypeKey == null || treeTypeKey.trim().isEmpty()) {
                        plugin.getLogger().warning("Missing tree type value for biome " + biomeKey + " in custom-tree-generation.chunk-population.");
                        continue;
                    }
                    biomeTreeMap.put(biomeKey.toUpperCase(Locale.ROOT), treeTypeKey.trim());
                }
            }
            // Population only turns on when at least one biome has a non-blank tree key, even if
            // enabled is true.
            chunkPopulationEnabled = !biomeTreeMap.isEmpty();
        }
    }

    @EventHandler
    public void onChunkPopulate(ChunkPopulateEvent event) {
        if (!chunkPopulationEnabled) {
            return;
        }

        World world = event.getWorld();
        // The biome is sampled at the chunk's minimum-corner column (chunk x 2 gives block x 32)
        // and applied to the whole chunk.
        String biomeName = world.getBiome(event.getChunk().getX() * 16, event.getChunk().getZ() * 16).name();
        String treeTypeKey = biomeTreeMap.get(biomeName);
        if (treeTypeKey == null) {
            return;
        }

        // One fresh TreeType instance serves all attempts in this chunk.
        TreeType treeType = createTreeType(treeTypeKey);
        if (treeType == null) {
            logMissingTreeType(treeTypeKey);
            return;
        }

        for (int i = 0; i < chunkPopulationAttempts; i++) {
            // chunkX << 4 equals chunkX * 16; adding 0..15 picks a column inside the chunk, e.g.
            // chunk -1 gives x from -16 to -1.
            int x = (event.getChunk().getX() << 4) + random.nextInt(16);
            int z = (event.getChunk().getZ() << 4) + random.nextInt(16);
            // Each attempt places a tree on the highest block of a random column, and two attempts
            // may pick the same column.
            int y = world.getHighestBlockYAt(x, z) + 1;
            Location treeLocation = new Location(world, x, y, z);
            treeType.generate(world, random, treeLocation);
        }
    }

    /**
     * HIGH priority with ignoreCancelled means events cancelled by earlier listeners are skipped.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onStructureGrow(StructureGrowEvent event) {
        if (!replacementsEnabled || replacementConfigs.isEmpty()) {
            return;
        }

        Block saplingBlock = event.getLocation().getBlock();
        // Only sapling materials configured in reload have entries; any other block type returns
        // null.
        ReplacementConfig replacementConfig = replacementConfigs.get(saplingBlock.getType());
        if (replacementConfig == null || !replacementConfig.shouldReplace(random)) {
            return;
        }

        // When no complete square is found the event is left untouched, so vanilla growth
        // proceeds.
        Location baseLocation = findBaseLocation(event.getLocation(), replacementConfig, saplingBlock.getType());
        if (baseLocation == null) {
            return;
        }

        TreeType treeType = replacementConfig.createTreeType();
        if (treeType == null) {
            logMissingTreeType(replacementConfig.getTreeTypeKey());
            return;
        }

        // Clearing runs before generate, so the generator finds air where the saplings stood.
        event.setCancelled(true);
        clearSaplings(baseLocation, replacementConfig.getFootprint());
        treeType.generate(event.getWorld(), random, baseLocation);
    }

    private void registerDefaults() {
        treeTypeFactories.put("BIG_CHERRY", BigCherryTree::new);
    }

    private TreeType createTreeType(String key) {
        // Returns null for unregistered keys; both callers then report through logMissingTreeType.
        Supplier<TreeType> factory = treeTypeFactories.get(key.toUpperCase(Locale.ROOT));
        return factory != null ? factory.get() : null;
    }

    private void logMissingTreeType(String key) {
        String normalizedKey = key.toUpperCase(Locale.ROOT);
        if (missingTreeTypeWarnings.add(normalizedKey)) {
            plugin.getLogger().warning("Unknown custom tree type: " + normalizedKey);
        }
    }

    /**
     * Tests each square of side footprint that contains origin, scanning minimum corners from
     * origin minus (footprint - 1) up to origin; e.g. footprint 2 at (10, 64, 10) tests corners
     * (9,9), (9,10), (10,9), (10,10) and returns the first full one at y 64.
     */
    private Location findBaseLocation(Location origin, ReplacementConfig config, Material saplingMaterial) {
        World world = origin.getWorld();
        if (world == null) {
            return null;
        }

        int footprint = config.getFootprint();
        if (footprint <= 1) {
            // A single-sapling footprint needs no search; cloning leaves the event's location
            // unchanged.
            return origin.clone();
        }

        int originX = origin.getBlockX();
        int originY = origin.getBlockY();
        int originZ = origin.getBlockZ();

        for (int offsetX = -(footprint - 1); offsetX <= 0; offsetX++) {
            for (int offsetZ = -(footprint - 1); offsetZ <= 0; offsetZ++) {
                if (isSaplingSquare(world, originY, originX + offsetX, originZ + offsetZ, footprint, saplingMaterial)) {
                    return new Location(world, originX + offsetX, originY, originZ + offsetZ);
                }
            }
        }

        return null;
    }

    /**
     * True only if every block of the footprint-by-footprint square at height y has the sapling
     * material; stops at the first mismatch.
     */
    private boolean isSaplingSquare(World world, int y, int startX, int startZ, int footprint, Material saplingMaterial) {
        for (int x = 0; x < footprint; x++) {
            for (int z = 0; z < footprint; z++) {
                if (world.getBlockAt(startX + x, y, startZ + z).getType() != saplingMaterial) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Sets each non-air block of the square at the base height to air, removing the saplings just
     * verified by isSaplingSquare.
     */
    private void clearSaplings(Location baseLocation, int footprint) {
        World world = baseLocation.getWorld();
        if (world == null) {
            return;
        }

        int startX = baseLocation.getBlockX();
        int startY = baseLocation.getBlockY();
        int startZ = baseLocation.getBlockZ();

        for (int x = 0; x < footprint; x++) {
            for (int z = 0; z < footprint; z++) {
                Block block = world.getBlockAt(startX + x, startY, startZ + z);
                if (block.getType() != Material.AIR) {
                    block.setType(Material.AIR);
                }
            }
        }
    }

    /**
     * Per-sapling settings built by reload; as an inner class it reaches the outer factory lookup.
     */
    private final class ReplacementConfig {
        private final String treeTypeKey;
        private final double chance;
        private final int footprint;

        private ReplacementConfig(String treeTypeKey, double chance, int footprint) {
            this.treeTypeKey = treeTypeKey;
            this.chance = chance;
            this.footprint = footprint;
        }

        private boolean shouldReplace(Random random) {
            // Chance 0 never replaces and chance 1 always does without drawing a number; otherwise
            // nextDouble in [0, 1) must not exceed chance, so 0.25 replaces about a quarter of
            // growths.
            return chance > 0.0D && (chance >= 1.0D || random.nextDouble() <= chance);
        }

        private TreeType createTreeType() {
            return TreeGenerator.this.createTreeType(treeTypeKey);
        }

        private String getTreeTypeKey() {
            return treeTypeKey;
        }

        private int getFootprint() {
            return footprint;
        }
    }
}
