/*
 * Checks the "eztree reload" command. Files edited on disk after start (messages, config paths,
 * custom tree generation, language and integrations) take effect without a restart. A player
 * holding only eztree.command is refused the reload, which leaves the old messages in use.
 */
package com.tellalix.eztree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import stubserver.StubPlayer;

class ReloadTest extends PluginTestBase {

    private File file(String name) {
        return new File(dir.toFile(), "plugins/EzTree/" + name);
    }

    private void editConfig(Consumer<YamlConfiguration> edits) throws Exception {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file("config.yml"));
        edits.accept(config);
        config.save(file("config.yml"));
    }

    /**
     * Returns the last message the console received, which is the reply to the reload.
     */
    private String reload() {
        var console = server.getConsoleSender();
        server.dispatchCommand(console, "eztree reload");
        return console.getMessages().get(console.getMessages().size() - 1);
    }

    @Test
    void consoleReloadAppliesChangedFiles() throws Exception {
        start(null);
        // The new messages.yml sets only these two keys, and the expected "§eDone" shows that "&"
        // colour codes are turned into "§".
        Files.writeString(file("messages.yml").toPath(), "toggle:\n  activation: \"&eOn\"\ncommand:\n  reloadSuccess: \"&eDone\"\n");
        editConfig(config -> {
            config.set("player-stats.storage.directory", "stats2");
            config.set("custom-tree-generation.enabled", true);
        });
        assertEquals("§eDone", reload());

        StubPlayer player = activePlayer("Alex");
        assertEquals("§eOn", lastMessage(player));
        tree(0, 0, Material.OAK_LOG, 5, Material.OAK_LEAVES);
        player.breakBlock(world.getBlockAt(0, 64, 0));
        // The stats file now lands in the reconfigured "stats2" directory.
        assertTrue(file("stats2/" + player.getUniqueId() + ".yml").isFile());

        world.setType(10, 63, 10, Material.GRASS_BLOCK);
        world.setType(10, 64, 10, Material.CHERRY_SAPLING);
        // With custom-tree-generation enabled by the reload, the growth of a cherry sapling is
        // cancelled.
        assertTrue(world.growSapling(world.getBlockAt(10, 64, 10), false, null).isCancelled());

        // A language set at reload switches to its messages.
        editConfig(config -> config.set("language", "pt"));
        assertEquals("§aConfiguração do EzTree recarregada.", reload());
    }

    @Test
    void reloadNeedsPermission() throws Exception {
        start(null);
        Files.writeString(file("messages.yml").toPath(), "toggle:\n  activation: \"&eOn\"\n");
        StubPlayer player = player("Steve", null);
        player.setPermission("eztree.command", true);
        server.dispatchCommand(player, "eztree reload");
        // Having eztree.command alone is not enough to reload.
        assertEquals("§cYou don't have permission to use this command.", lastMessage(player));
        // Without a reload, the default activation text is still used rather than the "&eOn"
        // written to disk.
        assertEquals("§aTree breaking activated", lastMessage(activePlayer("Alex")));
    }

    @Test
    void integrationsAreReloaded() throws Exception {
        start(null);
        editConfig(config -> {
            config.set("integrations.vault.enabled", true);
            config.set("integrations.vault.reward.enabled", true);
        });
        reload();
        StubPlayer player = activePlayer("Alex");
        tree(0, 0, Material.OAK_LOG, 5, Material.OAK_LEAVES);
        player.breakBlock(world.getBlockAt(0, 64, 0));
        // A 5-log felling with the Vault reward enabled leaves a balance of 5.0.
        assertEquals(5.0, server.getEconomy().getBalance(player));

        editConfig(config -> config.set("integrations.vault.enabled", false));
        reload();
        // Turns felling back on after the previous felling, since keep-activated is not set here.
        player.rightClick(null);
        tree(4, 0, Material.OAK_LOG, 5, Material.OAK_LEAVES);
        player.breakBlock(world.getBlockAt(4, 64, 0));
        assertEquals(Material.AIR, world.getType(4, 68, 0));
        // The top log at y=68 is gone, so the tree was felled, but with Vault disabled by the
        // reload no reward is added.
        assertEquals(5.0, server.getEconomy().getBalance(player));
    }
}
