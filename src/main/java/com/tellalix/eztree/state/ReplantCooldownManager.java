/*
 * Puts a time-limited replant cooldown on block positions. markPlanted stamps a position with the
 * current time, and isOnCooldown reports true until the configured interval has passed. Expired
 * entries are removed when they are checked, or in bulk by cleanupExpired. When the config
 * disables the cooldown, or sets zero or negative seconds, every check returns false, and
 * reloadFromConfig or cleanupExpired empties the map.
 */
package com.tellalix.eztree.state;

import com.tellalix.eztree.EzTree;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.block.Block;

public class ReplantCooldownManager {

    private final EzTree plugin;
    /**
     * Maps each position to the millisecond time it was last planted.
     */
    private final Map<LocationKey, Long> cooldowns;
    private boolean enabled;
    private long cooldownMillis;

    public ReplantCooldownManager(EzTree plugin) {
        this.plugin = plugin;
        this.cooldowns = new HashMap<>();
        reloadFromConfig();
    }

    public void reloadFromConfig() {
        this.enabled = plugin.getFileConfig().getBoolean("auto-replant.cooldown.enabled", false);
        long seconds = plugin.getFileConfig().getLong("auto-replant.cooldown.seconds", 0L);
        // Negative seconds clamp to 0, which disables the cooldown; 5 seconds becomes 5000 ms.
        this.cooldownMillis = Math.max(0L, seconds) * 1000L;
        if (!isEnabled()) {
            cooldowns.clear();
        }
    }

    public boolean isEnabled() {
        // Both the flag and a positive interval are required.
        return enabled && cooldownMillis > 0L;
    }

    public long getCooldownMillis() {
        return cooldownMillis;
    }

    public boolean isOnCooldown(Block block) {
        if (!isEnabled()) {
            return false;
        }
        LocationKey key = new LocationKey(block);
        Long lastPlanted = cooldowns.get(key);
        if (lastPlanted == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        // With a 5000 ms cooldown and planting at t=1000, a check at t=6000 gives 5000 ≥ 5000, so
        // the entry is dropped and the position is free.
        if (now - lastPlanted >= cooldownMillis) {
            cooldowns.remove(key);
            return false;
        }
        return true;
    }

    /**
     * Returns true at the first block on cooldown; blocks checked before it may have had expired
     * entries removed.
     */
    public boolean isOnCooldown(Iterable<Block> blocks) {
        if (!isEnabled()) {
            return false;
        }
        for (Block block : blocks) {
            if (isOnCooldown(block)) {
                return true;
            }
        }
        return false;
    }

    public void markPlanted(Block block) {
        // Nothing is recorded while disabled, so no entries build up.
        if (!isEnabled()) {
            return;
        }
        cooldowns.put(new LocationKey(block), System.currentTimeMillis());
    }

    public void cleanupExpired() {
        if (!isEnabled()) {
            cooldowns.clear();
            return;
        }
        long now = System.currentTimeMillis();
        cooldowns.entrySet().removeIf(entry -> now - entry.getValue() >= cooldownMillis);
    }

    /**
     * Identifies a position by world UID string and integer coordinates, so equal coordinates in
     * different worlds are different keys and no Block is retained.
     */
    private static final class LocationKey {
        private final int x;
        private final int y;
        private final int z;
        private final String worldId;

        private LocationKey(Block block) {
            this.x = block.getX();
            this.y = block.getY();
            this.z = block.getZ();
            this.worldId = block.getWorld().getUID().toString();
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (other == null || getClass() != other.getClass()) {
                return false;
            }
            LocationKey that = (LocationKey) other;
            return x == that.x && y == that.y && z == that.z && Objects.equals(worldId, that.worldId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(x, y, z, worldId);
        }
    }
}
