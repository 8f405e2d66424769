/*
 * Completes the main command: the first argument is offered from a fixed list, the second falls
 * back to Bukkit's default completion, and further positions get nothing.
 */
package me.renlario.playerlist.command;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public final class MainTabCompleter implements TabCompleter {

    private static final List<String> validArguments = Arrays.asList(
            "hide", "show", "unhide", "reload"
    );

    @Override
    public List<String> onTabComplete(CommandSender commandSender, Command command, String label, String[] args) {
        if (args.length == 2) {
            // Returning null lets Bukkit offer its default completion, online player names.
            return null;
        } else if (args.length != 1) {
            return Collections.emptyList();
        }
        String arg = args[0];
        int argLength = arg.length();
        if (argLength == 0) {
            return validArguments;
        }
        for (String validArg : validArguments) {
            // The first case-insensitive prefix match wins and only it is offered: "re" gives
            // "reload", "h" gives "hide".
            if (validArg.regionMatches(true, 0, arg, 0, argLength)) {
                return Collections.singletonList(validArg);
            }
        }
        return Collections.emptyList();
    }

}
