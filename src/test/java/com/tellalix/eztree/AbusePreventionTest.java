/*
 * Checks abuse prevention. Piston moves involving logs or saplings are cancelled, and so is bone
 * meal on saplings. The sapling can be removed when the remove-target option is set, and switching
 * both features off lets the moves and growth go ahead.
 */
package com.tellalix.eztree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.junit.jupiter.api.Test;

import stubserver.StubPlayer;

class AbusePreventionTest extends PluginTestBase {

    /**
     * Grass at y 63 sits under the placed block at y 64, so a sapling has soil.
     */
    private Block place(int x, int z, Material type) {
        world.setType(x, 63, z, Material.GRASS_BLOCK);
        world.setType(x, 64, z, type);
        return world.getBlockAt(x, 64, z);
    }

    private boolean push(Block... moved) {
        // The piston sits at x -1 facing east, so a block at x 0 moves to x 1. The result is true
        // when the move was cancelled.
        return world.piston(world.getBlockAt(-1, 64, 0), List.of(moved), BlockFace.EAST, true).isCancelled();
    }

    @Test
    void pistonsAndBoneMealLeaveLogsAndSaplingsAlone() throws Exception {
        start(null);
        Block log = place(0, 0, Material.OAK_LOG);
        Block stone = place(1, 0, Material.STONE);
        assertTrue(push(log, stone));
        assertEquals(Material.OAK_LOG, log.getType());
        Block sapling = place(5, 0, Material.OAK_SAPLING);
        assertTrue(world.piston(world.getBlockAt(7, 64, 0), List.of(sapling), BlockFace.EAST, false).isCancelled());
        assertEquals(Material.OAK_SAPLING, sapling.getType());
        // Pushing only stone is allowed and moves it from x 1 to x 2, so the cancel depends on the
        // moved block types.
        assertFalse(push(stone));
        assertEquals(Material.STONE, world.getType(2, 64, 0));

        StubPlayer player = player("Alex", Material.BONE_MEAL);
        assertTrue(player.rightClick(sapling).isCancelled());
        assertTrue(world.fertilize(sapling, null).isCancelled());
        assertEquals(Material.OAK_SAPLING, sapling.getType());
        // Air above the sapling shows no tree grew.
        assertEquals(Material.AIR, world.getType(5, 65, 0));
        // Bone meal on grass is not cancelled; only saplings are guarded.
        assertFalse(player.rightClick(world.getBlockAt(0, 63, 0)).isCancelled());
    }

    @Test
    void removeTargetAndSwitchedOff() throws Exception {
        start(config -> config.set("abuse-prevention.bone-meal.remove-target", true));
        Block clicked = place(0, 0, Material.OAK_SAPLING);
        Block dispensed = place(5, 0, Material.OAK_SAPLING);
        assertTrue(player("Alex", Material.BONE_MEAL).rightClick(clicked).isCancelled());
        assertTrue(world.fertilize(dispensed, null).isCancelled());
        // With remove-target on, both the clicked and the dispensed sapling become air, besides
        // the event being cancelled.
        assertEquals(Material.AIR, clicked.getType());
        assertEquals(Material.AIR, dispensed.getType());

        start(config -> {
            config.set("abuse-prevention.piston.enabled", false);
            config.set("abuse-prevention.bone-meal.enabled", false);
        });
        assertFalse(push(place(0, 0, Material.OAK_LOG)));
        assertEquals(Material.OAK_LOG, world.getType(1, 64, 0));
        assertFalse(player("Alex", Material.BONE_MEAL).rightClick(place(5, 0, Material.OAK_SAPLING)).isCancelled());
        // With bone meal protection off the sapling grows, and the log at y 67 shows a tree
        // formed.
        assertEquals(Material.OAK_LOG, world.getType(5, 67, 0));
    }
}
