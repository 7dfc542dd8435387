/*
 * Tracks per-player tree and log counts, derives a rank from them, and from the rank the maximum
 * tree size a player may fell. The constructor reads the player-stats config once: it picks MySQL
 * or YAML-directory storage and reads the ranks, sorting them, and it disables the manager if
 * storage cannot be built. Stats load lazily into a cache, and each recorded break is saved at
 * once; saveToDisk writes the whole cache, and reload re-reads storage and empties the cache. When
 * disabled, callers get fresh empty stats, Integer.MAX_VALUE as tree size, and no rank changes.
 */
package com.tellalix.eztree.stats;

import com.tellalix.eztree.EzTree;
import com.tellalix.eztree.stats.storage.MySqlPlayerStatsStorage;
import com.tellalix.eztree.stats.storage.PlayerStatsStorage;
import com.tellalix.eztree.stats.storage.YamlDirectoryPlayerStatsStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class PlayerStatsManager {

    private final EzTree plugin;
    private final boolean enabled;
    private final PlayerStatsStorage storage;
    /**
     * Entries are added by getStats and the legacy import and removed only by reload.
     */
    private final Map<UUID, PlayerStats> cache = new HashMap<>();
    /**
     * Kept in ascending compareTo order, which determineRank relies on.
     */
    private final List<PlayerRank> ranks = new ArrayList<>();
    /**
     * Used when no rank's minimums are met.
     */
    private final int defaultMaxTreeSize;
    private final File legacyFile;

    public PlayerStatsManager(EzTree plugin) {
        this.plugin = plugin;
        ConfigurationSection section = plugin.getFileConfig().getConfigurationSection("player-stats");

        boolean enabled = false;
        PlayerStatsStorage storage = null;
        int defaultMaxTreeSize = Integer.MAX_VALUE;
        File legacyFile = null;

        if (section != null) {
            enabled = section.getBoolean("enabled", false);

            if (enabled) {
                defaultMaxTreeSize = section.getInt("default-max-tree-size", Integer.MAX_VALUE);
                legacyFile = new File(plugin.getDataFolder(), section.getString("legacy-file", "player-stats.yml"));

                ConfigurationSection storageSection = section.getConfigurationSection("storage");
                // Any type other than mysql, including a misspelled one, falls back to YAML.
                String storageType = storageSection != null ? storageSection.getString("type", "yaml") : "yaml";

                if ("mysql".equalsIgnoreCase(storageType)) {
                    storage = createMySqlStorage(storageSection);
                } else {
                    storage = createYamlStorage(storageSection);
                }

                // Only the MySQL path can return null, and that turns the whole feature off.
                if (storage == null) {
                    enabled = false;
                } else {
                    ConfigurationSection ranksSection = section.getConfigurationSection("ranks");
                    if (ranksSection != null) {
                        // Each rank is named by its key; keys that are not sections are skipped.
                        for (String key : ranksSection.getKeys(false)) {
                            ConfigurationSection rankSection = ranksSection.getConfigurationSection(key);
                            if (rankSection == null) {
                                continue;
                            }

                            int minTrees = rankSection.getInt("minimum-trees", 0);
                            int minLogs = rankSection.getInt("minimum-logs", 0);
                            int maxTreeSize = rankSection.getInt("max-tree-size", Integer.MAX_VALUE);

                            ranks.add(new PlayerRank(key, minTrees, minLogs, maxTreeSize));
                        }

                        ranks.sort(Comparator.naturalOrder());
                    }
                }
            }
        }

        this.enabled = enabled;
        this.storage = storage;
        this.defaultMaxTreeSize = defaultMaxTreeSize;
        this.legacyFile = legacyFile;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public PlayerStats getStats(UUID playerId) {
        if (!enabled) {
            // A new object is made on every call and never cached, so changes to it are not kept.
            return new PlayerStats();
        }

        if (cache.containsKey(playerId)) {
            return cache.get(playerId);
        }

        // The loaded object is cached and the same instance is returned later, so updates to it
        // are seen by all later callers.
        PlayerStats stats = storage != null ? storage.load(playerId) : new PlayerStats();
        cache.put(playerId, stats);
        return stats;
    }

    public int getMaxTreeSize(UUID playerId) {
        if (!enabled) {
            return Integer.MAX_VALUE;
        }

        PlayerStats stats = getStats(playerId);
        PlayerRank rank = determineRank(stats);
        if (rank != null) {
            return rank.getMaxTreeSize();
        }
        return defaultMaxTreeSize;
    }

    public Optional<PlayerRank> recordTreeBreak(UUID playerId, int logsBroken) {
        if (!enabled) {
            return Optional.empty();
        }

        PlayerStats stats = getStats(playerId);
        // The rank before the increment is captured so a promotion can be detected.
        PlayerRank oldRank = determineRank(stats);

        stats.incrementTreesBroken();
        stats.addLogsBroken(logsBroken);
        cache.put(playerId, stats);
        persistStats(playerId, stats);

        PlayerRank newRank = determineRank(stats);
        // Ranks are compared by name. With ranks A(0,0) and B(10,100) and stats at 9 trees and 150
        // logs, breaking a 20-log tree moves from A to B, so B is returned.
        if (newRank != null && (oldRank == null || !newRank.getName().equals(oldRank.getName()))) {
            return Optional.of(newRank);
        }
        return Optional.empty();
    }

    public void saveToDisk() {
        if (!enabled || storage == null) {
            return;
        }

        // Writes every cached entry, including ones only read and not changed.
        storage.saveAll(cache);
    }

    public void reload() {
        if (!enabled || storage == null) {
            return;
        }

        storage.reload();
        // The cache is cleared after reloading storage so the next getStats loads fresh values.
        cache.clear();
    }

    public void shutdown() {
        // Runs whether or not stats are enabled, whenever storage exists.
        if (storage != null) {
            storage.shutdown();
        }
    }

    /**
     * Reads players.<uuid>.trees and .logs from the legacy file. Each valid entry replaces that
     * player's cached and stored stats rather than adding to them, and keys that are not UUIDs are
     * logged and skipped. After at least one conversion the file is renamed with a .converted
     * suffix, so a later call finds no legacy file.
     */
    public void convertLegacyStats(CommandSender sender) {
        if (!enabled || storage == null) {
            sender.sendMessage("§cPlayer statistics are disabled or storage is not configured.");
            return;
        }

        if (legacyFile == null || !legacyFile.exists()) {
            sender.sendMessage("§cNo legacy statistics file was found.");
            return;
        }

        FileConfiguration legacyConfig = YamlConfiguration.loadConfiguration(legacyFile);
        ConfigurationSection playersSection = legacyConfig.getConfigurationSection("players");
        if (playersSection == null) {
            sender.sendMessage("§eLegacy statistics file does not contain any player data.");
            return;
        }

        int converted = 0;
        for (String key : playersSection.getKeys(false)) {
            try {
                UUID playerId = UUID.fromString(key);
                int trees = playersSection.getInt(key + ".trees", 0);
                int logs = playersSection.getInt(key + ".logs", 0);

                PlayerStats stats = new PlayerStats(trees, logs);
                cache.put(playerId, stats);
                storage.save(playerId, stats);
                converted++;
            } catch (IllegalArgumentException exception) {
                plugin.getLogger().log(Level.WARNING, "Skipping invalid player UUID in legacy stats: " + key);
            }
        }

        sender.sendMessage("§aConverted " + converted + " player statistics from legacy storage.");

        if (converted > 0) {
            try {
                File parent = legacyFile.getParentFile();
                // Without a parent directory, the renamed path is resolved relative to the working
                // directory.
                File renamed = parent != null ? new File(parent, legacyFile.getName() + ".converted") : new File(legacyFile.getName() + ".converted");
                if (!legacyFile.renameTo(renamed)) {
                    sender.sendMessage("§eCould not rename legacy statistics file. Please remove it manually when you are done.");
                }
            } catch (SecurityException exception) {
                plugin.getLogger().log(Level.WARNING, "Could not rename legacy statistics file", exception);
            }
        }
    }

    /**
     * Walks all ranks in sorted order and keeps the last one whose tree and log minimums are both
     * met, or null if none. With ranks (0,0), (10,100) and (50,500), stats of 60 trees and 200
     * logs give (10,100).
     */
    private PlayerRank determineRank(PlayerStats stats) {
        PlayerRank current = null;
        for (PlayerRank rank : ranks) {
            if (stats.getTreesBroken() >= rank.getMinimumTrees() && stats.getLogsBroken() >= rank.getMinimumLogs()) {
                current = rank;
            }
        }
        return current;
    }

    private void persistStats(UUID playerId, PlayerStats stats) {
        if (!enabled || storage == null) {
            return;
        }

        storage.save(playerId, stats);
    }

    private PlayerStatsStorage createYamlStorage(ConfigurationSection storageSection) {
        String directoryName = storageSection != null
            ? storageSection.getString("directory", "player-stats")
            : "player-stats";
        File directory = new File(plugin.getDataFolder(), directoryName);
        return new YamlDirectoryPlayerStatsStorage(plugin, directory);
    }

    /**
     * Logs a severe message and returns null when the section or host, database or username is
     * missing; port defaults to 3306, and password and prefix default to empty.
     */
    private PlayerStatsStorage createMySqlStorage(ConfigurationSection storageSection) {
        if (storageSection == null) {
            plugin.getLogger().severe("MySQL storage selected but no configuration provided under player-stats.storage");
            return null;
        }

        ConfigurationSection mysqlSection = storageSection.getConfigurationSection("mysql");
        if (mysqlSection == null) {
            plugin.getLogger().severe("MySQL storage selected but mysql settings are missing under player-stats.storage.mysql");
            return null;
        }

        String host = mysqlSection.getString("host");
        int port = mysqlSection.getInt("port", 3306);
        String database = mysqlSection.getString("database");
        String username = mysqlSection.getString("username");
        String password = mysqlSection.getString("password", "");
        String tablePrefix = mysqlSection.getString("table-prefix", "");

        if (host == null || database == null || username == null) {
            plugin.getLogger().severe("MySQL storage configuration is incomplete. Host, database, and username are required.");
            return null;
        }

        return new MySqlPlayerStatsStorage(plugin, host, port, database, username, password, tablePrefix);
    }
}
