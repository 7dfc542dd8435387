/*
 * Checks per-player felling cooldowns. A felling starts the cooldown. A second felling inside it
 * breaks only the clicked log, reports the seconds left and turns felling off. A reload applies a
 * new cooldown length.
 */
package com.tellalix.eztree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tellalix.eztree.state.TreeBreakingActivated;

import java.io.File;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import stubserver.StubPlayer;

class CooldownTest extends PluginTestBase {

    @Test
    void secondFellingInsideCooldownIsRefused() throws Exception {
        start(config -> {
            config.set("cooldown.enabled", true);
            config.set("toggle.keep-activated", true);
        });
        StubPlayer player = activePlayer("Alex");
        StubPlayer other = activePlayer("Bo");
        tree(0, 0, Material.OAK_LOG, 4, Material.OAK_LEAVES);
        tree(10, 0, Material.OAK_LOG, 4, Material.OAK_LEAVES);
        tree(20, 0, Material.OAK_LOG, 4, Material.OAK_LEAVES);
        world.setType(30, 64, 0, Material.OAK_LOG);

        player.breakBlock(world.getBlockAt(0, 64, 0));
        assertEquals(Material.AIR, world.getType(0, 67, 0));
        player.breakBlock(world.getBlockAt(30, 64, 0));   // a lone log is no felling
        // Felling is still on after the lone log, so the cooldown refusal did not apply to a
        // single block.
        assertTrue(TreeBreakingActivated.isActivated(player));

        player.breakBlock(world.getBlockAt(10, 64, 0));
        // The refusal still lets the clicked block break as a normal block, as the next two checks
        // show, and it switches felling off despite keep-activated.
        assertEquals("§cYou must wait 5 more seconds to use this tool again.", lastMessage(player));
        assertEquals(Material.AIR, world.getType(10, 64, 0));
        assertEquals(Material.OAK_LOG, world.getType(10, 65, 0));
        assertFalse(TreeBreakingActivated.isActivated(player));

        other.breakBlock(world.getBlockAt(20, 64, 0));   // cooldowns are per player
        assertEquals(Material.AIR, world.getType(20, 67, 0));
    }

    @Test
    void fellingAgainOnceCooldownIsOverAndReloadChangesTheAmount() throws Exception {
        start(config -> {
            config.set("cooldown.enabled", true);
            // An amount of 0 means no wait, so the felling right after succeeds.
            config.set("cooldown.amount", 0);
        });
        StubPlayer player = activePlayer("Alex");
        tree(0, 0, Material.OAK_LOG, 4, Material.OAK_LEAVES);
        tree(10, 0, Material.OAK_LOG, 4, Material.OAK_LEAVES);
        player.breakBlock(world.getBlockAt(0, 64, 0));
        // Re-activates felling, because keep-activated is off here.
        player.rightClick(null);
        player.breakBlock(world.getBlockAt(10, 64, 0));
        assertEquals(Material.AIR, world.getType(10, 67, 0));

        File file = new File(dir.toFile(), "plugins/EzTree/config.yml");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        config.set("cooldown.amount", 5);
        config.save(file);
        // Reload picks up the five-second amount from the saved file.
        server.dispatchCommand(server.getConsoleSender(), "eztree reload");
        for (int x : new int[] {20, 30}) {
            tree(x, 0, Material.OAK_LOG, 4, Material.OAK_LEAVES);
            player.rightClick(null);
            player.breakBlock(world.getBlockAt(x, 64, 0));
        }
        assertEquals(Material.AIR, world.getType(20, 67, 0));
        // The second felling after the reload falls inside the new cooldown, so its log at y 67
        // remains.
        assertEquals(Material.OAK_LOG, world.getType(30, 67, 0));
    }
}
