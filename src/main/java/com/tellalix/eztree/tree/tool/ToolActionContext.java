/*
 * Carries the state of one block break from action to action. The fixed inputs (player, origin
 * block, log type, tree size, the twoByTwo block set and the event) are set once in the
 * constructor. Mutable fields let an earlier action leave results for later ones: a breaking
 * action records whether the tree broke, how many logs broke and which blocks; a spawning action
 * appends spawn results. Any action may also raise the stop or cancel flags, record its type, or
 * exchange values by key.
 */
package com.tellalix.eztree.tree.tool;

import com.tellalix.eztree.EzTree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;

/**
 * Shared mutable state passed to {@link ToolAction} implementations while processing
 * a block break event. The context exposes the plugin and event details and
 * allows actions to communicate metadata to downstream actions.
 */
public class ToolActionContext {

    private final EzTree plugin;
    private final Player player;
    private final Block originBlock;
    private final Material logType;
    private final int treeSize;
    private final boolean twoByTwo;
    private final Set<Block> twoByTwoBlocks;
    private final BlockBreakEvent event;

    /**
     * Action types are kept in the order they were marked, and duplicates are kept.
     */
    private final List<String> executedActions = new ArrayList<>();
    private final Map<String, Object> attributes = new HashMap<>();
    private final List<TreeSpawnResult> treeSpawnResults = new ArrayList<>();

    /**
     * These start as false, zero and an empty set, and stay that way until some action reports a
     * break through the setters.
     */
    private boolean treeBroken;
    private int brokenLogs;
    private Set<Block> brokenBlocks = Collections.emptySet();
    private boolean processingStopped;
    private boolean cancelEvent;

    public ToolActionContext(EzTree plugin,
                             Player player,
                             Block originBlock,
                             Material logType,
                             int treeSize,
                             boolean twoByTwo,
                             Set<Block> twoByTwoBlocks,
                             BlockBreakEvent event) {
        this.plugin = plugin;
        this.player = player;
        this.originBlock = originBlock;
        this.logType = logType;
        this.treeSize = treeSize;
        this.twoByTwo = twoByTwo;
        // A null set becomes an empty set. Any other set is copied into a read-only set, so later
        // changes to the caller's set do not show up here.
        this.twoByTwoBlocks = twoByTwoBlocks == null
                ? Collections.emptySet()
                : Collections.unmodifiableSet(new HashSet<>(twoByTwoBlocks));
        this.event = event;
    }

    public EzTree getPlugin() {
        return plugin;
    }

    public Player getPlayer() {
        return player;
    }

    public Block getOriginBlock() {
        return originBlock;
    }

    public Material getLogType() {
        return logType;
    }

    public int getTreeSize() {
        return treeSize;
    }

    public boolean isTwoByTwo() {
        return twoByTwo;
    }

    public Set<Block> getTwoByTwoBlocks() {
        return twoByTwoBlocks;
    }

    public BlockBreakEvent getEvent() {
        return event;
    }

    public boolean isTreeBroken() {
        return treeBroken;
    }

    public void setTreeBroken(boolean treeBroken) {
        this.treeBroken = treeBroken;
    }

    public int getBrokenLogs() {
        return brokenLogs;
    }

    public void setBrokenLogs(int brokenLogs) {
        // Negative counts are stored as 0, so the count is never below zero.
        this.brokenLogs = Math.max(0, brokenLogs);
    }

    public Set<Block> getBrokenBlocks() {
        return brokenBlocks;
    }

    public void setBrokenBlocks(Set<Block> brokenBlocks) {
        // Null and empty input both store the shared empty set. Other input is copied into a
        // read-only snapshot.
        if (brokenBlocks == null || brokenBlocks.isEmpty()) {
            this.brokenBlocks = Collections.emptySet();
        } else {
            this.brokenBlocks = Collections.unmodifiableSet(new HashSet<>(brokenBlocks));
        }
    }

    public boolean isFullyBroken() {
        // Needs both the broken flag and enough logs. With treeSize 10, a count of 10 or more
        // gives true and 9 gives false.
        return treeBroken && brokenLogs >= treeSize;
    }

    public void stopProcessing() {
        // The flag is one-way: nothing in this class clears it once it is set.
        this.processingStopped = true;
    }

    public boolean shouldStopProcessing() {
        return processingStopped;
    }

    public boolean shouldCancelEvent() {
        return cancelEvent;
    }

    public void cancelEvent() {
        // Like the stop flag, this only records the request and cannot be undone through this
        // class.
        this.cancelEvent = true;
    }

    public void markActionExecuted(String actionType) {
        // Null types are ignored, and the same type can be recorded more than once.
        if (actionType != null) {
            executedActions.add(actionType);
        }
    }

    public boolean hasExecutedActions() {
        return !executedActions.isEmpty();
    }

    public List<String> getExecutedActions() {
        return Collections.unmodifiableList(executedActions);
    }

    public void setAttribute(String key, Object value) {
        // A null key is ignored and a null value removes the key, so a stored value is never null.
        if (key == null) {
            return;
        }
        if (value == null) {
            attributes.remove(key);
        } else {
            attributes.put(key, value);
        }
    }

    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    public <T> T getAttribute(String key, Class<T> type) {
        Object value = attributes.get(key);
        // Returns null for a missing key, a null type, or a value of another type, instead of
        // throwing a cast error.
        if (value == null || type == null) {
            return null;
        }
        if (type.isInstance(value)) {
            return type.cast(value);
        }
        return null;
    }

    public void addTreeSpawnResult(TreeSpawnResult result) {
        // Null results are dropped, so the list never holds null.
        if (result != null) {
            treeSpawnResults.add(result);
        }
    }

    public List<TreeSpawnResult> getTreeSpawnResults() {
        return Collections.unmodifiableList(treeSpawnResults);
    }

    public Location getOriginLocation() {
        return originBlock.getLocation();
    }
}
