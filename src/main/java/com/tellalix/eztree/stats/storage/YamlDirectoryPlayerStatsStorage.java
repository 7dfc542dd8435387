/*
 * Keeps each player's stats in its own YAML file inside one directory, named by the player's UUID,
 * with tree and log counts under the keys trees and logs. load and save both build the path
 * through getFile, so they agree on file names. A missing file loads as a new PlayerStats, and
 * save failures are logged rather than thrown.
 */
package com.tellalix.eztree.stats.storage;

import com.tellalix.eztree.EzTree;
import com.tellalix.eztree.stats.PlayerStats;

import java.io.File;
import java.io.IOException;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class YamlDirectoryPlayerStatsStorage implements PlayerStatsStorage {

    private final EzTree plugin;
    private final File directory;

    public YamlDirectoryPlayerStatsStorage(EzTree plugin, File directory) {
        this.plugin = plugin;
        this.directory = directory;

        // If the directory cannot be created, construction still succeeds and only a warning is
        // logged.
        if (!directory.exists() && !directory.mkdirs()) {
            plugin.getLogger().warning("Could not create player stats directory " + directory.getAbsolutePath());
        }
    }

    @Override
    public PlayerStats load(UUID playerId) {
        File playerFile = getFile(playerId);
        if (!playerFile.exists()) {
            return new PlayerStats();
        }

        FileConfiguration configuration = YamlConfiguration.loadConfiguration(playerFile);
        // Missing keys read as 0.
        int trees = configuration.getInt("trees", 0);
        int logs = configuration.getInt("logs", 0);
        return new PlayerStats(trees, logs);
    }

    @Override
    public void save(UUID playerId, PlayerStats stats) {
        File playerFile = getFile(playerId);
        // A fresh configuration is written rather than the existing file being updated, so the
        // saved file holds only these two keys.
        FileConfiguration configuration = new YamlConfiguration();
        configuration.set("trees", stats.getTreesBroken());
        configuration.set("logs", stats.getLogsBroken());

        try {
            configuration.save(playerFile);
        } catch (IOException exception) {
            plugin.getLogger().log(Level.SEVERE, "Could not save stats for player " + playerId, exception);
        }
    }

    private File getFile(UUID playerId) {
        return new File(directory, playerId.toString() + ".yml");
    }
}
