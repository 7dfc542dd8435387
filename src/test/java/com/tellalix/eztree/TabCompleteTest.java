/*
 * Checks the subcommand suggestions for the et and eztree commands. The console sees every
 * subcommand, while a player sees only those a permission allows. Nothing is offered after a
 * subcommand that takes no further argument.
 */
package com.tellalix.eztree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import stubserver.StubPlayer;

class TabCompleteTest extends PluginTestBase {

    @Test
    void consoleIsOfferedEverySubcommand() throws Exception {
        start(null);
        var console = server.getConsoleSender();
        // The short alias et and the full name eztree are expected to give the same list, in this
        // order.
        assertEquals(List.of("reload", "stats"), server.tabComplete(console, "et "));
        assertEquals(List.of("reload", "stats"), server.tabComplete(console, "eztree "));
        assertEquals(List.of("convert"), server.tabComplete(console, "eztree stats "));
        // reload takes no argument and convert is the deepest level, so both lines expect an empty
        // list.
        assertEquals(List.of(), server.tabComplete(console, "et reload "));
        assertEquals(List.of(), server.tabComplete(console, "et stats convert "));
    }

    @Test
    void playersAreOfferedWhatTheirPermissionsAllow() throws Exception {
        start(null);
        StubPlayer plain = player("Steve", null);
        assertEquals(List.of(), server.tabComplete(plain, "et "));
        assertEquals(List.of(), server.tabComplete(plain, "et stats "));

        StubPlayer reloader = player("Alex", null);
        reloader.setPermission("eztree.reload", true);
        assertEquals(List.of("reload"), server.tabComplete(reloader, "et "));
        // Holding only eztree.reload hides stats and everything under it.
        assertEquals(List.of(), server.tabComplete(reloader, "et stats "));

        StubPlayer converter = player("Sam", null);
        converter.setPermission("eztree.stats.convert", true);
        assertEquals(List.of("stats"), server.tabComplete(converter, "et "));
        // The typed subcommand STATS still yields convert, so the match is expected to ignore
        // case.
        assertEquals(List.of("convert"), server.tabComplete(converter, "et STATS "));

        StubPlayer op = player("Op", null);
        op.setOp(true);
        // An op, with no permission set one by one, is expected to see both subcommands.
        assertEquals(List.of("reload", "stats"), server.tabComplete(op, "et "));
    }
}
