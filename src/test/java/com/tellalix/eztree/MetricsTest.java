/*
 * Checks the bStats charts the plugin registers and the counts they report after fellings, reading
 * the integration's private fields by reflection. The "metrics" integration holds a Metrics object
 * whose base keeps a scheduler and a set of custom charts. charts() asks each chart for its
 * current JSON payload, keyed by chart id. The test fells three trees, reloads twice, and then
 * checks that only the newest Metrics still submits and that it reports the counts gathered before
 * both reloads.
 */
package com.tellalix.eztree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tellalix.eztree.manager.IntegrationManager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.bstats.charts.CustomChart;
import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import stubserver.StubPlayer;

class MetricsTest extends PluginTestBase {

    /**
     * Fetches the Metrics instance currently held by the registered "metrics" integration, so it
     * changes after each reload.
     */
    private static Object metrics() throws Exception {
        return read(IntegrationManager.getIntegration("metrics"), "metrics");
    }

    /**
     * A Metrics counts as submitting while the executor in its base has not been shut down.
     */
    private static boolean submitting(Object metrics) throws Exception {
        return !((ExecutorService) read(read(metrics, "metricsBase"), "scheduler")).isShutdown();
    }

    /** What each registered bStats chart would send now, by chart id. */
    private Map<String, String> charts() throws Exception {
        Object metrics = metrics();
        Map<String, String> data = new HashMap<>();
        for (Object chart : (Set<?>) read(read(metrics, "metricsBase"), "customCharts")) {
            // Builds the payload with an error callback that does nothing; a null payload is kept
            // as a null map value, which is how a chart with nothing to send, such as "trees"
            // before any felling, shows up.
            Object json = ((CustomChart) chart).getRequestJsonObject((message, error) -> { }, false);
            data.put((String) read(chart, "chartId"), json == null ? null : json.toString());
        }
        return data;
    }

    /**
     * Walks from the runtime class up through each superclass, because the field may be declared
     * on a parent; NoSuchFieldException is thrown only when no class in the chain declares it.
     */
    private static Object read(Object target, String name) throws Exception {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException ignored) {
                // look further up
            }
        }
        throw new NoSuchFieldException(name);
    }

    @Test
    void fellingsUpdateTheChartCountsAndReloadKeepsOneMetrics() throws Exception {
        start(config -> config.set("toggle.keep-activated", true));
        // The chart ids are compared as a set, so any extra or missing chart fails the test.
        assertEquals(Set.of("worldguard_allow-sections-only", "toggler", "trees", "logs", "log_type"), charts().keySet());
        // With no felling done yet, the trees chart sends nothing.
        assertNull(charts().get("trees"));

        StubPlayer player = activePlayer("Alex");
        tree(0, 0, Material.OAK_LOG, 5, Material.OAK_LEAVES);
        tree(10, 0, Material.OAK_LOG, 4, Material.OAK_LEAVES);
        tree(20, 0, Material.BIRCH_LOG, 3, Material.BIRCH_LEAVES);
        world.setType(30, 64, 0, Material.OAK_LOG);
        player.breakBlock(world.getBlockAt(0, 64, 0));
        player.breakBlock(world.getBlockAt(10, 64, 0));
        player.breakBlock(world.getBlockAt(20, 64, 0));
        // The lone log at x=30 is broken without a felling, so it adds to neither count.
        player.breakBlock(world.getBlockAt(30, 64, 0));   // one block, no felling

        // Each reload stops the Metrics before it; only the latest submits, with the same counts.
        Object first = metrics();
        server.dispatchCommand(server.getConsoleSender(), "eztree reload");
        Object second = metrics();
        server.dispatchCommand(server.getConsoleSender(), "eztree reload");
        assertFalse(submitting(first));
        assertFalse(submitting(second));
        assertTrue(submitting(metrics()));

        Map<String, String> charts = charts();
        // Trees 5, 4 and 3 high make 3 trees and 5+4+3 = 12 logs, and these counts must survive
        // both reloads.
        assertTrue(charts.get("trees").contains("\"value\":3"), charts.get("trees"));
        assertTrue(charts.get("logs").contains("\"value\":12"), charts.get("logs"));
        // Per log type: oak 5+4 = 9 and birch 3.
        assertTrue(charts.get("log_type").contains("\"OAK_LOG\":[9]"), charts.get("log_type"));
        assertTrue(charts.get("log_type").contains("\"BIRCH_LOG\":[3]"), charts.get("log_type"));
        // The toggler chart reports keep-activated, which was set to true at start.
        assertTrue(charts.get("toggler").contains("\"value\":\"true\""), charts.get("toggler"));
    }
}
