// Stand-in for the EzSkills ability events: the player and the ability they share.
package com.tellalix.ezskills.api.event;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public abstract class EzSkillsAbilityEvent extends PlayerEvent {

    private final String ability;

    protected EzSkillsAbilityEvent(Player player, String ability) {
        super(player);
        this.ability = ability;
    }

    public String getAbility() {
        return ability;
    }
}
