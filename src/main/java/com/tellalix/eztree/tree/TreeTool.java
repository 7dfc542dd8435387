/*
 * Builds an ordered list of tool actions from the tool.actions config list and runs them in that
 * order when a tree is broken. reload turns each enabled map entry into a TREE_BREAKER or
 * TREE_SPAWNER action. If nothing loads, it falls back to a single default tree-breaker action,
 * and it then publishes the list as unmodifiable. executeActions shares one ToolActionContext
 * across the actions and stops early once the context asks it to. It returns that context so the
 * caller can inspect the outcome.
 */
package com.tellalix.eztree.tree;

import com.tellalix.eztree.EzTree;
import com.tellalix.eztree.tree.tool.ToolAction;
import com.tellalix.eztree.tree.tool.ToolActionContext;
import com.tellalix.eztree.tree.tool.TreeBreakerAction;
import com.tellalix.eztree.tree.tool.TreeSpawnerAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.MemoryConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;

public class TreeTool {
    private final EzTree plugin;
    /**
     * Replaced as a whole by reload; the constructor's reload call fills it before any use.
     */
    private List<ToolAction> actions = Collections.emptyList();

    public TreeTool(EzTree plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        List<ToolAction> loadedActions = new ArrayList<>();
        ConfigurationSection toolSection = plugin.getFileConfig().getConfigurationSection("tool");
        if (toolSection != null) {
            List<?> actionEntries = toolSection.getList("actions");
            if (actionEntries != null) {
                for (int index = 0; index < actionEntries.size(); index++) {
                    // Each list entry is a map, read as a section whose path names the entry, for
                    // example "tool.actions.0". Entries that are not maps are skipped.
                    Object entry = actionEntries.get(index);
                    ConfigurationSection actionSection = entry instanceof Map<?, ?> map
                            ? new MemoryConfiguration().createSection(toolSection.getCurrentPath() + ".actions." + index, map) : null;
                    if (actionSection == null) {
                        continue;
                    }

                    // An entry without an enabled key counts as enabled, and one without a type
                    // defaults to TREE_BREAKER.
                    if (!actionSection.getBoolean("enabled", true)) {
                        continue;
                    }

                    String type = actionSection.getString("type", "TREE_BREAKER");
                    ToolAction action = createAction(type, actionSection);
                    if (action != null) {
                        loadedActions.add(action);
                    }
                }
            }
        }

        // Guarantees at least one action. If the section or list is missing, or every entry was
        // skipped or failed, a tree breaker with null configuration is used.
        if (loadedActions.isEmpty()) {
            loadedActions.add(new TreeBreakerAction(plugin, null));
        }

        actions = Collections.unmodifiableList(loadedActions);
    }

    private ToolAction createAction(String type, ConfigurationSection configuration) {
        if (type == null || type.trim().isEmpty()) {
            type = "TREE_BREAKER";
        }

        // Matching ignores case and surrounding spaces, so " tree_spawner " selects the spawner. A
        // constructor exception is logged and the entry is dropped without aborting the reload.
        String normalizedType = type.trim().toUpperCase(Locale.ROOT);
        try {
            if ("TREE_BREAKER".equals(normalizedType)) {
                return new TreeBreakerAction(plugin, configuration);
            }
            if ("TREE_SPAWNER".equals(normalizedType)) {
                return new TreeSpawnerAction(plugin, configuration);
            }

            plugin.getLogger().warning("Unknown tool action type '" + type + "'.");
            return null;
        } catch (Exception exception) {
            plugin.getLogger().log(Level.SEVERE, "Failed to load tool action '" + type + "'.", exception);
            return null;
        }
    }

    public ToolActionContext executeActions(Player player, Block originBlock, Material logType, int treeSize,
                                            boolean twoByTwo, Set<Block> twoByTwoBlocks, BlockBreakEvent event) {
        ToolActionContext context = new ToolActionContext(
                plugin,
                player,
                originBlock,
                logType,
                treeSize,
                twoByTwo,
                twoByTwoBlocks,
                event);

        for (ToolAction action : actions) {
            // The stop check runs before each action, so an action can halt the actions after it
            // but not itself.
            if (context.shouldStopProcessing()) {
                break;
            }
            // A failing action is logged and not marked executed, and the actions after it still
            // run.
            try {
                action.execute(context);
                context.markActionExecuted(action.getType());
            } catch (Exception exception) {
                plugin.getLogger().log(Level.SEVERE, "Failed to execute tool action '" + action.getType() + "'.", exception);
            }
        }

        return context;
    }

    public List<ToolAction> getActions() {
        return actions;
    }
}
