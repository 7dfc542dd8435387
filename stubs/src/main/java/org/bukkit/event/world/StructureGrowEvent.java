// Stand-in for the Bukkit API: a sapling is about to grow into a tree.
package org.bukkit.event.world;

import org.bukkit.Location;
import org.bukkit.TreeType;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class StructureGrowEvent extends WorldEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Location location;
    /**
     * Species, bonemeal and player have no getters here, unlike Bukkit, and no list of grown
     * blocks is held.
     */
    private final TreeType species;
    private final boolean bonemeal;
    private final Player player;
    private boolean cancelled;

    public StructureGrowEvent(Location location, TreeType species, boolean bonemeal, Player player) {
        super(location.getWorld());
        this.location = location;
        this.species = species;
        this.bonemeal = bonemeal;
        this.player = player;
    }

    public Location getLocation() {
        return location;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
