/*
 * Turns one list section into a query over online players for a given viewer: streamWorlds picks
 * worlds by the Worlds and ExcludedWorlds sets, streamPlayers filters their players by the
 * condition and cuts at the limit, sortedPlayersStream orders them, and streamFormattedPlayerNames
 * maps each to a custom or plain name. formatPlayerNames joins that final stream into a
 * PlayerNamesFormatter holding the text and the count. Filtering, limiting, sorting and naming
 * settings left out of the section are stored as null and their step is skipped.
 */
package me.renlario.playerlist.file;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.Function;
import java.util.function.ToLongFunction;
import java.util.stream.Stream;

import me.renlario.playerlist.expression.Condition;
import me.renlario.playerlist.expression.ExpressionParser;
import me.renlario.playerlist.util.StringUtil;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;

public class ListConfiguration
{
    private final String identifier;
    
    private final String separator;
    private final String empty;
    
    private final String sortingFactor;             // sort a list by placeholders
    private final Condition condition;              // viewer <-> player
    private final ToLongFunction<Player> limit;     // display the first x players only
    
    /**
     * Null when the key is absent, meaning no restriction; otherwise unmodifiable sets of world
     * names.
     */
    private final Set<String> worlds;
    private final Set<String> excludedWorlds;
    
    private final List<Condition> sortingConditions;
    private final List<CustomName> customNames;
    
    
    public ListConfiguration(ConfigurationSection configurationSection, String identifier)
    {
        this.identifier = identifier;
        
        ConfigurationScanner scanner = new ConfigurationScanner(configurationSection);
        
        this.limit = scanner.getLongFunction("Limit");
        this.condition = scanner.getCondition();
        this.worlds = scanner.getUnmodifiableSet("Worlds");
        this.excludedWorlds = scanner.getUnmodifiableSet("ExcludedWorlds");
        
        this.separator = scanner.getString("Separator", ", ");
        this.empty = scanner.getString("Empty", "&4None");
        
        // Each SortingConditions entry is parsed once here into an unmodifiable list, and its
        // index is the rank getPosition returns.
        this.sortingConditions = scanner.streamList("SortingConditions").map(stream ->
                ConfigurationScanner.collect(stream.map(ExpressionParser::parse), Condition[]::new)).orElse(null);
        this.sortingFactor = scanner.getString("SortingFactor");
        
        // Every child of NameCustomization becomes a CustomName, in the order getValues returns
        // them, which is the order formatPlayerName tries them.
        this.customNames = Optional.ofNullable(scanner.getConfigurationSection("NameCustomization")).map(c ->
                ConfigurationScanner.collect(c.getValues(false).values().stream().map(CustomName::new), CustomName[]::new)).orElse(null);
    }
    
    
    public Stream<World> streamWorlds()
    {
        Stream<World> stream = Bukkit.getWorlds().stream();
        if (worlds != null)
            stream = stream.filter(world -> worlds.contains(world.getName()));
        if (excludedWorlds != null)
            stream = stream.filter(world -> !excludedWorlds.contains(world.getName()));
        return stream;
    }
    
    
    public Stream<Player> streamPlayers(Player viewer)
    {
        Stream<Player> stream = streamWorlds().flatMap(world -> world.getPlayers().stream());
        if (condition != null)
            stream = stream.filter(candidate -> condition.test(viewer, candidate));
        // The limit is evaluated for the viewer and applied here, before any sorting, so it keeps
        // the first players in world order; countPlayers sees the same cut.
        if (limit != null)
            stream = stream.limit(getLimit(viewer));
        return stream;
    }
    
    
    public Stream<Player> sortedPlayersStream(Player viewer)
    {
        Stream<Player> stream = streamPlayers(viewer);
        // Stream.sorted is stable on this ordered stream, so when both settings exist the later
        // sort by SortingFactor decides and ties keep their SortingConditions order; e.g. ranks 0,
        // 2, 1 with factors 5, 5, 1 end as the factor-1 player, then rank 0, then rank 2.
        if (sortingConditions != null)
            stream = stream.sorted(Comparator.comparingInt(candidate -> getPosition(candidate, viewer)));
        if (sortingFactor != null)
            stream = stream.sorted(Comparator.comparingDouble(player -> getPriority(player, viewer)));
        return stream;
    }
    
    
    public Stream<String> streamFormattedPlayerNames(Player viewer)
    {
        return sortedPlayersStream(viewer).map(player -> formatPlayerName(player, viewer));
    }
    
    
    public int countPlayers(Player viewer)
    {
        // Counts the unsorted stream, so condition and limit apply but no names are formatted.
        return streamPlayers(viewer).mapToInt(e -> 1).sum();
    }
    
    
    public PlayerNamesFormatter formatPlayerNames(Player viewer)
    {
        return PlayerNamesFormatter.of(streamFormattedPlayerNames(viewer), separator, this.empty);
    }
    
    
    /**
     * The first CustomName whose condition holds for this viewer and player supplies the name;
     * with none matching or none configured, the plain account name is used.
     */
    public String formatPlayerName(Player player, Player viewer)
    {
        // Display name customization related stuff
        if (customNames != null)
            for (CustomName customName: customNames)
                if (customName.getCondition().test(viewer, player))
                    return customName.get(player);
        return player.getName();
    }
    
    
    public long getLimit(Player viewer)
    {
        // -1 stands for no limit; streamPlayers only calls this when a limit exists.
        return limit == null ? -1: limit.applyAsLong(viewer);
    }
    
    
    /**
     * The value that sortedPlayersStream orders the player by: the SortingFactor when one is set,
     * else the position among the SortingConditions, else 0.
     */
    public double getPriority(Player player, Player viewer)
    {
        if (sortingFactor != null)
            return StringUtil.parseDouble(StringUtil.setPlaceholders(sortingFactor, player));
        return sortingConditions == null ? 0: getPosition(player, viewer);
    }
    
    
    /**
     * Returns the index of the first matching sorting condition, or size() when none match, so
     * unmatched players sort after all matched ones; e.g. with three conditions, a player matching
     * only the second and third gets 1. Needs sortingConditions to be non-null.
     */
    private int getPosition(Player player, Player viewer)
    {
        for (int i = 0; i < sortingConditions.size(); ++i)
            if (sortingConditions.get(i).test(viewer, player))
                return i;
        return sortingConditions.size();
    }
    
    
    public Condition getCondition()
    {
        return condition;
    }
    
