/*
 * Tests the optional update check. When enabled, it starts during enable, does not hold up
 * start-up, and without network access only logs that it failed while the plugin stays enabled.
 * When disabled, it never starts.
 */
package com.tellalix.eztree;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class UpdateCheckTest extends PluginTestBase {

    private boolean logged(String prefix) {
        return logs.stream().anyMatch(line -> line.startsWith(prefix));
    }

    @Test
    void checkWithoutNetworkLogsThatItCouldNotCheck() throws Exception {
        start(config -> config.set("integrations.spigot.check-for-update", true));
        assertTrue(logs.contains("[EzTree] Initiating update check..."));
        // The plugin finishes starting while the check is still under way.
        assertTrue(logged("[EzTree] EzTree enabled in "));
        // The failure is logged later by the running check, so the test polls every 10 ms for up
        // to 15 seconds.
        long deadline = System.currentTimeMillis() + 15_000;
        while (!logged("[EzTree] Could not check for updates: ") && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertTrue(logged("[EzTree] Could not check for updates: "));
        assertTrue(plugin.isEnabled());
    }

    @Test
    void noCheckUnlessEnabled() throws Exception {
        start(null);
        assertFalse(logs.contains("[EzTree] Initiating update check..."));
    }
}
