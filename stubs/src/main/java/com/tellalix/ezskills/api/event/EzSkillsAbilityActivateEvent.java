// Stand-in for the EzSkills ability event: fired when an ability starts.
package com.tellalix.ezskills.api.event;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class EzSkillsAbilityActivateEvent extends EzSkillsAbilityEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    public EzSkillsAbilityActivateEvent(Player player, String ability) {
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