    public List<Condition> getSortingConditions()
    {
        return sortingConditions;
    }
    
    public String getSortingFactor()
    {
        return sortingFactor;
    }
    
    
    public Set<String> getWorlds()
    {
        return worlds;
    }
    
    public Set<String> getExcludedWorlds()
    {
        return excludedWorlds;
    }
    
    
    public String getEmptyText()
    {
        return this.empty;
    }
    
    public String getSeparator()
    {
        return this.separator;
    }
    
    
    public List<CustomName> getCustomNames()
    {
        return customNames;
    }
    
    
    public String toString()
    {
        return identifier;
    }
    
    
    /**
     * Drains the name stream once on construction, joining with the separator and counting; e.g.
     * names a and b with ", " give "a, b" and 2, and no names give the configured empty value and
     * 0.
     */
    public static final class PlayerNamesFormatter
    {
        private final String joinedPlayerNames;
        private String countAsString;
        private int count;
        
        public static PlayerNamesFormatter of(Stream<String> stream, String delimiter, String emptyValue)
        {
            return new PlayerNamesFormatter(stream, new StringJoiner(delimiter).setEmptyValue(emptyValue));
        }
        
        private PlayerNamesFormatter(Stream<String> stream, StringJoiner stringJoiner)
        {
            stream.forEach(displayName ->
            {
                stringJoiner.add(displayName);
                ++count;
            });
            this.joinedPlayerNames = stringJoiner.toString();
        }
        
        
        public int count()
        {
            return count;
        }
        
        public String countAsString()
        {
            // Caches the decimal text on first call; count never changes after construction, so
            // the cache stays valid.
            return countAsString == null ? countAsString = Integer.toString(count): countAsString;
        }
        
        public String toString()
        {
            return joinedPlayerNames;
        }
    }
    
    /**
     * One NameCustomization entry: a condition deciding when it applies and a function producing
     * the shown name.
     */
    public static final class CustomName
    {
        private final Condition condition;
        private final Function<Player, String> builder;
        
        private CustomName(Object obj)
        {
            // Each NameCustomization child must be a section; any other value makes this cast
            // throw.
            ConfigurationScanner scanner = new ConfigurationScanner((ConfigurationSection)obj);
            this.condition = scanner.getCondition();
            
            Object displayName = scanner.get("DisplayName");
            // Boolean || String
            if (displayName == null || displayName == Boolean.FALSE)
            {
                this.builder = HumanEntity::getName;
            }
            else if (displayName == Boolean.TRUE)
            {
                this.builder = Player::getDisplayName;
            }
            else
            {
                // Colour codes are translated once; per player, placeholders are resolved first
                // and {player} is then replaced with the account name, e.g. "&a{player}" shows the
                // name in the translated colour.
                String customName = StringUtil.translateAlternateColorCodes(displayName.toString());
                this.builder = player -> StringUtil.setPlaceholders(customName, player).replace("{player}", player.getName());
            }
        }
        
        
        public Condition getCondition()
        {
            return condition;
        }
        
        public String get(Player player)
        {
            return builder.apply(player);
        }
    }
}
