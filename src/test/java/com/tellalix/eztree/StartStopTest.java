/*
 * Checks the first start and the stop. Start writes the six default files, logs the version, and
 * registers "et" as an alias of "eztree". Stop leaves no pending scheduler tasks and saves the
 * player's stats. Files that already exist are kept on restart.
 */
package com.tellalix.eztree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import stubserver.StubPlayer;

class StartStopTest extends PluginTestBase {

    @Test
    void firstStartWritesDefaultsAndStopSavesStats() throws Exception {
        start(config -> config.set("auto-replant.cooldown.enabled", true));
        File folder = new File(dir.toFile(), "plugins/EzTree");
        for (String name : new String[] {"config.yml", "messages.yml", "groups.yml", "mcmmo.yml", "ezskills.yml", "tree.yml"}) {
            assertTrue(new File(folder, name).isFile(), name);
        }
        assertTrue(logs.contains("[EzTree] Starting EzTree v1.0.0"));
        // The alias resolves to the very same command object.
        assertSame(server.getPluginCommand("eztree"), server.getPluginCommand("et"));

        StubPlayer player = activePlayer("Alex");
        tree(0, 0, Material.OAK_LOG, 5, Material.OAK_LEAVES);
        player.breakBlock(world.getBlockAt(0, 64, 0));
        assertEquals(Material.AIR, world.getBlockAt(0, 68, 0).getType());

        server.tick(1);
        // One task is still pending after a tick, and shutdown must cancel it.
        assertEquals(1, server.getScheduler().getPendingCount());
        server.shutdown();
        assertEquals(0, server.getScheduler().getPendingCount());
        File stats = new File(folder, "player-stats/" + player.getUniqueId() + ".yml");
        // The stats of the 5-log felling are written to disk by the time the server has shut down.
        assertTrue(Files.readString(stats.toPath()).contains("logs: 5"));
    }

    @Test
    void existingFilesAreKept() throws Exception {
        start(null);
        File tree = new File(dir.toFile(), "plugins/EzTree/tree.yml");
        Files.writeString(tree.toPath(), "min-count:\n  enabled: false\n");
        restart();
        // The edited tree.yml survives the restart byte for byte, so defaults only fill in missing
        // files.
        assertEquals("min-count:\n  enabled: false\n", Files.readString(tree.toPath()));
    }
}
