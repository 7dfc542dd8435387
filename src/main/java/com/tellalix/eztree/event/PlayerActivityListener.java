/*
 * Feeds the shared activity tracker from player events. Each join and each move stamps the
 * player's UUID as active, so a player counts as active from joining onward and stays active only
 * by moving.
 */
package com.tellalix.eztree.event;

import com.tellalix.eztree.state.PlayerActivityTracker;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * Records joins and movement in the activity tracker, so anti-AFK can tell idle players.
 */
public class PlayerActivityListener implements Listener {

    private final PlayerActivityTracker tracker;

    public PlayerActivityListener(PlayerActivityTracker tracker) {
        this.tracker = tracker;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Joining counts as activity, so a player who has just logged in is not idle before first
        // moving.
        tracker.recordActivity(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        tracker.recordActivity(event.getPlayer().getUniqueId());
    }
}
