/*
 * Checks how the mcMMO and EzSkills integrations limit and reward felling, using the ExperienceAPI
 * and EzSkillsAPI to set a player's skill levels. Per-plugin level files under plugins/EzTree are
 * written before start so the plugin uses them. Each level section gives a rank max tree size and
 * per-log minimum and maximum counts, and when both integrations apply the stricter limit wins.
 * The file also covers experience per log and right-clicks taken over by an ability that has just
 * become ready.
 */
package com.tellalix.eztree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gmail.nossr50.api.ExperienceAPI;
import com.gmail.nossr50.datatypes.skills.SuperAbilityType;
import com.gmail.nossr50.events.skills.abilities.McMMOPlayerAbilityReadyEvent;
import com.tellalix.ezskills.api.EzSkillsAPI;
import com.tellalix.ezskills.api.event.EzSkillsAbilityPrepareEvent;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import stubserver.StubPlayer;

class SkillsTest extends PluginTestBase {

    private static final String TOO_LARGE = "§cYour current rank does not allow you to break a tree of this size.";

    /** A level section: minimum level, rank.max-tree-size, OAK_LOG min and max count. */
    private static String level(String name, int minimum, int rank, int min, int max) {
        // For example, level("low", 0, 4, 2, 50) gives "  low: {minimum-level: 0, rank:
        // {max-tree-size: 4}, tree: {min-count: {OAK_LOG: 2}, max-count: {OAK_LOG: 50}}}", one
        // indented entry under "levels:".
        return "  " + name + ": {minimum-level: " + minimum + ", rank: {max-tree-size: " + rank
                + "}, tree: {min-count: {OAK_LOG: " + min + "}, max-count: {OAK_LOG: " + max + "}}}\n";
    }

    private void write(String file, String levels) throws Exception {
        File folder = new File(dir.toFile(), "plugins/EzTree");
        // The folder may not exist yet, since these files are written before the first start.
        folder.mkdirs();
        Files.writeString(new File(folder, file).toPath(), "levels:\n" + levels);
    }

    @Test
    void mcmmoLevelPicksRankedMaxTreeSize() throws Exception {
        write("mcmmo.yml", level("low", 0, 4, 2, 50) + level("high", 10, 8, 2, 50));
        start(config -> {
            config.set("integrations.mcmmo.enabled", true);
            config.set("integrations.mcmmo.ranked-progression", true);
        });
        StubPlayer player = activePlayer("Alex");
        ExperienceAPI.setLevel(player, "WOODCUTTING", 9);
        // At level 9 only "low" applies, with a max tree size of 4, so a 6-log tree is refused.
        assertFalse(fellTree(player, 0, Material.OAK_LOG, 6));
        assertEquals(TOO_LARGE, lastMessage(player));
        // The skill is named in lower case here, and level 10 reaches "high" (size 8), so the same
        // size fells.
        ExperienceAPI.setLevel(player, "woodcutting", 10);
        assertTrue(fellTree(player, 10, Material.OAK_LOG, 6));
    }

    @Test
    void stricterLimitWinsAndEzSkillsLevelPicksSection() throws Exception {
        write("mcmmo.yml", level("all", 0, 20, 2, 8));
        write("ezskills.yml", level("base", 0, 5, 3, 4) + level("master", 50, 20, 2, 20));
        start(config -> {
            for (String skills : new String[] {"mcmmo", "ezskills"}) {
                config.set("integrations." + skills + ".enabled", true);
                config.set("integrations." + skills + ".ranked-progression", true);
                config.set("integrations." + skills + ".level-specific", true);
            }
        });
        StubPlayer player = activePlayer("Blake");
        ExperienceAPI.setLevel(player, "WOODCUTTING", 0);
        EzSkillsAPI.setSkillLevel(player, "WOODCUTTING", 0);
        // At level 0 mcMMO allows oak counts of 2 to 8 with a size of 20, and EzSkills "base"
        // allows 3 to 4 with a size of 5, so the stricter counts of 3 to 4 apply and 2 logs is too
        // few.
        assertFalse(fellTree(player, 0, Material.OAK_LOG, 2));
        // 5 oak logs exceed the EzSkills max-count of 4.
        assertFalse(fellTree(player, 10, Material.OAK_LOG, 5));
        // No level-specific counts for birch: only the ranked limits apply.
        assertFalse(fellTree(player, 20, Material.BIRCH_LOG, 6));
        assertEquals(TOO_LARGE, lastMessage(player));
        // 4 oak logs meet every limit, and a refused felling left the toggle on.
        assertTrue(fellTree(player, 30, Material.OAK_LOG, 4));

        EzSkillsAPI.setSkillLevel(player, "WOODCUTTING", 50);
        // The successful felling turned the toggle off, so it is switched on again.
        player.rightClick(null);
        // At EzSkills level 50, "master" allows 2 to 20, but mcMMO's max-count of 8 still refuses
        // 9 logs.
        assertFalse(fellTree(player, 40, Material.OAK_LOG, 9));
        assertTrue(fellTree(player, 50, Material.OAK_LOG, 5));
    }

    @Test
    void ezSkillsExperiencePerLog() throws Exception {
        start(config -> {
            config.set("integrations.ezskills.enabled", true);
            config.set("integrations.ezskills.experience.enabled", true);
            config.set("integrations.ezskills.experience.per-log", 2.5);
        });
        StubPlayer player = activePlayer("Casey");
        double before = EzSkillsAPI.getExperience(player, "WOODCUTTING");
        assertTrue(fellTree(player, 0, Material.OAK_LOG, 5));
        // 5 logs at 2.5 experience each add 12.5.
        assertEquals(before + 12.5, EzSkillsAPI.getExperience(player, "WOODCUTTING"));
    }

    @Test
    void toggleClickAfterAbilityIsLeftToItOnce() throws Exception {
        start(config -> {
            config.set("integrations.mcmmo.enabled", true);
            config.set("integrations.mcmmo.ability-preparation-grace-period-ticks", 200);
            config.set("integrations.ezskills.ability-preparation-grace-period-ticks", 200);
        });
        StubPlayer player = player("Drew", Material.IRON_AXE);
        server.getPluginManager().callEvent(new McMMOPlayerAbilityReadyEvent(player, SuperAbilityType.BERSERK));
        player.rightClick(null);
        // BERSERK is not the tree feller ability, so the click toggles as usual and sends one
        // message.
        assertEquals(1, player.getMessages().size());

        server.getPluginManager().callEvent(new McMMOPlayerAbilityReadyEvent(player, SuperAbilityType.TREE_FELLER));
        player.rightClick(null);
        // After TREE_FELLER is ready, the next click is left to the ability and sends nothing.
        assertEquals(1, player.getMessages().size());
        player.rightClick(null);
        // The grace applies once, so the following click toggles again, turning felling back off.
        assertEquals(2, player.getMessages().size());

        server.getPluginManager().callEvent(new EzSkillsAbilityPrepareEvent(player, "tree_feller"));
        player.rightClick(null);
        assertEquals(2, player.getMessages().size());
        player.rightClick(null);
        // The EzSkills "tree_feller" preparation also takes one click, and the next one turns
        // felling on.
        assertEquals("§aTree breaking activated", lastMessage(player));
    }
}
