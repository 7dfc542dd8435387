/*
 * Links EzTree to mcMMO through reflection, so no compile-time mcMMO types are needed. load()
 * finds a usable ExperienceAPI.getLevel overload and a matching skill key, then optionally
 * registers listeners on mcMMO ability events. getSkillLevel feeds getApplicableLevelSection,
 * which picks a level section from the mcMMO config for the per-player tree settings. The ability
 * listeners record per-player timestamps in a shared map. shouldBypassToggle reads and consumes
 * those timestamps, and a timer clears stale ones when no deactivate event is available.
 */
package com.tellalix.eztree.integration;

import com.tellalix.eztree.EzTree;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

public class McMMOIntegration extends Integration {

    /**
     * Static getLevel overload found in load(); it is invoked with a null target, and its second
     * parameter type decides what skillKey must hold.
     */
    private Method getLevelMethod;
    /**
     * Holds either an upper-cased String or a PrimarySkillType enum constant, whichever matches
     * getLevelMethod's second parameter.
     */
    private Object skillKey;
    private boolean preventToggleConflict;
    private String abilityName;
    /**
     * Length of time after a ready or activate event during which shouldBypassToggle answers true;
     * it is derived from the configured grace period in ticks.
     */
    private long abilityPreparationWindowMillis;
    /**
     * Maps player UUID to the millisecond time of the last matching ability event. It is written
     * by event executors and drained by shouldBypassToggle and the cleanup timer.
     */
    private final Map<UUID, Long> abilityPreparationTimestamps = new ConcurrentHashMap<>();
    /**
     * Kept so unload can pass each one to HandlerList.unregisterAll; the listeners have no handler
     * methods of their own.
     */
    private final List<Listener> registeredAbilityListeners = new ArrayList<>();
    private BukkitTask abilityCleanupTask;
    /**
     * Serves both as the smallest window and as the milliseconds-per-tick factor (one server tick
     * is 50 ms) in the tick conversions below.
     */
    private static final long MIN_ABILITY_WINDOW_MILLIS = 50L;

    /**
     * True only when the resolved overload takes a UUID rather than a Player, and getSkillLevel
     * then passes player.getUniqueId().
     */
    private boolean useUuidArgument;

    @Override
    public void load() {
        if (!EzTree.getInstance().getFileConfig().getBoolean("integrations.mcmmo.enabled")) {
            EzTree.getInstance().getLogger().info("mcMMO integration is disabled in configuration");
            return;
        }

        Plugin mcMMO = Bukkit.getPluginManager().getPlugin("mcMMO");
        if (mcMMO == null || !mcMMO.isEnabled()) {
            EzTree.getInstance().getLogger().warning("mcMMO integration enabled but mcMMO plugin is missing");
            EzTree.getInstance().getLogger().warning("Download mcMMO: https://mcmmo.org/");
            return;
        }

        // Resets all integration state to defaults before setup, so values from an earlier load do
        // not carry over.
        abilityPreparationTimestamps.clear();
        registeredAbilityListeners.clear();
        preventToggleConflict = false;
        abilityName = null;
        abilityPreparationWindowMillis = MIN_ABILITY_WINDOW_MILLIS;
        useUuidArgument = false;

        String skillName = EzTree.getInstance().getFileConfig().getString("integrations.mcmmo.skill", "WOODCUTTING");
        String fallbackSkillName = "WOODCUTTING";
        boolean usingEnumSkillParameter = false;
        Class<?> primarySkillTypeClass = null;

        try {
            Class<?> experienceApiClass = Class.forName("com.gmail.nossr50.api.ExperienceAPI");
            // Overloads are tried in order: (Player, String), then (Player, PrimarySkillType),
            // then (UUID, PrimarySkillType). If the last one is also missing, the outer catch
            // disables the integration.
            try {
                getLevelMethod = experienceApiClass.getMethod("getLevel", Player.class, String.class);
                skillKey = skillName.toUpperCase(Locale.ROOT);
                useUuidArgument = false;
            } catch (NoSuchMethodException stringLookupException) {
                Class<?> primarySkillType = Class.forName("com.gmail.nossr50.datatypes.skills.PrimarySkillType");
                try {
                    getLevelMethod = experienceApiClass.getMethod("getLevel", Player.class, primarySkillType);
                    useUuidArgument = false;
                } catch (NoSuchMethodException playerExceptionIgnored) {
                    getLevelMethod = experienceApiClass.getMethod("getLevel", UUID.class, primarySkillType);
                    useUuidArgument = true;
                }
                // May yield null for an unknown skill name, which the fallback block below
                // handles.
                skillKey = resolveSkillEnum(primarySkillType, skillName);
                usingEnumSkillParameter = true;
                primarySkillTypeClass = primarySkillType;
            }
        } catch (ClassNotFoundException | NoSuchMethodException reflectionException) {
            EzTree.getInstance().getLogger().log(Level.WARNING, "Could not initialise mcMMO ExperienceAPI", reflectionException);
            getLevelMethod = null;
        }

        // An unresolved skill name is retried as WOODCUTTING, using the same key type the chosen
        // overload expects.
        if (getLevelMethod != null && skillKey == null) {
            EzTree.getInstance().getLogger().warning("Configured mcMMO skill '" + skillName + "' could not be resolved. Falling back to '" + fallbackSkillName + "'.");
            Object fallbackKey = null;
            if (usingEnumSkillParameter && primarySkillTypeClass != null) {
                fallbackKey = resolveSkillEnum(primarySkillTypeClass, fallbackSkillName);
            } else {
                fallbackKey = fallbackSkillName.toUpperCase(Locale.ROOT);
            }

            if (fallbackKey != null) {
                skillKey = fallbackKey;
                skillName = fallbackSkillName;
            } else {
                EzTree.getInstance().getLogger().warning("Failed to resolve fallback mcMMO skill '" + fallbackSkillName + "'.");
            }
        }

        // Without both a method and a key, getSkillLevel would have nothing to call, so isSetup
        // stays false and the ability listeners are not registered.
        if (getLevelMethod == null || skillKey == null) {
            EzTree.getInstance().getLogger().warning("Failed to setup mcMMO integration. Check the configured skill name.");
            return;
        }

        setupAbilityConflictPrevention();
        isSetup = true;
        EzTree.getInstance().getLogger().info("mcMMO integration enabled (skill: " + skillName + ")");
    }

