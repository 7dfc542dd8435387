/*
 * Replants saplings where logs were cut, for a single block or for a 2x2 trunk. isTwoByTwo finds a
 * square of same-type logs and stores its four blocks in the shared twoByTwoBlocks field.
 * getTwoByTwo returns that field so a caller can pass it to plantTwoByTwoSaplings. Both planting
 * paths clear configured attachment blocks. One tick later they place a sapling only on air above
 * plantable soil, and they record each placement with the replant cooldown manager when one is
 * given.
 */
package com.tellalix.eztree.tree;

import com.tellalix.eztree.EzTree;
import com.tellalix.eztree.state.ReplantCooldownManager;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;

public class SaplingPlanter {

    /**
     * Soil types a sapling may be placed on; they are checked against the block directly below the
     * planting spot.
     */
    private static final Set<Material> PLANTABLE_BLOCKS = EnumSet.of(
            Material.GRASS_BLOCK,
            Material.DIRT,
            Material.COARSE_DIRT,
            Material.PODZOL,
            Material.MYCELIUM,
            Material.ROOTED_DIRT);

    /**
     * Only logs of these types count toward a 2x2 trunk in isTwoByTwo.
     */
    private static final Set<Material> TWO_BY_TWO_TREES = EnumSet.of(
            Material.DARK_OAK_LOG,
            Material.JUNGLE_LOG,
            Material.SPRUCE_LOG,
            Material.MANGROVE_LOG);

    private final ReplantCooldownManager replantCooldownManager;
    /**
     * Set only by a successful isTwoByTwo call and not cleared when no square is found.
     */
    public Set<Block> twoByTwoBlocks = new HashSet<>();

    public SaplingPlanter(ReplantCooldownManager replantCooldownManager) {
        this.replantCooldownManager = replantCooldownManager;
    }

    public void plantSapling(Block block, Material logType, boolean attachmentsEnabled, Set<Material> attachments) {
        if (!EzTree.getInstance().getFileConfig().getBoolean("auto-replant.enabled"))
            return;

        Block blockBelow = block.getRelative(0, -1, 0);

        if (!PLANTABLE_BLOCKS.contains(blockBelow.getType()))
            return;

        // Attachments are cleared before the air check, so an attachment sitting in the spot does
        // not block replanting.
        if (attachmentsEnabled) {
            clearAttachment(block, attachments);
        }

        if (block.getType() != Material.AIR)
            return;

        Material saplingType = getSaplingType(logType);
        if (saplingType != null) {
            // The one-tick task repeats the attachment clearing and the air check itself, because
            // the block may change before the task runs.
            Bukkit.getScheduler().runTaskLater(EzTree.getInstance(), () -> {
                if (attachmentsEnabled) {
                    clearAttachment(block, attachments);
                }

                if (block.getType() == Material.AIR) {
                    block.setType(saplingType);

                    if (replantCooldownManager != null) {
                        replantCooldownManager.markPlanted(block);
                    }
                }
            }, 1L);
        }
    }

    /**
     * Tests the four squares that could contain this block, with corners offset by -1 or 0 in x
     * and z, and keeps only corners matching logType. A corner is valid when its +x, +z and +x+z
     * neighbours also match. For example, a block at x=5, z=5 tests corners (4,4), (4,5), (5,4)
     * and (5,5).
     */
    public boolean isTwoByTwo(Block block, Material logType) {
        Set<Block> potentialCorners = new HashSet<>();

        for (int dx = -1; dx <= 0; dx++) {
            for (int dz = -1; dz <= 0; dz++) {
                Block cornerBlock = block.getRelative(dx, 0, dz);
                if (cornerBlock.getType() == logType && TWO_BY_TWO_TREES.contains(cornerBlock.getType())) {
                    potentialCorners.add(cornerBlock);
                }
            }
        }

        // Iteration order of the HashSet is unspecified, so when several squares qualify, any one
        // of them may be chosen.
        for (Block corner : potentialCorners) {
            if (isValidTwoByTwo(corner, logType)) {
                twoByTwoBlocks = getTwoByTwoBlocks(corner);
                return true;
            }
        }
        return false;
    }

    private boolean isValidTwoByTwo(Block corner, Material logType) {
        return corner.getRelative(1, 0, 0).getType() == logType &&
                corner.getRelative(0, 0, 1).getType() == logType &&
                corner.getRelative(1, 0, 1).getType() == logType;
    }

    private Set<Block> getTwoByTwoBlocks(Block corner) {
        Set<Block> blocks = new HashSet<>();
        blocks.add(corner);
        blocks.add(corner.getRelative(1, 0, 0));
        blocks.add(corner.getRelative(0, 0, 1));
        blocks.add(corner.getRelative(1, 0, 1));
        return blocks;
    }

    /**
     * Unlike plantSapling, this does not check auto-replant.enabled. Each block is tested for air
     * and plantable soil inside the delayed task, so a block that fails is skipped while the
     * others still get saplings.
     */
    public void plantTwoByTwoSaplings(Set<Block> blocks, Material saplingType, boolean attachmentsEnabled,
            Set<Material> attachments) {
        Bukkit.getScheduler().runTaskLater(EzTree.getInstance(), () -> {
            for (Block block : blocks) {
                Block blockBelow = block.getRelative(0, -1, 0);

                if (attachmentsEnabled) {
                    clearAttachment(block, attachments);
                }

                if (block.getType() == Material.AIR && PLANTABLE_BLOCKS.contains(blockBelow.getType())) {
                    block.setType(saplingType);

                    if (replantCooldownManager != null) {
                        replantCooldownManager.markPlanted(block);
                    }
                }
            }
        }, 1L);
    }

    /**
     * Maps a log or stripped log to what gets planted: mangrove gives a propagule, a bamboo block
     * gives bamboo, and any other material returns null, so no sapling is placed.
     */
    public Material getSaplingType(Material logType) {
        switch (logType) {
            case ACACIA_LOG:
            case STRIPPED_ACACIA_LOG:
                return Material.ACACIA_SAPLING;
            case BIRCH_LOG:
            case STRIPPED_BIRCH_LOG:
                return Material.BIRCH_SAPLING;
            case DARK_OAK_LOG:
            case STRIPPED_DARK_OAK_LOG:
                return Material.DARK_OAK_SAPLING;
            case JUNGLE_LOG:
            case STRIPPED_JUNGLE_LOG:
                return Material.JUNGLE_SAPLING;
            case OAK_LOG:
            case STRIPPED_OAK_LOG:
                return Material.OAK_SAPLING;
            case SPRUCE_LOG:
            case STRIPPED_SPRUCE_LOG:
                return Material.SPRUCE_SAPLING;
            case MANGROVE_LOG:
            case STRIPPED_MANGROVE_LOG:
                return Material.MANGROVE_PROPAGULE;
            case CHERRY_LOG:
            case STRIPPED_CHERRY_LOG:
                return Material.CHERRY_SAPLING;
            case BAMBOO_BLOCK:
            case STRIPPED_BAMBOO_BLOCK:
                return Material.BAMBOO;
            default:
                return null;
        }
    }

    public Set<Block> getTwoByTwo() {
        return twoByTwoBlocks;
    }

    /**
     * Breaks the block with drops only when its current type is one of the attachment materials; a
     * null or empty set does nothing.
     */
    private void clearAttachment(Block block, Set<Material> attachments) {
        if (attachments == null || attachments.isEmpty()) {
            return;
        }

        if (attachments.contains(block.getType())) {
            block.breakNaturally();
        }
    }
}
