/*
 * Spawns one experience orb at a broken block when exp.enabled is true, with its value taken from
 * exp.amount.
 */
package com.tellalix.eztree.tree;

import com.tellalix.eztree.EzTree;

import org.bukkit.block.Block;
import org.bukkit.entity.ExperienceOrb;

public class ExperienceDropper {

    public void dropExperience(Block block, int blockAmount) {
        if (!EzTree.getInstance().getFileConfig().getBoolean("exp.enabled")) return;
        ExperienceOrb expOrb = block.getWorld().spawn(block.getLocation(), ExperienceOrb.class);
        int expAmount = EzTree.getInstance().getFileConfig().getInt("exp.amount");
        boolean isFixed = EzTree.getInstance().getFileConfig().getBoolean("exp.fixed");
        // Unless exp.fixed is set, the amount scales with the block count: an amount of 2 with 10
        // blocks gives 20.
        if (!isFixed) expAmount *= blockAmount;
        expOrb.setExperience(expAmount);
    }
}
