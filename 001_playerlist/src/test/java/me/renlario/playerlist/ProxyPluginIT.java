/*
 * Starts a ConsoleHost with the packaged jar, whose path comes from the pluginJar system property,
 * so the test needs that property set. It then sends one request through the proxy plug-in and
 * reads the answer that comes back to the server. It also checks that the channel is registered
 * while the proxy runs and removed after "stop".
 */
package me.renlario.playerlist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.ConsoleHost;

/**
 * The packaged jar in the console host: the proxy loads BungeePlayerList by bungee.yml, and a
 * server's request travels through it to the server and back.
 */
class ProxyPluginIT {

    private static final String CHANNEL = "renlario:playerlist";

    @Test
    void proxyPluginGathersTheServersAnswersAndUnregistersOnDisable(@TempDir Path run) throws Exception {
        ConsoleHost host = new ConsoleHost(run.toFile(), new File(System.getProperty("pluginJar")));
        assertTrue(host.proxy.getChannels().contains(CHANNEL));
        BlockingQueue<byte[]> answers = new ArrayBlockingQueue<>(8);
        host.server.getMessenger().registerIncomingPluginChannel(null, CHANNEL, (channel, player, message) -> {
            // Only messages whose first byte is -7, the negated request id 7, are queued as
            // answers; anything else on the channel is ignored.
            if (message[0] == -7) {
                answers.add(message);
            }
        });

        ByteArrayDataOutput request = ByteStreams.newDataOutput();
        // The layout is the id, the wait in seconds, and then for each list its name, the amount
        // flag and a server count of 0.
        request.writeByte(7);
        request.writeByte(1);
        for (String list : new String[]{"staff", "donors"}) {
            request.writeUTF(list);
            request.writeBoolean(true);
            request.writeByte(0);
        }
        host.proxy.receive(host.server.getPlayer("Steve"), CHANNEL, request.toByteArray());

        // poll returns null after five seconds without an answer, and newDataInput then fails on
        // the null array.
        ByteArrayDataInput answer = ByteStreams.newDataInput(answers.poll(5, TimeUnit.SECONDS));
        answer.readByte();
        assertEquals(1, answer.readShort());
        // The two longs are read past, so the cursor reaches the second list's count.
        answer.readLong();
        answer.readLong();
        assertEquals(2, answer.readShort());
        // execute returns false for "stop"; the check that matters is that the channel is then
        // unregistered.
        assertFalse(host.execute("stop"));
        assertFalse(host.proxy.getChannels().contains(CHANNEL));
    }
}
