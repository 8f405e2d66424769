/*
 * Reads config.yml into plugin-wide flags and strings, then hands the Lists and Formats sections
 * to the plugin to load its list and format configurations. On first run the default file is
 * written, otherwise the existing one is reloaded. Values the file does not set keep their Java
 * defaults or the defaults passed to the scanner.
 */
package me.renlario.playerlist.file;

import java.io.File;
import java.util.Optional;

import me.renlario.playerlist.PlayerList;

public final class Settings
{
    private boolean placeholderAPI;
    private boolean tabComplete;
    
    private String expansionIdentifier;
    private String language;
    private String booleanTrue;
    private String booleanFalse;
    
    
    public Settings(PlayerList plugin, boolean dataFolderExists)
    {
        // Copy the default config.yml or reload the existing one
        if (dataFolderExists)
        {
            // With an existing data folder but no config.yml, construction stops here: nothing is
            // loaded, language stays null and no lists or formats are passed to the plugin.
            if (!new File(plugin.getDataFolder(), "config.yml").exists())
                return;
            plugin.reloadConfig();
        }
        else
        {
            plugin.saveDefaultConfig();
        }
        
        ConfigurationScanner scanner = new ConfigurationScanner(plugin.getConfig());
        
        Optional.ofNullable(scanner.getConfigurationSection("PlaceholderAPI"))
                .map(ConfigurationScanner::new)
                .ifPresent(placeholderAPI ->
        {
            this.setPlaceholderAPIEnabled(placeholderAPI.getBoolean("Enabled", false));
            // The identifier is lower-cased, and an absent one is stored as null.
            this.expansionIdentifier = placeholderAPI.getStringOptional("Identifier").map(String::toLowerCase).orElse(null);
        });
        
        // Without a Boolean section, booleanTrue and booleanFalse stay null and
        // getStringFromBoolean returns null.
        Optional.ofNullable(scanner.getConfigurationSection("Boolean"))
                 .map(ConfigurationScanner::new)
                 .ifPresent(bool ->
        {
            this.setBooleanTrue(bool.getString("True", "true"));
            this.setBooleanFalse(bool.getString("False", "false"));
        });
        
        this.setTabCompletionEnabled(scanner.getBoolean("TabComplete", false));
        this.language = scanner.getString("Language", "en").toLowerCase();
        
        // Each accepts either key name, the first present section winning; null is passed when
        // neither is a section.
        plugin.loadListConfigurations(
                scanner.getConfigurationSection("Lists", "ListConfigurations"));
        plugin.loadFormatConfigurations(
                scanner.getConfigurationSection("Formats", "FormatConfigurations"));
    }
    
    
    public boolean isPlaceholderAPIEnabled()
    {
        return placeholderAPI;
    }
    
    public String getExpansionIdentifier()
    {
        return expansionIdentifier;
    }
    
    
    public boolean isTabCompletionEnabled()
    {
        return tabComplete;
    }
    
    
    public String getLanguage()
    {
        return this.language;
    }
    
    
    public void setPlaceholderAPIEnabled(boolean enabled)
    {
        this.placeholderAPI = enabled;
    }
    
    public void setTabCompletionEnabled(boolean enabled)
    {
        this.tabComplete = enabled;
    }
    
    
    public void setBooleanTrue(String value)
    {
        this.booleanTrue = value;
    }
    
    public void setBooleanFalse(String value)
    {
        this.booleanFalse = value;
    }
    
    public String getStringFromBoolean(boolean bool)
    {
        return bool ? booleanTrue: booleanFalse;
    }
}
