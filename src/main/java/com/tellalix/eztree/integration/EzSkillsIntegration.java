/*
 * Connects the tree plugin to an external skills plugin wholly through reflection. load reads the
 * config, looks up the skills API's static getSkillLevel and addExperience methods in a Player or
 * UUID form, and hooks ability events. unload resets the fields, cancels the cleanup timer and
 * unregisters those hooks. The skill level drives getApplicableLevelSection, which picks a
 * per-level section from a separate skills config for tree settings and max tree size. Ability
 * prepare and activate events stamp a per-player time that shouldBypassToggle reads and consumes,
 * while deactivate events or a repeating cleanup task drop stale stamps.
 */
package com.tellalix.eztree.integration;

import com.tellalix.eztree.EzTree;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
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

public class EzSkillsIntegration extends Integration {
	/**
	 * Static API method found in load; while it is null, getSkillLevel returns 0 and setup is
	 * refused.
	 */
	private Method getLevelMethod;
        private Method addExperienceMethod;
	/**
	 * True when the level method takes a UUID instead of a Player, so the player's unique id is
	 * passed.
	 */
	private boolean useUuidArgument;
        private boolean addExperienceUsesUuidArgument;
	private String skillName;
        /**
         * Gate for shouldBypassToggle; it is set only by setupAbilityConflictPrevention and
         * cleared again when no ability event can be hooked.
         */
        private boolean preventToggleConflict;
        private String abilityName;
        /**
         * How long, in milliseconds, a prepare or activate stamp keeps suppressing the toggle.
         */
        private long abilityPreparationWindowMillis;
        /**
         * Last prepare or activate time in epoch milliseconds per player. Ability event executors
         * and the cleanup timer write to it, and shouldBypassToggle reads and removes from it.
         */
        private final Map<UUID, Long> abilityPreparationTimestamps = new ConcurrentHashMap<>();
        /**
         * Empty listener handles passed to registerEvent, kept so unload can unregister each one.
         */
        private final List<Listener> registeredAbilityListeners = new ArrayList<>();
        private BukkitTask abilityCleanupTask;
        private boolean experienceEnabled;
        private double experiencePerLog;
        private boolean experienceRequireFullTree;

    /**
     * Milliseconds per server tick, used both as the floor of the preparation window and as the
     * factor between ticks and milliseconds.
     */
    private static final long MIN_ABILITY_WINDOW_MILLIS = 50L;

