// Stand-in server: a world whose blocks are kept in a map (air where unset), heights -64..320.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.TreeType;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockFertilizeEvent;
import org.bukkit.event.block.BlockPistonEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.world.ChunkPopulateEvent;
import org.bukkit.event.world.StructureGrowEvent;

/**
 * Imitates a Bukkit world: blocks and biomes live in maps keyed by coordinates, spawned orbs and
 * particles are only recorded in lists, and the extra action methods fire the server's events
 * through the plugin manager before changing blocks.
 */
public class StubWorld implements World {
    private final String name;
    private final UUID uid = UUID.randomUUID();
    private final Map<List<Integer>, Material> blocks = new ConcurrentHashMap<>();
    private final Map<List<Integer>, Biome> biomes = new ConcurrentHashMap<>();
    private final List<Material> drops = new CopyOnWriteArrayList<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final List<Particle> particles = new CopyOnWriteArrayList<>();

    public StubWorld(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUID() {
        return uid;
    }

    public Material getType(int x, int y, int z) {
        return blocks.getOrDefault(List.of(x, y, z), Material.AIR);
    }

    public void setType(int x, int y, int z, Material type) {
        if (type.isAir()) {
            blocks.remove(List.of(x, y, z));
        } else if (y >= getMinHeight() && y < getMaxHeight()) {
            blocks.put(List.of(x, y, z), type);
        }
    }

    @Override
    public StubBlock getBlockAt(int x, int y, int z) {
        return new StubBlock(this, x, y, z);
    }

    @Override
    public StubBlock getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    @Override
    public int getHighestBlockYAt(int x, int z) {
        for (int y = getMaxHeight() - 1; y > getMinHeight(); y--) {
            if (!getType(x, y, z).isAir()) {
                return y;
            }
        }
        return getMinHeight();
    }

    @Override
    public int getMinHeight() {
        return -64;
    }

    /**
     * Both height limits are fixed here, whereas a real world takes them from its dimension.
     */
    @Override
    public int getMaxHeight() {
        return 320;
    }

    /** Chunks are always loaded. */
    @Override
    public Chunk getChunkAt(int x, int z) {
        // A new chunk object is built per call and nothing is generated or loaded, unlike a real
        // server, which loads or generates the chunk on demand.
        return new StubChunk(this, x, z);
    }

    @Override
    public Biome getBiome(int x, int z) {
        // Unset columns read as plains here; a real world gives the biome its generator produced.
        return biomes.getOrDefault(List.of(x, z), Biome.PLAINS);
    }

    @Override
    public void setBiome(int x, int z, Biome biome) {
        biomes.put(List.of(x, z), biome);
    }

    /**
     * Places a small tree of the type's wood: a trunk of four logs under a 3x3 crown of leaves,
     * when all of it is air (a sapling may stand at the base). Kinds with no wood grow nothing.
     */
    @Override
    public boolean generateTree(Location location, TreeType type) {
        // A fixed trunk and crown stand in for the vanilla tree generators, which vary the shape
        // and size per kind.
        Material log = woodOf(type, "_LOG");
        Material leaves = woodOf(type, "_LEAVES");
        if (log == null || leaves == null) {
            return false;
        }
        int x = location.getBlockX();
        int y = location.getBlockY();
        int z = location.getBlockZ();
        List<Block> trunk = new ArrayList<>();
        List<Block> crown = new ArrayList<>();
        for (int dy = 0; dy < 4; dy++) {
            trunk.add(getBlockAt(x, y + dy, z));
        }
        for (int dy = 2; dy <= 4; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if ((dx != 0 || dz != 0 || dy == 4) && (dy < 4 || dx == 0 || dz == 0)) {
                        crown.add(getBlockAt(x + dx, y + dy, z + dz));
                    }
                }
            }
        }
        if (y + 5 > getMaxHeight() || y < getMinHeight()) {
            return false;
        }
        for (Block block : trunk.subList(1, trunk.size())) {
            if (!block.getType().isAir()) {
                return false;
            }
        }
        for (Block block : crown) {
            if (!block.getType().isAir()) {
                return false;
            }
        }
        trunk.forEach(block -> block.setType(log));
        crown.forEach(block -> block.setType(leaves));
        return true;
    }

    private static Material woodOf(TreeType type, String suffix) {
        String wood = switch (type) {
            case TREE, BIG_TREE, SWAMP, AZALEA -> "OAK";
            case REDWOOD, TALL_REDWOOD, MEGA_REDWOOD, MEGA_PINE -> "SPRUCE";
            case BIRCH, TALL_BIRCH -> "BIRCH";
            case JUNGLE, SMALL_JUNGLE, COCOA_TREE, JUNGLE_BUSH -> "JUNGLE";
            case ACACIA -> "ACACIA";
            case DARK_OAK -> "DARK_OAK";
            case MANGROVE, TALL_MANGROVE -> "MANGROVE";
            case CHERRY -> "CHERRY";
            default -> null;
        };
        return wood == null ? null : Material.getMaterial(wood + suffix);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Entity> T spawn(Location location, Class<T> clazz) {
        // Only experience orbs can be spawned here; a real world spawns any spawnable entity
        // class.
        if (clazz != ExperienceOrb.class) {
            throw new IllegalArgumentException("Cannot spawn an entity for " + clazz.getName());
        }
        Orb orb = new Orb(location.clone());
        entities.add(orb);
        return (T) orb;
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        // Only the particle kind is kept, and location, count, offsets and extra are ignored,
        // whereas a real server sends the particles to nearby players.
        particles.add(particle);
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data) {
        particles.add(particle);
    }

    /** The materials of the blocks broken naturally, in order. */
    public List<Material> getDrops() {
        return drops;
    }

    public List<Entity> getEntities() {
        return entities;
    }

    public List<Particle> getParticles() {
        return particles;
    }

    // Actions of the world itself, each firing the event the real server fires.

    /** Bone meal from a dispenser (player null) or a player: the sapling grows unless cancelled. */
    public BlockFertilizeEvent fertilize(Block block, Player player) {
        BlockFertilizeEvent event = new BlockFertilizeEvent(block, player);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            growSapling(block, true, player);
        }
        return event;
    }

    /** A piston pushes (extend) or pulls (retract) blocks one step towards the direction. */
    public BlockPistonEvent piston(Block piston, List<Block> moved, BlockFace direction, boolean extend) {
        BlockPistonEvent event = extend ? new BlockPistonExtendEvent(piston, moved, direction) : new BlockPistonRetractEvent(piston, moved, direction);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            List<Material> types = moved.stream().map(Block::getType).toList();
            moved.forEach(block -> block.setType(Material.AIR));
            for (int i = 0; i < moved.size(); i++) {
                moved.get(i).getRelative(direction).setType(types.get(i));
            }
        }
        return event;
    }

    /** A sapling grows: StructureGrowEvent, then the vanilla tree unless cancelled. */
    public StructureGrowEvent growSapling(Block sapling, boolean bonemeal, Player player) {
        TreeType species = switch (sapling.getType()) {
            case OAK_SAPLING -> TreeType.TREE;
            case SPRUCE_SAPLING -> TreeType.REDWOOD;
            case BIRCH_SAPLING -> TreeType.BIRCH;
            case JUNGLE_SAPLING -> TreeType.SMALL_JUNGLE;
            case ACACIA_SAPLING -> TreeType.ACACIA;
            case DARK_OAK_SAPLING -> TreeType.DARK_OAK;
            case MANGROVE_PROPAGULE -> TreeType.MANGROVE;
            case CHERRY_SAPLING -> TreeType.CHERRY;
            default -> null;
        };
        if (species == null) {
            return null;
        }
        StructureGrowEvent event = new StructureGrowEvent(sapling.getLocation(), species, bonemeal, player);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            generateTree(sapling.getLocation(), species);
        }
        return event;
    }

    public ChunkPopulateEvent populateChunk(int chunkX, int chunkZ) {
        ChunkPopulateEvent event = new ChunkPopulateEvent(getChunkAt(chunkX, chunkZ));
        Bukkit.getPluginManager().callEvent(event);
        return event;
    }

    private record StubChunk(World world, int x, int z) implements Chunk {
        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getZ() {
            return z;
        }

        @Override
        public World getWorld() {
            return world;
        }

        @Override
        public boolean isLoaded() {
            return true;
        }
    }

    /** A spawned experience orb with its experience. */
    public static final class Orb implements ExperienceOrb {
        private final UUID uuid = UUID.randomUUID();
        private final Location location;
        private int experience;

        private Orb(Location location) {
            this.location = location;
        }

        @Override
        public UUID getUniqueId() {
            return uuid;
        }

        @Override
        public Location getLocation() {
            return location.clone();
        }

        @Override
        public World getWorld() {
            return location.getWorld();
        }

        @Override
        public int getExperience() {
            return experience;
        }

        @Override
        public void setExperience(int value) {
            experience = value;
        }
    }
}
