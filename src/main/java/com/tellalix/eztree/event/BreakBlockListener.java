/*
 * Turns a normal block break into a whole-tree cut for players who have switched tree breaking on.
 * It runs a chain of gates in order: anti-AFK, log and tree detection, permission, cooldown,
 * WorldGuard, tree-size limits from stats ranks and from EzSkills or mcMMO, and Vault cost. A
 * failed gate returns without cancelling the event, so only the single block breaks normally.
 * TreeTool then does the cut, and its reported broken-log count drives replanting, experience,
 * EzSkills XP, Vault rewards, bStats counters, player stats and clearing the toggle.
 */
package com.tellalix.eztree.event;

import com.tellalix.eztree.EzTree;
import com.tellalix.eztree.integration.EzSkillsIntegration;
import com.tellalix.eztree.integration.McMMOIntegration;
import com.tellalix.eztree.integration.MetricsIntegration;
import com.tellalix.eztree.integration.VaultIntegration;
import com.tellalix.eztree.integration.WorldGuardIntegration;
import com.tellalix.eztree.manager.IntegrationManager;
import com.tellalix.eztree.state.PlayerActivityTracker;
import com.tellalix.eztree.state.ReplantCooldownManager;
import com.tellalix.eztree.state.TreeBreakingActivated;
import com.tellalix.eztree.stats.PlayerStatsManager;
import com.tellalix.eztree.tree.ExperienceDropper;
import com.tellalix.eztree.tree.SaplingPlanter;
import com.tellalix.eztree.tree.TreeTool;
import com.tellalix.eztree.tree.TreeValidator;
import com.tellalix.eztree.tree.tool.ToolActionContext;
import com.tellalix.eztree.util.MaterialUtils;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;

public class BreakBlockListener implements Listener {

	private final EzTree plugin;
	private final TreeValidator treeValidator;
	private final TreeTool treeTool;
	private final SaplingPlanter saplingPlanter;
	private final ExperienceDropper experienceDropper;
	/**
	 * Shared with the plugin and also handed to the SaplingPlanter, so the planter and the replant
	 * checks below use the same cooldown state.
	 */
	private final ReplantCooldownManager replantCooldownManager;

	public BreakBlockListener(EzTree plugin) {
		this.plugin = plugin;
		this.treeValidator = new TreeValidator();
		this.treeTool = plugin.getTreeTool();
		this.replantCooldownManager = plugin.getReplantCooldownManager();
		this.saplingPlanter = new SaplingPlanter(replantCooldownManager);
		this.experienceDropper = new ExperienceDropper();
	}
	
