/*
 * Relays list queries from one backend server to the servers that hold the players and gathers
 * their answers. A query names lists and, for each, the servers to ask; the handler groups the
 * lists per server, forwards each group under a fresh sender id, and routes every answer by that
 * id, the answering server and an index into the matching DataPacket. After the wait time given in
 * the query, a scheduled task frees the sender id and sends the collected data back to the asking
 * server in query order. load registers channel and listener; unload also stops the scheduler.
 */
package me.renlario.playerlist.messager;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Stream;

import me.renlario.playerlist.BungeePlayerList;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public final class BungeeMessager {

    private final String CHANNEL_NAME = "renlario:playerlist";

    private final MessageHandler messageHandler = new MessageHandler();

    /**
     * The outer key is the sender id assigned to each incoming request. The inner key is the
     * server that answers.
     */
    private final Map<Integer, Map<ServerInfo, Consumer<byte[]>>> futureAnswers = newSynchronizedMap();

    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    public final class MessageHandler implements Listener {

        @EventHandler
        public void onReceive(PluginMessageEvent event) {
            if (event.getSender() instanceof Server && CHANNEL_NAME.equals(event.getTag())) {
                final byte[] message = event.getData();

                // A negative request id marks a backend's answer to a forwarded query; the sender
                // id at byte [1] picks the query it belongs to.
                final int id = message[0];

                final ServerInfo sender = ((Server) event.getSender()).getInfo();

                if (id < 0) {
                    final int senderID = message[1];

                    final Map<ServerInfo, Consumer<byte[]>> answers;
                    if ((answers = futureAnswers.get(senderID)) == null) {
                        return;
                    }

                    // Answers from a server that was not asked in this query find no callback and
                    // are dropped.
                    final Consumer<byte[]> answer = answers.get(sender);

                    if (answer != null) answer.accept(message);
                    return;
                }

                // skip the request id at [0]
                final ByteArrayDataInput in = new ByteArrayDataInput(message, 1);

                // Seconds to collect answers before replying, read as one byte.
                final byte waitTime = in.readByte();

                final List<DataPacket> packets = new ArrayList<>();

                final Map<ServerInfo, List<DataPacket>> serverRequests = new HashMap<>();

                while (in.hasNext()) {
                    final DataPacket request = new DataPacket(in.readUTF(), in.readBoolean());

                    packets.add(request);

                    final int serversCount;

                    // A server count of zero asks every server; otherwise the named servers are
                    // looked up and names the proxy does not know are skipped. Servers without
                    // players are left out, since only a player connection can carry the query.
                    Stream<ServerInfo> servers = (serversCount = in.read()) > 0 ? in.streamUTF(serversCount).map(BungeeCord.getInstance()::getServerInfo)
                            .filter(server -> server != null) : BungeeCord.getInstance().getServers().values().stream();

                    servers.filter(server -> server.getPlayers().size() > 0).forEach(server -> serverRequests.computeIfAbsent(server, l -> new ArrayList<>())
                            .add(request));
                }

                // The sender id is the smallest that no pending request holds.
                int freeID = 0;

                final Map<ServerInfo, Consumer<byte[]>> answers = newSynchronizedMap();

                synchronized (futureAnswers) {
                    while (futureAnswers.containsKey(freeID)) freeID++;
                    futureAnswers.put(freeID, answers);
                }

                final int senderID = (byte) freeID;

                serverRequests.entrySet().forEach(entry -> {
                    final ByteArrayDataOutput out = ByteStreams.newDataOutput();
                    out.writeByte(id);
                    out.writeByte(senderID);

                    entry.getValue().forEach(request -> {
                        out.writeUTF(request.identifier);
                        out.writeBoolean(request.isAmount);
                    });

                    // Byte [2] is the index echoed by the backend. It selects the packet among
                    // those sent to this server, and & 0xFF reads it as unsigned.
                    answers.put(entry.getKey(), buf -> entry.getValue().get(buf[2] & 0xFF).write(buf));

                    send(out, entry.getKey());
                });

                // Runs once the wait time has passed, whether or not every server answered;
                // answers arriving after the removal find no entry. Packets are written in the
                // order of the original query.
                scheduler.schedule(() -> {
                    futureAnswers.remove(senderID);

                    final ByteArrayDataOutput out = ByteStreams.newDataOutput();
                    out.writeByte(-id);
                    packets.forEach(r -> r.writeTo(out));
                    send(out, sender);
                }, waitTime, TimeUnit.SECONDS);
            }
        }

        /**
         * Collects the answers for one list entry: amount counts answer messages, one per player,
         * and dataListOutput keeps each message's bytes after its three header bytes. The methods
         * are synchronized because answers are written by the event handler and read by the
         * scheduler thread.
         */
        private final class DataPacket {

            final String identifier;
            final boolean isAmount;
            int amount;
            ByteArrayDataOutput dataListOutput = ByteStreams.newDataOutput();

            DataPacket(String identifier, boolean isAmount) {
                this.identifier = identifier;
                this.isAmount = isAmount;
            }

            synchronized void write(byte[] buf) {
                amount++;
                dataListOutput.write(buf, 3, buf.length - 3);
            }

            synchronized void writeTo(ByteArrayDataOutput out) {
                // A list with no answers still writes a count of 0, so the asking server can read
                // every entry in order.
                out.writeShort(amount);
                if (amount > 0) out.write(dataListOutput.toByteArray());
            }

            @Override
            public String toString() {
                return isAmount ? identifier + "_amount" : identifier;
            }

        }

    }

    public void load() {
        BungeePlayerList.getPlugin().getProxy().registerChannel(CHANNEL_NAME);
        BungeePlayerList.getPlugin().getProxy().getPluginManager().registerListener(BungeePlayerList.getPlugin(), messageHandler);
    }

    public void unload() {
        BungeePlayerList.getPlugin().getProxy().unregisterChannel(CHANNEL_NAME);
        BungeePlayerList.getPlugin().getProxy().getPluginManager().unregisterListener(messageHandler);
        scheduler.shutdownNow();
    }

    public void send(ByteArrayDataOutput out, ServerInfo server) {
        server.sendData(CHANNEL_NAME, out.toByteArray());
    }

    /**
     * Used for maps shared between the event handler and the scheduler thread.
     */
    private <K,T> Map<K, T> newSynchronizedMap() {
        return Collections.synchronizedMap(new HashMap<>());
    }

}
