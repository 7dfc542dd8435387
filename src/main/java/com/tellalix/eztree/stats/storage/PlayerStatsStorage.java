/*
 * Contract for loading and saving per-player stats by UUID; saveAll saves each map entry in turn,
 * while reload and shutdown do nothing unless overridden.
 */
package com.tellalix.eztree.stats.storage;

import com.tellalix.eztree.stats.PlayerStats;

import java.util.Map;
import java.util.UUID;

public interface PlayerStatsStorage {

    PlayerStats load(UUID playerId);

    void save(UUID playerId, PlayerStats stats);

    default void saveAll(Map<UUID, PlayerStats> stats) {
        stats.forEach(this::save);
    }

    default void reload() {
        // no-op by default
    }

    default void shutdown() {
        // no-op
    }
}
