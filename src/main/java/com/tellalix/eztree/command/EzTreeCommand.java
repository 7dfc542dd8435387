/*
 * Handles the plugin's main command in three forms. With no arguments it gives the calling player
 * a custom tool built from the config. With "reload" it reloads the configuration, and with "stats
 * convert" it passes legacy stats conversion to the player stats manager. Every form must first
 * pass the general op-or-eztree.command check and then its own permission check. All replies come
 * from the messages config with fallback defaults and have '&' color codes translated.
 */
package com.tellalix.eztree.command;

import com.tellalix.eztree.EzTree;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class EzTreeCommand implements CommandExecutor {

    private final EzTree plugin;

    public EzTreeCommand(EzTree plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Stays null for console and other non-player senders, and only the no-argument branch
        // needs a player.
        Player player = null;
        if (sender instanceof Player) {
            player = (Player) sender;
        }

        // This gate runs before any subcommand, so a sender who has only eztree.reload or
        // eztree.stats.convert, without eztree.command and without being op, is still refused.
        if (!sender.isOp() && !sender.hasPermission("eztree.command")) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getMessagesConfig().getString("error.noPermission", "You don't have permission to use this command.")));
            return true;
        }

        if (args.length == 0) {
            if (player == null) {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getMessagesConfig().getString("command.onlyPlayer", "This command can only be run by a player.")));
                return true;
            }

            // The enabled check runs before the custom-tool permission check, so a player without
            // that permission still sees the "disabled" message when the tool is switched off.
            if (!isCustomToolEnabled()) {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getMessagesConfig().getString("command.customToolDisabled", "Custom tools are disabled in the configuration.")));
                return true;
            }

            if (!player.isOp() && !player.hasPermission("eztree.custom-tool")) {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getMessagesConfig().getString("error.noPermission", "You don't have permission to use this command.")));
                return true;
            }

            // Uppercasing lets a config value such as "diamond_axe" match the enum name
            // "DIAMOND_AXE". An unknown name makes getMaterial return null, which is handled just
            // below.
            String toolName = plugin.getFileConfig().getString("custom-tool.tool.material", "WOODEN_AXE").toUpperCase();
            Material toolMaterial = Material.getMaterial(toolName);

            if (toolMaterial == null) {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getMessagesConfig().getString("command.invalidTool", "The custom tool defined in the configuration is not valid.")));
                return true;
            }

            ItemStack customTool = new ItemStack(toolMaterial);
            ItemMeta customToolMeta = customTool.getItemMeta();

            // Some materials, such as AIR, have no item meta; the tool is then given without a
            // name or lore.
            if (customToolMeta != null) {
                // A missing name key yields an empty display name, not the material's default
                // name.
                customToolMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', plugin.getFileConfig().getString("custom-tool.tool.name", "")));

                // Set lore for the custom tool, if configured
                List<String> lore = plugin.getFileConfig().getStringList("custom-tool.tool.lore");
                // A missing lore key gives an empty list, so the tool simply gets empty lore.
                List<String> translatedLore = new ArrayList<>();

                for (String loreItem : lore) {
                    translatedLore.add(ChatColor.translateAlternateColorCodes('&', loreItem));
                }

                customToolMeta.setLore(translatedLore);
                // Bukkit's getItemMeta hands back a copy, so the edits apply to the stack only
                // once they are set back here.
                customTool.setItemMeta(customToolMeta);
            }

            player.getInventory().addItem(customTool);
            String message = plugin.getMessagesConfig().getString("command.receivedTool", "You have received the custom tool!");
            message = ChatColor.translateAlternateColorCodes('&', message);
            sender.sendMessage(message);
            return true;
        }

        // Handle /eztree reload
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.isOp() && !sender.hasPermission("eztree.reload")) {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
                    plugin.getMessagesConfig().getString("error.noPermission", "&cYou don't have permission to use this command.")));
            } else {
                plugin.reloadFileConfig();  // Reload the configs
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
                    plugin.getMessagesConfig().getString("command.reloadSuccess", "&aEzTree configuration reloaded.")));
            }
            return true;
        }

        // Uses ">= 2", so any extra words after "stats convert" are ignored and not rejected.
        if (args.length >= 2 && args[0].equalsIgnoreCase("stats") && args[1].equalsIgnoreCase("convert")) {
            if (!sender.isOp() && !sender.hasPermission("eztree.stats.convert")) {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
                        plugin.getMessagesConfig().getString("error.noPermission", "&cYou don't have permission to use this command.")));
                return true;
            }
            // Covers both a stats manager that was never created and one that exists but is
            // switched off.
            if (plugin.getPlayerStatsManager() == null || !plugin.getPlayerStatsManager().isEnabled()) {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
                        plugin.getMessagesConfig().getString("stats.disabled", "&cPlayer statistics are disabled.")));
                return true;
            }
            plugin.getPlayerStatsManager().convertLegacyStats(sender);
            return true;
        }

        // Returning false makes Bukkit show the command's usage for any other argument shape, such
        // as "/eztree foo".
        return false;
    }

    /**
     * Check if the custom tool usage is enabled in the configuration
     */
    private boolean isCustomToolEnabled() {
        // "custom-tool.enabled" wins whenever it is present, even when set to false. Only if it is
        // absent is "custom-tool.enable" read, with a default of false. For example, a config
        // holding only "enable: true" turns the tool on.
        if (plugin.getFileConfig().contains("custom-tool.enabled")) {
            return plugin.getFileConfig().getBoolean("custom-tool.enabled");
        }

        return plugin.getFileConfig().getBoolean("custom-tool.enable", false);
    }
}
