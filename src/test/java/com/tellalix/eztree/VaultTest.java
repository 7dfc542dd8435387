/*
 * Tests the Vault economy and group hooks. It covers a fixed or per-log cost and reward for each
 * felled tree, and refusal when the balance is too low. It also covers group-specific minimum and
 * maximum log counts that follow the player's primary group, set through the server's economy and
 * permission objects.
 */
package com.tellalix.eztree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import stubserver.MemoryEconomy;
import stubserver.StubPlayer;

class VaultTest extends PluginTestBase {

    @Test
    void fixedCostAndRewardAndTooLittleMoney() throws Exception {
        start(config -> {
            config.set("integrations.vault.enabled", true);
            config.set("integrations.vault.cost.enabled", true);
            config.set("integrations.vault.cost.amount", 10.0);
            config.set("integrations.vault.reward.enabled", true);
            config.set("integrations.vault.reward.amount", 4);
            config.set("integrations.vault.reward.fixed", true);
        });
        MemoryEconomy economy = server.getEconomy();
        StubPlayer player = activePlayer("Alex");
        economy.setBalance(player, 10);
        assertTrue(fellTree(player, 0, Material.OAK_LOG, 5));
        // The balance of 10, minus the fixed cost of 10, plus the fixed reward of 4, leaves 4.
        assertEquals(4, economy.getBalance(player));

        player.rightClick(null);
        // With a balance of 4 against a cost of 10, the second tree is refused and its log at y 65
        // stays.
        assertFalse(fellTree(player, 10, Material.OAK_LOG, 5));
        assertEquals(Material.OAK_LOG, world.getBlockAt(10, 65, 0).getType());
        assertEquals("§cYou do not have enough money to use this tool.", lastMessage(player));
        assertEquals(4, economy.getBalance(player));
    }

    @Test
    void costAndRewardPerLog() throws Exception {
        start(config -> {
            config.set("integrations.vault.enabled", true);
            config.set("integrations.vault.cost.enabled", true);
            config.set("integrations.vault.cost.amount", 2.0);
            config.set("integrations.vault.cost.per-log", true);
            config.set("integrations.vault.reward.enabled", true);
            config.set("integrations.vault.reward.amount", 3);
        });
        StubPlayer player = activePlayer("Alex");
        server.getEconomy().setBalance(player, 10);
        assertTrue(fellTree(player, 0, Material.OAK_LOG, 5));
        // Five logs at a cost of 2 and a reward of 3 each give 10 - 10 + 15 = 15.
        assertEquals(10 - 2 * 5 + 3 * 5, server.getEconomy().getBalance(player));
    }

    @Test
    void groupLimitsFollowPrimaryGroup() throws Exception {
        File folder = new File(dir.toFile(), "plugins/EzTree");
        folder.mkdirs();
        // Both files go into the plugin folder before start(...) is called.
        Files.writeString(new File(folder, "groups.yml").toPath(), """
                groups:
                  default: {tree: {min-count: {OAK_LOG: 2}, max-count: {OAK_LOG: 3}}}
                  vip: {tree: {min-count: {OAK_LOG: 4}, max-count: {OAK_LOG: 6}}}
                """);
        String tree = new String(getClass().getClassLoader().getResourceAsStream("tree.yml").readAllBytes());
        // tree.yml is the bundled one with only group-specific switched on.
        Files.writeString(new File(folder, "tree.yml").toPath(), tree.replace("group-specific: false", "group-specific: true"));
        start(config -> {
            config.set("integrations.vault.enabled", true);
            config.set("integrations.vault.group-specific", true);
        });

        StubPlayer player = activePlayer("Alex");
        // In the default group, 5 logs exceed the maximum of 3 and are refused, while 3 fit the
        // range 2 to 3.
        assertFalse(fellTree(player, 0, Material.OAK_LOG, 5));
        assertTrue(fellTree(player, 10, Material.OAK_LOG, 3));
        server.getPermission().setPrimaryGroup(player, "vip");
        player.rightClick(null);
        // In the vip group, 3 logs fall below the minimum of 4, while 5 fit the range 4 to 6.
        assertFalse(fellTree(player, 20, Material.OAK_LOG, 3));
        assertTrue(fellTree(player, 30, Material.OAK_LOG, 5));
        // A log type that groups.yml leaves out takes tree.yml's minimum of 3.
        player.rightClick(null);
        assertFalse(fellTree(player, 40, Material.JUNGLE_LOG, 2));
        assertTrue(fellTree(player, 50, Material.JUNGLE_LOG, 3));
    }
}
