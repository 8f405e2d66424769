/*
 * Adds and removes commands at runtime in the server's command map, which the Bukkit API does not
 * expose, by reaching it and its name-to-command table through reflection. Each registered
 * command's names are recorded so unregisterCommand and clearCommands can later remove exactly
 * those names from the table. A failure to reach either structure aborts construction with a
 * RuntimeException.
 */
package me.renlario.playerlist.command;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;

public final class CommandManager {

    private final CommandMap commandMap;
    private Map<String, Command> knownCommands;
    /**
     * For each command, the plain names and "label:name" forms recorded at registration.
     */
    private final Map<Command, HashSet<String>> labels = new HashMap<>();

    @SuppressWarnings("unchecked")
    public CommandManager() {
        // The server's command map is not exposed by the API, so it is reached through reflection
        try {
            Field commandMapField = Bukkit.getServer().getClass().getDeclaredField("commandMap");
            commandMapField.setAccessible(true);
            this.commandMap = (CommandMap) commandMapField.get(Bukkit.getServer());
            try {
                Field knownCommandsField = commandMap.getClass().getDeclaredField("knownCommands");
                knownCommandsField.setAccessible(true);
                this.knownCommands = (Map<String, Command>) knownCommandsField.get(commandMap);
            } catch (Exception exception) {
                // Fallback when the map class has no knownCommands field.
                Method getKnownCommandsMethod = commandMap.getClass().getDeclaredMethod("getKnownCommands");
                this.knownCommands = (Map<String, Command>) getKnownCommandsMethod.invoke(commandMap);
            }
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Earlier entries under the label, its aliases and their prefixed forms are removed first, so
     * the new command takes those names; the label is also the fallback prefix passed to Bukkit's
     * register.
     */
    public boolean registerCommand(Command command) {
        String label = command.getLabel();
        register(command, label, label);
        Optional.ofNullable(command.getAliases()).ifPresent(aliases -> aliases.forEach(alias -> register(command, label, alias)));
        return commandMap.register(command.getLabel(), command);
    }

    private void register(Command command, String label, String name) {
        // For a command "staff" with alias "s", the names recorded are "staff", "staff:staff", "s"
        // and "staff:s".
        String prefixedName = label + ':' + name;
        Collections.addAll(labels.computeIfAbsent(command, s -> new HashSet<>()), name, prefixedName);
        knownCommands.remove(name);
        knownCommands.remove(prefixedName);
    }

    public boolean unregisterCommand(Command command) {
        HashSet<String> commandLabels = labels.get(command);
        // True when at least one recorded name was still in the table.
        if (commandLabels != null && knownCommands.keySet().removeAll(commandLabels)) {
            return true;
        }
        return false;
    }

    public void clearCommands() {
        // Removes every recorded name of every command, then forgets them, so a later clear does
        // nothing.
        this.labels.values().forEach(commandLabels -> knownCommands.keySet().removeAll(commandLabels));
        this.labels.clear();
    }

}
