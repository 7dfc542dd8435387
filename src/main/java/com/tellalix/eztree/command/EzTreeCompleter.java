/*
 * Suggests arguments for the et/eztree command, offering "reload" and "stats" first and then
 * "convert" after "stats", each only to senders who may run it.
 */
package com.tellalix.eztree.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class EzTreeCompleter implements TabCompleter {
    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        // Other commands, or a call with no arguments, get an empty list.
        if (!(cmd.getName().equalsIgnoreCase("et") || cmd.getName().equalsIgnoreCase("eztree")) || args.length == 0) {
            return Collections.emptyList();
        }
        List<String> suggestions = new ArrayList<>();

        // The no-argument tool-giving form takes no word, so nothing is offered for it.
        // Suggestions are not narrowed by the partial text already typed.
        if (args.length == 1) {
            if (sender.hasPermission("eztree.reload") || sender.isOp()) {
                suggestions.add("reload");
            }
            if (sender.hasPermission("eztree.stats.convert") || sender.isOp()) {
                suggestions.add("stats");
            }
        } else if (args.length == 2
                && args[0].equalsIgnoreCase("stats")
                && (sender.hasPermission("eztree.stats.convert") || sender.isOp())) {
            suggestions.add("convert");
        }

        // When nothing is permitted, it returns the shared immutable empty list and not a new
        // empty ArrayList.
        return suggestions.isEmpty() ? Collections.emptyList() : suggestions;
    }
}
