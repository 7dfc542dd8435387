/*
 * Handles right-clicks that turn a player's tree-breaking mode on or off. A main-hand right-click
 * qualifies when it is in the air or on a block whose type name does not end in LOG, and it must
 * be made with a configured toggle tool or a matching custom tool. The click then passes the
 * permission check and the bypass checks of the two integrations. After that the listener flips
 * the player's entry in the shared TreeBreakingActivated state and cancels the click so nothing is
 * placed. An optional message, particles and sounds report the new state.
 */
package com.tellalix.eztree.event;

import com.tellalix.eztree.EzTree;
import com.tellalix.eztree.integration.EzSkillsIntegration;
import com.tellalix.eztree.integration.McMMOIntegration;
import com.tellalix.eztree.manager.IntegrationManager;
import com.tellalix.eztree.state.TreeBreakingActivated;

import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class PlayerInteractAxeListener implements Listener {
	/**
	 * Supplies both the main config and the messages config; every setting below is read from it
	 * on each click rather than cached in this listener.
	 */
	public EzTree plugin;

	public PlayerInteractAxeListener(EzTree plugin) {
		this.plugin = plugin;
	}

	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent event) {
		// The event fires once per hand, so ignoring the off-hand call keeps a single click from
		// toggling twice and undoing itself.
		if (event.getHand() != EquipmentSlot.HAND)
			return;
		if (!plugin.getFileConfig().getBoolean("toggle.enabled")) return;
		// Only allow toggling by right-clicking in the air, or on blocks that are NOT trees (do not end with LOG)
		if (!(event.getAction() == Action.RIGHT_CLICK_AIR || 
			  (event.getAction() == Action.RIGHT_CLICK_BLOCK && 
			   !event.getClickedBlock().getType().name().endsWith("LOG"))))
			return;

		Player player = event.getPlayer();
		// Check permission only if permissions are enabled in config
		boolean permissionEnabled = plugin.getFileConfig().getBoolean("permission.enabled");
		// With permissions switched off in config, anyone holding a qualifying tool may toggle.
		if (permissionEnabled && !player.hasPermission("eztree.use")) return;

		ItemStack item = event.getItem();
		// Clicks with an empty hand carry no item and never toggle.
		if (item == null) return;
		
		// Check if it's a regular toggle tool
		boolean isToggleTool = plugin.getFileConfig().getStringList("toggle.tools").contains(item.getType().name());
		
		// Check if it's a custom tool (if enabled)
		boolean isCustomTool = false;
		// A custom tool needs the configured material name and a display name equal to the
		// configured name after & colour codes are translated; an item without a display name
		// never matches.
		if (isCustomToolEnabled() && item.getType().name().equals(plugin.getFileConfig().getString("custom-tool.tool.material"))) {
			ItemMeta meta = item.getItemMeta();
			if (meta != null && meta.hasDisplayName()) {
				String toolName = ChatColor.translateAlternateColorCodes('&', plugin.getFileConfig().getString("custom-tool.tool.name", ""));
				if (meta.getDisplayName().equals(toolName)) {
					isCustomTool = true;
				}
			}
		}
		
		// If it's neither a toggle tool nor a custom tool, exit
		if (!isToggleTool && !isCustomTool) return;

		// A bypass returns before the event is cancelled or the state changed, so the click is
		// left for the integrated plugin's ability.
		if (IntegrationManager.hasIntegration("ezskills")) {
			EzSkillsIntegration integration = (EzSkillsIntegration) IntegrationManager
					.getIntegration("ezskills");
			if (integration != null && integration.shouldBypassToggle(player)) {
				return;
			}
		}

		if (IntegrationManager.hasIntegration("mcmmo")) {
			McMMOIntegration integration = (McMMOIntegration) IntegrationManager
					.getIntegration("mcmmo");
			if (integration != null && integration.shouldBypassToggle(player)) {
				return;
			}
		}

		// Prevent block placement when toggling tree breaker
		event.setCancelled(true);
		
		// Toggle the state for this player
		UUID playerId = player.getUniqueId();
		// A player with no entry counts as off, so the first toggle turns tree breaking on.
		boolean currentState = TreeBreakingActivated.getPlayers().getOrDefault(playerId, false);
		boolean newState = !currentState;
		TreeBreakingActivated.playerToggleState.put(playerId, newState);
		
		boolean messageEnabled = plugin.getFileConfig().getBoolean("toggle.message");
		if (messageEnabled) {
			// The built-in texts are used when the messages config lacks these keys; & colour
			// codes are translated before sending.
			String activationMsg = plugin.getMessagesConfig().getString("toggle.activation", "Tree breaking activated");
			String deactivationMsg = plugin.getMessagesConfig().getString("toggle.deactivation", "Tree breaking deactivated");
			String message = newState ? activationMsg : deactivationMsg;
			player.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
		}

		boolean animationsEnabled = plugin.getFileConfig().getBoolean("toggle.animation");
		boolean animationPermissionEnabled = plugin.getFileConfig().getBoolean("permission.enabled");
		// Animations can be turned off for everyone. When they are on and permissions are enabled,
		// the player needs eztree.animation or operator status. When permissions are disabled,
		// every player sees them.
		boolean canPlayAnimation = animationsEnabled && 
			(!animationPermissionEnabled || 
			 player.hasPermission("eztree.animation") || 
			 player.isOp());

		if (canPlayAnimation) {
			if (newState) {
				// Happy villager particles
				player.getWorld().spawnParticle(
					Particle.HAPPY_VILLAGER,
					player.getLocation(),
					20,
					1, 1, 1,
					0.1
				);
				// Wood break particles
				player.getWorld().spawnParticle(
					Particle.BLOCK,
					player.getLocation(),
					30,
					1, 1, 1,
					1,
					Material.OAK_LOG.createBlockData()
				);
				// These leaves start two blocks above the player's feet, so they fall around the
				// head.
				player.getWorld().spawnParticle(
					Particle.CHERRY_LEAVES,
					player.getLocation().add(0, 2, 0),
					20,
					1, 1, 1,
					0.1
				);
				// Wood breaking sound
				player.playSound(player.getLocation(), Sound.BLOCK_WOOD_BREAK, 1.0F, 1.0F);
				player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.5F, 1.5F);
			} else {
				// Grey smoke puff particles
				player.getWorld().spawnParticle(
					Particle.SMOKE,
					player.getLocation(),
					20,
					1, 1, 1,
					0.1
				);
				// Grass breaking sound
				player.playSound(player.getLocation(), Sound.BLOCK_GRASS_BREAK, 1.0F, 1.0F);
				player.playSound(player.getLocation(), Sound.BLOCK_WOOD_HIT, 0.5F, 0.5F);
			}
		}
	}

	/**
	 * Check if custom-tool is enabled, checking both "enabled" and "enable" keys for compatibility
	 */
	private boolean isCustomToolEnabled() {
		// An existing enabled key wins even when it is false. Only without it is the enable key
		// read, and if both are absent the result is false.
		if (plugin.getFileConfig().contains("custom-tool.enabled")) {
			return plugin.getFileConfig().getBoolean("custom-tool.enabled");
		} else {
			return plugin.getFileConfig().getBoolean("custom-tool.enable");
		}
	}
}
