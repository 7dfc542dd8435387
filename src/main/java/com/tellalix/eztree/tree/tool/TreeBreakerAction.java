/*
 * Breaks the logs connected to the origin block through a TreeBreaker and reports the outcome into
 * the shared context for later actions. Whether attached blocks are included, and which materials
 * count as attachments, is settled once in the constructor. These come either from the global
 * plugin configuration or from the action's own "attachments" section.
 */
package com.tellalix.eztree.tree.tool;

import com.tellalix.eztree.EzTree;
import com.tellalix.eztree.tree.TreeBreaker;
import com.tellalix.eztree.util.MaterialUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;

/**
 * Tool action that delegates to {@link TreeBreaker} to break the connected
 * logs of a tree.
 */
public class TreeBreakerAction implements ToolAction {

    public static final String TYPE = "TREE_BREAKER";

    private final EzTree plugin;
    /**
     * One TreeBreaker is kept per action and reused on every execute, and its counts are read
     * right after each call.
     */
    private final TreeBreaker treeBreaker = new TreeBreaker();
    private final boolean attachmentsEnabled;
    private final Set<Material> attachments;

    public TreeBreakerAction(EzTree plugin, ConfigurationSection configuration) {
        this.plugin = plugin;
        // plugin must be assigned before this call, because resolution reads the plugin's logger
        // and configuration.
        var resolved = resolveAttachmentSettings(configuration);
        this.attachmentsEnabled = resolved.enabled();
        this.attachments = resolved.attachments();
    }

    private AttachmentSettings resolveAttachmentSettings(ConfigurationSection configuration) {
        // Without an "attachments" section, the global settings supply both the enabled flag and
        // the block list.
        boolean useGlobal = true;
        boolean includeGlobalBlocks = false;
        boolean enabled = false;
        Set<Material> resolved = Collections.emptySet();

        if (configuration != null) {
            ConfigurationSection attachmentsSection = configuration.getConfigurationSection("attachments");
            if (attachmentsSection != null) {
                useGlobal = attachmentsSection.getBoolean("use-global-settings", true);
                includeGlobalBlocks = attachmentsSection.getBoolean("include-global-blocks", false);
                // When use-global-settings is false, the local enabled flag and blocks replace the
                // global ones. include-global-blocks has an effect only in this case.
                if (!useGlobal) {
                    enabled = attachmentsSection.getBoolean("enabled", false);
                    // The list is copied into a HashSet so the global blocks can be added below.
                    // This is the only path that reaches that addAll, so the addAll never runs on
                    // the immutable empty set.
                    resolved = new HashSet<>(MaterialUtils.parseMaterialList(plugin.getLogger(),
                            attachmentsSection.getStringList("blocks"),
                            configuration.getCurrentPath() + ".attachments.blocks"));
                }
            }
        }

        if (useGlobal) {
            // A missing global key reads as false.
            enabled = plugin.getFileConfig().getBoolean("attachments.tree-breaker.enabled");
            resolved = new HashSet<>(MaterialUtils.parseMaterialList(plugin.getLogger(),
                    plugin.getFileConfig().getStringList("attachments.tree-breaker.blocks"),
                    "attachments.tree-breaker.blocks"));
        } else if (includeGlobalBlocks) {
            resolved.addAll(MaterialUtils.parseMaterialList(plugin.getLogger(),
                    plugin.getFileConfig().getStringList("attachments.tree-breaker.blocks"),
                    "attachments.tree-breaker.blocks"));
        }

        // The settings are fixed for the life of the action, so a configuration change needs a new
        // instance.
        return new AttachmentSettings(enabled, Collections.unmodifiableSet(resolved));
    }

    private static final class AttachmentSettings {
        private final boolean enabled;
        private final Set<Material> attachments;

        private AttachmentSettings(boolean enabled, Set<Material> attachments) {
            this.enabled = enabled;
            this.attachments = attachments;
        }

        private boolean enabled() {
            return enabled;
        }

        private Set<Material> attachments() {
            return attachments;
        }
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public void execute(ToolActionContext context) {
        treeBreaker.breakConnectedLogs(context.getPlayer(),
                context.getOriginBlock(),
                attachmentsEnabled,
                attachments);

        int broke = treeBreaker.getBrokenBlockCount();
        // When nothing broke, the context is left untouched, so isTreeBroken stays false and a
        // tree spawner that requires a break will skip.
        if (broke > 0) {
            context.setTreeBroken(true);
            context.setBrokenLogs(broke);
            context.setBrokenBlocks(treeBreaker.getVisitedBlocks());
        }
    }
}
