// Stand-in for the Bukkit server API: YAML read with SnakeYAML, keys kept in file order, nested
// mappings as sections.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration implements ConfigurationSection {

    private final Map<String, Object> map = new LinkedHashMap<>();

    /** A missing or broken file gives an empty configuration and a logged warning. */
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            return loadConfiguration(reader);
        } catch (IOException | RuntimeException exception) {
            Logger.getLogger("Server").log(Level.WARNING, "Cannot load " + file, exception);
            return new YamlConfiguration();
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        // Broken YAML throws here, and a top level that is not a mapping silently gives an empty
        // configuration; Bukkit logs both and returns an empty one.
        Object data = new Yaml().load(reader);
        return of(data instanceof Map ? (Map<?, ?>) data : Collections.emptyMap());
    }

    private static YamlConfiguration of(Map<?, ?> data) {
        YamlConfiguration section = new YamlConfiguration();
        data.forEach((key, value) -> section.map.put(String.valueOf(key), value instanceof Map ? of((Map<?, ?>) value) : value));
        return section;
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> values = new LinkedHashMap<>();
        map.forEach((key, value) -> {
            values.put(key, value);
            if (deep && value instanceof YamlConfiguration) {
                ((YamlConfiguration) value).getValues(true).forEach((path, child) -> values.put(key + '.' + path, child));
            }
        });
        return values;
    }
}
