/*
 * Checks file-based player stats under player-stats/<uuid>.yml. Tree and log totals are written
 * after each felling and added to after a restart. A felling larger than the allowed size is
 * refused and not counted. Configured ranks cap the tree size and promote a player once both
 * minimums are met.
 */
package com.tellalix.eztree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import stubserver.StubPlayer;

class StatsTest extends PluginTestBase {

    private YamlConfiguration statsOf(StubPlayer player) {
        return YamlConfiguration.loadConfiguration(new File(dir.toFile(), "plugins/EzTree/player-stats/" + player.getUniqueId() + ".yml"));
    }

    @Test
    void fellingsAreStoredPerPlayerAndReadBack() throws Exception {
        start(config -> {
            // Removes every rank, so default-max-tree-size is the only size limit.
            config.set("player-stats.ranks", null);
            config.set("player-stats.default-max-tree-size", 5);
        });
        StubPlayer player = activePlayer("Alex");
        tree(0, 0, Material.OAK_LOG, 5, Material.OAK_LEAVES);
        player.breakBlock(world.getBlockAt(0, 64, 0));
        assertEquals(1, statsOf(player).getInt("trees"));
        assertEquals(5, statsOf(player).getInt("logs"));

        restart();
        player = activePlayer("Alex");
        tree(0, 0, Material.OAK_LOG, 4, Material.OAK_LEAVES);
        player.breakBlock(world.getBlockAt(0, 64, 0));
        assertEquals(2, statsOf(player).getInt("trees"));
        // The totals carry over the restart: 1+1 = 2 trees and 5+4 = 9 logs.
        assertEquals(9, statsOf(player).getInt("logs"));

        tree(10, 0, Material.OAK_LOG, 6, Material.OAK_LEAVES);   // over default-max-tree-size
        // Switches felling back on after the last felling.
        player.rightClick(null);
        player.breakBlock(world.getBlockAt(10, 64, 0));
        assertEquals("§cYour current rank does not allow you to break a tree of this size.", lastMessage(player));
        assertEquals(Material.OAK_LOG, world.getType(10, 65, 0));
        // The refused 6-log tree leaves its logs standing and adds nothing to the stats.
        assertEquals(2, statsOf(player).getInt("trees"));
    }

    @Test
    void ranksCapTreeSizeAndPromote() throws Exception {
        start(config -> {
            config.set("toggle.keep-activated", true);
            config.set("player-stats.ranks", null);
            config.set("player-stats.ranks.Lumberjack.minimum-trees", 2);
            config.set("player-stats.ranks.Lumberjack.minimum-logs", 3);
            config.set("player-stats.ranks.Lumberjack.max-tree-size", 10);
            // Novice has no minimums and caps trees at 4 logs; Lumberjack needs 2 trees and 3 logs
            // and allows 10.
            config.set("player-stats.ranks.Novice.max-tree-size", 4);
        });
        StubPlayer player = activePlayer("Alex");
        tree(0, 0, Material.OAK_LOG, 4, Material.OAK_LEAVES);
        tree(10, 0, Material.OAK_LOG, 5, Material.OAK_LEAVES);
        tree(20, 0, Material.OAK_LOG, 3, Material.OAK_LEAVES);
        tree(30, 0, Material.OAK_LOG, 6, Material.OAK_LEAVES);

        player.breakBlock(world.getBlockAt(0, 64, 0));
        // After 4 logs the logs minimum is met but the trees count is 1 of 2, so no promotion
        // message follows the activation one.
        assertEquals("§aTree breaking activated", lastMessage(player));   // logs met, trees not
        player.breakBlock(world.getBlockAt(10, 64, 0));
        // 5 logs exceeds the Novice cap of 4, so the tree is refused and stays standing.
        assertEquals("§cYour current rank does not allow you to break a tree of this size.", lastMessage(player));
        assertEquals(Material.OAK_LOG, world.getType(10, 65, 0));

        player.breakBlock(world.getBlockAt(20, 64, 0));
        // The 3-log tree brings the totals to 2 trees and 7 logs, which meets both Lumberjack
        // minimums.
        assertEquals("§aYou have been promoted to rank Lumberjack!", lastMessage(player));
        int messages = player.getMessages().size();
        player.breakBlock(world.getBlockAt(30, 64, 0));
        assertEquals(Material.AIR, world.getType(30, 69, 0));
        // The 6-log tree fits the Lumberjack cap of 10, its top at y=69 is felled, and no new
        // message is sent.
        assertEquals(messages, player.getMessages().size());
        assertEquals(3, statsOf(player).getInt("trees"));
    }
}
