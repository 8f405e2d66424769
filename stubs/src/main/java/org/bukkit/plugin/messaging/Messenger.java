// Stand-in for the Bukkit server API: the plug-in message channels of the server.
package org.bukkit.plugin.messaging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class Messenger {

    private final Map<String, List<PluginMessageListener>> incoming = new HashMap<>();
    private final Set<String> outgoing = new HashSet<>();

    public void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
        incoming.computeIfAbsent(channel, c -> new ArrayList<>()).add(listener);
    }

    public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
        outgoing.add(plugin.getName() + ' ' + channel);
    }

    public boolean isOutgoingChannelRegistered(Plugin plugin, String channel) {
        return outgoing.contains(plugin.getName() + ' ' + channel);
    }

    /** Hands a message that arrived through the player's connection to the channel's listeners. */
    public void dispatchIncomingMessage(Player player, String channel, byte[] message) {
        for (PluginMessageListener listener : new ArrayList<>(incoming.getOrDefault(channel, List.of()))) {
            listener.onPluginMessageReceived(channel, player, message);
        }
    }
}
