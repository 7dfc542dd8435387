/*
 * Spawns one or more trees near the broken log or the player, using configuration parsed once in
 * the constructor. execute first applies its gates: a required break, a full break, a usable
 * weighted type list and a random chance. For each attempt it then finds a location through
 * findSpawnLocation, checks region permission and ground, picks a weighted tree type and asks the
 * world to generate it. Every attempt that reaches generation, successful or not, is added to the
 * context as a TreeSpawnResult, while bad tree type entries are logged and dropped.
 */
package com.tellalix.eztree.tree.tool;

import com.tellalix.eztree.EzTree;
import com.tellalix.eztree.integration.WorldGuardIntegration;
import com.tellalix.eztree.manager.IntegrationManager;
import com.tellalix.eztree.util.MaterialUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.TreeType;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;

/**
 * Tool action that attempts to spawn trees based on configuration weights.
 */
public class TreeSpawnerAction implements ToolAction {

    public static final String TYPE = "TREE_SPAWNER";

    private final EzTree plugin;
    private final boolean requireTreeBreak;
    private final boolean requireFullyBroken;
    private final double chance;
    private final int attempts;
    private final Origin origin;
    private final Offset offset;
    private final RandomOffset randomOffset;
    private final boolean useHighestBlock;
    private final boolean respectWorldGuard;
    private final boolean replaceBlock;
    private final Set<Material> allowedGroundBlocks;
    private final List<WeightedTreeType> treeTypes;
    /**
     * Sum of all parsed weights, used as the upper bound in selectTreeType. It is 0 when no entry
     * survives parsing.
     */
    private final double totalWeight;
    /**
     * Number of tries per attempt to find a usable location: at least 1, default 6.
     */
    private final int locationAttempts;

