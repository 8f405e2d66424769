/*
 * Sends messages looked up by index in the plugin's message store. Fluent setters first set an
 * index offset and one extra placeholder, then send fills in the placeholders and delivers the
 * text to a receiver.
 */
package me.renlario.playerlist.util;

import me.renlario.playerlist.PlayerList;

import org.bukkit.command.CommandSender;

public class MessageBuilder {

    private final CommandSender commandSender;
    private String placeholder;
    private String replacement;
    /**
     * Added to every index passed to send, so index 3 with an addition of 10 reads message 13.
     */
    private int indexAddition;

    public MessageBuilder(CommandSender commandSender) {
        this.commandSender = commandSender;
    }

    public MessageBuilder setIndexAddition(int indexAddition) {
        this.indexAddition = indexAddition;
        return this;
    }

    public MessageBuilder setPlaceholderReplacement(String placeholder, Object replacement) {
        this.placeholder = placeholder;
        this.replacement = String.valueOf(replacement);
        return this;
    }

    public MessageBuilder setPlaceholderReplacement(String placeholder, CommandSender replacement) {
        return this.setPlaceholderReplacement(placeholder, replacement.getName());
    }

    public boolean send(int index, CommandSender receiver) {
        String message = PlayerList.getPlugin().getMessages().get(index + this.indexAddition);
        if (message == null) {
            // A missing message sends nothing, but the method still returns true.
            return true;
        }
        // PlaceholderAPI runs first for the receiver, then {sender} is replaced, then the custom
        // placeholder. Only one custom placeholder is held, so a second setPlaceholderReplacement
        // call replaces the first.
        message = StringUtil.setPlaceholders(message, receiver).replace("{sender}", this.commandSender.getName());
        if (this.placeholder != null) {
            message = message.replace(this.placeholder, this.replacement);
        }
        receiver.sendMessage(message);
        return true;
    }

    public boolean send(int index) {
        return this.send(index, this.commandSender);
    }

}
