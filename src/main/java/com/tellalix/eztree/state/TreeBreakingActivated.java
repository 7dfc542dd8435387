/*
 * Holds a static map from player id to a tree-breaking toggle. Players absent from the map count
 * as not activated. activatePlayer only ever stores true, and getPlayers returns the same map
 * object that the other methods use.
 */
package com.tellalix.eztree.state;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

public class TreeBreakingActivated {

    public static Map<UUID, Boolean> playerToggleState = new HashMap<>();

    public static Map<UUID, Boolean> getPlayers() {
        return playerToggleState;
    }

    public static void activatePlayer(Player player) {
        playerToggleState.put(player.getUniqueId(), true);
    }

    public static boolean isActivated(Player player) {
        return playerToggleState.getOrDefault(player.getUniqueId(), false);
    }
}
