/*
 * Checks the server-to-proxy request cycle for lists. BukkitMessager sends a request, the shared
 * proxy handler registered in @BeforeAll gathers the answers, and the callback reads them into
 * BungeeList objects. Each test enables a fresh server with a "ranked" list, Steve at level 3,
 * Alex at level 1 and Notch with no level. Other tests feed PluginMessageEvents straight to a
 * handler to check how request ids are assigned, how late answers are treated and how stale
 * answers are ignored.
 */
package me.renlario.playerlist.file;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import me.renlario.playerlist.PlayerList;
import me.renlario.playerlist.TestServer;
import me.renlario.playerlist.messager.BukkitMessager;
import me.renlario.playerlist.messager.BungeeMessager;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginDescription;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.StubPlayer;

/**
 * Requests that BukkitMessager sends through the stand-in proxy, where BungeeMessager's handler
 * listens, and their answers read into a BungeeList.
 */
class BungeeListTest {

    /**
     * One handler from a fresh BungeeMessager serves every test, because it is registered only
     * once.
     */
    private static final BungeeMessager.MessageHandler proxyHandler = new BungeeMessager().new MessageHandler();

    private TestServer test;
    private StubPlayer steve, alex;

    @BeforeAll
    static void listenOnTheProxy() {
        // An anonymous Plugin is enough to own the listener registration.
        BungeeCord.getInstance().getPluginManager().registerListener(new Plugin(BungeeCord.getInstance(), new PluginDescription()) {}, proxyHandler);
    }

    @BeforeEach
    void start(@TempDir Path plugins) throws Exception {
        test = new TestServer(plugins).enable();
        // Notch fails level > 0. The sorting condition puts Alex ahead of Steve.
        test.write("lists/ranked.yml", "Condition: level > 0", "SortingConditions: [\"name == 'Alex'\"]");
        // The reload is what loads the new list file into the running plug-in.
        test.run(test.console, "playerlist reload");
        steve = test.join("Steve", "level", 3);
        alex = test.join("Alex", "level", 1);
        test.join("Notch");
    }

    /**
     * Sends a request for the ranked list, once for each lists entry, to the servers named in the
     * entry (none: all), and reads its answer into the lists.
     */
    private void request(boolean isAmount, List<BungeeList> lists, String[]... servers) throws InterruptedException {
        CountDownLatch answered = new CountDownLatch(1);
        // request returns true only if it was sent. The callback reads one answer per entry in
        // lists, in order, from the same input.
        assertTrue(PlayerList.getPlugin().getBukkitMessager().request(out -> write(out, 0, isAmount, servers), in -> {
            lists.forEach(list -> list.read(in));
            answered.countDown();
        }));
        // Waiting up to five seconds stops the test from hanging if no answer arrives.
        assertTrue(answered.await(5, TimeUnit.SECONDS));
    }

    private static BungeeList list(boolean isAmount) {
        return new BungeeList("ranked", "ranked", isAmount, new HashSet<>());
    }

    /**
     * The wire layout is the wait in seconds, then for each entry "ranked", the amount flag, a
     * server count and that many server names. The request id is not written here.
     */
    private static void write(ByteArrayDataOutput out, int waitSeconds, boolean isAmount, String[]... servers) {
        out.writeByte(waitSeconds);
        for (String[] entry : servers) {
            out.writeUTF("ranked");
            out.writeBoolean(isAmount);
            out.writeByte(entry.length);
            for (String server : entry) {
                out.writeUTF(server);
            }
        }
    }

    @Test
    void answerCarriesTheListsPlayersInPriorityOrder() throws Exception {
        BungeeList list = list(false);
        request(false, List.of(list), new String[0]);

        // Alex comes first despite joining after Steve, because of the sorting condition. Notch is
        // missing because he fails the list's condition.
        assertEquals(List.of("Alex", "Steve"), list.sortedFormattedPlayerNamesStream((org.bukkit.entity.Player) null).toList());
        assertEquals(2, list.countPlayers(null));
        assertTrue(list.contains(steve.getUniqueId()));
    }

    @Test
    void amountRequestCarriesOnlyUuidsToTheNamedServersAndUnknownServersAreSkipped() throws Exception {
        BungeeList nowhere = list(true), lobby = list(true);
        // The first entry names only an unknown server, so it counts 0. The second adds "lobby",
        // which supplies Steve and Alex, and the unknown name is skipped.
        request(true, List.of(nowhere, lobby), new String[]{"nowhere"}, new String[]{"nowhere", "lobby"});

        assertEquals(0, nowhere.countPlayers(null));
        assertEquals(2, lobby.countPlayers(null));
        // An amount answer carries ids only, so the list has no names to format.
        assertEquals(0, lobby.sortedFormattedPlayerNamesStream((org.bukkit.entity.Player) null).count());
    }

