/*
 * Tests the right-click toggle that turns tree felling on and off for a player, reading back the
 * state, the chat message, the particles and the sounds. A click with an accepted tool in the main
 * hand flips the state, whether it hits the air or a block that is not a log. The later tests
 * cover three cases: a configured tool that must also carry a display name, muted messages, and
 * permissions that gate the toggle and its effects separately.
 */
package com.tellalix.eztree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tellalix.eztree.state.TreeBreakingActivated;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

import stubserver.StubPlayer;

class ToggleTest extends PluginTestBase {

    @Test
    void rightClickWithAxeTurnsFellingOnAndOff() throws Exception {
        start(null);
        StubPlayer player = player("Alex", Material.IRON_AXE);
        // The toggling click is expected to come back cancelled, so the interaction has no other
        // effect.
        assertTrue(player.rightClick(null).isCancelled());
        assertTrue(TreeBreakingActivated.isActivated(player));
        assertEquals("§aTree breaking activated", lastMessage(player));
        assertEquals(List.of(Particle.HAPPY_VILLAGER, Particle.BLOCK, Particle.CHERRY_LEAVES), world.getParticles());
        assertEquals(List.of(Sound.BLOCK_WOOD_BREAK, Sound.ENTITY_EXPERIENCE_ORB_PICKUP), player.getSounds());

        // Clicking grass still counts as a toggle; only logs are excluded, as the next test shows.
        world.setType(3, 63, 3, Material.GRASS_BLOCK);
        player.rightClick(world.getBlockAt(3, 63, 3));
        assertFalse(TreeBreakingActivated.isActivated(player));
        assertEquals("§cTree breaking deactivated", lastMessage(player));
        // The lists keep growing across both toggles. Activation added three particles and two
        // sounds, so index 3 is the first particle of deactivation but its second sound.
        assertEquals(Particle.SMOKE, world.getParticles().get(3));
        assertEquals(Sound.BLOCK_WOOD_HIT, player.getSounds().get(3));
    }

    @Test
    void logsOffHandAndOtherItemsDoNothing() throws Exception {
        start(null);
        StubPlayer player = player("Alex", Material.IRON_AXE);
        world.setType(0, 64, 0, Material.OAK_LOG);
        // A click on a log is not cancelled and, as the end of the test shows, toggles nothing.
        assertFalse(player.rightClick(world.getBlockAt(0, 64, 0)).isCancelled());
        player.getInventory().setItemInOffHand(new ItemStack(Material.IRON_AXE));
        player.getInventory().setItemInMainHand(new ItemStack(Material.STICK));
        // Three further clicks follow: an off-hand click with an axe, a main-hand stick, and an
        // empty main hand. None of them may toggle or send a message.
        player.rightClick(null, EquipmentSlot.OFF_HAND);
        player.rightClick(null);
        player.getInventory().setItemInMainHand(null);
        player.rightClick(null);
        assertFalse(TreeBreakingActivated.isActivated(player));
        assertTrue(player.getMessages().isEmpty());
    }

    @Test
    void customToolNeedsItsColouredName() throws Exception {
        start(config -> {
            // With the tools list cut down to IRON_AXE, a plain golden axe is not accepted.
            // Turning messages off is confirmed by the empty message list at the end.
            config.set("toggle.tools", List.of("IRON_AXE"));
            config.set("toggle.message", false);
        });
        StubPlayer player = player("Alex", Material.GOLDEN_AXE);
        player.rightClick(null);
        assertFalse(TreeBreakingActivated.isActivated(player));

        ItemStack tool = new ItemStack(Material.GOLDEN_AXE);
        ItemMeta meta = tool.getItemMeta();
        // With this exact formatted display name, colour codes included, the same golden axe is
        // accepted.
        meta.setDisplayName("§6§lTree Feller");
        tool.setItemMeta(meta);
        player.getInventory().setItemInMainHand(tool);
        player.rightClick(null);
        assertTrue(TreeBreakingActivated.isActivated(player));
        assertTrue(player.getMessages().isEmpty());
    }

    @Test
    void permissionsGateToggleAndEffects() throws Exception {
        // With permissions enabled, eztree.use decides the toggle and eztree.animation decides the
        // particles and sounds. The message is still sent without the second permission.
        start(config -> config.set("permission.enabled", true));
        StubPlayer denied = player("Alex", Material.IRON_AXE);
        denied.setPermission("eztree.use", false);
        denied.rightClick(null);
        assertFalse(TreeBreakingActivated.isActivated(denied));

        StubPlayer plain = player("Bo", Material.IRON_AXE);
        plain.setPermission("eztree.animation", false);
        plain.rightClick(null);
        assertTrue(TreeBreakingActivated.isActivated(plain));
        assertEquals("§aTree breaking activated", lastMessage(plain));
        // The world's particle list is empty, so the denied player's click spawned nothing either.
        assertTrue(world.getParticles().isEmpty());
        assertTrue(plain.getSounds().isEmpty());
    }
}
