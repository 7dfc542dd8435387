package com.tellalix.eztree.tree;

import com.tellalix.eztree.EzTree;
import com.tellalix.eztree.integration.EzSkillsIntegration;
import com.tellalix.eztree.integration.McMMOIntegration;
import com.tellalix.eztree.integration.VaultIntegration;
import com.tellalix.eztree.integration.WorldGuardIntegration;
import com.tellalix.eztree.manager.IntegrationManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * Decides whether a broken log belongs to a tree. It flood-fills the connected logs from that
 * block, requires a leaf within two blocks of at least one of them, and then checks the log count
 * against the configured limits.
 */
public class TreeValidator {

    public static final Set<Material> LOG_TYPES = EnumSet.of(
        Material.ACACIA_LOG,
        Material.BIRCH_LOG,
        Material.DARK_OAK_LOG,
        Material.JUNGLE_LOG,
        Material.OAK_LOG,
        Material.SPRUCE_LOG,
        Material.MANGROVE_LOG,
        Material.CHERRY_LOG,
        Material.BAMBOO_BLOCK,
        Material.STRIPPED_ACACIA_LOG,
        Material.STRIPPED_BIRCH_LOG,
        Material.STRIPPED_DARK_OAK_LOG,
        Material.STRIPPED_JUNGLE_LOG,
        Material.STRIPPED_OAK_LOG,
        Material.STRIPPED_SPRUCE_LOG,
        Material.STRIPPED_MANGROVE_LOG,
        Material.STRIPPED_CHERRY_LOG,
        Material.STRIPPED_BAMBOO_BLOCK
    );

    public static final Set<Material> LEAF_TYPES = EnumSet.of(
        Material.ACACIA_LEAVES,
        Material.BIRCH_LEAVES,
        Material.DARK_OAK_LEAVES,
        Material.JUNGLE_LEAVES,
        Material.OAK_LEAVES,
        Material.SPRUCE_LEAVES,
        Material.MANGROVE_LEAVES,
        Material.CHERRY_LEAVES
    );
    /**
     * Each isTree call overwrites these. Both are reset at its start and filled once a structure
     * is detected, even if a size limit then rejects it, so they only describe the most recent
     * call.
     */
    public static int treeSize = 0;
    public static List<Block> logs = new ArrayList<>();

    /**
     * Checks if the given block is a log.
     *
     * @param block The block to check.
     * @return True if the block is a log, false otherwise.
     */
    public boolean isLog(Block block) {
        return LOG_TYPES.contains(block.getType());
    }

