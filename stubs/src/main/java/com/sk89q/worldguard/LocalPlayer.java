// Stand-in for WorldGuard's player wrapper: what region checks need of a player.
package com.sk89q.worldguard;

import com.sk89q.worldedit.world.World;

public abstract class LocalPlayer {

    /** The WorldEdit world the player is in; null if unknown. */
    public abstract World getWorld();

    public abstract boolean hasPermission(String permission);
}
