/*
 * Mutable per-player counters of trees and logs broken, changed only by adding to them; the
 * two-argument constructor takes starting values unchecked.
 */
package com.tellalix.eztree.stats;

public class PlayerStats {

    private int treesBroken;
    private int logsBroken;

    public PlayerStats(int treesBroken, int logsBroken) {
        this.treesBroken = treesBroken;
        this.logsBroken = logsBroken;
    }

    public PlayerStats() {
        this(0, 0);
    }

    public int getTreesBroken() {
        return treesBroken;
    }

    public int getLogsBroken() {
        return logsBroken;
    }

    public void incrementTreesBroken() {
        this.treesBroken++;
    }

    public void addLogsBroken(int amount) {
        this.logsBroken += amount;
    }
}
