/*
 * Runs the plugin: it owns the hidden-player database, settings, messages and two maps of list and
 * format configurations, and wires them into the server. onEnable loads the database, then load()
 * builds everything in a fixed order. That order is data folder, database, settings, YAML sections
 * and folders of configurations, messages, the PlaceholderAPI hook, and last the main command.
 * reload() first calls clear(), which drops registered open commands and both maps, then runs
 * load() again, so every configuration is rebuilt from disk. Other classes reach this instance
 * through the static getPlugin().
 */
package me.renlario.playerlist;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import me.renlario.playerlist.command.CommandManager;
import me.renlario.playerlist.command.MainCommandExecutor;
import me.renlario.playerlist.command.MainTabCompleter;
import me.renlario.playerlist.file.Database;
import me.renlario.playerlist.file.FormatConfiguration;
import me.renlario.playerlist.file.ListConfiguration;
import me.renlario.playerlist.file.Messages;
import me.renlario.playerlist.file.Settings;
import me.renlario.playerlist.hook.PlaceholderAPIHook;
import me.renlario.playerlist.messager.BukkitMessager;
import me.renlario.playerlist.util.FileUtility;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class PlayerList extends JavaPlugin {

    /**
     * Set by the constructor, so it is available as soon as the server creates the plugin;
     * PlayerListAPI and the commands depend on it.
     */
    private static PlayerList plugin;

    public static PlayerList getPlugin() {
        return plugin;
    }

    private final Database database = new Database(this);
    private final CommandManager commandManager = new CommandManager();
    private Settings settings;
    private Messages messages;
    private PlaceholderAPIHook placeholderAPIHook;
    private BukkitMessager bukkitMessager;
    /**
     * Keyed by each configuration's toString(), which register uses as the identifier.
     */
    private final HashMap<String, ListConfiguration> listConfigurations = new HashMap<>();
    private final HashMap<String, FormatConfiguration> formatConfigurations = new HashMap<>();

    public PlayerList() {
        plugin = this;
    }

    public Database getPlayerDatabase() {
        return database;
    }

    public Settings getSettings() {
        return settings;
    }

    public Messages getMessages() {
        return messages;
    }

    public BukkitMessager getBukkitMessager() {
        return bukkitMessager;
    }

    public Collection<ListConfiguration> getListConfigurations() {
        return listConfigurations.values();
    }

    public Collection<FormatConfiguration> getFormatConfigurations() {
        return formatConfigurations.values();
    }

    public ListConfiguration getListConfiguration(String listIdentifier) {
        return listConfigurations.get(listIdentifier);
    }

    public FormatConfiguration getFormatConfiguration(String formatIdentifier) {
        return formatConfigurations.get(formatIdentifier);
    }

    /**
     * Returns false for null or for an identifier already present, but in the duplicate case the
     * new list still replaces the old one in the map.
     */
    public boolean register(ListConfiguration listConfiguration) {
        return register(listConfiguration, listConfigurations);
    }

    public boolean register(FormatConfiguration formatConfiguration) {
        // A format that replaces one with the same identifier takes the place of its open command
        // too. True only for a new identifier whose command was registered.
        boolean isNew = formatConfiguration == null || unregisterFormat(formatConfiguration.toString()) == null;
        // If the map step fails (null configuration) the && chain stops and no command is
        // registered.
        if (register(formatConfiguration, formatConfigurations) && commandManager.registerCommand(formatConfiguration.getOpenCommand()) && isNew) {
            return true;
        }
        return false;
    }

    /**
     * put always stores a non-null configuration; the result is true only when no earlier entry
     * had the same key.
     */
    private <T> boolean register(T configuration, Map<String, T> map) {
        if (configuration != null && map.put(configuration.toString(), configuration) == null) {
            return true;
        }
        return false;
    }

    public ListConfiguration unregisterList(String listIdentifier) {
        return listConfigurations.remove(listIdentifier);
    }

    /**
     * Also removes the format's open command from the server's command map, so the command stops
     * working together with the format.
     */
    public FormatConfiguration unregisterFormat(String formatIdentifier) {
        FormatConfiguration formatConfiguration = formatConfigurations.remove(formatIdentifier);
        if (formatConfiguration != null) {
            commandManager.unregisterCommand(formatConfiguration.getOpenCommand());
        }
        return formatConfiguration;
    }

    public void loadListConfigurations(ConfigurationSection configurationSection) {
        loadConfigurations(configurationSection, ListConfiguration::new, this::register);
    }

    public void loadFormatConfigurations(ConfigurationSection configurationSection) {
        loadConfigurations(configurationSection, FormatConfiguration::new, this::register);
    }

    /**
     * A null section loads nothing. Each direct child that is itself a section becomes one
     * configuration named by its key, e.g. a child "staff" gives constructor(section, "staff");
     * plain values are skipped.
     */
    private <T> void loadConfigurations(ConfigurationSection configurationSection, BiFunction<ConfigurationSection, String, T> constructor, Consumer<T> register) {
        Optional.ofNullable(configurationSection).ifPresent(section -> section.getValues(false).entrySet().stream()
                .filter(entry -> entry.getValue() instanceof ConfigurationSection)
                .forEach(entry -> register.accept(constructor.apply((ConfigurationSection) entry.getValue(), entry.getKey())))
        );
    }

    @Override
    public void onEnable() {
        database.load();
        load();
        // Created after load(), so settings and messages already exist when the messager loads.
        bukkitMessager = new BukkitMessager();
        bukkitMessager.load();
        getLogger().info("Plugin enabled.");
    }

    @Override
    public void onDisable() {
        // Drops commands and configurations before the database is saved and the remaining fields
        // are nulled.
        clear();
        if (bukkitMessager != null) {
            bukkitMessager.clear();
        }
        if (database != null) {
            database.save(this);
        }
        settings = null;
        messages = null;
        placeholderAPIHook = null;
        getLogger().info("Plugin disabled.");
    }

    public void clear() {
        commandManager.clearCommands();
        listConfigurations.clear();
        formatConfigurations.clear();
    }

    public void reload() {
        clear();
        load();
    }

    private void load() {
        File dataFolder = getDataFolder();
        // Captured before the folder is created, so false means a fresh install; Settings,
        // Messages and the folder loader use it to decide whether to write defaults.
        boolean dataFolderExists = dataFolder.exists();
        if (!dataFolderExists) {
            dataFolder.mkdir();
        }
        database.load();
        settings = new Settings(this, dataFolderExists);
        File[] files = getDataFolder().listFiles();
        if (files == null) {
            // If the folder cannot be listed, loading stops here: no configurations, messages,
            // hook or main command are set up.
            return;
        }
        FileUtility fileUtility = new FileUtility(dataFolder);
        // An empty Optional becomes null, which loadConfigurations treats as nothing to load.
        loadListConfigurations(fileUtility.findYamlConfiguration("Lists", "ListConfigurations").orElse(null));
        loadFormatConfigurations(fileUtility.findYamlConfiguration("Formats", "FormatConfigurations").orElse(null));
        // When no directory is found, a File named "lists" in the data folder is used, which
        // loadConfigurationsFolder may create.
        loadConfigurationsFolder(fileUtility.findDirectory("lists", "list_configurations").orElse(fileUtility.newFile("lists")), ListConfiguration::new, this::register, dataFolderExists, "staff.yml", "donors.yml", "online_players.yml");
        loadConfigurationsFolder(fileUtility.findDirectory("formats", "format_configurations").orElse(fileUtility.newFile("formats")), FormatConfiguration::new, this::register, dataFolderExists, "format.yml");
        messages = new Messages(this, dataFolderExists);
        registerPlaceholderAPIHook();
        // The first command declared in the plugin description is the main command; it gets the
        // executor and tab completer on every load.
        PluginCommand command = this.getCommand(getDescription().getCommands().keySet().iterator().next());
        command.setExecutor(new MainCommandExecutor());
        command.setTabCompleter(new MainTabCompleter());
    }

    private <T> void loadConfigurationsFolder(File folder, BiFunction<ConfigurationSection, String, T> constructor, Consumer<T> register, boolean dataFolderExists, String... defaultFileNames
    ) {
        if (!folder.exists()) {
            // Default files are only copied on a fresh install
            if (dataFolderExists) {
                return;
            }
            folder.mkdir();
            for (String fileName : defaultFileNames) {
                FileUtility.copy(fileName, folder);
            }
        }
        // Every file in the folder is read as YAML and named by its base name, e.g.
        // lists/staff.yml becomes the list "staff".
        for (File file : folder.listFiles()) {
            register.accept(constructor.apply(YamlConfiguration.loadConfiguration(file), FileUtility.getBaseName(file)));
        }
    }

    private void registerPlaceholderAPIHook() {
        String newIdentifier = settings.getExpansionIdentifier();
        // No hook without a configured identifier or without PlaceholderAPI installed.
        if (newIdentifier == null || getServer().getPluginManager().getPlugin("PlaceholderAPI") == null) {
            return;
        }
        if (placeholderAPIHook != null) {
            // On reload an unchanged identifier keeps the existing hook; a changed one unregisters
            // it before a new hook is registered.
            if (newIdentifier.equals(placeholderAPIHook.getIdentifier())) {
                return;
            }
            placeholderAPIHook.unregister();
        }
        placeholderAPIHook = new PlaceholderAPIHook(newIdentifier, getDescription());
        placeholderAPIHook.register();
        getLogger().info("PlaceholderAPI hook enabled.");
    }
}
