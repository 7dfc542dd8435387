/*
 * Keeps per-player tree and log counts in a MySQL table through one JDBC connection held in a
 * field. The constructor opens that connection and creates the table. Load and save go through
 * getConnection, which checks the connection and reopens it when needed; shutdown closes it and
 * clears the field. Each SQLException is logged rather than thrown, so load falls back to an empty
 * PlayerStats and save drops the write.
 */
package com.tellalix.eztree.stats.storage;

import com.tellalix.eztree.EzTree;
import com.tellalix.eztree.stats.PlayerStats;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;
import java.util.logging.Level;

/**
 * Stores player stats in one MySQL table, named by the configured prefix plus "player_stats".
 * If the connection cannot be opened at construction, every load returns zero stats and every
 * save is skipped.
 */
public class MySqlPlayerStatsStorage implements PlayerStatsStorage {

    private final EzTree plugin;
    private final String url;
    private final String username;
    private final String password;
    private final String tableName;
    /**
     * Null when the first connect failed or after shutdown; getConnection never reopens from null.
     */
    private Connection connection;

    public MySqlPlayerStatsStorage(EzTree plugin, String host, int port, String database, String username,
                                   String password, String tablePrefix) {
        this.plugin = plugin;
        this.url = "jdbc:mysql://" + host + ":" + port + "/" + database;
        this.username = username;
        this.password = password;
        // The table name cannot be a statement parameter, so it is built from the prefix.
        this.tableName = tablePrefix + "player_stats";

        try {
            connection = DriverManager.getConnection(url, username, password);
        } catch (SQLException exception) {
            plugin.getLogger().log(Level.SEVERE, "Could not connect to MySQL database at " + url, exception);
            // Returning here leaves connection null and skips table creation, which turns later
            // loads and saves into no-ops.
            return;
        }

        // Reached only with an open connection; a failure here is logged, but the connection is
        // kept, so later queries run against whatever table exists.
        try (Statement statement = connection.createStatement()) {
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS " + tableName
                    + " (uuid VARCHAR(36) PRIMARY KEY, trees INT, logs INT)");
        } catch (SQLException exception) {
            plugin.getLogger().log(Level.SEVERE, "Could not create player stats table " + tableName, exception);
        }
    }

    @Override
    public PlayerStats load(UUID playerId) {
        try {
            Connection current = getConnection();
            if (current == null) {
                return new PlayerStats();
            }
            try (PreparedStatement statement = current.prepareStatement(
                    "SELECT trees, logs FROM " + tableName + " WHERE uuid = ?")) {
                // The UUID goes in as its 36-character text form, which fits the VARCHAR(36) key.
                statement.setString(1, playerId.toString());
                try (ResultSet result = statement.executeQuery()) {
                    // A player with no row yet gets a fresh stats object, never null.
                    if (!result.next()) {
                        return new PlayerStats();
                    }
                    return new PlayerStats(result.getInt("trees"), result.getInt("logs"));
                }
            }
        } catch (SQLException exception) {
            plugin.getLogger().log(Level.SEVERE, "Could not load stats for player " + playerId, exception);
            // Errors become zero stats, so a failed read looks the same as a player with no row.
            return new PlayerStats();
        }
    }

    @Override
    public void save(UUID playerId, PlayerStats stats) {
        try {
            Connection current = getConnection();
            if (current == null) {
                return;
            }
            // The upsert relies on uuid being the primary key, so an existing row is updated
            // rather than raising a duplicate-key error.
            try (PreparedStatement statement = current.prepareStatement(
                    "INSERT INTO " + tableName + " (uuid, trees, logs) VALUES (?, ?, ?)"
                            + " ON DUPLICATE KEY UPDATE trees = ?, logs = ?")) {
                statement.setString(1, playerId.toString());
                statement.setInt(2, stats.getTreesBroken());
                statement.setInt(3, stats.getLogsBroken());
                // Parameters 4 and 5 repeat the counts for the UPDATE branch, because each
                // placeholder is bound on its own.
                statement.setInt(4, stats.getTreesBroken());
                statement.setInt(5, stats.getLogsBroken());
                statement.executeUpdate();
            }
        } catch (SQLException exception) {
            plugin.getLogger().log(Level.SEVERE, "Could not save stats for player " + playerId, exception);
        }
    }

    @Override
    public void shutdown() {
        if (connection == null) {
            return;
        }
        try {
            connection.close();
        } catch (SQLException exception) {
            plugin.getLogger().log(Level.SEVERE, "Could not close MySQL connection", exception);
        }
        // Cleared so a call after shutdown does nothing instead of reconnecting.
        connection = null;
    }

    /**
     * Null when no connection was ever opened; otherwise reopens a closed or invalid connection.
     */
    private Connection getConnection() throws SQLException {
        // isValid waits up to two seconds; if reopening throws, the old connection stays and the
        // caller's catch logs the failure.
        if (connection != null && !connection.isValid(2)) {
            connection = DriverManager.getConnection(url, username, password);
        }
        return connection;
    }
}
