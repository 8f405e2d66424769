// Stand-in for the Bukkit server API.
package org.bukkit.command;

public interface CommandMap {

    /**
     * Registers the label, "fallbackPrefix:label" and the aliases. True when the plain label was
     * free and is now this command's.
     */
    boolean register(String fallbackPrefix, Command command);
}
