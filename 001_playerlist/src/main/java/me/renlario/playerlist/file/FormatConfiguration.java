/*
 * Reads one format section into a fixed definition: a required OpenCommand subsection with a Name,
 * a required non-empty Format list joined into one multi-line string, and optional colour,
 * permission and error-message settings. A missing required part stops construction with a
 * NullPointerException that names the format identifier, which toString also returns.
 */
package me.renlario.playerlist.file;

import me.renlario.playerlist.command.OpenCommand;

import org.bukkit.configuration.ConfigurationSection;

public class FormatConfiguration
{
    private final String identifier;
    
    private final String permission;
    private final String errorMessage;
    private final OpenCommand openCommand;
    
    private final boolean translateFormattedColors;
    private final String format;
    
    
    public FormatConfiguration(ConfigurationSection configurationSection, String identifier)
    {
        this.identifier = identifier;
        
        ConfigurationScanner scanner = new ConfigurationScanner(configurationSection);
        
        {
            ConfigurationSection commandConfiguration = scanner.getConfigurationSection("OpenCommand");
            if (commandConfiguration == null)
                throw new NullPointerException("The format " + identifier + " does not have a defined command.");
            
            ConfigurationScanner s = new ConfigurationScanner(commandConfiguration);
            String commandName = s.getString("Name");
            if (commandName == null)
                throw new NullPointerException("The command name for format " + identifier + " must be specified and cannot be null.");
            
            // OpenCommand receives this instance while format, translateFormattedColors,
            // permission and errorMessage are still unassigned; only identifier is set at that
            // point. IgnoreCase defaults to false, and Aliases, Args and WrongArgsMessage may be
            // null.
            this.openCommand = new OpenCommand(
                    commandName, s.getList("Aliases"), s.getArray("Args"), s.getString("WrongArgsMessage"), s.getBoolean("IgnoreCase", false), this);
        }
        
        {
            String[] formatLines = scanner.getArray("Format");
            if (formatLines == null || formatLines.length == 0)
                throw new NullPointerException("The format " + identifier + " must contain at least one line of text.");
            // Lines are joined with newlines, e.g. Format: [a, b] becomes "a\nb"; a single scalar
            // Format is one line.
            format = String.join("\n", formatLines);
        }
        
        this.translateFormattedColors = scanner.getBoolean("TranslateFormattedColors", false);
        
        // Could be null
        this.permission = scanner.getString("Permission");
        this.errorMessage = scanner.getString("ErrorMessage");
    }
    
    
    public String getPermission()
    {
        return permission;
    }
    
    public String getErrorMessage()
    {
        return errorMessage;
    }
    
    public OpenCommand getOpenCommand()
    {
        return openCommand;
    }
    
    
    public boolean isTranslateFormattedColorsEnabled()
    {
        return translateFormattedColors;
    }
    
    public String getFormat()
    {
        return format;
    }
    
    
    public String toString()
    {
        return identifier;
    }
}
