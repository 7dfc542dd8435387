/*
 * Stops two ways of abusing trees: pistons moving logs or saplings, and bone meal forcing saplings
 * to grow. Each guard reads its own config flag on every event, so a reload takes effect at once,
 * and a missing flag reads as false, which leaves that guard off. Piston moves are cancelled as a
 * whole if any moved block is a log according to TreeValidator or is a sapling type. Bone meal on
 * a sapling is cancelled both on the player right-click path and on the fertilize event. The
 * sapling can optionally be replaced with air.
 */
package com.tellalix.eztree.event;

import com.tellalix.eztree.EzTree;
import com.tellalix.eztree.tree.TreeValidator;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockFertilizeEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class AbusePreventionListener implements Listener {

    /**
     * The sapling-like blocks that bone meal and pistons are blocked for, including the mangrove
     * propagule and the bamboo sapling. An EnumSet keeps the membership test cheap on every piston
     * and interact event.
     */
    private static final Set<Material> SAPLING_TYPES = EnumSet.of(
            Material.ACACIA_SAPLING,
            Material.BIRCH_SAPLING,
            Material.DARK_OAK_SAPLING,
            Material.JUNGLE_SAPLING,
            Material.OAK_SAPLING,
            Material.SPRUCE_SAPLING,
            Material.MANGROVE_PROPAGULE,
            Material.CHERRY_SAPLING,
            Material.BAMBOO_SAPLING
    );

    private final EzTree plugin;
    private final TreeValidator treeValidator;

    public AbusePreventionListener(EzTree plugin) {
        this.plugin = plugin;
        this.treeValidator = new TreeValidator();
    }

    /**
     * ignoreCancelled skips moves that another plugin has already cancelled.
     */
    @EventHandler(ignoreCancelled = true)
    public void onPistonExtend(BlockPistonExtendEvent event) {
        if (!plugin.getFileConfig().getBoolean("abuse-prevention.piston.enabled")) {
            return;
        }
        // A single log or sapling among the moved blocks cancels the whole push, so nothing in the
        // piston's line moves.
        if (containsProtectedBlock(event.getBlocks())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onPistonRetract(BlockPistonRetractEvent event) {
        if (!plugin.getFileConfig().getBoolean("abuse-prevention.piston.enabled")) {
            return;
        }
        // For a retract, getBlocks holds the blocks a sticky piston would pull, and the same rule
        // applies.
        if (containsProtectedBlock(event.getBlocks())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlayerInteract(PlayerInteractEvent event) {
        if (!plugin.getFileConfig().getBoolean("abuse-prevention.bone-meal.enabled")) {
            return;
        }
        // Only right-clicks on a block can apply bone meal to a sapling, so clicks in the air and
        // left-clicks are ignored.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        Block target = event.getClickedBlock();
        if (target == null || !isSaplingOrPropagule(target.getType())) {
            return;
        }
        ItemStack item = event.getItem();
        // The item is null when the hand that fired the event is empty.
        if (item == null || item.getType() != Material.BONE_MEAL) {
            return;
        }
        // Cancelling stops the bone meal from being used. When remove-target is on, the sapling is
        // then also destroyed, which makes the attempt cost the player the sapling.
        event.setCancelled(true);
        if (plugin.getFileConfig().getBoolean("abuse-prevention.bone-meal.remove-target")) {
            target.setType(Material.AIR);
        }
    }

    /**
     * Catches fertilizing that does not go through the player interact path, such as from a
     * dispenser, using the same flags and sapling set.
     */
    @EventHandler(ignoreCancelled = true)
    public void onBlockFertilize(BlockFertilizeEvent event) {
        if (!plugin.getFileConfig().getBoolean("abuse-prevention.bone-meal.enabled")) {
            return;
        }
        Block target = event.getBlock();
        if (!isSaplingOrPropagule(target.getType())) {
            return;
        }
        event.setCancelled(true);
        if (plugin.getFileConfig().getBoolean("abuse-prevention.bone-meal.remove-target")) {
            target.setType(Material.AIR);
        }
    }

    /**
     * Returns at the first protected block found, and false for an empty list.
     */
    private boolean containsProtectedBlock(List<Block> blocks) {
        for (Block block : blocks) {
            if (treeValidator.isLog(block) || isSaplingOrPropagule(block.getType())) {
                return true;
            }
        }
        return false;
    }

    private boolean isSaplingOrPropagule(Material type) {
        return SAPLING_TYPES.contains(type);
    }
}
