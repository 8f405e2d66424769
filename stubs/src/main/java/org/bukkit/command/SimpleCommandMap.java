// Stand-in for the Bukkit server API: the server's commands by label; a command line is dispatched
// through knownCommands.
package org.bukkit.command;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SimpleCommandMap implements CommandMap {

    private final Map<String, Command> knownCommands = new HashMap<>();

    @Override
    public boolean register(String fallbackPrefix, Command command) {
        String label = command.getLabel().toLowerCase();
        boolean registered = knownCommands.putIfAbsent(label, command) == null;
        knownCommands.put(fallbackPrefix + ':' + label, command);
        for (String alias : command.getAliases()) {
            knownCommands.putIfAbsent(alias.toLowerCase(), command);
            knownCommands.put(fallbackPrefix + ':' + alias.toLowerCase(), command);
        }
        return registered;
    }

    public Command getCommand(String label) {
        return knownCommands.get(label.toLowerCase());
    }

    /** False when no command has the line's first word as its label. */
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        Command command = getCommand(words[0]);
        if (command == null) {
            return false;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    /** The completions of the line's last word; a line that ends in a space completes an empty word. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        Command command = getCommand(words[0]);
        return command == null ? Collections.emptyList() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
