package com.tellalix.eztree.tree.generator;

import java.util.Random;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * Base class for all custom tree generators.
 */
public abstract class TreeType {

    /**
     * Generates the tree at the provided location.
     *
     * @param world the world that should receive the tree
     * @param random random source for variation
     * @param location location where the tree should be placed
     */
    public abstract void generate(World world, Random random, Location location);
}
