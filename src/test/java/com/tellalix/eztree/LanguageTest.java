/*
 * Checks that the configured language chooses the messages bundle. Portuguese, written in any case
 * or region form, loads the bundled Portuguese messages from a copy under languages/ that later
 * starts read from disk. "en" logs no warning, while an unknown code logs one and falls back to
 * the default messages without creating a languages folder.
 */
package com.tellalix.eztree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class LanguageTest extends PluginTestBase {

    private static final String WARNING = "[EzTree] Language 'xx' is not supported. Falling back to default messages.yml.";

    @Test
    void portugueseVariantsLoadTheBundledMessages() throws Exception {
        // Each start rewrites config.yml in the same folder, so all three spellings share one
        // plugin folder, and the spelling is passed as the assertion message to name the one that
        // failed.
        for (String language : new String[] {"pt", "pt-BR", "PT_br"}) {
            start(config -> config.set("language", language));
            assertEquals("§aQuebra de árvores ativada", lastMessage(activePlayer("Alex")), language);
        }
        File copy = new File(dir.toFile(), "plugins/EzTree/languages/messages_pt.yml");
        assertTrue(copy.isFile());

        // The copy on disk is the one read, and a restart keeps it.
        Files.writeString(copy.toPath(), "toggle:\n  activation: \"&bLigado\"\n");
        // The restart keeps the edited file, so the new activation text can only come from the
        // copy on disk.
        restart();
        assertEquals("§bLigado", lastMessage(activePlayer("Alex")));
    }

    @Test
    void englishIsDefaultAndUnknownLanguageFallsBack() throws Exception {
        start(config -> config.set("language", "en"));
        assertFalse(logs.stream().anyMatch(line -> line.contains("is not supported")));

        start(config -> config.set("language", "xx"));
        assertTrue(logs.contains(WARNING));
        assertEquals("§aTree breaking activated", lastMessage(activePlayer("Alex")));
        // The fallback must not create a languages folder.
        assertFalse(new File(dir.toFile(), "plugins/EzTree/languages").exists());
    }
}
