/*
 * Checks anti-AFK with a one-second idle limit. An idle player's break removes one block and sends
 * the idle message, an empty message after reload sends nothing, and moving restores felling.
 */
package com.tellalix.eztree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import stubserver.StubPlayer;

class AntiAfkTest extends PluginTestBase {

    @Test
    void idlePlayerBreaksOneBlockUntilMoving() throws Exception {
        start(config -> {
            config.set("anti-afk.enabled", true);
            config.set("anti-afk.max-idle-seconds", 1);
        });
        StubPlayer idle = activePlayer("Alex");
        StubPlayer quiet = activePlayer("Bo");
        tree(0, 0, Material.OAK_LOG, 4, Material.OAK_LEAVES);
        tree(10, 0, Material.OAK_LOG, 4, Material.OAK_LEAVES);
        // Sleeps just past the limit so both players count as idle.
        Thread.sleep(1100);

        idle.breakBlock(world.getBlockAt(0, 64, 0));
        assertEquals(Material.OAK_LOG, world.getType(0, 65, 0));
        assertEquals("§cYou have been idle for too long to fell trees.", lastMessage(idle));

        File messages = new File(dir.toFile(), "plugins/EzTree/messages.yml");
        // An empty idle message is not sent, so the last message stays the activation notice.
        Files.writeString(messages.toPath(), "antiAfk:\n  idleTooLong: \"\"\n");
        server.dispatchCommand(server.getConsoleSender(), "eztree reload");
        quiet.breakBlock(world.getBlockAt(10, 64, 0));
        assertEquals(Material.OAK_LOG, world.getType(10, 65, 0));
        assertEquals("§aTree breaking activated", lastMessage(quiet));

        // Moving records activity again, so this break fells the rest of the trunk up to y 67.
        idle.move(idle.getLocation().add(1, 0, 0));
        idle.breakBlock(world.getBlockAt(0, 65, 0));
        assertEquals(Material.AIR, world.getType(0, 67, 0));
    }
}
