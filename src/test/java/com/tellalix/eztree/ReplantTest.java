/*
 * Checks auto-replant after a felling. A sapling of the felled log's kind appears one server tick
 * later, and a 2x2 trunk of a kind that grows from four saplings gets all four. No sapling is
 * placed on ground that cannot hold one, when the feature is off, or on a spot still under its
 * cooldown. Attachments such as vines in the spot are cleared first unless
 * attachments.auto-replant is disabled.
 */
package com.tellalix.eztree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import stubserver.StubPlayer;

class ReplantTest extends PluginTestBase {

    @Test
    void felledTreeGetsItsSaplingOneTickLater() throws Exception {
        start(null);
        StubPlayer player = activePlayer("Alex");
        tree(0, 0, Material.BIRCH_LOG, 4, Material.BIRCH_LEAVES);
        player.breakBlock(world.getBlockAt(0, 64, 0));
        assertEquals(Material.AIR, world.getType(0, 64, 0));
        // The spot stays air until the next tick.
        server.tick(1);
        assertEquals(Material.BIRCH_SAPLING, world.getType(0, 64, 0));
    }

    @Test
    void twoByTwoTrunksGetFourSaplings() throws Exception {
        start(config -> config.set("toggle.keep-activated", true));
        StubPlayer player = activePlayer("Alex");
        Material[] logs = {Material.DARK_OAK_LOG, Material.JUNGLE_LOG, Material.SPRUCE_LOG, Material.MANGROVE_LOG};
        // Mangrove replants as a propagule; the two arrays pair up by index.
        Material[] saplings = {Material.DARK_OAK_SAPLING, Material.JUNGLE_SAPLING, Material.SPRUCE_SAPLING, Material.MANGROVE_PROPAGULE};
        for (int i = 0; i < logs.length; i++) {
            // Trees sit 10 blocks apart on x so their leaves and trunks never touch.
            int x = i * 10;
            for (int dx = 0; dx < 2; dx++) {
                for (int dz = 0; dz < 2; dz++) {
                    // Four adjacent 4-high trunks at (x..x+1, 0..1) form one 2x2 trunk.
                    tree(x + dx, dz, logs[i], 4, Material.OAK_LEAVES);
                }
            }
            // Breaks the far corner, while the vine placed below fills the opposite corner before
            // the tick, so that corner must be cleared before planting.
            player.breakBlock(world.getBlockAt(x + 1, 64, 1));
            world.setType(x, 64, 0, Material.VINE);
            server.tick(1);
            for (int dx = 0; dx < 2; dx++) {
                for (int dz = 0; dz < 2; dz++) {
                    assertEquals(saplings[i], world.getType(x + dx, 64, dz), logs[i] + " " + dx + "," + dz);
                }
            }
        }
        // Oak also forms a 2x2 trunk here, but only the broken spot gets a sapling, so (51, 64, 1)
        // stays air.
        for (int dx = 0; dx < 2; dx++) {   // oak has no 2x2 sapling square
            tree(50 + dx, 0, Material.OAK_LOG, 4, Material.OAK_LEAVES);
            tree(50 + dx, 1, Material.OAK_LOG, 4, Material.OAK_LEAVES);
        }
        player.breakBlock(world.getBlockAt(50, 64, 0));
        server.tick(1);
        assertEquals(Material.OAK_SAPLING, world.getType(50, 64, 0));
        assertEquals(Material.AIR, world.getType(51, 64, 1));
    }

    @Test
    void noSaplingOnUnplantableGroundOrWhenDisabled() throws Exception {
        start(null);
        StubPlayer player = activePlayer("Alex");
        tree(0, 0, Material.OAK_LOG, 4, Material.OAK_LEAVES);
        // Stone in place of grass beneath the trunk leaves nowhere to plant.
        world.setType(0, 63, 0, Material.STONE);
        player.breakBlock(world.getBlockAt(0, 64, 0));
        server.tick(1);
        assertEquals(Material.AIR, world.getType(0, 64, 0));

        // start() rewrites config.yml and restarts the server on the same folder, replacing the
        // earlier player and server.
        start(config -> config.set("auto-replant.enabled", false));
        player = activePlayer("Alex");
        tree(0, 0, Material.OAK_LOG, 4, Material.OAK_LEAVES);
        player.breakBlock(world.getBlockAt(0, 64, 0));
        server.tick(1);
        assertEquals(Material.AIR, world.getType(0, 64, 0));
    }

    @Test
    void replantCooldownPerSpot() throws Exception {
        start(config -> {
            config.set("auto-replant.cooldown.enabled", true);
            config.set("toggle.keep-activated", true);
        });
        StubPlayer player = activePlayer("Alex");
        tree(0, 0, Material.OAK_LOG, 4, Material.OAK_LEAVES);
        player.breakBlock(world.getBlockAt(0, 64, 0));
        server.tick(1);
        // The new tree replaces the earlier sapling at x=0; felling it again within the cooldown
        // must not replant that spot, while the new spot at x=10 is replanted.
        tree(0, 0, Material.OAK_LOG, 4, Material.OAK_LEAVES);
        tree(10, 0, Material.OAK_LOG, 4, Material.OAK_LEAVES);
        player.breakBlock(world.getBlockAt(0, 64, 0));
        player.breakBlock(world.getBlockAt(10, 64, 0));
        server.tick(1);
        assertEquals(Material.AIR, world.getType(0, 64, 0));
        assertEquals(Material.OAK_SAPLING, world.getType(10, 64, 0));
    }

    @Test
    void attachmentsInTheSpotAreClearedFirst() throws Exception {
        start(null);
        StubPlayer player = activePlayer("Alex");
        tree(0, 0, Material.OAK_LOG, 4, Material.OAK_LEAVES);
        player.breakBlock(world.getBlockAt(0, 64, 0));
        world.setType(0, 64, 0, Material.VINE);
        server.tick(1);
        assertEquals(Material.OAK_SAPLING, world.getType(0, 64, 0));

        // With attachment clearing disabled for replanting, the vine stays and blocks the sapling.
        start(config -> config.set("attachments.auto-replant.enabled", false));
        player = activePlayer("Alex");
        tree(0, 0, Material.OAK_LOG, 4, Material.OAK_LEAVES);
        player.breakBlock(world.getBlockAt(0, 64, 0));
        world.setType(0, 64, 0, Material.VINE);
        server.tick(1);
        assertEquals(Material.VINE, world.getType(0, 64, 0));
    }
}
