/*
 * Loads the user-facing messages for the configured language into an array indexed by the key
 * order of the bundled English file. The first construction builds a static key-to-index map and
 * the help text from bundled resources; each construction then reads <lang>_messages.yml from the
 * data folder and fills the slots whose keys match. Callers read messages by index with get, so
 * those indexes depend on en.yml's leaf order.
 */
package me.renlario.playerlist.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import me.renlario.playerlist.PlayerList;
import me.renlario.playerlist.util.FileUtility;
import me.renlario.playerlist.util.StringUtil;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public class Messages
{
    /**
     * Shared across instances and set only once; keys are message paths reduced by
     * StringUtil.getLowerCaseLetters.
     */
    private static HashMap<String, Integer> keyMap;
    
    private static String helpMessage;
    
    private final String[] messages;
    
    
    public Messages(PlayerList plugin, boolean dataFolderExists)
    {
        loadDefaultConfigurationData(plugin);
        
        final String lang = plugin.getSettings().getLanguage();
        
        final String destName = lang + "_messages.yml";
        final File dest = new File(plugin.getDataFolder(), destName);
        // Slots for keys absent from the language file stay null.
        this.messages = new String[keyMap.size()];
        
        if (!dest.exists())
        {
            // When the data folder already existed but this language file does not, nothing is
            // copied and every message stays null.
            if (dataFolderExists)
                return;
            FileUtility.copy("lang/" + lang + ".yml", destName, plugin.getDataFolder());
        }
        
        // getValues(true) flattens nested sections into full paths; section nodes are skipped and
        // keys missing from keyMap are ignored, so a translation cannot add messages.
        YamlConfiguration.loadConfiguration(dest)
                .getValues(true)
                .entrySet()
                .stream()
                .filter(entry -> !(entry.getValue() instanceof ConfigurationSection))
                .forEach(entry -> Optional.ofNullable(keyMap.get(StringUtil.getLowerCaseLetters(entry.getKey())))
                        .ifPresent(index -> this.messages[index] = StringUtil.translateAlternateColorCodes(entry.getValue())));
    }
    
    
    public String get(int index)
    {
        return this.messages[index];
    }
    
    public int length()
    {
        return messages.length;
    }
    
    public String getHelpMessage()
    {
        return Messages.helpMessage;
    }
    
    
    // One time loading
    private static void loadDefaultConfigurationData(PlayerList plugin)
    {
        if (Messages.keyMap != null)
            return;
        
        // English is the default configuration
        Messages.keyMap = new HashMap<>();
        final YamlConfiguration configuration =
                YamlConfiguration.loadConfiguration(new InputStreamReader(plugin.getResource("lang/en.yml")));
        // Indexes follow the iteration order of the bundled en.yml leaves, 0 to n-1, so the array
        // size equals the number of English messages.
        int keyIndex = 0;
        for (Map.Entry<String, Object> yamlEntry: configuration.getValues(true).entrySet())
            if (!(yamlEntry.getValue() instanceof ConfigurationSection))    // only leaf values are messages
                Messages.keyMap.put(StringUtil.getLowerCaseLetters(yamlEntry.getKey()), keyIndex++);
        
        // Help message
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(plugin.getResource("help.yml"))))
        {
            final PluginDescriptionFile description = plugin.getDescription();
            // Lines are colour-translated and joined with newlines, then {plugin}, {version} and
            // {command} are filled from plugin.yml, the last with the first command name, so at
            // least one command must be declared.
            helpMessage = reader
                    .lines()
                    .map(StringUtil::translateAlternateColorCodes)
                    .collect(Collectors.joining("\n"))
                    .replace("{plugin}", description.getName())
                    .replace("{version}", description.getVersion())
                    .replace("{command}", description.getCommands().keySet().iterator().next());
        }
        catch (IOException e)
        {
            throw new RuntimeException("Failed to read help.yml", e);
        }
    }
}
