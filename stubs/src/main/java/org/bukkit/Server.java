// Stand-in for the Bukkit server: worlds, players, plug-ins, commands and plug-in message channels
// held in memory. The plug-in reaches commandMap and its knownCommands by reflection.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;

public final class Server {

    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private final PluginManager pluginManager = new PluginManager();
    private final Messenger messenger = new Messenger();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, Player> knownPlayers = new LinkedHashMap<>();
    private final List<Player> onlinePlayers = new ArrayList<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();

    /** Becomes the server that Bukkit answers for, with PlaceholderAPI installed. */
    public Server() {
        Bukkit.setServer(this);
        pluginManager.addPlugin(new PlaceholderAPIPlugin());
    }

    /** Creates the main class that the loader's plugin.yml names, with its data folder in pluginsFolder. */
    public JavaPlugin loadPlugin(ClassLoader loader, File pluginsFolder) throws ReflectiveOperationException {
        PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
        JavaPlugin.prepare(description, new File(pluginsFolder, description.getName()));
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        pluginManager.addPlugin(plugin);
        plugins.add(plugin);
        return plugin;
    }

    public void enablePlugins() {
        plugins.forEach(JavaPlugin::onEnable);
    }

    public void disablePlugins() {
        plugins.forEach(JavaPlugin::onDisable);
    }

    public SimpleCommandMap getCommandMap() {
        return commandMap;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Messenger getMessenger() {
        return messenger;
    }

    public World getWorld(String name) {
        // An unknown name creates and keeps a new world, whereas Bukkit returns null.
        return worlds.computeIfAbsent(name, World::new);
    }

    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    public void addPlayer(Player player) {
        knownPlayers.put(player.getName().toLowerCase(), player);
    }

    public Player getKnownPlayer(String name) {
        return knownPlayers.get(name.toLowerCase());
    }

    public void join(Player player) {
        addPlayer(player);
        if (!onlinePlayers.contains(player)) {
            onlinePlayers.add(player);
            player.getWorld().getPlayers().add(player);
        }
    }

    public void quit(Player player) {
        if (onlinePlayers.contains(player)) {
            pluginManager.callEvent(new PlayerQuitEvent(player));
            onlinePlayers.remove(player);
            player.getWorld().getPlayers().remove(player);
        }
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableList(onlinePlayers);
    }

    public Player getPlayer(String name) {
        // Only exact names match, ignoring case; Bukkit's getPlayer also accepts the start of an
        // online player's name.
        return onlinePlayers.stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public Player getPlayer(UUID uuid) {
        return onlinePlayers.stream().filter(player -> player.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    public OfflinePlayer[] getOfflinePlayers() {
        return knownPlayers.values().toArray(new OfflinePlayer[0]);
    }
}
