// Stand-in server: a block, a value equal by world and coordinates.
package stubserver;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

public record StubBlock(StubWorld world, int x, int y, int z) implements Block {
    @Override
    public Material getType() {
        return world.getType(x, y, z);
    }

    @Override
    public void setType(Material type) {
        world.setType(x, y, z, type);
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public StubWorld getWorld() {
        return world;
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    @Override
    public Chunk getChunk() {
        return world.getChunkAt(x >> 4, z >> 4);
    }

    @Override
    public Block getRelative(int modX, int modY, int modZ) {
        return new StubBlock(world, x + modX, y + modY, z + modZ);
    }

    @Override
    public Block getRelative(BlockFace face) {
        return getRelative(face.getModX(), face.getModY(), face.getModZ());
    }

    /** Sets air and records the dropped item, as breaking by hand would. */
    @Override
    public boolean breakNaturally() {
        Material type = getType();
        if (type.isAir()) {
            return false;
        }
        // The block's own material is recorded as the drop, whereas Bukkit works out drops from
        // the block's loot, which can differ from it.
        world.getDrops().add(type);
        setType(Material.AIR);
        return true;
    }
}
