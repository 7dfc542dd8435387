/*
 * Checks tree felling end to end. An activated player breaking a log removes the connected logs,
 * including ones touching only by an edge, plus vines and cocoa on them, and drops experience; the
 * next tree needs reactivation. Other cases cover keeping felling on, fixed experience, size
 * limits from tree.yml, piles and bamboo that break as one block, and the use permission.
 */
package com.tellalix.eztree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tellalix.eztree.state.TreeBreakingActivated;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.ExperienceOrb;
import org.junit.jupiter.api.Test;

import stubserver.StubPlayer;

class FellTreeTest extends PluginTestBase {

    @Test
    void activePlayerFellsConnectedLogsWithAttachments() throws Exception {
        start(null);
        StubPlayer player = activePlayer("Alex");
        tree(0, 0, Material.OAK_LOG, 5, Material.OAK_LEAVES);
        world.setType(1, 67, 1, Material.OAK_LOG);   // branch touching the trunk only by an edge
        world.setType(0, 65, 1, Material.VINE);
        world.setType(0, 66, -1, Material.COCOA);
        world.setType(5, 64, 5, Material.OAK_LOG);   // another log, not connected

        player.breakBlock(world.getBlockAt(0, 64, 0));
        // A five-log trunk spans y 64 to 68; the leaves at y 69 stay.
        assertEquals(Material.AIR, world.getType(0, 68, 0));
        assertEquals(Material.AIR, world.getType(1, 67, 1));
        assertEquals(Material.AIR, world.getType(0, 65, 1));
        assertEquals(Material.AIR, world.getType(0, 66, -1));
        assertEquals(Material.OAK_LEAVES, world.getType(0, 69, 0));
        assertEquals(Material.OAK_LOG, world.getType(5, 64, 5));
        assertEquals(6, ((ExperienceOrb) world.getEntities().get(0)).getExperience());

        tree(10, 0, Material.OAK_LOG, 5, Material.OAK_LEAVES);
        player.breakBlock(world.getBlockAt(10, 64, 0));
        // No right-click between trees, so felling is off and only the clicked log breaks.
        assertEquals(Material.OAK_LOG, world.getType(10, 65, 0));
    }

    @Test
    void keepActivatedAndFixedExperience() throws Exception {
        start(config -> {
            config.set("toggle.keep-activated", true);
            config.set("exp.fixed", true);
            config.set("exp.amount", 7);
            config.set("attachments.tree-breaker.enabled", false);
        });
        StubPlayer player = activePlayer("Alex");
        tree(0, 0, Material.BIRCH_LOG, 4, Material.BIRCH_LEAVES);
        world.setType(0, 65, 1, Material.VINE);
        // Breaking at y 65, above the base, still removes the log below.
        player.breakBlock(world.getBlockAt(0, 65, 0));
        assertEquals(Material.AIR, world.getType(0, 64, 0));
        // With the tree-breaker attachment option off, the vine stays.
        assertEquals(Material.VINE, world.getType(0, 65, 1));
        // Fixed experience yields the configured 7 regardless of tree size.
        assertEquals(7, ((ExperienceOrb) world.getEntities().get(0)).getExperience());
        assertTrue(TreeBreakingActivated.isActivated(player));
    }

    @Test
    void pilesAndTreesOutsideCountsBreakOneBlock() throws Exception {
        start(null);
        File treeYml = new File(dir.toFile(), "plugins/EzTree/tree.yml");
        // Limits are per log type: OAK_LOG and BAMBOO_BLOCK allow 3 to 6 logs, while SPRUCE_LOG
        // has no entry and triggers the minimum-size warning.
        Files.writeString(treeYml.toPath(), "min-count:\n  enabled: true\n  OAK_LOG: 3\n  BAMBOO_BLOCK: 3\n"
                + "max-count:\n  enabled: true\n  OAK_LOG: 6\n  BAMBOO_BLOCK: 6\n");
        // The restart rereads tree.yml, which was written after the first start.
        restart();
        StubPlayer player = activePlayer("Alex");
        tree(0, 0, Material.OAK_LOG, 2, Material.OAK_LEAVES);         // below min
        tree(10, 0, Material.OAK_LOG, 7, Material.OAK_LEAVES);        // above max
        tree(20, 0, Material.SPRUCE_LOG, 4, Material.SPRUCE_LEAVES);  // no min for spruce
        tree(30, 0, Material.OAK_LOG, 4, Material.AIR);               // pile without leaves
        tree(40, 0, Material.BAMBOO_BLOCK, 4, Material.AIR);          // bamboo blocks, no leaves
        for (int x : new int[] {0, 10, 20, 30, 40}) {
            player.breakBlock(world.getBlockAt(x, 64, 0));
            assertEquals(Material.AIR, world.getType(x, 64, 0));
            // In every case the log above survives, so each break removed one block.
            assertNotEquals(Material.AIR, world.getType(x, 65, 0), "x=" + x);
        }
        // Felling stays on because none of the breaks counted as a felling.
        assertTrue(TreeBreakingActivated.isActivated(player));
        assertTrue(logs.contains("[EzTree] Could not find minimum tree size. Please update the EzTree configuration!"));
        // No experience orb was dropped.
        assertTrue(world.getEntities().isEmpty());
    }

    @Test
    void permissionUseIsCheckedAtTheBreak() throws Exception {
        start(config -> config.set("permission.enabled", true));
        StubPlayer player = activePlayer("Alex");
        // With permission checks on, the player is active but lacks eztree.use, so the check
        // happens at break time.
        player.setPermission("eztree.use", false);
        tree(0, 0, Material.OAK_LOG, 4, Material.OAK_LEAVES);
        player.breakBlock(world.getBlockAt(0, 64, 0));
        assertEquals(Material.OAK_LOG, world.getType(0, 65, 0));
        // Only the one broken oak log drops.
        assertEquals(List.of(Material.OAK_LOG), world.getDrops());
    }
}
