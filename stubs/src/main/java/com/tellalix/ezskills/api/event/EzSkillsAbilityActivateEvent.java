// Stand-in for the EzSkills ability event: fired when an ability starts.
package com.tellalix.ezskills.api.event;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

public class EzSkillsAbilityActivateEvent extends PlayerEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    private final String ability;

    public EzSkillsAbilityActivateEvent(Player player, String ability) {
        super(player);
        this.ability = ability;
    }

    public String getAbility() {
        return ability;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
