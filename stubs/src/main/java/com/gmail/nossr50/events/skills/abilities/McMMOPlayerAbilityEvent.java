// Stand-in for mcMMO's ability events: the player and the super ability they share.
package com.gmail.nossr50.events.skills.abilities;

import com.gmail.nossr50.datatypes.skills.SuperAbilityType;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public abstract class McMMOPlayerAbilityEvent extends PlayerEvent {

    private final SuperAbilityType ability;

    protected McMMOPlayerAbilityEvent(Player player, SuperAbilityType ability) {
        super(player);
        this.ability = ability;
    }

    public SuperAbilityType getAbility() {
        return ability;
    }
}
