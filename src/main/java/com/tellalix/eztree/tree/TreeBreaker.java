/*
 * Breaks a whole tree by a recursive flood fill from one block. It breaks every connected log the
 * player is allowed to break and, optionally, attachment blocks touching each broken log. The
 * visited set and broken count are fields reset by each breakConnectedLogs call, so
 * getVisitedBlocks and getBrokenBlockCount report the latest run. Neighbours come from
 * TreeValidator's adjacent and extended-adjacent lookups.
 */
package com.tellalix.eztree.tree;

import com.tellalix.eztree.integration.WorldGuardIntegration;
import com.tellalix.eztree.manager.IntegrationManager;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;

public class TreeBreaker {
    private static final BlockFace[] ATTACHMENT_FACES = new BlockFace[]{
            BlockFace.NORTH,
            BlockFace.SOUTH,
            BlockFace.EAST,
            BlockFace.WEST,
            BlockFace.UP,
            BlockFace.DOWN
    };
    private Set<Block> visited;
    private int brokenCount;

    private final TreeValidator treeValidator = new TreeValidator();

    public void breakConnectedLogs(Player player, Block block, boolean attachmentsEnabled, Set<Material> attachments) {
        visited = new HashSet<>();
        brokenCount = 0;
        breakConnectedLogsHelper(player, block, visited, attachmentsEnabled, attachments);
    }

    private void breakConnectedLogsHelper(Player player, Block block, Set<Block> visited, boolean attachmentsEnabled,
            Set<Material> attachments) {
        if (block == null || visited.contains(block))
            return;

        // Blocks are marked visited before the type check, so non-log neighbours also land in the
        // visited set and each block is examined at most once per run.
        visited.add(block);

        if (!TreeValidator.LOG_TYPES.contains(block.getType())) {
            return;
        }

        // A protected log stops the spread through that block, but logs reachable along another
        // path can still be broken.
        if (!canBreakBlock(player, block)) {
            return;
        }

        block.breakNaturally();
        // Only logs count here; attachments broken below are not included in brokenCount.
        brokenCount++;

        if (attachmentsEnabled) {
            breakAttachments(player, block, attachments);
        }

        for (Block adjacent : treeValidator.getAdjacentBlocks(block)) {
            breakConnectedLogsHelper(player, adjacent, visited, attachmentsEnabled, attachments);
        }
        for (Block extraAdjacent : treeValidator.getExtendedAdjacentBlocks(block)) {
            breakConnectedLogsHelper(player, extraAdjacent, visited, attachmentsEnabled, attachments);
        }
    }

    public Set<Block> getVisitedBlocks() {
        return visited;
    }

    public int getBrokenBlockCount() {
        return brokenCount;
    }

    private void breakAttachments(Player player, Block block, Set<Material> attachments) {
        if (attachments == null || attachments.isEmpty()) {
            return;
        }

        for (BlockFace face : ATTACHMENT_FACES) {
            Block relative = block.getRelative(face);
            if (attachments.contains(relative.getType()) && canBreakBlock(player, relative)) {
                relative.breakNaturally();
            }
        }
    }

    /**
     * With no player, or without the worldguard integration, every block may be broken; otherwise
     * WorldGuard decides.
     */
    private boolean canBreakBlock(Player player, Block block) {
        if (player == null) {
            return true;
        }

        if (!IntegrationManager.hasIntegration("worldguard")) {
            return true;
        }

        return WorldGuardIntegration.canUseAt(player, block);
    }
}
