// Stand-in for Vault's permission API: only the group lookup the plugin makes.
package net.milkbowl.vault.permission;

import org.bukkit.entity.Player;

public abstract class Permission {

    public abstract String getPrimaryGroup(Player player);
}
