// Stand-in for a running server and proxy: a console host that starts the stand-in Bukkit server
// and BungeeCord proxy, loads the plug-in jar on both and reads commands from standard input.
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;

import net.md_5.bungee.BungeeCord;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.yaml.snakeyaml.Yaml;

public final class ConsoleHost {

    public final Server server = new Server();
    public final BungeeCord proxy = BungeeCord.getInstance();
    public final ConsoleSender console = new ConsoleSender();

    /**
     * Puts the jar into runFolder/plugins and runFolder/proxy/plugins, takes the worlds and players
     * from runFolder/players.yml (the shipped one on a first start), and enables the plug-ins.
     */
    @SuppressWarnings("unchecked")
    public ConsoleHost(File runFolder, File pluginJar) throws IOException, ReflectiveOperationException {
        File serverPlugins = new File(runFolder, "plugins");
        File proxyPlugins = new File(runFolder, "proxy/plugins");
        // The server and the proxy run together in this one process; a real Bukkit server and a
        // BungeeCord proxy each run as their own process and load their own plugins folder.
        for (File folder : new File[]{serverPlugins, proxyPlugins}) {
            folder.mkdirs();
            Files.copy(pluginJar.toPath(), new File(folder, pluginJar.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        File playersFile = new File(runFolder, "players.yml");
        if (!playersFile.exists()) {
            try (InputStream in = ConsoleHost.class.getResourceAsStream("/players.yml")) {
                Files.copy(in, playersFile.toPath());
            }
        }
        // The worlds and players come from this file, not from saved worlds and network
        // connections as on a real server, and the names listed under online join at start.
        Map<String, Object> setup = new Yaml().load(Files.newBufferedReader(playersFile.toPath()));
        ((List<String>) setup.get("worlds")).forEach(server::getWorld);
        ((List<Map<String, Object>>) setup.get("players")).forEach(values -> server.addPlayer(new StubPlayer(values)));
        ((List<String>) setup.get("online")).forEach(name -> server.join(server.getKnownPlayer(name)));

        URLClassLoader loader = new URLClassLoader(new URL[]{new File(serverPlugins, pluginJar.getName()).toURI().toURL()}, getClass().getClassLoader());
        server.loadPlugin(loader, serverPlugins);
        server.enablePlugins();
        proxy.loadPlugins(proxyPlugins);
    }

    /**
     * Runs one console line: a command, or "as", "tab", "join", "quit" or "stop". False after stop.
     */
    public boolean execute(String line) {
        String[] words = line.stripLeading().split(" +", 3);
        switch (words[0]) {
            // Stop here disables the plug-ins of both the server and the proxy at once, whereas a
            // real server and a real proxy are each stopped on their own console.
            case "stop":
                server.disablePlugins();
                proxy.disablePlugins();
                return false;
            case "join":
            case "quit":
                Player known = server.getKnownPlayer(words[1]);
                if (known == null) {
                    System.out.println("No player " + words[1] + " in players.yml");
                } else if (words[0].equals("join")) {
                    server.join(known);
                } else {
                    server.quit(known);
                }
                return true;
            case "as":
            case "tab":
                CommandSender sender = words[1].equalsIgnoreCase("console") ? console : server.getPlayer(words[1]);
                if (sender == null || words.length < 3) {
                    System.out.println("Usage: as|tab <online player|console> <command line>");
                } else if (words[0].equals("tab")) {
                    System.out.println("tab: " + String.join(" ", server.getCommandMap().tabComplete(sender, words[2])));
                } else {
                    dispatch(sender, words[2]);
                }
                return true;
            default:
                if (!line.isBlank()) {
                    dispatch(console, line);
                }
                return true;
        }
    }

    private void dispatch(CommandSender sender, String commandLine) {
        if (!server.getCommandMap().dispatch(sender, commandLine.startsWith("/") ? commandLine.substring(1) : commandLine)) {
            System.out.println("Unknown command: " + commandLine);
        }
    }

    /** Arguments: the run folder (default run) and the plug-in jar (default the freshly built one). */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %3$s: %5$s%6$s%n");
        ConsoleHost host = new ConsoleHost(new File(args.length > 0 ? args[0] : "run"),
                new File(args.length > 1 ? args[1] : "001_playerlist/target/playerlist-1.0.0.jar"));
        System.out.println("Ready: a command, as <player> <command>, tab <player|console> <command>, join|quit <player>, stop");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && host.execute(line)) {
            // each line is run in turn
        }
        if (line == null) {
            host.execute("stop");
        }
        System.exit(0);
    }
}
