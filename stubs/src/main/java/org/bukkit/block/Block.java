// Stand-in for the Bukkit API: a block of a world.
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
    Material getType();

    void setType(Material type);

    int getX();

    int getY();

    int getZ();

    World getWorld();

    Location getLocation();

    Chunk getChunk();

    Block getRelative(int modX, int modY, int modZ);

    Block getRelative(BlockFace face);

    boolean breakNaturally();
}
