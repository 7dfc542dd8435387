package com.tellalix.eztree.state;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Per-player cooldown of a fixed length in milliseconds. Stores the time each cooldown started;
 * a player is on cooldown until that many milliseconds have passed.
 */
public class Cooldown {

    private final long cooldownMillis;
    private final Map<UUID, Long> startTimes = new HashMap<>();

    public Cooldown(long cooldownMillis) {
        this.cooldownMillis = cooldownMillis;
    }

    public void setCooldown(UUID playerId) {
        startTimes.put(playerId, System.currentTimeMillis());
    }

    public boolean isOnCooldown(UUID playerId) {
        return getRemainingTime(playerId) > 0L;
    }

    /**
     * Milliseconds left, or 0 when the player is not on cooldown.
     */
    public long getRemainingTime(UUID playerId) {
        Long start = startTimes.get(playerId);
        if (start == null) {
            return 0L;
        }
        return Math.max(0L, cooldownMillis - (System.currentTimeMillis() - start));
    }
}
