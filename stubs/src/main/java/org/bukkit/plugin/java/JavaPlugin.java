// Stand-in for the Bukkit server API: the base of a plug-in's main class. Server.loadPlugin sets
// the description and data folder before the subclass's field initialisers run.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {

    private static PluginDescriptionFile loadingDescription;
    private static File loadingDataFolder;

    private final Server server = Bukkit.getServer();
    private final PluginDescriptionFile description = loadingDescription;
    private final File dataFolder = loadingDataFolder;
    private final Logger logger = Logger.getLogger(description.getName());
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private YamlConfiguration config;

    /** Registers the commands that plugin.yml declares, with their aliases. */
    protected JavaPlugin() {
        // Commands are registered here while the plug-in is constructed, where Bukkit registers
        // them when it enables the plug-in.
        description.getCommands().forEach((name, properties) -> {
            PluginCommand command = new PluginCommand(name);
            Object aliases = properties.get("aliases");
            if (aliases != null) {
                command.setAliases(aliases instanceof List ? ((List<?>) aliases).stream().map(String::valueOf).toList() : List.of(aliases.toString()));
            }
            commands.put(name, command);
            server.getCommandMap().register(description.getName().toLowerCase(), command);
        });
    }

    public static void prepare(PluginDescriptionFile description, File dataFolder) {
        loadingDescription = description;
        loadingDataFolder = dataFolder;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public String getName() {
        return description.getName();
    }

    @Override
    public File getDataFolder() {
        return dataFolder;
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public Server getServer() {
        return server;
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    /** A file of the plug-in's own jar, or null. */
    public InputStream getResource(String name) {
        return getClass().getClassLoader().getResourceAsStream(name);
    }

    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (!file.exists()) {
            try (InputStream in = getResource("config.yml")) {
                dataFolder.mkdirs();
                Files.copy(in, file.toPath());
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
    }

    public void reloadConfig() {
        // Unlike Bukkit's reloadConfig, this sets no defaults from the jar's config.yml, so a key
        // that the file lacks has no default value.
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    public YamlConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }
}
