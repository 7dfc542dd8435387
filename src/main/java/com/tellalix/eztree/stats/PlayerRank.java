/*
 * Describes a named rank by the minimum trees and logs needed to reach it and the maximum tree
 * size it grants. Negative minimums are clamped to 0, while the tree size is kept as given. Ranks
 * order by minimum trees, then by minimum logs: (10,50) sorts before (10,100), which sorts before
 * (20,0).
 */
package com.tellalix.eztree.stats;

public class PlayerRank implements Comparable<PlayerRank> {

    private final String name;
    private final int minimumTrees;
    private final int minimumLogs;
    private final int maxTreeSize;

    public PlayerRank(String name, int minimumTrees, int minimumLogs, int maxTreeSize) {
        this.name = name;
        this.minimumTrees = Math.max(minimumTrees, 0);
        this.minimumLogs = Math.max(minimumLogs, 0);
        this.maxTreeSize = maxTreeSize;
    }

    public String getName() {
        return name;
    }

    public int getMinimumTrees() {
        return minimumTrees;
    }

    public int getMinimumLogs() {
        return minimumLogs;
    }

    public int getMaxTreeSize() {
        return maxTreeSize;
    }

    @Override
    public int compareTo(PlayerRank other) {
        int treesComparison = Integer.compare(this.minimumTrees, other.minimumTrees);
        if (treesComparison != 0) {
            return treesComparison;
        }
        return Integer.compare(this.minimumLogs, other.minimumLogs);
    }
}
