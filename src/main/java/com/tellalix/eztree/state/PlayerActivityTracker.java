/*
 * Keeps each player's last activity time in milliseconds in a concurrent map and reports whether
 * that player has been idle longer than a given number of seconds.
 */
package com.tellalix.eztree.state;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PlayerActivityTracker {

    private final Map<UUID, Long> lastActivity = new ConcurrentHashMap<>();

    public void recordActivity(UUID playerId) {
        if (playerId == null) {
            return;
        }
        lastActivity.put(playerId, System.currentTimeMillis());
    }

    /**
     * Null ids, limits of zero or less, and players never recorded all count as not idle. With a
     * limit of 30 s the bound is 30000 ms, and exactly 30000 ms idle is not too long.
     */
    public boolean isIdleTooLong(UUID playerId, long maxIdleSeconds) {
        if (playerId == null || maxIdleSeconds <= 0) {
            return false;
        }
        Long last = lastActivity.get(playerId);
        if (last == null) {
            return false;
        }
        long idle = System.currentTimeMillis() - last;
        return idle > maxIdleSeconds * 1000L;
    }
}
