// Stand-in for the Bukkit server API.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {

    /** Null lets the server suggest the names of online players. */
    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
