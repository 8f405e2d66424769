package me.renlario.playerlist;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

import stubs.ConsoleSender;
import stubs.StubPlayer;

/**
 * The stand-in server with the plug-in loaded from its plugin.yml, its data folder in a temporary
 * plugins folder, as the console host loads it.
 */
public final class TestServer {

    public final Server server = new Server();
    public final ConsoleSender console = new ConsoleSender();
    public final JavaPlugin plugin;
    public final Path data;

    public TestServer(Path pluginsFolder) throws ReflectiveOperationException {
        server.getWorld("world");
        server.getWorld("nether");
        plugin = server.loadPlugin(TestServer.class.getClassLoader(), pluginsFolder.toFile());
        data = plugin.getDataFolder().toPath();
    }

    public TestServer enable() {
        server.enablePlugins();
        return this;
    }

    /** Brings a player online with the given field values, as name-value pairs. */
    public StubPlayer join(String name, Object... values) {
        Map<String, Object> map = new HashMap<>(Map.of("name", name));
        for (int i = 0; i < values.length; i += 2) {
            map.put((String) values[i], values[i + 1]);
        }
        StubPlayer player = new StubPlayer(map);
        server.join(player);
        return player;
    }

    /** Runs the command line as the sender and gives the last message the sender received, or null. */
    public String run(CommandSender sender, String commandLine) {
        List<String> received = received(sender);
        int before = received.size();
        if (!server.getCommandMap().dispatch(sender, commandLine)) {
            throw new IllegalArgumentException("Unknown command " + commandLine);
        }
        return received.size() == before ? null : received.get(received.size() - 1);
    }

    public static List<String> received(CommandSender sender) {
        return sender instanceof StubPlayer ? ((StubPlayer) sender).received : ((ConsoleSender) sender).received;
    }

    public void write(String file, String... lines) throws IOException {
        File target = data.resolve(file).toFile();
        target.getParentFile().mkdirs();
        Files.write(target.toPath(), List.of(lines));
    }
}
