/*
 * Carries plugin messages between this server and the proxy on one channel, always through an
 * online player's connection. request numbers an outgoing message, keeps its answer callback in
 * futureAnswers and passes it to send. The incoming handler completes such a callback when the
 * first byte is negative; otherwise it answers a forwarded list query player by player. load must
 * run before messages flow, and pending callbacks are cleared when the last player quits.
 */
package me.renlario.playerlist.messager;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import me.renlario.playerlist.PlayerList;
import me.renlario.playerlist.api.PlayerListAPI;
import me.renlario.playerlist.file.ListConfiguration;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.messaging.PluginMessageListener;

public final class BukkitMessager {

    private final String CHANNEL_NAME = "renlario:playerlist";

    private final MessageHandler messageHandler = new MessageHandler();

    /**
     * Pending answer callbacks keyed by the positive request id; the answer arrives carrying that
     * id negated.
     */
    private final Map<Integer, Consumer<ByteArrayDataInput>> futureAnswers = new HashMap<>();

    private final class MessageHandler implements PluginMessageListener, Listener {

        @Override
        public void onPluginMessageReceived(String channel, Player receiver, byte[] message) {
            if (!CHANNEL_NAME.equals(channel)) return;

            final ByteArrayDataInput in = new ByteArrayDataInput(message);
            // A negative first byte marks an answer to this server's own request; a positive one
            // is a query forwarded by the proxy.
            final int id = in.readByte();

            if (id < 0) {
                // Removing the callback frees the id for request to reuse, and a repeated answer
                // for the same id then finds nothing.
                final Consumer<ByteArrayDataInput> answer = futureAnswers.remove(Math.abs(id));

                if (answer != null) answer.accept(in);
                return;
            }

            final int senderID = in.readByte();

            // i counts every entry, known list or not, so the echoed index matches the entry's
            // position in the query the proxy sent.
            int i = 0;

            while (in.hasNext()) {
                final String identifier = in.readUTF();

                final boolean isAmount = in.readBoolean();

                final ListConfiguration listConfiguration = PlayerListAPI.getListConfiguration(identifier);

                if (listConfiguration != null) {
                    final int index = i;
                    // Each listed player gets a separate reply through its own connection: the
                    // negated id marks it as an answer, sender id and index let the proxy route
                    // it, then the UUID follows, plus name and priority unless only a count was
                    // asked.
                    listConfiguration.streamPlayers(null).forEach(player -> {
                        final ByteArrayDataOutput out = ByteStreams.newDataOutput();
                        out.writeByte(-id);
                        out.writeByte(senderID);
                        out.writeByte(index);
                        final UUID uuid = player.getUniqueId();
                        out.writeLong(uuid.getMostSignificantBits());
                        out.writeLong(uuid.getLeastSignificantBits());

                        if (!isAmount) {
                            out.writeUTF(listConfiguration.formatPlayerName(player, null));
                            out.writeDouble(listConfiguration.getPriority(player, null));
                        }

                        player.sendPluginMessage(PlayerList.getPlugin(), channel, out.toByteArray());
                    });
                }
                i++;
            }
        }

        @EventHandler
        public void onQuit(PlayerQuitEvent event) {
            // Pending answers are dropped when the last player leaves, because messages need a
            // player connection. The leaving player is still listed during the event.
            if (Bukkit.getOnlinePlayers().size() <= 1) clear();
        }

    }

    public void load() {
        Bukkit.getMessenger().registerIncomingPluginChannel(PlayerList.getPlugin(), CHANNEL_NAME, messageHandler);
        Bukkit.getMessenger().registerOutgoingPluginChannel(PlayerList.getPlugin(), CHANNEL_NAME);
        Bukkit.getPluginManager().registerEvents(messageHandler, PlayerList.getPlugin());
    }

    public void clear() {
        futureAnswers.clear();
    }

    public void send(ByteArrayDataOutput out) {
        // random picks one index among the online players. With 4 players and random 2 the third
        // player is used, unless some player has playerlist.*, in which case the first such player
        // is used and the loop stops.
        final int random = (int) (Bukkit.getOnlinePlayers().size() * Math.random());
        Player player = null;
        int i = 0;
        for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
            if (onlinePlayer.hasPermission("playerlist.*")) {
                player = onlinePlayer;
                break;
            }

            if  (i == random) {
                player = onlinePlayer;
            }

            i++;
        }
        // With nobody online the message is dropped without notice.
        if (player == null) {
            return;
        }
        player.sendPluginMessage(PlayerList.getPlugin(), CHANNEL_NAME, out.toByteArray());
    }

    public boolean request(Consumer<ByteArrayDataOutput> out, Consumer<ByteArrayDataInput> input) {
        if (Bukkit.getOnlinePlayers().isEmpty()) return false;

        // The id is the smallest from 1 that no pending request holds. It must stay within 127,
        // because the answer carries the negated id in a single signed byte.
        int id = 1;
        while (futureAnswers.containsKey(id)) id++;
        if (id > Byte.MAX_VALUE) {
            throw new RuntimeException(id + " > " + Byte.MAX_VALUE);
        }

        final ByteArrayDataOutput output = ByteStreams.newDataOutput();
        output.writeByte(id);
        out.accept(output);

        // Without an answer callback nothing is stored, so the id stays free and any reply is
        // ignored.
        if (input != null) futureAnswers.put(id, input);
        send(output);
        return true;
    }

}
