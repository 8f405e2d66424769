package me.renlario.playerlist.file;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.io.ByteArrayDataOutput;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import me.renlario.playerlist.PlayerList;
import me.renlario.playerlist.TestServer;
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

    private static final BungeeMessager.MessageHandler proxyHandler = new BungeeMessager().new MessageHandler();

    private TestServer test;
    private StubPlayer steve, alex;

    @BeforeAll
    static void listenOnTheProxy() {
        BungeeCord.getInstance().getPluginManager().registerListener(new Plugin(BungeeCord.getInstance(), new PluginDescription()) {}, proxyHandler);
    }

    @BeforeEach
    void start(@TempDir Path plugins) throws Exception {
        test = new TestServer(plugins).enable();
        test.write("lists/ranked.yml", "Condition: level > 0", "SortingConditions: [\"name == 'Alex'\"]");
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
        assertTrue(PlayerList.getPlugin().getBukkitMessager().request(out -> write(out, 0, isAmount, servers), in -> {
            lists.forEach(list -> list.read(in));
            answered.countDown();
        }));
        assertTrue(answered.await(5, TimeUnit.SECONDS));
    }

    private static BungeeList list(boolean isAmount) {
        return new BungeeList("ranked", "ranked", isAmount, new HashSet<>());
    }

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

        assertEquals(List.of("Alex", "Steve"), list.sortedFormattedPlayerNamesStream((org.bukkit.entity.Player) null).toList());
        assertEquals(2, list.countPlayers(null));
        assertTrue(list.contains(steve.getUniqueId()));
    }

    @Test
    void amountRequestCarriesOnlyUuidsToTheNamedServersAndUnknownServersAreSkipped() throws Exception {
        BungeeList nowhere = list(true), lobby = list(true);
        request(true, List.of(nowhere, lobby), new String[]{"nowhere"}, new String[]{"nowhere", "lobby"});

        assertEquals(0, nowhere.countPlayers(null));
        assertEquals(2, lobby.countPlayers(null));
        assertEquals(0, lobby.sortedFormattedPlayerNamesStream((org.bukkit.entity.Player) null).count());
    }

    @Test
    void proxyIgnoresAnAnswerWhoseCollectionIsGone() {
        Server lobby = (Server) Proxy.newProxyInstance(Server.class.getClassLoader(), new Class<?>[]{Server.class},
                (proxy, method, args) -> BungeeCord.getInstance().getServerInfo("lobby"));

        assertDoesNotThrow(() -> proxyHandler.onReceive(new PluginMessageEvent(lobby, null, "renlario:playerlist", new byte[]{-1, 99, 0})));
    }

    @Test
    void pendingAnswersAreDroppedWhenTheLastPlayerQuits() throws Exception {
        CountDownLatch answered = new CountDownLatch(1);
        assertTrue(PlayerList.getPlugin().getBukkitMessager().request(out -> write(out, 1, true, new String[0]), in -> answered.countDown()));
        test.server.getOnlinePlayers().stream().toList().forEach(test.server::quit);
        assertFalse(PlayerList.getPlugin().getBukkitMessager().request(out -> write(out, 0, true, new String[0]), in -> answered.countDown()));
        test.server.join(alex);

        assertFalse(answered.await(2, TimeUnit.SECONDS));
    }
}