    @Override
    public void unload() {
        getLevelMethod = null;
        skillKey = null;
        isSetup = false;
        preventToggleConflict = false;
        abilityName = null;
        abilityPreparationWindowMillis = MIN_ABILITY_WINDOW_MILLIS;
        abilityPreparationTimestamps.clear();
        cancelAbilityCleanupTask();
        useUuidArgument = false;

        for (Listener listener : registeredAbilityListeners) {
            HandlerList.unregisterAll(listener);
        }
        registeredAbilityListeners.clear();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private Object resolveSkillEnum(Class<?> primarySkillTypeClass, String skillName) {
        if (!Enum.class.isAssignableFrom(primarySkillTypeClass)) {
            return null;
        }

        try {
            Class<? extends Enum> enumClass = primarySkillTypeClass.asSubclass(Enum.class);
            return Enum.valueOf(enumClass, skillName.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException enumException) {
            EzTree.getInstance().getLogger().warning("Unknown mcMMO skill: " + skillName);
            return null;
        }
    }

    /**
     * Returns 0 when the integration is not set up, when the player is null, when the reflective
     * call fails, or when the result is not an Integer.
     */
    public int getSkillLevel(Player player) {
        if (!isSetup || getLevelMethod == null || skillKey == null || player == null) {
            return 0;
        }

        try {
            Object identifier = useUuidArgument ? player.getUniqueId() : player;
            // The null target works because getLevel is static. The identifier type must match the
            // overload chosen in load().
            Object result = getLevelMethod.invoke(null, identifier, skillKey);
            if (result instanceof Integer level) {
                return level;
            }
        } catch (IllegalAccessException | InvocationTargetException invocationException) {
            EzTree.getInstance().getLogger().log(Level.WARNING, "Failed to query mcMMO skill level", invocationException);
        }

        return 0;
    }

    /**
     * Get the applicable level section from the mcMMO config based on player's mcMMO skill level.
     * 
     * @param player The player to check
     * @return The ConfigurationSection for the applicable level, or null if none found
     */
    private ConfigurationSection getApplicableLevelSection(Player player) {
        // Returns null when the mcMMO config or its "levels" section is absent, and callers then
        // fall back to their own defaults.
        FileConfiguration mcmmoConfig = EzTree.getInstance().getMcMMOConfig();
        if (mcmmoConfig == null) {
            return null;
        }

        ConfigurationSection levels = mcmmoConfig.getConfigurationSection("levels");
        if (levels == null) {
            return null;
        }

        int playerLevel = getSkillLevel(player);
        ConfigurationSection bestMatch = null;
        int bestMinimum = Integer.MIN_VALUE;

        for (String key : levels.getKeys(false)) {
            ConfigurationSection levelSection = levels.getConfigurationSection(key);
            if (levelSection == null) {
                continue;
            }
            int minimum = levelSection.getInt("minimum-level", 0);
            // Picks the section with the highest minimum-level the player has reached. For
            // minimums 0, 100 and 250 and a level of 180, the 100 section wins. On equal minimums,
            // the key iterated later replaces the earlier one, and a section without minimum-level
            // counts as 0.
            if (playerLevel >= minimum && minimum >= bestMinimum) {
                bestMinimum = minimum;
                bestMatch = levelSection;
            }
        }

        return bestMatch;
    }

    /**
     * Get an integer tree-level setting from the mcMMO config based on player's mcMMO level.
     * 
     * @param player The player to check
     * @param settingPath The dot-separated path to the setting
     * @return The setting value, or null if not found in config
     */
    public Integer getTreeSetting(Player player, String settingPath) {
        if (!isSetup) {
            return null;
        }

        ConfigurationSection levelSection = getApplicableLevelSection(player);
        if (levelSection == null) {
            return null;
        }

        // A value present under a non-integer type, such as a string, also yields null.
        if (levelSection.contains(settingPath)) {
            if (levelSection.isInt(settingPath)) {
                return levelSection.getInt(settingPath);
            }
        }

        return null;
    }

    /**
     * Get the rank-based maximum tree size from mcMMO level progression, if configured.
     *
     * @param player The player to check
     * @return The configured rank max tree size, or null if not set
     */
    public Integer getRankedMaxTreeSize(Player player) {
        if (!isSetup) {
            return null;
        }

        ConfigurationSection levelSection = getApplicableLevelSection(player);
        if (levelSection == null) {
            return null;
        }

        // Lookup order is a nested rank section, then the dotted path, then a top-level
        // max-tree-size in the level section itself.
        ConfigurationSection rankSection = levelSection.getConfigurationSection("rank");
        if (rankSection != null && rankSection.isInt("max-tree-size")) {
            return rankSection.getInt("max-tree-size");
        }

        if (levelSection.isInt("rank.max-tree-size")) {
            return levelSection.getInt("rank.max-tree-size");
        }
        if (levelSection.isInt("max-tree-size")) {
            return levelSection.getInt("max-tree-size");
        }

        return null;
    }

    /**
     * Reads the toggle-conflict settings and registers the three ability listeners. If none of
     * them can be registered, the feature is switched off and abilityName is cleared.
     */
    private void setupAbilityConflictPrevention() {
        FileConfiguration config = EzTree.getInstance().getFileConfig();
        preventToggleConflict = config.getBoolean("integrations.mcmmo.prevent-toggle-conflict", true);
        if (!preventToggleConflict) {
            cancelAbilityCleanupTask();
            return;
        }

        abilityName = config.getString("integrations.mcmmo.ability", "TREE_FELLER");
        if (abilityName == null || abilityName.isEmpty()) {
            EzTree.getInstance().getLogger().warning("mcMMO ability name is not configured. Disabling ability conflict prevention.");
            preventToggleConflict = false;
            cancelAbilityCleanupTask();
            return;
        }
        abilityName = abilityName.toUpperCase(Locale.ROOT);

        // A missing, zero or negative value becomes 10 ticks, so the window is never shorter than
        // one tick.
        int gracePeriodTicks = config.getInt("integrations.mcmmo.ability-preparation-grace-period-ticks", 10);
        if (gracePeriodTicks <= 0) {
            gracePeriodTicks = 10;
        }
        // Converts ticks to milliseconds at 50 ms per tick; the default 10 ticks gives a 500 ms
        // window.
        abilityPreparationWindowMillis = Math.max(MIN_ABILITY_WINDOW_MILLIS, gracePeriodTicks * MIN_ABILITY_WINDOW_MILLIS);

        cancelAbilityCleanupTask();

        // Ready and activate events both stamp the current time for the player, and deactivate
        // removes the stamp.
        boolean registeredReady = registerAbilityEvent(
            "com.gmail.nossr50.events.skills.abilities.McMMOPlayerAbilityReadyEvent",
            player -> abilityPreparationTimestamps.put(player.getUniqueId(), System.currentTimeMillis()));
        boolean registeredActivate = registerAbilityEvent(
            "com.gmail.nossr50.events.skills.abilities.McMMOPlayerAbilityActivateEvent",
            player -> abilityPreparationTimestamps.put(player.getUniqueId(), System.currentTimeMillis()));
        boolean registeredDeactivate = registerAbilityEvent(
            "com.gmail.nossr50.events.skills.abilities.McMMOPlayerAbilityDeactivateEvent",
            player -> abilityPreparationTimestamps.remove(player.getUniqueId()));

        // Any single listener is enough to keep the feature on, since mcMMO builds may lack some
        // of these event classes.
        boolean success = registeredReady || registeredActivate || registeredDeactivate;
        // Without a deactivate listener, stamps are never removed by events, so the timer expires
        // them instead.
        if (!registeredDeactivate) {
            scheduleAbilityCleanupTask();
        }

        if (!success) {
            EzTree.getInstance().getLogger().warning("Failed to register mcMMO ability listeners. Ability conflict prevention disabled.");
            preventToggleConflict = false;
            abilityName = null;
            cancelAbilityCleanupTask();
        } else {
            EzTree.getInstance().getLogger().info("mcMMO ability conflict prevention enabled for ability: " + abilityName);
        }
    }

    /**
     * Returns true once the listener is registered. Returns false when the event class is absent
     * or lacks getPlayer/getAbility, and only the missing-method case is logged.
     */
    private boolean registerAbilityEvent(String className, Consumer<Player> onRelevantEvent) {
        try {
            Class<? extends Event> eventClass = Class.forName(className).asSubclass(Event.class);
            Method getPlayerMethod = eventClass.getMethod("getPlayer");
            Method getAbilityMethod = eventClass.getMethod("getAbility");

            // An empty listener acts only as the handle that registerEvent and unregisterAll need,
            // because all handling is in the executor.
            Listener listener = new Listener() {
            };

            EventExecutor executor = (ignored, event) -> {
                // Skips any event delivered to the executor that is not an instance of the
                // looked-up class, before the reflective calls run.
                if (!eventClass.isInstance(event)) {
                    return;
                }
                try {
                    Player player = (Player) getPlayerMethod.invoke(event);
                    Object ability = getAbilityMethod.invoke(event);
                    if (player != null && abilityMatchesConfiguredAbility(ability)) {
                        onRelevantEvent.accept(player);
                    }
                } catch (IllegalAccessException | InvocationTargetException exception) {
                    EzTree.getInstance().getLogger().log(Level.WARNING, "Failed to handle mcMMO ability event", exception);
                }
            };

            // MONITOR priority with ignoreCancelled set to true means cancelled ability events
            // leave no timestamp.
            Bukkit.getPluginManager().registerEvent(eventClass, listener, EventPriority.MONITOR, executor, EzTree.getInstance(), true);
            registeredAbilityListeners.add(listener);
            return true;
        } catch (ClassNotFoundException ignored) {
            // Event class not available in this mcMMO version; skip it.
        } catch (NoSuchMethodException exception) {
            EzTree.getInstance().getLogger().log(Level.WARNING, "Unexpected mcMMO ability event signature: " + className, exception);
        }
        return false;
    }

    /**
     * Compares an enum's name(), or any other object's toString(), against abilityName while
     * ignoring case. A null ability or an unset name never matches.
     */
    private boolean abilityMatchesConfiguredAbility(Object ability) {
        if (ability == null || abilityName == null) {
            return false;
        }
        String abilityIdentifier;
        if (ability instanceof Enum<?> enumValue) {
            abilityIdentifier = enumValue.name();
        } else {
            abilityIdentifier = ability.toString();
        }
        return abilityIdentifier.equalsIgnoreCase(abilityName);
    }

    private void scheduleAbilityCleanupTask() {
        cancelAbilityCleanupTask();
        // The interval is in ticks. The 500 ms default window gives 500 / 50 = 10, which is raised
        // to the 20-tick minimum, so the sweep runs once a second.
        long cleanupInterval = Math.max(20L, abilityPreparationWindowMillis / MIN_ABILITY_WINDOW_MILLIS);
        abilityCleanupTask = Bukkit.getScheduler().runTaskTimer(EzTree.getInstance(), () -> {
            long threshold = System.currentTimeMillis() - abilityPreparationWindowMillis;
            // Drops every stamp older than the window, so the map does not grow with players who
            // never trigger a toggle check.
            abilityPreparationTimestamps.entrySet().removeIf(entry -> entry.getValue() == null || entry.getValue() < threshold);
        }, cleanupInterval, cleanupInterval);
    }

    private void cancelAbilityCleanupTask() {
        if (abilityCleanupTask != null) {
            abilityCleanupTask.cancel();
            abilityCleanupTask = null;
        }
    }

    /**
     * Answers true at most once per stamp: the entry is removed whether it is still inside the
     * window or has expired.
     */
    public boolean shouldBypassToggle(Player player) {
        if (!preventToggleConflict || player == null) {
            return false;
        }

        UUID playerId = player.getUniqueId();
        Long timestamp = abilityPreparationTimestamps.get(playerId);
        if (timestamp == null) {
            return false;
        }

        long elapsed = System.currentTimeMillis() - timestamp;
        if (elapsed <= abilityPreparationWindowMillis) {
            // The bypass is consumed so it applies only once.
            abilityPreparationTimestamps.remove(playerId);
            return true;
        }

        abilityPreparationTimestamps.remove(playerId);
        return false;
    }
}
