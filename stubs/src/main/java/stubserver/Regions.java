// Stand-in for WorldGuard's region storage: cuboid regions per world with state flags, in memory.
package stubserver;

import com.sk89q.worldguard.protection.flags.StateFlag;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** World names match exactly; region ids and flag names match in any case. Bounds are inclusive. */
public final class Regions {

    private record Region(String world, String id, int minX, int minY, int minZ,
                          int maxX, int maxY, int maxZ, Map<String, StateFlag.State> flags) {
        boolean contains(String atWorld, int x, int y, int z) {
            return world.equals(atWorld) && x >= minX && x <= maxX && y >= minY && y <= maxY
                    && z >= minZ && z <= maxZ;
        }
    }

    private static final List<Region> REGIONS = new CopyOnWriteArrayList<>();

    private Regions() {
    }

    /** Adds a region, replacing one with the same id in that world. Corners may be in any order. */
    public static synchronized void add(String world, String id, int minX, int minY, int minZ,
                                        int maxX, int maxY, int maxZ, Map<String, StateFlag.State> flagsByName) {
        Map<String, StateFlag.State> flags = new HashMap<>();
        if (flagsByName != null) {
            flagsByName.forEach((name, state) -> {
                if (name != null && state != null) {
                    flags.put(name.toLowerCase(Locale.ROOT), state);
                }
            });
        }
        REGIONS.removeIf(region -> region.world().equals(world) && region.id().equalsIgnoreCase(id));
        REGIONS.add(new Region(world, id, Math.min(minX, maxX), Math.min(minY, maxY), Math.min(minZ, maxZ),
                Math.max(minX, maxX), Math.max(minY, maxY), Math.max(minZ, maxZ), flags));
    }

    public static synchronized void clear() {
        REGIONS.clear();
    }

    /** DENY if a region containing the block denies the flag, else ALLOW if one allows it, else null. */
    public static StateFlag.State stateAt(String world, int x, int y, int z, String flagName) {
        if (world == null || flagName == null) {
            return null;
        }
        String key = flagName.toLowerCase(Locale.ROOT);
        StateFlag.State result = null;
        for (Region region : REGIONS) {
            if (region.contains(world, x, y, z)) {
                StateFlag.State state = region.flags().get(key);
                if (state == StateFlag.State.DENY) {
                    return StateFlag.State.DENY;
                }
                if (state == StateFlag.State.ALLOW) {
                    result = state;
                }
            }
        }
        return result;
    }
}
