// Stand-in for mcMMO's ability event: fired when a super ability ends.
package com.gmail.nossr50.events.skills.abilities;

import com.gmail.nossr50.datatypes.skills.SuperAbilityType;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class McMMOPlayerAbilityDeactivateEvent extends McMMOPlayerAbilityEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    public McMMOPlayerAbilityDeactivateEvent(Player player, SuperAbilityType ability) {
        super(player, ability);
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