    /**
     * Expects a non-null section, because every setting is read from it directly.
     */
    public TreeSpawnerAction(EzTree plugin, ConfigurationSection configuration) {
        this.plugin = plugin;
        this.requireTreeBreak = configuration.getBoolean("require-tree-break", true);
        this.requireFullyBroken = configuration.getBoolean("require-fully-broken", false);
        // Out-of-range chances are clamped, so 1.5 becomes 1 and -0.2 becomes 0.
        this.chance = clampChance(configuration.getDouble("chance", 1.0));
        this.attempts = Math.max(1, configuration.getInt("attempts", 1));
        this.origin = parseOrigin(configuration.getString("origin", Origin.BROKEN_LOG.name()));
        this.offset = parseOffset(configuration.getConfigurationSection("offset"));
        this.randomOffset = parseRandomOffset(configuration.getConfigurationSection("random-offset"));
        this.useHighestBlock = configuration.getBoolean("use-highest-block", true);
        this.respectWorldGuard = configuration.getBoolean("respect-worldguard", true);
        this.replaceBlock = configuration.getBoolean("replace-block", true);
        // An empty set means any ground is accepted.
        this.allowedGroundBlocks = Collections.unmodifiableSet(parseGroundBlocks(configuration.getStringList("ground-blocks")));
        this.treeTypes = parseTreeTypes(configuration.getMapList("tree-types"));
        this.totalWeight = treeTypes.stream().mapToDouble(WeightedTreeType::weight).sum();
        this.locationAttempts = Math.max(1, configuration.getInt("location-attempts", 6));
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public void execute(ToolActionContext context) {
        if (requireTreeBreak && !context.isTreeBroken()) {
            return;
        }
        // Both gates can apply together. This one compares the broken log count with the context's
        // tree size.
        if (requireFullyBroken && !context.isFullyBroken()) {
            return;
        }
        // Guards the weighted draw in selectTreeType, which needs at least one entry and a
        // positive bound.
        if (treeTypes.isEmpty() || totalWeight <= 0) {
            return;
        }

        ThreadLocalRandom random = ThreadLocalRandom.current();
        // The draw lies in [0, 1), so with chance 0.25 roughly a quarter of calls continue, and
        // chance 1 never returns here.
        if (random.nextDouble() > chance) {
            return;
        }

        World world = context.getOriginBlock().getWorld();
        if (world == null) {
            return;
        }

        // Each attempt is independent, so with attempts set to 3, up to three trees can be
        // generated in one call.
        for (int i = 0; i < attempts; i++) {
            Location candidate = findSpawnLocation(context, world, random);
            if (candidate == null) {
                continue;
            }
            // The region check runs only when the worldguard integration is registered; otherwise
            // it is skipped.
            if (respectWorldGuard && IntegrationManager.hasIntegration("worldguard")
                    && !WorldGuardIntegration.canUseAt(context.getPlayer(), candidate.getBlock())) {
                continue;
            }
            if (!isValidGround(candidate)) {
                continue;
            }

            // The block is cleared before generation is tried, and it stays cleared even if
            // generateTree fails.
            if (replaceBlock) {
                candidate.getBlock().setType(Material.AIR);
            }

            TreeType type = selectTreeType(random);
            boolean success = world.generateTree(candidate, type);
            // The result stores a copy of the location.
            context.addTreeSpawnResult(new TreeSpawnResult(candidate.clone(), type, success));
        }
    }

    private Location findSpawnLocation(ToolActionContext context, World world, ThreadLocalRandom random) {
        Location base;
        if (origin == Origin.PLAYER) {
            base = context.getPlayer().getLocation();
        } else {
            base = context.getOriginLocation();
        }
        if (base == null) {
            return null;
        }

        // Each try rebuilds the candidate from the base, so offsets do not add up across tries.
        for (int i = 0; i < locationAttempts; i++) {
            Location candidate = base.clone().add(offset.x, offset.y, offset.z);
            if (randomOffset.horizontalRadius > 0 || randomOffset.verticalRange > 0) {
                int radius = randomOffset.horizontalRadius;
                int vertical = randomOffset.verticalRange;
                // The upper bound radius + 1 is exclusive, so the shift runs from -radius to
                // radius inclusive. With radius 2, it is one of -2 through 2.
                int dx = radius > 0 ? random.nextInt(-radius, radius + 1) : 0;
                int dz = radius > 0 ? random.nextInt(-radius, radius + 1) : 0;
                int dy = vertical > 0 ? random.nextInt(-vertical, vertical + 1) : 0;
                candidate.add(dx, dy, dz);
            }

            // This replaces Y, so both offset.y and the random vertical shift are discarded when
            // it is on. A highest block at Y 70 puts the candidate at 71.
            if (useHighestBlock) {
                int highest = world.getHighestBlockYAt(candidate.getBlockX(), candidate.getBlockZ());
                candidate.setY(highest + 1);
            }

            // Keeps Y inside the world's height range before the block is read.
            clampToWorld(candidate, world);
            Block block = candidate.getBlock();
            // A non-air block is accepted only when replaceBlock will clear it later.
            if (!isAir(block.getType()) && !replaceBlock) {
                continue;
            }
            // Candidates in unloaded chunks are rejected.
            if (!block.getChunk().isLoaded()) {
                continue;
            }

            return candidate;
        }

        // After locationAttempts failed tries, execute skips this attempt.
        return null;
    }

    private boolean isValidGround(Location location) {
        if (allowedGroundBlocks.isEmpty()) {
            return true;
        }
        // Checks the block directly beneath the spawn point.
        Block below = location.clone().add(0, -1, 0).getBlock();
        return allowedGroundBlocks.contains(below.getType());
    }

    private void clampToWorld(Location location, World world) {
        int minY = resolveWorldMinHeight(world);
        int maxY = resolveWorldMaxHeight(world);
        // The range runs from minY to maxY - 1. With heights -64 and 320, a Y of 400 becomes 319
        // and -80 becomes -64.
        double clampedY = Math.max(minY, Math.min(maxY - 1, location.getY()));
        location.setY(clampedY);
    }

    private int resolveWorldMinHeight(World world) {
        try {
            // The height is read reflectively, and if the call fails for any reason the minimum
            // falls back to 0.
            return (Integer) World.class.getMethod("getMinHeight").invoke(world);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return 0;
        }
    }

    private int resolveWorldMaxHeight(World world) {
        try {
            // Same reflective lookup as the minimum, falling back to 256.
            return (Integer) World.class.getMethod("getMaxHeight").invoke(world);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return 256;
        }
    }

    private boolean isAir(Material material) {
        try {
            // If the reflective call fails, this falls back to comparing with plain AIR only.
            return (Boolean) Material.class.getMethod("isAir").invoke(material);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return material == Material.AIR;
        }
    }

    private TreeType selectTreeType(ThreadLocalRandom random) {
        // Walks the cumulative weights. For weights 3 and 1, the draw lies in [0, 4): 2.5 falls
        // within the first 3 so the first type wins, while 3.2 passes it and picks the second.
        double value = random.nextDouble(totalWeight);
        double accumulated = 0;
        for (WeightedTreeType treeType : treeTypes) {
            accumulated += treeType.weight;
            if (value <= accumulated) {
                return treeType.type;
            }
        }
        // Reached only if rounding leaves the draw above the final running sum; the last type is
        // used.
        return treeTypes.get(treeTypes.size() - 1).type;
    }

    private double clampChance(double chance) {
        if (chance < 0) {
            return 0;
        }
        if (chance > 1) {
            return 1;
        }
        return chance;
    }

    private enum Origin {
        BROKEN_LOG,
        PLAYER
    }

    private Origin parseOrigin(String name) {
        // Blank or missing names use BROKEN_LOG without a warning. Unknown names log a warning
        // first, and matching ignores case.
        if (name == null || name.trim().isEmpty()) {
            return Origin.BROKEN_LOG;
        }
        try {
            return Origin.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            plugin.getLogger().warning("Unknown tree spawner origin '" + name + "'. Falling back to BROKEN_LOG.");
            return Origin.BROKEN_LOG;
        }
    }

    private Offset parseOffset(ConfigurationSection section) {
        if (section == null) {
            return new Offset(0, 0, 0);
        }
        // Missing keys default to 0, which gives a fixed shift from the base.
        int x = section.getInt("x", 0);
        int y = section.getInt("y", 0);
        int z = section.getInt("z", 0);
        return new Offset(x, y, z);
    }

    private RandomOffset parseRandomOffset(ConfigurationSection section) {
        if (section == null) {
            return new RandomOffset(0, 0);
        }
        // Negative values become 0, which turns off that part of the random shift.
        int horizontal = Math.max(0, section.getInt("horizontal-radius", 0));
        int vertical = Math.max(0, section.getInt("vertical-range", 0));
        return new RandomOffset(horizontal, vertical);
    }

    private Set<Material> parseGroundBlocks(List<String> values) {
        if (values == null || values.isEmpty()) {
            return Collections.emptySet();
        }
        // The label passed along is a fixed path, not the section's actual path.
        return new HashSet<>(MaterialUtils.parseMaterialList(plugin.getLogger(), values, "tool.actions.tree-spawner.ground-blocks"));
    }

    private List<WeightedTreeType> parseTreeTypes(List<Map<?, ?>> entries) {
        List<WeightedTreeType> parsed = new ArrayList<>();
        if (entries == null) {
            return parsed;
        }
        Logger logger = plugin.getLogger();
        for (int i = 0; i < entries.size(); i++) {
            Map<?, ?> rawEntry = entries.get(i);
            if (rawEntry == null) {
                continue;
            }
            // Keys of any type are turned into strings so entries can be read by name, and null
            // keys are dropped.
            Map<String, Object> entry = new HashMap<>();
            rawEntry.forEach((key, value) -> {
                if (key != null) {
                    entry.put(String.valueOf(key), value);
                }
            });
            // The "type" value is turned into text, so a non-string value still works. A null
            // value becomes the text "null" and then fails the type lookup with a warning.
            String typeName = entry.containsKey("type") ? String.valueOf(entry.get("type")) : null;
            if (typeName == null || typeName.trim().isEmpty()) {
                logger.warning("Missing tree type for tool TREE_SPAWNER action at index " + i + ".");
                continue;
            }
            TreeType type = resolveTreeType(typeName, logger, i);
            if (type == null) {
                continue;
            }
            // Weight defaults to 1.0 and is parsed from its text form, so 2 and "2" both give 2.0.
            // An unparsable or non-positive weight drops the entry with a warning.
            double weight = 1.0;
            if (entry.containsKey("weight")) {
                try {
                    weight = Double.parseDouble(String.valueOf(entry.get("weight")));
                } catch (NumberFormatException ex) {
                    logger.warning("Invalid weight value for tool TREE_SPAWNER action at index " + i + ".");
                    continue;
                }
            }
            if (weight <= 0) {
                logger.warning("Weight must be positive for tool TREE_SPAWNER action at index " + i + ".");
                continue;
            }
            // Entries keep the configuration order, which is the order selectTreeType walks.
            parsed.add(new WeightedTreeType(type, weight));
        }
        return parsed;
    }

    private TreeType resolveTreeType(String typeName, Logger logger, int index) {
        // Matching trims the name and ignores case, so " birch " resolves the same as BIRCH.
        String normalized = typeName.trim().toUpperCase(Locale.ROOT);
        try {
            return TreeType.valueOf(normalized);
        } catch (IllegalArgumentException ex) {
            // The alternate name is tried only after the direct name fails.
            String legacy = resolveLegacyTreeType(normalized);
            if (legacy != null) {
                try {
                    return TreeType.valueOf(legacy);
                } catch (IllegalArgumentException ignored) {
                    // fall through to warning below
                }
            }
            logger.warning("Unknown Bukkit tree type '" + typeName + "' for tool TREE_SPAWNER action at index " + index + ".");
            return null;
        }
    }

    private String resolveLegacyTreeType(String normalized) {
        // OAK maps to TREE and SPRUCE maps to REDWOOD; any other name returns null.
        if ("OAK".equals(normalized)) {
            return "TREE";
        }
        if ("SPRUCE".equals(normalized)) {
            return "REDWOOD";
        }
        return null;
    }

    /**
     * Fixed block shift added to the base location before any random shift.
     */
    private static final class Offset {
        private final int x;
        private final int y;
        private final int z;

        private Offset(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    /**
     * Both values are at least 0 after parsing, and 0 turns off that part of the random shift.
     */
    private static final class RandomOffset {
        private final int horizontalRadius;
        private final int verticalRange;

        private RandomOffset(int horizontalRadius, int verticalRange) {
            this.horizontalRadius = horizontalRadius;
            this.verticalRange = verticalRange;
        }
    }

    private static final class WeightedTreeType {
        private final TreeType type;
        private final double weight;

        private WeightedTreeType(TreeType type, double weight) {
            this.type = type;
            this.weight = weight;
        }

        private double weight() {
            return weight;
        }
    }
}