    /**
     * Checks if the given block is part of a valid tree structure.
     *
     * @param player The player breaking the tree.
     * @param block The starting block.
     * @return True if the block is part of a tree, false otherwise.
     */
    public boolean isTree(Player player, Block block) {
        treeSize = 0;
        logs = new ArrayList<>();
        Set<Block> visited = new HashSet<>();
        // The region check runs before the flood fill, so a player outside an allowed section
        // costs no block scanning.
        if (EzTree.getInstance().getFileConfig().getBoolean("integrations.worldguard.allow-sections-only") &&
            IntegrationManager.hasIntegration("worldguard")) {
            if (!WorldGuardIntegration.isInAllowedSection(player)) {
                return false; // Optional feature; prevent chopping if allowed-sections-only is true and player is not in an allowed section.
            }
        }
        if (!detectTreeStructure(block, visited)) {
            return false;
        }
        // Only add blocks of the same type as 'block' to logs
        for (Block potentialLog : visited) {
            // Stripped or other-species logs still join the traversal and can supply the leaf, but
            // they are not counted. For example, an oak trunk touching birch logs counts only the
            // oak blocks.
            if (potentialLog.getType() == block.getType()) {
                logs.add(potentialLog);
            }
        }
        int blockAmount = logs.size();
        Material logType = block.getType();
        // Store tree size
        treeSize = blockAmount;
        if (EzTree.getInstance().getTreeConfig().getBoolean("min-count.enabled")) {
            // -1 means no limit has been found yet. Both skill integrations may supply one and the
            // larger wins, so 4 and 6 give 6. Group and default config are consulted only when
            // neither integration returned a value.
            int min = -1;
            // 1. Level-specific values from skill integrations
            if (EzTree.getInstance().getFileConfig().getBoolean("integrations.ezskills.level-specific") &&
                IntegrationManager.hasIntegration("ezskills")) {
                EzSkillsIntegration ezSkills = (EzSkillsIntegration) IntegrationManager.getIntegration("ezskills");
                Integer levelMin = ezSkills.getTreeSetting(player, "tree.min-count." + logType.name());
                if (levelMin != null) min = Math.max(min, levelMin);
            }
            if (EzTree.getInstance().getFileConfig().getBoolean("integrations.mcmmo.level-specific") &&
                IntegrationManager.hasIntegration("mcmmo")) {
                McMMOIntegration mcmmo = (McMMOIntegration) IntegrationManager.getIntegration("mcmmo");
                Integer levelMin = mcmmo.getTreeSetting(player, "tree.min-count." + logType.name());
                if (levelMin != null) min = Math.max(min, levelMin);
            }
            // 2. Group-specific value, falling back to the default config
            if (min == -1) {
                boolean useVaultGroups = EzTree.getInstance().getFileConfig().getBoolean("integrations.vault.group-specific") && IntegrationManager.hasIntegration("vault");
                boolean useGroupSpecific = EzTree.getInstance().getTreeConfig().getBoolean("min-count.group-specific");
                if (useVaultGroups && useGroupSpecific) {
                    Permission perms = ((VaultIntegration) IntegrationManager.getIntegration("vault")).getPermission();
                    if (perms != null) {
                        String playerGroup = perms.getPrimaryGroup(player);
                        String groupPath = "groups." + playerGroup + ".tree.min-count." + logType.name();
                        // A missing group entry reads as -1, which falls through to the shared
                        // per-log-type setting.
                        min = EzTree.getInstance().getGroupsConfig().getInt(groupPath, -1);
                        if (min == -1) {
                            min = EzTree.getInstance().getTreeConfig().getInt("min-count." + logType.name(), -1);
                        }
                    } else {
                        min = EzTree.getInstance().getTreeConfig().getInt("min-count." + logType.name(), -1);
                    }
                } else {
                    min = EzTree.getInstance().getTreeConfig().getInt("min-count." + logType.name(), -1);
                }
            }
            // With min-count enabled but no value anywhere, every tree is rejected rather than
            // every tree allowed.
            if (min == -1) {
                EzTree.getInstance().getLogger().warning("Could not find minimum tree size. Please update the EzTree configuration!");
                return false;
            }
            if (blockAmount < min) {
                return false;
            }
        }
        if (EzTree.getInstance().getTreeConfig().getBoolean("max-count.enabled")) {
            // For the maximum the smaller skill value wins, so 40 and 25 give 25. -1 is treated as
            // unset, never as a bound.
            int max = -1;
            // 1. Level-specific values from skill integrations
            if (EzTree.getInstance().getFileConfig().getBoolean("integrations.ezskills.level-specific") &&
                IntegrationManager.hasIntegration("ezskills")) {
                EzSkillsIntegration ezSkills = (EzSkillsIntegration) IntegrationManager.getIntegration("ezskills");
                Integer levelMax = ezSkills.getTreeSetting(player, "tree.max-count." + logType.name());
                if (levelMax != null) max = max == -1 ? levelMax : Math.min(max, levelMax);
            }
            if (EzTree.getInstance().getFileConfig().getBoolean("integrations.mcmmo.level-specific") &&
                IntegrationManager.hasIntegration("mcmmo")) {
                McMMOIntegration mcmmo = (McMMOIntegration) IntegrationManager.getIntegration("mcmmo");
                Integer levelMax = mcmmo.getTreeSetting(player, "tree.max-count." + logType.name());
                if (levelMax != null) max = max == -1 ? levelMax : Math.min(max, levelMax);
            }
            // 2. Group-specific value, falling back to the default config
            if (max == -1) {
                boolean useVaultGroups = EzTree.getInstance().getFileConfig().getBoolean("integrations.vault.group-specific") && IntegrationManager.hasIntegration("vault");
                boolean useGroupSpecific = EzTree.getInstance().getTreeConfig().getBoolean("max-count.group-specific");
                if (useVaultGroups && useGroupSpecific) {
                    Permission perms = ((VaultIntegration) IntegrationManager.getIntegration("vault")).getPermission();
                    if (perms != null) {
                        String playerGroup = perms.getPrimaryGroup(player);
                        String groupPath = "groups." + playerGroup + ".tree.max-count." + logType.name();
                        max = EzTree.getInstance().getGroupsConfig().getInt(groupPath, -1);
                        if (max == -1) {
                            String configPath = "max-count." + logType.name();
                            max = EzTree.getInstance().getTreeConfig().getInt(configPath, -1);
                        }
                    } else {
                        String configPath = "max-count." + logType.name();
                        max = EzTree.getInstance().getTreeConfig().getInt(configPath, -1);
                    }
                } else {
                    String configPath = "max-count." + logType.name();
                    max = EzTree.getInstance().getTreeConfig().getInt(configPath, -1);
                }
            }
            // As with the minimum, an enabled limit with no configured value rejects the tree.
            if (max == -1) {
                EzTree.getInstance().getLogger().warning("Could not find maximum tree size. Please update the EzTree configuration!");
                return false;
            }
            if (blockAmount > max) {
                return false;
            }
        }
        return true;
    }

