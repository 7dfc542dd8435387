/*
 * Tests custom sapling growth with custom-tree-generation enabled. A cherry sapling is expected to
 * grow a taller cherry than vanilla, and a configured 2x2 footprint needs all four saplings. Other
 * saplings and unknown replacement types fall back to normal growth, and chunk population plants
 * cherries only where the cherry grove biome is set. sapling() puts grass at y 63 under a sapling
 * at y 64, and grow() reports whether the growth event ended cancelled, which here goes with the
 * plugin's own tree.
 */
package com.tellalix.eztree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.junit.jupiter.api.Test;

class TreeGenerationTest extends PluginTestBase {

    private Block sapling(int x, int z, Material type) {
        world.setType(x, 63, z, Material.GRASS_BLOCK);
        world.setType(x, 64, z, type);
        return world.getBlockAt(x, 64, z);
    }

    private boolean grow(Block sapling) {
        return world.growSapling(sapling, false, null).isCancelled();
    }

    /** The height of the cherry trunk at (x, 64, z), checking that leaves sit on top. */
    private int cherryTrunk(int x, int z) {
        int y = 64;
        // Counts logs upward from y 64. For example, logs at 64 to 68 and leaves at 69 return 5.
        while (world.getType(x, y, z) == Material.CHERRY_LOG) {
            y++;
        }
        assertEquals(Material.CHERRY_LEAVES, world.getType(x, y, z));
        return y - 64;
    }

    @Test
    void cherrySaplingGrowsTheBigCherry() throws Exception {
        start(config -> config.set("custom-tree-generation.enabled", true));
        assertTrue(grow(sapling(0, 0, Material.CHERRY_SAPLING)));
        int trunk = cherryTrunk(0, 0);
        assertTrue(trunk >= 5 && trunk <= 7, "vanilla trunk is 4: " + trunk);
    }

    @Test
    void squareOtherSaplingsUnknownTypesAndChunkPopulation() throws Exception {
        start(config -> {
            config.set("custom-tree-generation.enabled", true);
            config.set("custom-tree-generation.replacements.CHERRY_SAPLING.footprint", 2);
            config.set("custom-tree-generation.replacements.OAK_SAPLING.tree-type", "HUGE_OAK");
            config.set("custom-tree-generation.chunk-population.enabled", true);
            config.set("custom-tree-generation.chunk-population.attempts-per-chunk", 20);
        });
        for (int i = 0; i < 4; i++) {
            // i/2 and i%2 for i from 0 to 3 give (0,0), (0,1), (1,0) and (1,1), a full 2x2 square.
            sapling(i / 2, i % 2, Material.CHERRY_SAPLING);
        }
        // Growing from the corner (1,1) is expected to put the single trunk at (0,0) and clear the
        // other three saplings.
        assertTrue(grow(world.getBlockAt(1, 64, 1)));
        assertTrue(cherryTrunk(0, 0) >= 5);
        for (int i = 1; i < 4; i++) {
            assertEquals(Material.AIR, world.getType(i / 2, 64, i % 2));
        }
        // A lone cherry sapling cannot fill the 2x2 footprint, so it grows the vanilla trunk of 4.
        assertFalse(grow(sapling(20, 0, Material.CHERRY_SAPLING)));
        assertEquals(4, cherryTrunk(20, 0));
        assertFalse(grow(sapling(40, 0, Material.BIRCH_SAPLING)));
        assertEquals(Material.BIRCH_LOG, world.getType(40, 64, 0));
        assertFalse(grow(sapling(60, 0, Material.OAK_SAPLING)));
        assertFalse(grow(sapling(80, 0, Material.OAK_SAPLING)));
        assertEquals(Material.OAK_LOG, world.getType(80, 64, 0));
        // Two oak saplings met the unknown HUGE_OAK, yet the warning is expected only once.
        assertEquals(1, logs.stream().filter("[EzTree] Unknown custom tree type: HUGE_OAK"::equals).count());

        world.setBiome(0, 160, Biome.CHERRY_GROVE);
        int[] logsAt64 = new int[2];
        for (int x = 0; x < 32; x++) {
            for (int z = 160; z < 176; z++) {
                world.setType(x, 63, z, Material.GRASS_BLOCK);
            }
        }
        // Chunk z 10 covers blocks 160 to 175, and chunks x 0 and 1 cover x 0 to 15 and 16 to 31,
        // matching the grass laid above.
        world.populateChunk(0, 10);
        world.populateChunk(1, 10);
        for (int x = 0; x < 32; x++) {
            for (int z = 160; z < 176; z++) {
                int y = 64;
                while (world.getType(x, y, z) == Material.CHERRY_LOG) {
                    y++;
                }
                if (y > 64) {
                    // x/16 picks the chunk the column belongs to. The counts are of columns with a
                    // log at y 64, not of logs.
                    logsAt64[x / 16]++;
                    assertTrue(y - 64 >= 5, "the trunk stands on the grass, not in it: " + (y - 64));
                }
            }
        }
        // Only the first chunk is expected to get cherries, since only it was given the cherry
        // grove biome.
        assertTrue(logsAt64[0] > 0);
        assertEquals(0, logsAt64[1]);
    }
}
