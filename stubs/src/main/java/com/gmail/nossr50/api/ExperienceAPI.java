// Stand-in for mcMMO's experience API: skill levels per player, kept in memory.
package com.gmail.nossr50.api;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/** Skill names match in any case. An unset level is 0. */
public final class ExperienceAPI {

    private static final Map<UUID, Map<String, Integer>> LEVELS = new ConcurrentHashMap<>();

    private ExperienceAPI() {
    }

    public static int getLevel(Player player, String skillType) {
        Map<String, Integer> levels = LEVELS.get(player.getUniqueId());
        return levels == null ? 0 : levels.getOrDefault(skillType.toUpperCase(Locale.ROOT), 0);
    }

    public static void setLevel(Player player, String skillType, int skillLevel) {
        LEVELS.computeIfAbsent(player.getUniqueId(), id -> new ConcurrentHashMap<>())
                .put(skillType.toUpperCase(Locale.ROOT), skillLevel);
    }
}