        @Override
	public void load() {
		FileConfiguration config = EzTree.getInstance().getFileConfig();
		// The value may be a boolean or a string; anything else, including an absent key, leaves
		// explicitSetting null, which means auto-detect.
		Object enabledValue = config.get("integrations.ezskills.enabled");
		Boolean explicitSetting = null;
		if (enabledValue instanceof Boolean enabledFlag) {
			explicitSetting = enabledFlag;
		} else if (enabledValue instanceof String enabledText) {
			// Surrounding spaces and case are ignored, so " TRUE " parses as true; unrecognised
			// text logs a warning and falls back to auto-detect.
			String normalized = enabledText.trim().toLowerCase(Locale.ROOT);
			if ("auto".equals(normalized)) {
				explicitSetting = null;
			} else if ("true".equals(normalized) || "false".equals(normalized)) {
				explicitSetting = Boolean.parseBoolean(normalized);
			} else {
				EzTree.getInstance().getLogger().warning(
						"Unknown integrations.ezskills.enabled value '" + enabledValue
								+ "'. Expected true, false, or auto. Defaulting to auto-detect.");
				explicitSetting = null;
			}
		}
		// Only an explicit false stops here. True and auto both go on to look for the plugin and
		// differ only in whether a missing plugin is warned about.
		if (Boolean.FALSE.equals(explicitSetting)) {
			EzTree.getInstance().getLogger().info("EzSkills integration is disabled in configuration");
			return;
			}
			// Reset ahead of the plugin check, so an early return below leaves the experience
			// fields at their disabled defaults.
			addExperienceMethod = null;
			addExperienceUsesUuidArgument = false;
				experienceEnabled = false;
				experiencePerLog = 0D;
				experienceRequireFullTree = true;

        Plugin ezSkills = Bukkit.getPluginManager().getPlugin("EzSkills");
		// A plugin that is present but disabled counts as missing, and isSetup stays false either
		// way.
		if (ezSkills == null || !ezSkills.isEnabled()) {
			if (Boolean.TRUE.equals(explicitSetting)) {
				EzTree.getInstance().getLogger().warning("EzSkills integration enabled but EzSkills plugin is missing");
				EzTree.getInstance().getLogger().warning("Download EzSkills from the TellaLix releases");
			}
			return;
		}

                skillName = config.getString("integrations.ezskills.skill", "WOODCUTTING");
		useUuidArgument = false;
                preventToggleConflict = false;
                abilityName = null;
                abilityPreparationWindowMillis = MIN_ABILITY_WINDOW_MILLIS;
                abilityPreparationTimestamps.clear();
                registeredAbilityListeners.clear();
                // Without an experience section the defaults set above stay in place, so rewards
                // remain off.
                ConfigurationSection experienceSection = config.getConfigurationSection("integrations.ezskills.experience");
                if (experienceSection != null) {
                        experienceEnabled = experienceSection.getBoolean("enabled", false);
                        // Negative amounts are clamped, e.g. -3 becomes 0, which later switches
                        // rewards off.
                        experiencePerLog = Math.max(0D, experienceSection.getDouble("per-log", 0D));
                        experienceRequireFullTree = experienceSection.getBoolean("require-full-tree", true);
                }

                try {
			Class<?> apiClass = Class.forName("com.tellalix.ezskills.api.EzSkillsAPI");
			try {
				// The Player overload is tried first and the UUID overload only if it is missing;
				// if both are missing, the exception reaches the outer catch and the level method
				// is cleared.
				getLevelMethod = apiClass.getMethod("getSkillLevel", Player.class, String.class);
				useUuidArgument = false;
			} catch (NoSuchMethodException playerMethodMissing) {
				getLevelMethod = apiClass.getMethod("getSkillLevel", UUID.class, String.class);
				useUuidArgument = true;
			}
				// addExperience is optional. The same Player-then-UUID probe is made, but when
				// neither exists the method stays null instead of failing the whole load.
				try {
					addExperienceMethod = apiClass.getMethod("addExperience", Player.class, String.class, double.class);
						addExperienceUsesUuidArgument = false;
				} catch (NoSuchMethodException ignored) {
						try {
								addExperienceMethod = apiClass.getMethod("addExperience", UUID.class, String.class, double.class);
								addExperienceUsesUuidArgument = true;
						} catch (NoSuchMethodException playerMethodAlsoMissing) {
								addExperienceMethod = null;
						}
				}
		} catch (ClassNotFoundException | NoSuchMethodException e) {
			EzTree.getInstance().getLogger().log(Level.WARNING, "Could not initialise EzSkills API", e);
			getLevelMethod = null;
		}

		// An empty configured skill name fails setup just like a missing level method, leaving
		// isSetup false.
		if (getLevelMethod == null || skillName == null || skillName.isEmpty()) {
			EzTree.getInstance().getLogger().warning("Failed to setup EzSkills integration. Check the configured skill name.");
			return;
		}

                // Rewards need both an addExperience method and a positive per-log amount.
                // Otherwise they are switched off with a warning while the integration still
                // loads.
                if (experienceEnabled && (addExperienceMethod == null || experiencePerLog <= 0D)) {
                        experienceEnabled = false;
                        EzTree.getInstance().getLogger().warning("EzSkills experience rewards disabled - addExperience method missing or per-log value not positive.");
                }

                // Ability hooks are set up only after the level method and skill name have been
                // checked.
                setupAbilityConflictPrevention();

                // Every public query below returns a neutral result until this flag is true.
                isSetup = true;

                EzTree.getInstance().getLogger().info("EzSkills integration enabled (skill: " + skillName + ")");
	}

	@Override
	public void unload() {
		getLevelMethod = null;
                addExperienceMethod = null;
		useUuidArgument = false;
                addExperienceUsesUuidArgument = false;
		skillName = null;
		isSetup = false;
                preventToggleConflict = false;
                abilityName = null;
                abilityPreparationWindowMillis = MIN_ABILITY_WINDOW_MILLIS;
                abilityPreparationTimestamps.clear();
                experienceEnabled = false;
                experiencePerLog = 0D;
                experienceRequireFullTree = true;
                // The cleanup timer is cancelled and each ability listener unregistered, so a
                // later load starts without leftover handlers or timers.
                cancelAbilityCleanupTask();
                for (Listener listener : registeredAbilityListeners) {
                    HandlerList.unregisterAll(listener);
                }
                registeredAbilityListeners.clear();
	}

