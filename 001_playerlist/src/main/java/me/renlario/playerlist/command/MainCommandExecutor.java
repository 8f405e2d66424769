/*
 * Handles the plugin's main command. With one or two arguments, "hide", "show" and "unhide" change
 * a player's hidden state and "rl" or "reload" reloads the plugin, each behind its permission. Any
 * other input shows the help message. Replies are chosen by index from MessageBuilder.
 */
package me.renlario.playerlist.command;

import java.util.function.Predicate;

import me.renlario.playerlist.PlayerList;
import me.renlario.playerlist.api.PlayerListAPI;
import me.renlario.playerlist.util.MessageBuilder;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class MainCommandExecutor implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender commandSender, Command command, String label, String[] args) {
        boolean hasOneArgument = args.length == 1;
        MessageBuilder message = new MessageBuilder(commandSender);
        if (hasOneArgument || args.length == 2) {
            // The subcommand is matched case-insensitively.
            String firstArgument = args[0].toLowerCase();
            switch (firstArgument) {
                case "hide":
                case "show":
                case "unhide":
                    if (!commandSender.hasPermission("playerlist.hide")) {
                        return message.send(0);
                    }
                    // Only "hide" starts with 'h', so "show" and "unhide" both unhide.
                    boolean hide = firstArgument.charAt(0) == 'h';
                    // Unhide messages are stored six entries after the hide messages
                    return sendMessage(hasOneArgument ? null : args[1], commandSender, playerName -> hide? PlayerListAPI.hidePlayer(playerName): PlayerListAPI.unhidePlayer(playerName), hide? message : message.setIndexAddition(6));
                case "rl":
                case "reload":
                    if (!commandSender.hasPermission("playerlist.reload")) {
                        return message.send(0);
                    }
                    PlayerList.getPlugin().reload();
                    return message.send(13);
            }
        }
        commandSender.sendMessage(PlayerList.getPlugin().getMessages().getHelpMessage());
        return true;
    }

    private boolean sendMessage(String arg, CommandSender commandSender, Predicate<String> condition, MessageBuilder message) {
        if (arg == null || commandSender.getName().equalsIgnoreCase(arg)) {
            return message.send(condition.test(commandSender.getName()) ? 2 : 1);
        } else if ("@a".equals(arg)) {
            int amount = 0;
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (condition.test(player.getName())) {
                    message.setPlaceholderReplacement("{target}", player).send(6, player);
                    amount++;
                }
            }
            return message.setPlaceholderReplacement("{amount}", amount).send(5);
        }
        message.setPlaceholderReplacement("{target}", arg);
        if (!condition.test(arg)) {
            return message.send(3);
        }
        Player target = Bukkit.getPlayer(arg);
        if (target != null) {
            message.send(6, target);
        }
        return message.send(4);
    }

}
