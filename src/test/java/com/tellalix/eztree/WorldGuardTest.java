/*
 * Tests the WorldGuard hook. The plugin is expected to register the eztree-allowed and eztree-use
 * state flags and to refuse fellings where eztree-use is denied, leaving logs inside such regions
 * standing. With allow-sections-only, it accepts fellings only where eztree-allowed is set.
 * Regions.add marks boxes with flag values, and the world's region bypass permission lifts these
 * limits.
 */
package com.tellalix.eztree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.flags.StateFlag.State;

import java.util.Map;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import stubserver.Regions;
import stubserver.StubPlayer;

class WorldGuardTest extends PluginTestBase {

    /**
     * The world's name is world, matching the world given to Regions.add.
     */
    private static final String BYPASS = "worldguard.region.bypass.world";

    @Test
    void flagsRegisteredAndDeniedRegionRefusesFelling() throws Exception {
        start(config -> config.set("integrations.worldguard.enabled", true));
        assertInstanceOf(StateFlag.class, WorldGuard.getInstance().getFlagRegistry().get("eztree-allowed"));
        assertInstanceOf(StateFlag.class, WorldGuard.getInstance().getFlagRegistry().get("eztree-use"));
        // The box from -2 to 2 on x and z holds the tree at x 0 but not the one at x 10.
        Regions.add("world", "spawn", -2, 0, -2, 2, 100, 2, Map.of("eztree-use", State.DENY));

        StubPlayer player = activePlayer("Alex");
        assertFalse(fellTree(player, 0, Material.OAK_LOG, 5));
        assertTrue(fellTree(player, 10, Material.OAK_LOG, 5));
    }

    @Test
    void logsInDeniedRegionStayUnlessBypassed() throws Exception {
        start(config -> config.set("integrations.worldguard.enabled", true));
        // The canopy box starts at y 67. The felling is refused, yet the log at y 66 below the box
        // is gone while the one at 67 stays.
        Regions.add("world", "canopy", -20, 67, -2, 20, 100, 2, Map.of("eztree-use", State.DENY));

        StubPlayer player = activePlayer("Alex");
        assertFalse(fellTree(player, 0, Material.OAK_LOG, 5));
        assertEquals(Material.AIR, world.getBlockAt(0, 66, 0).getType());
        assertEquals(Material.OAK_LOG, world.getBlockAt(0, 67, 0).getType());

        player.setPermission(BYPASS, true);
        player.rightClick(null);
        assertTrue(fellTree(player, 10, Material.OAK_LOG, 5));
    }

    @Test
    void allowSectionsOnlyNeedsAllowedRegionOrBypass() throws Exception {
        start(config -> {
            config.set("integrations.worldguard.enabled", true);
            config.set("integrations.worldguard.allow-sections-only", true);
        });
        Regions.add("world", "forest", -2, 0, -2, 2, 100, 2, Map.of("eztree-allowed", State.ALLOW));

        StubPlayer player = activePlayer("Alex");
        // x 10 lies outside the allowed box and x 0 inside it. Once the player holds the bypass
        // permission, x 20 outside the box is accepted too.
        assertFalse(fellTree(player, 10, Material.OAK_LOG, 5));
        assertTrue(fellTree(player, 0, Material.OAK_LOG, 5));

        player.setPermission(BYPASS, true);
        player.rightClick(null);
        assertTrue(fellTree(player, 20, Material.OAK_LOG, 5));
    }
}