	public int getSkillLevel(Player player) {
		// A level of 0 stands for "unknown" in every failure case, including a missing player or
		// an unset skill.
		if (!isSetup || getLevelMethod == null || player == null || skillName == null) {
			return 0;
		}

		try {
			Object argument = useUuidArgument ? player.getUniqueId() : player;
			// The null target calls the API method as a static method; a result that is not an
			// Integer, including null, falls through to 0.
			Object result = getLevelMethod.invoke(null, argument, skillName);
			if (result instanceof Integer level) {
				return level;
			}
		} catch (IllegalAccessException | InvocationTargetException e) {
			EzTree.getInstance().getLogger().log(Level.WARNING, "Failed to query EzSkills level", e);
		}
		return 0;
	}

        /**
         * Gives no reward if the integration or rewards are off, no logs were broken, or a full
         * tree is required but only part was felled.
         */
        public void awardExperience(Player player, int logsBroken, boolean fullTreeBroken) {
                if (!isSetup || !experienceEnabled || addExperienceMethod == null || skillName == null) {
                        return;
                }
                if (player == null || logsBroken <= 0) {
                        return;
                }
                if (experienceRequireFullTree && !fullTreeBroken) {
                        return;
                }
                // Example: 12 logs at 2.5 per log gives 30.0, passed as a double to match the
                // resolved addExperience signature.
                double totalExperience = logsBroken * experiencePerLog;
                if (totalExperience <= 0D) {
                        return;
                }
                try {
                        Object target = addExperienceUsesUuidArgument ? player.getUniqueId() : player;
                        // Reflection failures are logged and swallowed, so a failed reward never
                        // interrupts the caller.
                        addExperienceMethod.invoke(null, target, skillName, totalExperience);
                } catch (IllegalAccessException | InvocationTargetException e) {
                        EzTree.getInstance().getLogger().log(Level.WARNING, "Failed to award EzSkills experience", e);
                }
        }

	/**
	 * Returns the section under levels in the separate skills config whose minimum-level is the
	 * highest the player's level reaches. Returns null if that config, its levels section or a
	 * qualifying section is missing.
	 */
	private ConfigurationSection getApplicableLevelSection(Player player) {
		FileConfiguration skillsConfig = EzTree.getInstance().getEzSkillsConfig();
		if (skillsConfig == null)
			return null;
		ConfigurationSection levelsSection = skillsConfig.getConfigurationSection("levels");
		if (levelsSection == null)
			return null;

		int playerLevel = getSkillLevel(player);

		// Find the best matching configuration section based on level
		// We want to find the highest minimum-level that the player qualifies for
		ConfigurationSection bestMatch = null;
		// Starting at Integer.MIN_VALUE lets any qualifying section, even one with a negative
		// minimum-level, win the first comparison.
		int bestLevel = Integer.MIN_VALUE;

		for (String key : levelsSection.getKeys(false)) {
			ConfigurationSection section = levelsSection.getConfigurationSection(key);
			if (section == null)
				continue;

			// A section without minimum-level counts as 0, so it applies to every player at level
			// 0 or above.
			int requiredLevel = section.getInt("minimum-level", 0);

			// Player must meet or exceed the minimum level
			if (playerLevel >= requiredLevel) {
				// Higher level sections override lower level sections
				if (requiredLevel >= bestLevel) {
					// Because the test is >=, a later section with the same minimum replaces an
					// earlier one. Example: with minimums 0, 10 and 25 and a level-12 player, 0 is
					// taken, 10 replaces it and 25 is skipped.
					bestMatch = section;
					bestLevel = requiredLevel;
				}
			}
		}

		return bestMatch;
	}

	/**
	 * Get a tree-related setting based on the player's EzSkills level.
	 * Higher level sections override lower level sections.
	 */
	public Integer getTreeSetting(Player player, String path) {
		// Returns null when not set up, when no section applies, or when the value is absent or
		// not an integer, so callers can fall back on their own setting.
		if (!isSetup)
			return null;
		ConfigurationSection section = getApplicableLevelSection(player);
		if (section != null && section.contains(path)) {
			if (section.isInt(path)) {
				return section.getInt(path);
			}
		}
		return null;
	}

