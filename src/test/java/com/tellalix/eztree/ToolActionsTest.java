/*
 * Tests the tool actions under tool.actions that run after a tree is felled: a spawner that plants
 * new trees, and a breaker with its own attachment blocks. startWith builds the action list from
 * the bundled config, so each test overrides only the keys it cares about. Spawner tests lay
 * ground at chosen spots, fell a five-log oak at the origin, then read which spots grew a tree. A
 * bad entry is expected to be logged and skipped rather than stop the others.
 */
package com.tellalix.eztree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import stubserver.StubPlayer;

class ToolActionsTest extends PluginTestBase {

    /** Starts with the bundled breaker followed by the given entries, each over the bundled spawner entry. */
    @SafeVarargs
    private void startWith(Map<String, Object>... entries) throws Exception {
        start(config -> {
            List<Object> actions = new ArrayList<>(config.getList("tool.actions").subList(0, 1));
            for (Map<String, Object> changes : entries) {
                // Copying into a new HashMap leaves the bundled entry untouched, so changes from
                // one loop pass do not leak into the next.
                Map<Object, Object> entry = new HashMap<>((Map<?, ?>) config.getList("tool.actions").get(1));
                // enabled is forced true before the changes are applied, so a changes map can
                // still switch it off, as the disabled entry in spawnerRules does.
                entry.put("enabled", true);
                entry.putAll(changes);
                actions.add(entry);
            }
            config.set("tool.actions", actions);
        });
    }

    /**
     * y stays 0, so an offset only moves the spot sideways from the felled tree.
     */
    private static Map<String, Object> offset(int x, int z) {
        return Map.of("x", x, "y", 0, "z", z);
    }

    @Test
    void spawnerPlantsItsWeightedTreeTypeAfterAFelling() throws Exception {
        // The weights 0.000001 and 1000000 make BIRCH all but certain. NOPE is expected to be
        // logged, not to break the action.
        startWith(Map.of("offset", offset(5, 0), "tree-types", List.of(
                Map.of("type", "ACACIA", "weight", 0.000001), Map.of("type", "BIRCH", "weight", 1000000), Map.of("type", "NOPE"))));
        world.setType(5, 63, 0, Material.GRASS_BLOCK);
        assertTrue(fellTree(activePlayer("Alex"), 0, Material.OAK_LOG, 5));
        // Logs at y 64 to 67, four in all, with leaves at 68 make the expected birch on the grass
        // at 63.
        for (int y = 64; y < 68; y++) {
            assertEquals(Material.BIRCH_LOG, world.getType(5, y, 0));
        }
        assertEquals(Material.BIRCH_LEAVES, world.getType(5, 68, 0));
        assertTrue(logs.contains("[EzTree] Unknown Bukkit tree type 'NOPE' for tool TREE_SPAWNER action at index 2."));
    }

    @Test
    void spawnerRules() throws Exception {
        List<Map<String, Object>> acacia = List.of(Map.of("type", "ACACIA"));
        Map<String, Object> disabled = new HashMap<>(Map.of("enabled", false, "offset", offset(0, 10), "tree-types", acacia));
        // The entries, in order: chance 0 at (0,5); the player's column, with two attempts and an
        // empty ground list; stone at (0,-5); carpet not replaced at (-5,0); carpet replaced at
        // (-10,0); disabled at (0,10).
        startWith(Map.of("chance", 0.0, "offset", offset(0, 5), "tree-types", acacia),
                Map.of("origin", "PLAYER", "attempts", 2, "ground-blocks", List.of(), "tree-types", acacia),
                Map.of("offset", offset(0, -5), "tree-types", acacia),
                Map.of("use-highest-block", false, "replace-block", false, "offset", offset(-5, 0), "tree-types", acacia),
                Map.of("use-highest-block", false, "offset", offset(-10, 0), "tree-types", acacia),
                disabled);
        // Grass goes under every spot except (0,-5), which gets stone so that the bundled ground
        // list can reject it.
        for (int[] spot : new int[][] {{0, 5}, {10, 0}, {-5, 0}, {-10, 0}, {0, 10}}) {
            world.setType(spot[0], 63, spot[1], Material.GRASS_BLOCK);
        }
        world.setType(0, 63, -5, Material.STONE);
        world.setType(-5, 64, 0, Material.MOSS_CARPET);
        world.setType(-10, 64, 0, Material.MOSS_CARPET);
        StubPlayer player = activePlayer("Alex");
        // The player stands in block column (10,0), which the PLAYER origin entry uses instead of
        // the felled tree.
        player.move(new Location(world, 10.5, 64, 0.5));
        assertTrue(fellTree(player, 0, Material.OAK_LOG, 5));

        assertEquals(Material.AIR, world.getType(0, 64, 5), "chance 0");
        assertEquals(Material.ACACIA_LOG, world.getType(10, 64, 0), "at the player");
        // The second attempt is expected to plant a second tree at y 69, above the first. The
        // empty ground-blocks list is what lets it accept whatever block it lands on.
        assertEquals(Material.ACACIA_LOG, world.getType(10, 69, 0), "second attempt, any ground");
        assertEquals(Material.AIR, world.getType(0, 64, -5), "not on stone");
        // Both carpet spots turn off use-highest-block. Only the entry that also sets
        // replace-block false keeps its carpet; the other keeps the bundled value and is expected
        // to plant through it.
        assertEquals(Material.MOSS_CARPET, world.getType(-5, 64, 0), "not replaced");
        assertEquals(Material.ACACIA_LOG, world.getType(-10, 64, 0), "replaced");
        assertEquals(Material.AIR, world.getType(0, 64, 10), "disabled");
    }

    @Test
    void breakerWithItsOwnAttachmentsAndAnUnknownTypeSkipped() throws Exception {
        // The whole action list is replaced here. The breaker ignores the global attachment
        // settings and lists only GLOW_LICHEN, and TREE_GROWER is an unknown type.
        start(config -> config.set("tool.actions", List.of(
                Map.of("type", "TREE_BREAKER", "attachments", Map.of("use-global-settings", false, "enabled", true, "blocks", List.of("GLOW_LICHEN"))),
                Map.of("type", "TREE_GROWER"))));
        // Vine and lichen sit on either side of the trunk at the same height; only the listed
        // lichen is expected to go with the tree.
        world.setType(1, 65, 0, Material.VINE);
        world.setType(-1, 65, 0, Material.GLOW_LICHEN);
        assertTrue(fellTree(activePlayer("Alex"), 0, Material.OAK_LOG, 5));
        assertEquals(Material.AIR, world.getType(-1, 65, 0));
        assertEquals(Material.VINE, world.getType(1, 65, 0));
        assertTrue(logs.contains("[EzTree] Unknown tool action type 'TREE_GROWER'."));
    }
}
