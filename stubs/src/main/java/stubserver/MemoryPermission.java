// Stand-in for a Vault permission provider: a primary group per player UUID, kept in memory.
package stubserver;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.entity.Player;

/** A player without an entry is in the group "default". */
public class MemoryPermission extends Permission {

    private final Map<UUID, String> groups = new ConcurrentHashMap<>();

    @Override
    public String getPrimaryGroup(Player player) {
        return groups.getOrDefault(player.getUniqueId(), "default");
    }

    /** A null group puts the player back in "default". */
    public void setPrimaryGroup(Player player, String group) {
        if (group == null) {
            groups.remove(player.getUniqueId());
        } else {
            groups.put(player.getUniqueId(), group);
        }
    }
}
