/*
 * Keeps a set of strings in memory and mirrors it to database.yml in the plugin's data folder, one
 * trimmed entry per line. load replaces the set with the file's contents and save writes the whole
 * set back; I/O errors are printed, not thrown.
 */
package me.renlario.playerlist.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashSet;
import java.util.stream.Stream;

import org.bukkit.plugin.Plugin;

public class Database extends HashSet<String>
{
    private final Path path;
    
    public Database(Plugin plugin)
    {
        this.path = plugin.getDataFolder().toPath().resolve("database.yml");
    }
    
    
    public void load()
    {
        clear();
        if (!Files.exists(path))
            return;
        try (Stream<String> lines = Files.lines(path))
        {
            lines.map(String::trim)
                    .filter(line -> !line.isEmpty())
                    .forEach(this::add);
        }
        catch (IOException exception)
        {
            exception.printStackTrace();
        }
    }
    
    public void save(Plugin plugin)
    {
        // An emptied set is saved too, so that shown players stay shown after a restart.
        if (isEmpty() && !Files.exists(path) || !plugin.getDataFolder().exists())
            return;
        
        try
        {
            // Files.write gets only TRUNCATE_EXISTING, which does not create a file, so it is
            // created here first; line order follows HashSet iteration and is not stable.
            if (!Files.exists(path))
                Files.createFile(path);
            
            Files.write(path, this, StandardOpenOption.TRUNCATE_EXISTING);
        }
        catch (IOException exception)
        {
            exception.printStackTrace();
        }
    }
}