	/**
	 * Get the ranked max tree size from EzSkills config for the player's level.
	 * Looks for: <level-section>.rank.max-tree-size
	 */
	public Integer getRankedMaxTreeSize(Player player) {
		if (!isSetup)
			return null;
		ConfigurationSection section = getApplicableLevelSection(player);
		if (section == null)
			return null;

		// Check in rank section
		ConfigurationSection rankSection = section.getConfigurationSection("rank");
		// A rank subsection with an integer max-tree-size is checked first. The next check reads
		// the same key by dotted path, and a max-tree-size placed directly in the level section is
		// the last choice.
		if (rankSection != null && rankSection.isInt("max-tree-size")) {
			return rankSection.getInt("max-tree-size");
		}

		// Fallback: direct rank.max-tree-size
		if (section.isInt("rank.max-tree-size")) {
			return section.getInt("rank.max-tree-size");
		}

		// Another fallback: direct max-tree-size
		if (section.isInt("max-tree-size")) {
			return section.getInt("max-tree-size");
		}

		return null;
	}

        private void setupAbilityConflictPrevention() {
                FileConfiguration config = EzTree.getInstance().getFileConfig();
                // Conflict prevention defaults to on when the key is absent.
                preventToggleConflict = config.getBoolean("integrations.ezskills.prevent-toggle-conflict", true);
                if (!preventToggleConflict) {
                        cancelAbilityCleanupTask();
                        return;
                }

                abilityName = config.getString("integrations.ezskills.ability", "TREE_FELLER");
                // An empty ability name turns the feature off, since no event could ever match it.
                if (abilityName == null || abilityName.isEmpty()) {
                        EzTree.getInstance().getLogger().warning("EzSkills ability name is not configured. Disabling ability conflict prevention.");
                        preventToggleConflict = false;
                        abilityName = null;
                        cancelAbilityCleanupTask();
                        return;
                }
                // Stored upper-cased; the comparison in abilityMatchesConfiguredAbility ignores
                // case anyway.
                abilityName = abilityName.toUpperCase(Locale.ROOT);

                // Grace periods that are not positive fall back to 10 ticks. Example: 10 ticks
                // times 50 gives a 500 ms window, and 1 tick gives 50 ms, which is also the floor.
                int configuredTicks = config.getInt("integrations.ezskills.ability-preparation-grace-period-ticks", 10);
                if (configuredTicks <= 0) {
                        configuredTicks = 10;
                }
                abilityPreparationWindowMillis = Math.max(MIN_ABILITY_WINDOW_MILLIS, configuredTicks * MIN_ABILITY_WINDOW_MILLIS);

                // Any timer from an earlier setup is cancelled before new hooks are made.
                cancelAbilityCleanupTask();

                // Prepare and activate both stamp the current time, and deactivate removes the
                // stamp. Each registration is independent and returns false when its event class
                // is absent.
                boolean preparationRegistered = registerAbilityEvent("com.tellalix.ezskills.api.event.EzSkillsAbilityPrepareEvent", player ->
                    abilityPreparationTimestamps.put(player.getUniqueId(), System.currentTimeMillis())
                );
                boolean activationRegistered = registerAbilityEvent("com.tellalix.ezskills.api.event.EzSkillsAbilityActivateEvent", player ->
                    abilityPreparationTimestamps.put(player.getUniqueId(), System.currentTimeMillis())
                );
                boolean deactivationRegistered = registerAbilityEvent("com.tellalix.ezskills.api.event.EzSkillsAbilityDeactivateEvent", player ->
                    abilityPreparationTimestamps.remove(player.getUniqueId())
                );

                boolean listenerRegistered = preparationRegistered || activationRegistered || deactivationRegistered;

                // Without a deactivate event, stamps of players who never click again would stay,
                // so a repeating task drops stamps older than the window.
                if (!deactivationRegistered) {
                        scheduleAbilityCleanupTask();
                }

                // If none of the three events could be hooked, the feature is turned off entirely,
                // including any cleanup task scheduled just above.
                if (!listenerRegistered) {
                        EzTree.getInstance().getLogger().warning("Failed to register EzSkills ability listeners. Ability conflict prevention disabled.");
                        preventToggleConflict = false;
                        abilityName = null;
                        cancelAbilityCleanupTask();
                } else {
                        EzTree.getInstance().getLogger().info("EzSkills ability conflict prevention enabled for ability: " + abilityName);
                }
        }

