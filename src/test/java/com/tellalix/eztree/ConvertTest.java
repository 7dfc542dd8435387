/*
 * Checks the stats convert command. It reads the legacy player-stats.yml, copies valid UUID
 * entries into storage and renames the file with a .converted suffix. The helper writes the YAML,
 * clears earlier console messages and returns what the command printed.
 */
package com.tellalix.eztree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import stubserver.StubPlayer;

class ConvertTest extends PluginTestBase {

    private File legacy;

    /**
     * A null YAML leaves the file untouched, which lets the missing-file case be tested.
     */
    private List<String> convert(String yaml) throws Exception {
        if (yaml != null) {
            Files.writeString(legacy.toPath(), yaml);
        }
        var console = server.getConsoleSender();
        // Cleared first so each call returns only its own messages.
        console.getMessages().clear();
        server.dispatchCommand(console, "eztree stats convert");
        return console.getMessages();
    }

    @Test
    void consoleConvertsLegacyStatsIntoStorage() throws Exception {
        start(null);
        legacy = new File(dir.toFile(), "plugins/EzTree/player-stats.yml");
        StubPlayer player = activePlayer("Alex");
        String id = player.getUniqueId().toString();
        tree(0, 0, Material.OAK_LOG, 5, Material.OAK_LEAVES);
        // Gives the player stats in memory before the conversion runs.
        player.breakBlock(world.getBlockAt(0, 64, 0));

        // Only the valid UUID counts; the not-a-uuid entry is skipped and logged.
        assertEquals(List.of("§aConverted 1 player statistics from legacy storage."),
                convert("players:\n  " + id + ":\n    trees: 3\n    logs: 20\n  not-a-uuid:\n    trees: 1\n"));
        assertTrue(logs.contains("[EzTree] Skipping invalid player UUID in legacy stats: not-a-uuid"));
        assertFalse(legacy.exists());
        assertTrue(new File(legacy.getPath() + ".converted").isFile());

        // The converted counts replace the ones already read, and the next felling adds to them.
        player.rightClick(null);
        tree(4, 0, Material.OAK_LOG, 5, Material.OAK_LEAVES);
        // The right-click before this re-activates felling, which the first break switched off.
        player.breakBlock(world.getBlockAt(4, 64, 0));
        String stats = Files.readString(new File(dir.toFile(), "plugins/EzTree/player-stats/" + id + ".yml").toPath());
        // 3 converted trees plus 1 gives 4, and 20 logs plus 5 gives 25, so the first felling's
        // counts were replaced.
        assertTrue(stats.contains("trees: 4") && stats.contains("logs: 25"), stats);
    }

    @Test
    void nothingToConvertIsReported() throws Exception {
        start(null);
        legacy = new File(dir.toFile(), "plugins/EzTree/player-stats.yml");
        assertEquals(List.of("§cNo legacy statistics file was found."), convert(null));
        assertEquals(List.of("§eLegacy statistics file does not contain any player data."), convert("other: 1\n"));
        // A file with only invalid UUIDs converts zero entries and is not renamed, as the exists
        // check confirms.
        assertEquals(List.of("§aConverted 0 player statistics from legacy storage."), convert("players:\n  bad:\n    trees: 1\n"));
        assertTrue(legacy.exists());

        StubPlayer player = player("Steve", null);
        player.setPermission("eztree.command", true);
        server.dispatchCommand(player, "eztree stats convert");
        // Conversion needs more than eztree.command.
        assertEquals("§cYou don't have permission to use this command.", lastMessage(player));

        start(config -> config.set("player-stats.enabled", false));
        // With stats off, the command stops before looking for the file.
        assertEquals(List.of("§cPlayer statistics are disabled."), convert(null));
    }
}
