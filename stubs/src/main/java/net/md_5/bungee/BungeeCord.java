// Stand-in for the BungeeCord proxy, on the real bungeecord-api: one server, "lobby", linked in this
// JVM to the stand-in Bukkit server. Members that nothing here calls throw.
package net.md_5.bungee;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import net.md_5.bungee.api.Callback;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class BungeeCord extends ProxyServer {

    private final Logger logger = Logger.getLogger("BungeeCord");
    private final PluginManager pluginManager = new PluginManager(this);
    private final Set<String> channels = new HashSet<>();
    private final Lobby lobby = new Lobby();
    private final Server lobbyConnection = (Server) Proxy.newProxyInstance(Server.class.getClassLoader(), new Class<?>[]{Server.class},
            (proxy, method, args) -> method.getName().equals("getInfo") ? lobby : unsupported(method.getName()));
    private File pluginsFolder;

    /** The one proxy of this JVM, created on first use. */
    public static synchronized BungeeCord getInstance() {
        // Creates the proxy when none is set; BungeeCord's own getInstance only casts the instance
        // that its startup set.
        if (ProxyServer.getInstance() == null) {
            ProxyServer.setInstance(new BungeeCord());
        }
        return (BungeeCord) ProxyServer.getInstance();
    }

    /**
     * Each member routed here throws where BungeeCord answers, for example getPlayer, which there
     * gives the connected player or null.
     */
    private static <T> T unsupported(String member) {
        throw new UnsupportedOperationException(member + " is not part of the stand-in proxy");
    }

    /** Loads and enables the plug-in jars of the folder by their bungee.yml. */
    public void loadPlugins(File folder) {
        pluginsFolder = folder;
        pluginManager.detectPlugins(folder);
        pluginManager.loadPlugins();
        pluginManager.enablePlugins();
    }

    public void disablePlugins() {
        for (Plugin plugin : pluginManager.getPlugins()) {
            plugin.onDisable();
            pluginManager.unregisterListeners(plugin);
        }
    }

    /** A plug-in message that the lobby server sends through a player's connection. */
    public void receive(Player player, String channel, byte[] data) {
        pluginManager.callEvent(new PluginMessageEvent(lobbyConnection, proxied(player), channel, data.clone()));
    }

    private static ProxiedPlayer proxied(Player player) {
        // Each call makes a new proxy that answers only getName, toString and getUniqueId; every
        // other method, equals and hashCode among them, throws, while a BungeeCord player answers
        // them.
        return (ProxiedPlayer) Proxy.newProxyInstance(ProxiedPlayer.class.getClassLoader(), new Class<?>[]{ProxiedPlayer.class},
                (proxy, method, args) -> switch (method.getName()) {
                    case "getName", "toString" -> player.getName();
                    case "getUniqueId" -> player.getUniqueId();
                    default -> unsupported(method.getName());
                });
    }

    /** The lobby server: its players are the online players of the stand-in Bukkit server. */
    private static final class Lobby implements ServerInfo {

        @Override
        public String getName() {
            return "lobby";
        }

        @Override
        public Collection<ProxiedPlayer> getPlayers() {
            return Bukkit.getServer() == null ? Set.of() : Bukkit.getOnlinePlayers().stream().map(BungeeCord::proxied).collect(Collectors.toList());
        }

        @Override
        public void sendData(String channel, byte[] data) {
            sendData(channel, data, true);
        }

        /** Delivered through the first online player; with none online it is dropped. */
        @Override
        public boolean sendData(String channel, byte[] data, boolean queue) {
            Player player = Bukkit.getServer() == null ? null : Bukkit.getOnlinePlayers().stream().findFirst().orElse(null);
            if (player == null) {
                return false;
            }
            Bukkit.getMessenger().dispatchIncomingMessage(player, channel, data.clone());
            return true;
        }

        @Override
        public InetSocketAddress getAddress() {
            return unsupported("getAddress");
        }

        @Override
        public SocketAddress getSocketAddress() {
            return unsupported("getSocketAddress");
        }

        @Override
        public String getMotd() {
            return unsupported("getMotd");
        }

        @Override
        public boolean isRestricted() {
            return false;
        }

        @Override
        public String getPermission() {
            return unsupported("getPermission");
        }

        @Override
        public boolean canAccess(CommandSender sender) {
            return true;
        }

        @Override
        public void ping(Callback<ServerPing> callback) {
            unsupported("ping");
        }
    }

    @Override
    public String getName() {
        return "BungeeCord";
    }

    @Override
    public String getVersion() {
        return "stand-in";
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public Map<String, ServerInfo> getServers() {
        return Map.of(lobby.getName(), lobby);
    }

    @Override
    public ServerInfo getServerInfo(String name) {
        return getServers().get(name);
    }

    @Override
    public void registerChannel(String channel) {
        channels.add(channel);
    }

    @Override
    public void unregisterChannel(String channel) {
        channels.remove(channel);
    }

    @Override
    public Collection<String> getChannels() {
        return Set.copyOf(channels);
    }

    @Override
    public File getPluginsFolder() {
        return pluginsFolder;
    }

    @Override
    public Collection<ProxiedPlayer> getPlayers() {
        return lobby.getPlayers();
    }

    @Override
    public String getTranslation(String name, Object... args) {
        return unsupported("getTranslation");
    }

    @Override
    public ProxiedPlayer getPlayer(String name) {
        return unsupported("getPlayer");
    }

    @Override
    public ProxiedPlayer getPlayer(java.util.UUID uuid) {
        return unsupported("getPlayer");
    }

    @Override
    public ConfigurationAdapter getConfigurationAdapter() {
        return unsupported("getConfigurationAdapter");
    }

    @Override
    public void setConfigurationAdapter(ConfigurationAdapter adapter) {
        unsupported("setConfigurationAdapter");
    }

    @Override
    public ReconnectHandler getReconnectHandler() {
        return unsupported("getReconnectHandler");
    }

    @Override
    public void setReconnectHandler(ReconnectHandler handler) {
        unsupported("setReconnectHandler");
    }

    @Override
    public void stop() {
        // Only disables plug-ins; BungeeCord's stop also disconnects players and shuts the proxy
        // down.
        disablePlugins();
    }

    @Override
    public void stop(String reason) {
        disablePlugins();
    }

    @Override
    public String getGameVersion() {
        return unsupported("getGameVersion");
    }

    @Override
    public int getProtocolVersion() {
        return unsupported("getProtocolVersion");
    }

    @Override
    public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
        return unsupported("constructServerInfo");
    }

    @Override
    public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) {
        return unsupported("constructServerInfo");
    }

    @Override
    public CommandSender getConsole() {
        return unsupported("getConsole");
    }

    @Override
    public TaskScheduler getScheduler() {
        return unsupported("getScheduler");
    }

    @Override
    public int getOnlineCount() {
        return getPlayers().size();
    }

    @Override
    public void broadcast(String message) {
        unsupported("broadcast");
    }

    @Override
    public void broadcast(BaseComponent... message) {
        unsupported("broadcast");
    }

    @Override
    public void broadcast(BaseComponent message) {
        unsupported("broadcast");
    }

    @Override
    public Collection<String> getDisabledCommands() {
        return Set.of();
    }

    @Override
    public ProxyConfig getConfig() {
        return unsupported("getConfig");
    }

    @Override
    public Collection<ProxiedPlayer> matchPlayer(String name) {
        return unsupported("matchPlayer");
    }

    @Override
    public Title createTitle() {
        return unsupported("createTitle");
    }

    @Override
    public ProxyServer.Unsafe unsafe() {
        return unsupported("unsafe");
    }
}
