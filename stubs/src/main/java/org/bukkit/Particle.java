// Stand-in for the Bukkit API: particle kinds.
package org.bukkit;

public enum Particle {
    HAPPY_VILLAGER, BLOCK, CHERRY_LEAVES, SMOKE
}