    private static PluginMessageEvent fromLobby(byte[] data) {
        // Every method of this Server proxy returns the lobby's ServerInfo, so it serves only
        // callers that expect that type.
        Server lobby = (Server) Proxy.newProxyInstance(Server.class.getClassLoader(), new Class<?>[]{Server.class},
                (proxy, method, args) -> BungeeCord.getInstance().getServerInfo("lobby"));
        return new PluginMessageEvent(lobby, null, "renlario:playerlist", data);
    }

    /** A request for a list that no server has, so only the proxy's own reply comes back. */
    private static PluginMessageEvent requestForNoList(int id, int waitSeconds) {
        // The layout matches write() with the id in front. Zero servers are named for the list
        // "none".
        ByteArrayDataOutput out = ByteStreams.newDataOutput();
        out.writeByte(id);
        out.writeByte(waitSeconds);
        out.writeUTF("none");
        out.writeBoolean(true);
        out.writeByte(0);
        return fromLobby(out.toByteArray());
    }

    @Test
    void proxyIgnoresAnAnswerWhoseCollectionIsGone() {
        // A first byte of -1 names no pending collection, and the handler must return without
        // throwing.
        assertDoesNotThrow(() -> proxyHandler.onReceive(fromLobby(new byte[]{-1, 99, 0})));
    }

    @Test
    void proxyGivesANewRequestASenderIdThatNoPendingRequestHolds() throws Exception {
        // A separate handler keeps these pending requests apart from the shared one.
        BungeeMessager.MessageHandler handler = new BungeeMessager().new MessageHandler();
        BlockingQueue<byte[]> replies = new LinkedBlockingQueue<>();
        test.server.getMessenger().registerIncomingPluginChannel(null, "renlario:playerlist", (channel, player, message) -> {
            // Replies carry the negated request id, so only the replies to requests 100 and 101
            // are kept.
            if (message[0] == -100 || message[0] == -101) replies.add(message);
        });
        handler.onReceive(requestForNoList(100, 1));
        handler.onReceive(requestForNoList(101, 2));
        // Request 100 waits 1 second and 101 waits 2, so 100's reply is expected first.
        assertEquals(-100, replies.poll(5, TimeUnit.SECONDS)[0]);
        // Request 102 arrives while 101 is still pending. The id 101 must not be given to it.
        handler.onReceive(requestForNoList(102, 0));
        byte[] lateAnswer = new byte[19];
        lateAnswer[0] = -101;
        lateAnswer[1] = 1;
        // An answer tagged -101 comes back from the lobby before 101's wait ends.
        handler.onReceive(fromLobby(lateAnswer));

        ByteArrayDataInput reply = ByteStreams.newDataInput(replies.poll(5, TimeUnit.SECONDS));
        assertEquals(-101, reply.readByte());
        // The reply to 101 must carry its own id, with a short of 1 after it, once its wait has
        // run out.
        assertEquals(1, reply.readShort());
    }

    @Test
    void aNewRequestTakesAnIdThatNoPendingRequestHolds() throws Exception {
        BukkitMessager messager = PlayerList.getPlugin().getBukkitMessager();
        CountDownLatch first = new CountDownLatch(1), second = new CountDownLatch(1), third = new CountDownLatch(1);
        // The first request waits 1 second and the second 3, so both are pending when the third is
        // sent.
        messager.request(out -> write(out, 1, true, new String[0]), in -> first.countDown());
        messager.request(out -> write(out, 3, true, new String[0]), in -> second.countDown());
        assertTrue(first.await(5, TimeUnit.SECONDS));
        messager.request(out -> write(out, 0, true, new String[0]), in -> third.countDown());

        // The third request answers without waiting, and the second still completes afterwards, so
        // their ids did not clash.
        assertTrue(third.await(5, TimeUnit.SECONDS));
        assertTrue(second.await(5, TimeUnit.SECONDS));
    }

    @Test
    void pendingAnswersAreDroppedWhenTheLastPlayerQuits() throws Exception {
        CountDownLatch answered = new CountDownLatch(1);
        assertTrue(PlayerList.getPlugin().getBukkitMessager().request(out -> write(out, 1, true, new String[0]), in -> answered.countDown()));
        // The online players are copied with toList first, because quitting changes the collection
        // being walked.
        test.server.getOnlinePlayers().stream().toList().forEach(test.server::quit);
        // With no player online there is nothing to send through, so request returns false.
        assertFalse(PlayerList.getPlugin().getBukkitMessager().request(out -> write(out, 0, true, new String[0]), in -> answered.countDown()));
        test.server.join(alex);

        // After a player rejoins, the dropped request's callback must still never run.
        assertFalse(answered.await(2, TimeUnit.SECONDS));
    }
}
