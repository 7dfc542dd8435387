/*
 * Checks the eztree command. A player with both permissions receives the configured tool with its
 * name and lore. The console is refused the tool and shown usage for an unknown argument. Players
 * missing either permission are refused, and a disabled tool or an invalid material is reported.
 */
package com.tellalix.eztree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

import stubserver.StubPlayer;

class CommandTest extends PluginTestBase {

    private static final String NO_PERMISSION = "§cYou don't have permission to use this command.";

    @Test
    void playerWithPermissionGetsTheCustomTool() throws Exception {
        start(config -> config.set("custom-tool.tool.material", "diamond_axe"));
        StubPlayer player = player("Alex", null);
        // Both permissions are needed; the refusal test covers holding only eztree.command.
        player.setPermission("eztree.command", true);
        player.setPermission("eztree.custom-tool", true);

        server.dispatchCommand(player, "eztree");
        assertEquals("§aYou have received the custom tool!", lastMessage(player));
        ItemStack[] contents = player.getInventory().getContents();
        // Exactly one stack, the axe, lands in the inventory.
        assertEquals(1, contents.length);
        assertEquals(Material.DIAMOND_AXE, contents[0].getType());
        ItemMeta meta = contents[0].getItemMeta();
        assertEquals("§6§lTree Feller", meta.getDisplayName());
        assertEquals(List.of("§7Right-click to toggle tree felling.", "§7Break a log to fell the whole tree."), meta.getLore());
    }

    @Test
    void consoleGetsOnlyPlayerAndUsage() throws Exception {
        start(null);
        var console = server.getConsoleSender();
        server.dispatchCommand(console, "eztree");
        // The et alias reaches the same command, and an unknown argument prints the usage line.
        server.dispatchCommand(console, "et nonsense");
        assertEquals(List.of("§cThis command can only be run by a player.", "/et [reload|stats convert]"), console.getMessages());
    }

    @Test
    void missingPermissionsAreRefused() throws Exception {
        start(null);
        StubPlayer plain = player("Steve", null);
        server.dispatchCommand(plain, "eztree");
        assertEquals(NO_PERMISSION, lastMessage(plain));

        StubPlayer commandOnly = player("Alex", null);
        commandOnly.setPermission("eztree.command", true);
        server.dispatchCommand(commandOnly, "eztree");
        assertEquals(NO_PERMISSION, lastMessage(commandOnly));
        // Neither refused player got an item.
        assertEquals(0, plain.getInventory().getContents().length + commandOnly.getInventory().getContents().length);
    }

    @Test
    void disabledToolAndInvalidMaterialAreReported() throws Exception {
        start(config -> config.set("custom-tool.enabled", false));
        // An operator, so the refusal comes from configuration rather than permissions.
        StubPlayer player = opPlayer();
        server.dispatchCommand(player, "eztree");
        assertEquals("§cCustom tools are disabled in the configuration.", lastMessage(player));

        // Without "enabled", the older "enable" key decides.
        start(config -> {
            // Setting a Bukkit configuration key to null removes it, which brings the older key
            // into play.
            config.set("custom-tool.enabled", null);
            config.set("custom-tool.enable", true);
            config.set("custom-tool.tool.material", "NOT_A_TOOL");
        });
        player = opPlayer();
        server.dispatchCommand(player, "eztree");
        assertEquals("§cThe custom tool defined in the configuration is not valid.", lastMessage(player));
        // An invalid material gives no item.
        assertEquals(0, player.getInventory().getContents().length);
    }

    private StubPlayer opPlayer() {
        StubPlayer player = player("Op", null);
        player.setOp(true);
        return player;
    }
}
