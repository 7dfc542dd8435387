/*
 * Immutable record of one tree spawn attempt: where it was tried, which tree type was used, and
 * whether generation succeeded.
 */
package com.tellalix.eztree.tree.tool;

import org.bukkit.Location;
import org.bukkit.TreeType;

/**
 * Holds metadata about a tree spawn attempt for downstream actions.
 */
public class TreeSpawnResult {

    private final Location location;
    private final TreeType treeType;
    private final boolean success;

    public TreeSpawnResult(Location location, TreeType treeType, boolean success) {
        this.location = location;
        this.treeType = treeType;
        this.success = success;
    }

    public Location getLocation() {
        return location;
    }

    public TreeType getTreeType() {
        return treeType;
    }

    public boolean isSuccess() {
        return success;
    }
}
