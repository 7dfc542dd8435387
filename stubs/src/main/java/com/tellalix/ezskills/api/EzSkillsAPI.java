// Stand-in for the EzSkills API: skill levels and experience per player, kept in memory.
package com.tellalix.ezskills.api;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/** Skill names match in any case. Unset levels and experience are 0. */
public final class EzSkillsAPI {

    private static final Map<String, Integer> LEVELS = new ConcurrentHashMap<>();
    private static final Map<String, Double> EXPERIENCE = new ConcurrentHashMap<>();

    private EzSkillsAPI() {
    }

    private static String key(Player player, String skill) {
        return player.getUniqueId() + "/" + skill.toUpperCase(Locale.ROOT);
    }

    public static int getSkillLevel(Player player, String skill) {
        return LEVELS.getOrDefault(key(player, skill), 0);
    }

    public static void setSkillLevel(Player player, String skill, int level) {
        LEVELS.put(key(player, skill), level);
    }

    /** Adds to the held experience; levels are not changed by it. */
    public static void addExperience(Player player, String skill, double amount) {
        EXPERIENCE.merge(key(player, skill), amount, Double::sum);
    }

    public static double getExperience(Player player, String skill) {
        return EXPERIENCE.getOrDefault(key(player, skill), 0D);
    }
}
