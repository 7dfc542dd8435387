// Stand-in for the Bukkit API: bone meal on a block, from a player or a dispenser.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class BlockFertilizeEvent extends BlockEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    /**
     * Stored, but unlike Bukkit there is no getPlayer or getBlocks.
     */
    private final Player player;
    private boolean cancel;

    public BlockFertilizeEvent(Block theBlock, Player player) {
        super(theBlock);
        this.player = player;
    }

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
