// Stand-in for PlaceholderAPI: the plug-in entry that tells other plug-ins that it is installed.
package me.clip.placeholderapi;

import java.io.File;

import org.bukkit.plugin.Plugin;

public final class PlaceholderAPIPlugin implements Plugin {

    @Override
    public String getName() {
        return "PlaceholderAPI";
    }

    @Override
    public File getDataFolder() {
        return null;
    }
}
