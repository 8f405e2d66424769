/*
 * Wraps one level of a Bukkit configuration section as a map of its direct children and hands out
 * typed values for keys, consuming each entry as it is read. Every typed getter goes through get,
 * so each key is answered once: a second read of the same key, or of a key whose entry was taken
 * by a prefix match, sees null. Colour translation, list-or-scalar handling and condition parsing
 * are all built on that single lookup.
 */
package me.renlario.playerlist.file;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.IntFunction;
import java.util.function.Supplier;
import java.util.function.ToLongFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import me.renlario.playerlist.expression.Condition;
import me.renlario.playerlist.expression.ExpressionParser;
import me.renlario.playerlist.util.StringUtil;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.util.NumberConversions;

public final class ConfigurationScanner
{
    /**
     * Holds direct children only, since getValues(false) is used, so nested sections stay as
     * ConfigurationSection values; the map shrinks as get removes entries.
     */
    private final Map<String, Object> valueMap;
    
    
    public ConfigurationScanner(ConfigurationSection configurationSection)
    {
        // A null section gives an empty map, so every lookup on it returns null instead of
        // failing.
        valueMap = Optional.ofNullable(configurationSection)
                .map(c -> c.getValues(false))
                .orElse(Collections.emptyMap());
    }
    
    public ConfigurationScanner(File file)
    {
        this(YamlConfiguration.loadConfiguration(file));
    }
    
    
    public Object get(String key)
    {
        if (valueMap.isEmpty())
            return null;
        Object value = valueMap.remove(key);    // consumed, so later lookups skip it
        if (value != null)
            return value;
        // Falls back to the first entry, in the map's iteration order, that StringUtil.startsWith
        // accepts for this key; e.g. get("Limit") with no exact "Limit" entry can return a
        // "LimitPerViewer" value if that check accepts it.
        for (Iterator<Map.Entry<String, Object>> itr = valueMap.entrySet().iterator(); itr.hasNext(); )
        {
            Map.Entry<String, Object> entry = itr.next();
            if (StringUtil.startsWith(entry.getKey(), key))
            {
                itr.remove();   // prefix matches are consumed as well
                return entry.getValue();
            }
        }
        return null;
    }
    
    
    public Boolean getBoolean(String key)
    {
        Object value = get(key);
        if (value == null)
            return null;
        if (value instanceof Boolean)
            return (Boolean)value;
        
        // Non-Boolean values are compared as text without regard to case, so "TRUE" counts as
        // true; anything else, like "yes" or 1, gives null so the two-argument overload falls back
        // to its default.
        String stringValue = value.toString();
        if ("true".equalsIgnoreCase(stringValue))
            return true;
        if ("false".equalsIgnoreCase(stringValue))
            return false;
        return null;
    }
    
    public boolean getBoolean(String key, boolean defaultValue)
    {
        return Optional.ofNullable(getBoolean(key)).orElse(defaultValue);
    }
    
    
    public Optional<String> getStringOptional(String key)
    {
        return Optional.ofNullable(get(key)).map(StringUtil::translateAlternateColorCodes);
    }
    
    public String getString(String key, String defaultValue)
    {
        // The default is colour-translated as well, so callers get the same form whether or not
        // the key was present.
        return getStringOptional(key).orElse(StringUtil.translateAlternateColorCodes(defaultValue));
    }
    
    public String getString(String key)
    {
        return getString(key, null);
    }
    
    
    public int getInt(String key)
    {
        return NumberConversions.toInt(get(key));
    }
    
    public long getLong(String key)
    {
        return NumberConversions.toLong(get(key));
    }
    
    public float getFloat(String key)
    {
        return NumberConversions.toFloat(get(key));
    }
    
