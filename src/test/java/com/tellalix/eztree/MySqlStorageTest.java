package com.tellalix.eztree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import stubserver.StubPlayer;

class MySqlStorageTest extends PluginTestBase {

    private static final String URL = "jdbc:mysql://127.0.0.1:3306/test";
    /**
     * The hex nanoTime makes the table name unique per test instance, so rows left by another run
     * are never read.
     */
    private final String table = "eztree_t" + Long.toHexString(System.nanoTime()) + "_player_stats";

    private void startMySql(int port) throws Exception {
        start(config -> {
            config.set("player-stats.storage.type", "mysql");
            config.set("player-stats.storage.mysql.host", "127.0.0.1");
            config.set("player-stats.storage.mysql.port", port);
            // Removes "player_stats" from the name to give the prefix, so the test relies on the
            // plugin adding "player_stats" back to reach the same name row() queries.
            config.set("player-stats.storage.mysql.table-prefix", table.replace("player_stats", ""));
        });
    }

    private StubPlayer fell(int height) {
        StubPlayer player = activePlayer("Alex");
        assertTrue(fellTree(player, 0, Material.OAK_LOG, height));
        return player;
    }

    /**
     * Binds the values to the 1-based placeholders in order and returns every column of every row
     * as a long, row by row. Statements with no result set, such as DROP or KILL, return an empty
     * list.
     */
    private List<Long> query(String sql, Object... values) throws SQLException {
        try (Connection connection = DriverManager.getConnection(URL, "root", "");
             PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            List<Long> result = new ArrayList<>();
            if (statement.execute()) {
                try (ResultSet rows = statement.getResultSet()) {
                    while (rows.next()) {
                        for (int column = 1; column <= rows.getMetaData().getColumnCount(); column++) {
                            result.add(rows.getLong(column));
                        }
                    }
                }
            }
            return result;
        }
    }

    private List<Long> row(StubPlayer player) throws SQLException {
        // Returns [trees, logs] for the player, or an empty list when no row exists.
        return query("SELECT trees, logs FROM " + table + " WHERE uuid = ?", player.getUniqueId().toString());
    }

    @AfterEach
    void dropTable() throws SQLException {
        // The server is shut down first so the plugin's connection is closed before the table is
        // dropped.
        server.shutdown();
        query("DROP TABLE IF EXISTS " + table);
    }

    @Test
    void statsOfAFellingAreReadBackAfterARestart() throws Exception {
        startMySql(3306);
        StubPlayer player = fell(5);
        assertEquals(List.of(1L, 5L), row(player));

        restart();
        player = fell(3);
        assertEquals(List.of(2L, 8L), row(player));
    }

    @Test
    void lostConnectionIsReopenedAndNoConnectionLeavesFellingWorking() throws Exception {
        // Records the connection ids that exist before the plugin starts, so that only connections
        // opened by the plugin are killed below.
        List<Long> before = query("SELECT ID FROM information_schema.PROCESSLIST");
        startMySql(3306);
        // Kills every new connection on "test" except the one running this query, which drops the
        // plugin's connection before the felling is stored.
        for (long id : query("SELECT ID FROM information_schema.PROCESSLIST WHERE ID <> CONNECTION_ID() AND DB = 'test'")) {
            if (!before.contains(id)) {
                query("KILL ?", id);
            }
        }
        StubPlayer player = fell(5);
        // The row is still written, so the plugin opened a new connection.
        assertEquals(List.of(1L, 5L), row(player));

        // Nothing listens on port 1, so the connection fails and the failure is logged with the
        // JDBC URL.
        startMySql(1);
        assertTrue(logs.contains("[EzTree] Could not connect to MySQL database at jdbc:mysql://127.0.0.1:1/test"));
        fell(4);
        // fell() still asserts that the tree fell, but the earlier row stays at [1, 5] because
        // nothing could be stored.
        assertEquals(List.of(1L, 5L), row(player));
    }
}