        private boolean registerAbilityEvent(String className, Consumer<Player> action) {
                try {
                        // asSubclass ties the loaded class to Bukkit's Event type so it can be
                        // passed to registerEvent.
                        Class<? extends Event> eventClass = Class.forName(className).asSubclass(Event.class);
                        // Both accessors are looked up once here and invoked on each event; if
                        // either is missing, the event is reported as having an unexpected
                        // signature.
                        Method getPlayerMethod = eventClass.getMethod("getPlayer");
                        Method getAbilityMethod = eventClass.getMethod("getAbility");
                        // The empty listener only serves as an identity for registration and later
                        // unregistration; the executor does the work.
                        Listener listener = new Listener() {};

                        EventExecutor executor = (listenerArg, event) -> {
                                // The instance check skips events that are not of the loaded class
                                // before the reflective accessors are called on them.
                                if (!eventClass.isInstance(event)) {
                                        return;
                                }
                                try {
                                        Player player = (Player) getPlayerMethod.invoke(event);
                                        Object ability = getAbilityMethod.invoke(event);
                                        // Events without a player or for another ability leave the
                                        // stamps unchanged.
                                        if (player == null || !abilityMatchesConfiguredAbility(ability)) {
                                                return;
                                        }
                                        action.accept(player);
                                } catch (IllegalAccessException | InvocationTargetException e) {
                                        EzTree.getInstance().getLogger().log(Level.WARNING, "Failed to handle EzSkills ability event", e);
                                }
                        };

                        // Registered at MONITOR priority with ignoreCancelled set, so cancelled
                        // ability events never stamp and the stamp follows the other listeners'
                        // decisions.
                        Bukkit.getPluginManager().registerEvent(eventClass, listener, EventPriority.MONITOR, executor, EzTree.getInstance(), true);
                        registeredAbilityListeners.add(listener);
                        return true;
                } catch (ClassNotFoundException ignored) {
                        return false;
                } catch (NoSuchMethodException e) {
                        EzTree.getInstance().getLogger().log(Level.WARNING, "Unexpected EzSkills ability event signature: " + className, e);
                        return false;
                }
        }

        private boolean abilityMatchesConfiguredAbility(Object ability) {
                if (ability == null || abilityName == null) {
                        return false;
                }
                String abilityString;
                // Enum abilities compare by constant name and others by toString, both ignoring
                // case.
                if (ability instanceof Enum<?> enumValue) {
                        abilityString = enumValue.name();
                } else {
                        abilityString = ability.toString();
                }
                return abilityString.equalsIgnoreCase(abilityName);
        }

        private void scheduleAbilityCleanupTask() {
                cancelAbilityCleanupTask();
                // The timer period comes from the window but is never under 20 ticks. Example: a
                // 500 ms window gives 10 ticks, raised to 20, so the sweep runs once a second,
                // while a 2000 ms window gives 40 ticks.
                long ticks = abilityPreparationWindowMillis / MIN_ABILITY_WINDOW_MILLIS;
                if (ticks <= 0) {
                        ticks = 1L;
                }
                ticks = Math.max(20L, ticks);
                abilityCleanupTask = Bukkit.getScheduler().runTaskTimer(EzTree.getInstance(), () -> {
                        // Null stamps and stamps older than now minus the window are removed. A
                        // stamp can outlive the window by up to one period, which is why
                        // shouldBypassToggle checks elapsed time itself.
                        long threshold = System.currentTimeMillis() - abilityPreparationWindowMillis;
                        abilityPreparationTimestamps.entrySet().removeIf(entry -> {
                                Long timestamp = entry.getValue();
                                return timestamp == null || timestamp < threshold;
                        });
                }, ticks, ticks);
        }

        private void cancelAbilityCleanupTask() {
                // Does nothing when no task is scheduled, and clearing the reference means a
                // repeat call finds nothing to cancel.
                if (abilityCleanupTask != null) {
                        abilityCleanupTask.cancel();
                        abilityCleanupTask = null;
                }
        }

        /**
         * Tells the toggle listener to skip toggling when this player prepared or activated the
         * configured ability within the window.
         */
        public boolean shouldBypassToggle(Player player) {
                if (!preventToggleConflict) {
                        return false;
                }
                if (player == null) {
                        return false;
                }
                UUID playerId = player.getUniqueId();
                Long timestamp = abilityPreparationTimestamps.get(playerId);
                if (timestamp == null) {
                        return false;
                }
                // The stamp is removed whether or not it is still fresh, so one stamp suppresses
                // at most one toggle. Example: with a 500 ms window, a click 300 ms after
                // preparation returns true, and a second click returns false.
                long elapsed = System.currentTimeMillis() - timestamp;
                if (elapsed <= abilityPreparationWindowMillis) {
                        abilityPreparationTimestamps.remove(playerId);
                        return true;
                }
                abilityPreparationTimestamps.remove(playerId);
                return false;
        }
}
