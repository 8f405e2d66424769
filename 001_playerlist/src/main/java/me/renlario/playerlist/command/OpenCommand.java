/*
 * A server command registered for a format configuration that sends the sender that format's text
 * with its placeholders filled in. execute builds the message in generateMessage. Wrong arguments
 * yield the configured wrong-arguments text, and a player lacking the format's permission gets its
 * error message. Otherwise it yields the format with list placeholders replaced and, if enabled,
 * colour codes translated. The result then passes through StringUtil.setPlaceholders and {sender}
 * replacement. Tab completion suggests the expected argument at the position being typed.
 */
package me.renlario.playerlist.command;

import java.util.Collections;
import java.util.List;

import me.renlario.playerlist.PlayerList;
import me.renlario.playerlist.api.PlayerListAPI;
import me.renlario.playerlist.file.FormatConfiguration;
import me.renlario.playerlist.util.StringUtil;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class OpenCommand extends Command {

    private final FormatConfiguration formatConfiguration;
    private final String[] validArguments;
    private final String wrongArguments;
    private final boolean ignoreCase;

    public OpenCommand(String name, List<String> aliases, String[] validArguments, String wrongArguments, boolean ignoreCase, FormatConfiguration formatConfiguration) {
        super(name);
        if (aliases != null) {
            setAliases(aliases);
        }
        this.validArguments = validArguments;
        this.wrongArguments = wrongArguments;
        this.formatConfiguration = formatConfiguration;
        this.ignoreCase = ignoreCase;
    }

    public String[] getValidArguments() {
        return validArguments;
    }

    public String getWrongArgumentsErrorMessage() {
        return wrongArguments;
    }

    public boolean isIgnoreCaseEnabled() {
        return ignoreCase;
    }

    @Override
    public boolean execute(CommandSender commandSender, String label, String[] args) {
        // Non-player senders such as the console get a null viewer, which skips the permission
        // check below.
        Player viewer = commandSender instanceof Player ? (Player) commandSender : null;
        String message = StringUtil.setPlaceholders(generateMessage(viewer, args), viewer).replace("{sender}", commandSender.getName());
        commandSender.sendMessage(message);
        return true;
    }

    private String generateMessage(Player viewer, String[] args) {
        if (!validateCommandArguments(args)) {
            return wrongArguments;
        } else {
            String requiredPermission = formatConfiguration.getPermission();
            if (requiredPermission != null && viewer != null && !viewer.hasPermission(requiredPermission)) {
                return formatConfiguration.getErrorMessage();
            }
            String format = PlayerListAPI.replacePlaceholders(formatConfiguration.getFormat(), viewer);
            if (formatConfiguration.isTranslateFormattedColorsEnabled()) {
                return StringUtil.translateAlternateColorCodes(format);
            } else {
                return format;
            }
        }
    }

    private boolean validateCommandArguments(String[] args) {
        String[] validArgs = getValidArguments();
        // Null means any arguments are accepted. Otherwise the count must match exactly and each
        // word must match at its position, case-insensitively only when ignoreCase is set.
        if (validArgs == null) {
            return true;
        }
        if (validArgs.length != args.length) {
            return false;
        }
        for (int i = 0; i < args.length; i++) {
            if (ignoreCase ? !args[i].equalsIgnoreCase(validArgs[i]) : !args[i].equals(validArgs[i])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public List<String> tabComplete(CommandSender commandSender, String alias, String[] args) throws IllegalArgumentException {
        String[] validArgs = getValidArguments();
        // Only when tab completion is enabled in settings and the typed argument's position is
        // within the expected arguments.
        if (PlayerList.getPlugin().getSettings().isTabCompletionEnabled() && validArgs != null && args.length <= validArgs.length) {
            int index = args.length - 1;
            String arg = args[index];
            // With expected arguments ["list", "all"] and typed ["list", "a"], index 1 compares
            // "all" with "a" and suggests "all".
            String validArg = validArgs[index];
            if (validArg.regionMatches(ignoreCase, 0, arg, 0, arg.length())) {
                return Collections.singletonList(validArg);
            }
        }
        return Collections.emptyList();
    }

}