	@EventHandler
	public void onBlockBreak(BlockBreakEvent event) {
		Player player = event.getPlayer();
		UUID playerId = player.getUniqueId();
		
		// Players missing from the toggle map count as switched off.
		if (!TreeBreakingActivated.playerToggleState.getOrDefault(player.getUniqueId(), false)) {
			return;
		}

		if (plugin.getFileConfig().getBoolean("anti-afk.enabled")) {
			// A missing max-idle-seconds key reads as 0.
			long maxIdleSeconds = plugin.getFileConfig().getLong("anti-afk.max-idle-seconds");
			PlayerActivityTracker activityTracker = plugin.getPlayerActivityTracker();
			if (activityTracker != null && activityTracker.isIdleTooLong(playerId, maxIdleSeconds)) {
				String message = plugin.getMessagesConfig().getString("antiAfk.idleTooLong", "");
				// An empty or blank message still blocks the cut; it only suppresses the chat
				// notice.
				if (message != null && !message.trim().isEmpty()) {
					player.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
				}
				return;
			}
		}

		Block block = event.getBlock();

		// Both checks must pass; TreeValidator.treeSize is read further down, after isTree has run
		// on this block.
		if (treeValidator.isLog(block) && treeValidator.isTree(player, block)) {
			if (plugin.getFileConfig().getBoolean("permission.enabled") && !player.hasPermission("eztree.use")) {
				return;
			}
			// The cooldown starts here, before the WorldGuard, size and cost gates, so a cut
			// refused by a later gate still uses up the cooldown.
			if (plugin.getFileConfig().getBoolean("cooldown.enabled")) {
				if (plugin.getCooldown().isOnCooldown(playerId)) {
					long remainingTime = plugin.getCooldown().getRemainingTime(playerId);
					// Rounds up so a partial second is shown as a whole one. For example, 2500 ms
					// gives ceil(2.5) = 3 seconds, and 1 ms gives 1.
					long remainingSeconds = (long) Math.ceil(remainingTime / 1000.0);
					String message = plugin.getMessagesConfig().getString("cooldown.onCooldown", "&cYou must wait %seconds% more seconds to use this tool again.");
					player.sendMessage(ChatColor.translateAlternateColorCodes('&',
							message.replace("%seconds%", String.valueOf(remainingSeconds))));
					// Being on cooldown also removes the player from the activated players.
					TreeBreakingActivated.getPlayers().remove(player.getUniqueId());
					return;
				} else {
					plugin.getCooldown().setCooldown(playerId);
				}
			}

			if (IntegrationManager.hasIntegration("worldguard")) {

				if (!WorldGuardIntegration.canUseAt(player, block)) {
					return;
				}
			}

			Material logType = block.getType();
			int blockAmount = TreeValidator.treeSize;
			// getTwoByTwo is read right after isTwoByTwo on this same block, so the set matches
			// this check. It is used later for replanting and the replant cooldown.
			boolean isTwoByTwo = saplingPlanter.isTwoByTwo(block, block.getType());
			Set<Block> twoByTwo = saplingPlanter.getTwoByTwo();
			PlayerStatsManager statsManager = plugin.getPlayerStatsManager();
			if (statsManager != null && statsManager.isEnabled()) {
				int maxTreeSize = statsManager.getMaxTreeSize(playerId);
				// For example, a 12-log tree with a rank limit of 10 is refused before any money
				// is charged.
				if (blockAmount > maxTreeSize) {
					String message = plugin.getMessagesConfig().getString("stats.treeTooLarge", "&cYour current rank does not allow you to break a tree of this size.");
					player.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
					return;
				}
			}

			Integer rankedMaxTreeSize = null;
			if (plugin.getFileConfig().getBoolean("integrations.ezskills.ranked-progression")
					&& IntegrationManager.hasIntegration("ezskills")) {
				EzSkillsIntegration integration = (EzSkillsIntegration) IntegrationManager.getIntegration("ezskills");
				Integer maxTreeSize = integration.getRankedMaxTreeSize(player);
				if (maxTreeSize != null) {
					rankedMaxTreeSize = maxTreeSize;
				}
			}
			if (plugin.getFileConfig().getBoolean("integrations.mcmmo.ranked-progression")
					&& IntegrationManager.hasIntegration("mcmmo")) {
				McMMOIntegration integration = (McMMOIntegration) IntegrationManager.getIntegration("mcmmo");
				Integer maxTreeSize = integration.getRankedMaxTreeSize(player);
				if (maxTreeSize != null) {
					// Keeps the stricter of the two limits: EzSkills 20 and mcMMO 15 give 15. A
					// null limit from either plugin means that plugin adds no cap.
					rankedMaxTreeSize = rankedMaxTreeSize == null ? maxTreeSize : Math.min(rankedMaxTreeSize, maxTreeSize);
				}
			}
			if (rankedMaxTreeSize != null && blockAmount > rankedMaxTreeSize) {
				String message = plugin.getMessagesConfig().getString("stats.treeTooLarge", "&cYour current rank does not allow you to break a tree of this size.");
				player.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
				return;
			}

			if (plugin.getFileConfig().getBoolean("integrations.vault.cost.enabled")
					&& IntegrationManager.hasIntegration("vault")) {
				VaultIntegration integration = (VaultIntegration) IntegrationManager.getIntegration("vault");
				Economy economy = integration.getEconomy();
				if (economy != null) {
					double cost = plugin.getFileConfig().getDouble("integrations.vault.cost.amount");
					if (plugin.getFileConfig().getBoolean("integrations.vault.cost.per-log")) {
						// The cost is based on the tree size found, not on the logs actually
						// broken. For example, 0.5 per log on a 12-log tree gives 6.0.
						cost = cost * blockAmount;
					}
					// A cost of zero or less skips both the balance check and the withdrawal.
					if (cost > 0) {
						if (!economy.has(player, cost)) {
							String message = plugin.getMessagesConfig().getString("cost.insufficientFunds", "&cYou do not have enough money to use this tool.");
							player.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
							return;
						}
						// Money is taken before TreeTool runs, so the charge happens even if the
						// tool ends up breaking fewer logs.
						EconomyResponse response = economy.withdrawPlayer(player, cost);
						if (!response.transactionSuccess()) {
							String message = plugin.getMessagesConfig().getString("cost.transactionError", "&cAn error occurred while processing the payment.");
							player.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
							return;
						}
					}
				}
			}

			// The actions may cancel the vanilla break, for instance when the tool removes the
			// blocks itself.
			ToolActionContext actionContext = treeTool.executeActions(player, block, logType, blockAmount, isTwoByTwo, twoByTwo, event);
			if (actionContext.shouldCancelEvent()) {
				event.setCancelled(true);
			}

			int brokenLogs = actionContext.getBrokenLogs();
			// When nothing broke, there is no replanting, XP, reward or stats update, and the
			// toggle stays on.
			if (brokenLogs <= 0) {
				return;
			}

			boolean replantAttachmentsEnabled = plugin.getFileConfig().getBoolean("attachments.auto-replant.enabled");
			// The material list is parsed again on every successful cut, so config reloads apply
			// at once.
			Set<Material> replantAttachments = replantAttachmentsEnabled
					? MaterialUtils.parseMaterialList(plugin.getLogger(), plugin.getFileConfig().getStringList("attachments.auto-replant.blocks"), "attachments.auto-replant.blocks")
					: Collections.emptySet();

			// Replanting happens only when the whole tree fell; a partial cut still earns XP and
			// rewards below.
			boolean fullyBroken = actionContext.isFullyBroken();
			if (fullyBroken) {
				boolean canReplant = true;
				// For a 2x2 tree the cooldown is checked against the whole recorded set, and for a
				// single trunk against the broken block only.
				if (replantCooldownManager != null && replantCooldownManager.isEnabled()) {
					canReplant = isTwoByTwo
						? !replantCooldownManager.isOnCooldown(twoByTwo)
						: !replantCooldownManager.isOnCooldown(block);
				}
				if (canReplant) {
					if (isTwoByTwo) {
						// The sapling type is derived from the log type, and the same sapling is
						// planted on every block of the 2x2 set.
						Material saplingType = saplingPlanter.getSaplingType(logType);
						saplingPlanter.plantTwoByTwoSaplings(twoByTwo, saplingType, replantAttachmentsEnabled, replantAttachments);
					} else {
						saplingPlanter.plantSapling(block, logType, replantAttachmentsEnabled, replantAttachments);
					}
				}
			}

			// Drop Experience
			experienceDropper.dropExperience(block, brokenLogs);

			// Award XP in EzSkills
			if (IntegrationManager.hasIntegration("ezskills")) {
				EzSkillsIntegration integration = (EzSkillsIntegration) IntegrationManager.getIntegration("ezskills");
				// EzSkills XP is awarded whenever the integration is present, whether or not its
				// ranked-progression option is enabled.
				integration.awardExperience(player, brokenLogs, fullyBroken);
			}

			// Reward with Vault
			if (EzTree.getInstance().getFileConfig().getBoolean("integrations.vault.reward.enabled") && IntegrationManager.hasIntegration("vault")) {
				VaultIntegration integration = (VaultIntegration) IntegrationManager.getIntegration("vault");
				Economy economy = integration.getEconomy();
				// The reward is an int and is multiplied unless it is fixed. For example, an
				// amount of 2 with 5 broken logs deposits 10, while a fixed reward deposits 2 per
				// cut.
				int reward = EzTree.getInstance().getFileConfig().getInt("integrations.vault.reward.amount");
				if (!EzTree.getInstance().getFileConfig().getBoolean("integrations.vault.reward.fixed")) {
					reward = reward * brokenLogs;
				}
				// Without an economy provider, the reward is skipped silently.
				if (economy != null) {
					economy.depositPlayer(player, reward);
				}
			}

			// Update metrics in bStats
			if (IntegrationManager.hasIntegration("metrics")) {
				if (fullyBroken) {
					// Only whole trees count as farmed, while logs are counted for partial cuts
					// too.
					EzTree.getInstance().treesFarmed++;
				}
				// Keeps running totals per log type; the first cut of a type inserts its count.
				if (EzTree.getInstance().logsFarmed.containsKey(logType)) {
					EzTree.getInstance().logsFarmed.compute(logType, (k, logsFarmed) -> (logsFarmed + brokenLogs));
				} else {
					EzTree.getInstance().logsFarmed.put(logType, brokenLogs);
				}
				MetricsIntegration integration = (MetricsIntegration) IntegrationManager.getIntegration("metrics");
				integration.refreshMetrics();
			}

			if (statsManager != null && statsManager.isEnabled()) {
				// recordTreeBreak returns a rank only when this break promotes the player, and
				// then its name replaces %rank% in the message.
				statsManager.recordTreeBreak(playerId, brokenLogs).ifPresent(rank -> {
					String message = plugin.getMessagesConfig().getString("stats.rankUp", "&aYou have been promoted to rank %rank%!");
					player.sendMessage(ChatColor.translateAlternateColorCodes('&', message.replace("%rank%", rank.getName())));
				});
			}

			// With keep-activated missing or false, the toggle switches off after each successful
			// cut, so the player must turn it on again.
			if (!EzTree.getInstance().getFileConfig().getBoolean("toggle.keep-activated")) {
				TreeBreakingActivated.getPlayers().remove(player.getUniqueId());
			}
		}
	}
}
