package me.renlario.playerlist;

import me.renlario.playerlist.messager.BungeeMessager;

import net.md_5.bungee.api.plugin.Plugin;

/**
 * Proxy entry point, loaded from the same jar through bungee.yml. It only runs the message
 * handler that answers the servers' requests.
 */
public final class BungeePlayerList extends Plugin {

    private static BungeePlayerList plugin;

    public static BungeePlayerList getPlugin() {
        return plugin;
    }

    private BungeeMessager bungeeMessager;

    public BungeePlayerList() {
        plugin = this;
    }

    @Override
    public void onEnable() {
        bungeeMessager = new BungeeMessager();
        bungeeMessager.load();
        getLogger().info("Plugin enabled.");
    }

    @Override
    public void onDisable() {
        bungeeMessager.unload();
        getLogger().info("Plugin disabled.");
    }
}