    /**
     * Detects if a tree structure exists starting from the given block.
     *
     * @param block The starting block.
     * @param visited A set to track visited blocks.
     * @return True if a tree structure is detected, false otherwise.
     */
    private boolean detectTreeStructure(Block block, Set<Block> visited) {
        // A non-log start block fails at once and leaves visited empty, so nothing is counted.
        if (!LOG_TYPES.contains(block.getType())) {
            return false;
        }

        Deque<Block> toVisit = new ArrayDeque<>();
        boolean foundLeaf = false;
        toVisit.add(block);
        while (!toVisit.isEmpty()) {
            // poll takes from the head, making this breadth-first. The same block can be queued
            // from several neighbours, so the visited check is repeated after polling.
            Block current = toVisit.poll();

            if (LOG_TYPES.contains(current.getType()) && !visited.contains(current)) {
                visited.add(current);
                // Once a leaf is found, the 125-block scan is skipped for all remaining logs.
                if (!foundLeaf && hasNearbyLeaf(current)) {
                    foundLeaf = true;
                }

                // Check adjacent blocks
                for (Block adjacent : getAdjacentBlocks(current)) {
                    if (!visited.contains(adjacent) && LOG_TYPES.contains(adjacent.getType())) {
                        toVisit.add(adjacent);
                    }
                }

                // Check extended adjacent blocks (expanded scope)
                for (Block extraAdjacent : getExtendedAdjacentBlocks(current)) {
                    if (!visited.contains(extraAdjacent) && LOG_TYPES.contains(extraAdjacent.getType())) {
                        toVisit.add(extraAdjacent);
                    }
                }
            }
        }

        // A connected log cluster with no leaf near any of its logs is not treated as a tree.
        return foundLeaf;
    }

    /**
     * Checks if there is a leaf block nearby.
     *
     * @param block The block to check around.
     * @return True if a leaf block is found nearby, false otherwise.
     */
    private boolean hasNearbyLeaf(Block block) {
        // Scans a 5x5x5 cube, which is 125 blocks including the log itself, and stops at the first
        // leaf.
        for (int x = -2; x <= 2; x++) {
            for (int y = -2; y <= 2; y++) {
                for (int z = -2; z <= 2; z++) {
                    Block relative = block.getRelative(x, y, z);
                    if (LEAF_TYPES.contains(relative.getType())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Gets the adjacent blocks of a given block.
     *
     * @param block The block to check.
     * @return A set of adjacent blocks.
     */
    public Set<Block> getAdjacentBlocks(Block block) {
        Set<Block> adjacentBlocks = new HashSet<>();
        adjacentBlocks.add(block.getRelative(1, 0, 0));
        adjacentBlocks.add(block.getRelative(-1, 0, 0));
        adjacentBlocks.add(block.getRelative(0, 1, 0));
        adjacentBlocks.add(block.getRelative(0, -1, 0));
        adjacentBlocks.add(block.getRelative(0, 0, 1));
        adjacentBlocks.add(block.getRelative(0, 0, -1));
        return adjacentBlocks;
    }

    /**
     * Gets the extended adjacent blocks of a given block.
     *
     * @param block The block to check.
     * @return A set of extended adjacent blocks.
     */
    public Set<Block> getExtendedAdjacentBlocks(Block block) {
        // Returns the 20 cells of the surrounding 3x3x3 cube that share only an edge (12) or a
        // corner (8). Face neighbours come from getAdjacentBlocks.
        Set<Block> extendedAdjacentBlocks = new HashSet<>();

        // Add diagonal blocks
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    if (x == 0 && y == 0 && z == 0) {
                        continue; // Skip the center block
                    }
                    // A coordinate sum of 1 means exactly one nonzero axis, which is a face
                    // neighbour.
                    if (Math.abs(x) + Math.abs(y) + Math.abs(z) == 1) {
                        continue; // Skip directly adjacent blocks
                    }
                    extendedAdjacentBlocks.add(block.getRelative(x, y, z));
                }
            }
        }

        return extendedAdjacentBlocks;
    }
}
