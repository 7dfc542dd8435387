/*
 * Obtains Vault's Economy and Permission services from the Bukkit services manager when the config
 * needs them. Economy is looked up only if a cost or reward is enabled, and Permission only if
 * group-specific settings are on. isSetup reflects whether at least one needed service was found.
 * Callers read the results through getEconomy and getPermission, which may return null.
 */
package com.tellalix.eztree.integration;

import com.tellalix.eztree.EzTree;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;

public class VaultIntegration extends Integration {

    private Economy economy = null;
    private Permission permission = null;

    /**
     * Looks up the registered Economy provider and stores it, returning false with a warning if
     * none is registered.
     */
    private boolean setupEconomy() {
        RegisteredServiceProvider<Economy> rsp = EzTree.getInstance().getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            EzTree.getInstance().getLogger().warning("Economy provider not found");
            return false;
        }
        economy = rsp.getProvider();
        return true;
    }

    private boolean setupPermissions() {
        RegisteredServiceProvider<Permission> rsp = EzTree.getInstance().getServer().getServicesManager().getRegistration(Permission.class);
        if (rsp == null) {
            EzTree.getInstance().getLogger().warning("Permission provider not found");
            return false;
        }
        permission = rsp.getProvider();
        return true;
    }

    @Override
    public void load() {
        if (!EzTree.getInstance().getFileConfig().getBoolean("integrations.vault.enabled")) {
            EzTree.getInstance().getLogger().info("Vault integration is disabled in configuration");
            return;
        }

        Plugin vault = Bukkit.getPluginManager().getPlugin("Vault");

        if (vault == null || !vault.isEnabled()) {
            EzTree.getInstance().getLogger().warning("Vault integration enabled but Vault plugin is missing");
            EzTree.getInstance().getLogger().warning("Download Vault: https://www.spigotmc.org/resources/vault.34315/");
            return;
        }

        // Clears earlier results so a reload that no longer needs a service leaves its getter
        // returning null.
        economy = null;
        permission = null;
        isSetup = false;

        // Only setup economy when a cost or reward is enabled
        boolean costEnabled = EzTree.getInstance().getFileConfig().getBoolean("integrations.vault.cost.enabled");
        boolean rewardEnabled = EzTree.getInstance().getFileConfig().getBoolean("integrations.vault.reward.enabled");
        boolean needEconomy = costEnabled || rewardEnabled;

        // Only setup permissions when group-specific settings are enabled
        boolean needPermissions = EzTree.getInstance().getFileConfig().getBoolean("integrations.vault.group-specific");

        // Short-circuiting means setupEconomy runs only when economy is needed, so no "provider
        // not found" warning appears otherwise.
        boolean economySetup = !needEconomy || setupEconomy();
        if (!economySetup && needEconomy) {
            EzTree.getInstance().getLogger().warning("Economy features enabled but no economy provider was found.");
        }

        boolean permissionsSetup = !needPermissions || setupPermissions();
        if (!permissionsSetup && needPermissions) {
            EzTree.getInstance().getLogger().warning("Group-specific features enabled but no permissions provider was found.");
        }

        // Cost enabled with an economy provider gives true even if permissions are needed but
        // missing. Needing neither service leaves isSetup false.
        isSetup = (needEconomy && (economy != null)) || (needPermissions && (permission != null));
    }

    @Override
    public void unload() {
        // Dropping both providers makes getEconomy and getPermission return null until the next
        // successful load.
        economy = null;
        permission = null;
        isSetup = false;
    }

    public Economy getEconomy() {
        return economy;
    }

    public Permission getPermission() {
        return permission;
    }

}