    public double getDouble(String key)
    {
        return NumberConversions.toDouble(get(key));
    }
    
    
    /**
     * A number becomes a constant function, e.g. Limit: 10 gives 10 for every player; any other
     * value is kept as text whose placeholders are resolved for the given player on each call and
     * then parsed. An absent key gives null, which ListConfiguration treats as no limit.
     */
    public ToLongFunction<Player> getLongFunction(String key)
    {
        Object value = get(key);
        if (value == null)
        {
            return null;
        }
        if (value instanceof Number)
        {
            long limit = ((Number)value).longValue();
            return player -> limit;
        }
        String limit = value.toString();
        return player -> StringUtil.parseLong(StringUtil.setPlaceholders(limit, player));
    }
    
    
    public Optional<Stream<String>> streamList(String key)
    {
        Object value = get(key);
        if (value == null)
            return Optional.empty();
        // A scalar is wrapped as a one-element stream, so Worlds: world reads the same as a
        // one-item list.
        return Optional.of(value instanceof List ?
                ((List<?>)value).stream().map(StringUtil::translateAlternateColorCodes):
                Collections.singletonList(StringUtil.translateAlternateColorCodes(value)).stream()
        );
    }
    
    public Optional<String[]> getOptionalArray(String key)
    {
        return streamList(key).map(stream -> stream.toArray(String[]::new));
    }
    
    public String[] getArray(String key)
    {
        return getOptionalArray(key).orElse(null);
    }
    
    public <C extends Collection<String>> Optional<C> getCollection(String key, Supplier<C> generator)
    {
        return streamList(key).map(stream -> stream.collect(Collectors.toCollection(generator)));
    }
    
    public Optional<List<String>> getOptionalList(String key)
    {
        return getCollection(key, ArrayList::new);
    }
    
    public List<String> getList(String key)
    {
        return getOptionalList(key).orElse(null);
    }
    
    /**
     * Wraps the array in a fixed-size list that rejects changes.
     */
    public static <T> List<T> collect(Stream<T> stream, IntFunction<T[]> generator)
    {
        return Collections.unmodifiableList(Arrays.asList(stream.toArray(generator)));
    }
    
    public Optional<List<String>> getOptionalUnmodifiableList(String key)
    {
        return getOptionalArray(key)
                .map(Arrays::asList)
                .map(Collections::unmodifiableList);
    }
    
    public List<String> getUnmodifiableList(String key)
    {
        return getOptionalUnmodifiableList(key).orElse(null);
    }
    
    public Optional<Set<String>> getOptionalSet(String key)
    {
        return getCollection(key, HashSet::new);
    }
    
    public Set<String> getSet(String key)
    {
        return getOptionalSet(key).orElse(null);
    }
    
    public Optional<Set<String>> getOptionalUnmodifiableSet(String key)
    {
        return getOptionalSet(key).map(Collections::unmodifiableSet);
    }
    
    public Set<String> getUnmodifiableSet(String key)
    {
        return getOptionalUnmodifiableSet(key).orElse(null);
    }
    
    
    public ConfigurationSection getConfigurationSection(String key)
    {
        Object value = get(key);
        return value instanceof ConfigurationSection ? (ConfigurationSection)value: null;
    }
    
    /**
     * Tries the keys in order and stops at the first section; findFirst is lazy, so keys after
     * that one are not read and not consumed, while keys tried before it are consumed even when
     * their value was not a section.
     */
    public ConfigurationSection getConfigurationSection(String... keys)
    {
        return Arrays.stream(keys)
                .map(this::getConfigurationSection)
                .filter(c -> c != null)
                .findFirst()
                .orElse(null);
    }
    
    
    /**
     * A Permission entry wins, and its condition checks only the listed player's permission while
     * Condition is left unread; without Permission, the Condition text goes to
     * ExpressionParser.parse, as null when that key is absent too.
     */
    public Condition getCondition()
    {
        // Potential condition for viewer and player
        String permission = getString("Permission");
        return permission == null ?
                ExpressionParser.parse(getString("Condition")):
                (viewer, player) -> player.hasPermission(permission);
    }
}
