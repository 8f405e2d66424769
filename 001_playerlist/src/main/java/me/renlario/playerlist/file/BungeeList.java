/*
 * Keeps the player list for one named group of remote servers, as last read from a message, and
 * merges it with matching players on this server when the group includes "this". read replaces the
 * stored UUIDs and prioritised names; the count, stream and format methods then add local players
 * from a ListConfiguration, skipping any whose UUID the message already listed. Local players are
 * formatted for each viewer, and every stream is cut to the configuration's limit for that viewer.
 */
package me.renlario.playerlist.file;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import me.renlario.playerlist.api.PlayerListAPI;
import me.renlario.playerlist.expression.Condition;
import me.renlario.playerlist.messager.ByteArrayDataInput;
import me.renlario.playerlist.util.PriorityList;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class BungeeList implements Iterable<String>
{
    private final String identifier;
    private final String listIdentifier;
    private final boolean isAmount;
    private final boolean containsThisServer;
    private final Set<String> servers;
    private final Set<UUID> uuids = new HashSet<>();
    private final PriorityList<String> playerNames = new PriorityList<>();

    BungeeList(String identifier, String listIdentifier, boolean isAmount, Set<String> servers)
    {
        this.identifier = identifier;
        this.listIdentifier = listIdentifier.equals(identifier) ? identifier : listIdentifier;
        this.isAmount = isAmount;
        // Set.remove returns true only if "this" was present, so the marker is taken out of the
        // given set and kept as a flag; the remaining set is then wrapped read-only.
        this.containsThisServer = servers.remove("this");
        this.servers = Collections.unmodifiableSet(servers);
    }

    public String getIdentifier()
    {
        return identifier;
    }

    public String getListIdentifier()
    {
        return listIdentifier;
    }

    public ListConfiguration getListConfiguration()
    {
        return PlayerListAPI.getListConfiguration(listIdentifier);
    }

    public boolean isAmount()
    {
        return isAmount;
    }

    public Set<String> getServers()
    {
        return servers;
    }

    public boolean containsThisServer()
    {
        return containsThisServer;
    }

    public boolean contains(UUID playerUUID)
    {
        return uuids.contains(playerUUID);
    }

    public boolean contains(UUID playerUUID, Player viewer)
    {
        // UUIDs from the last message count for every viewer, while a local player only counts if
        // the list's condition passes for this viewer.
        if(contains(playerUUID)) return true;
        if(!containsThisServer) return false;
        Player player = Bukkit.getPlayer(playerUUID);
        if(player == null) return false;
        // A list without a condition accepts every player
        Condition condition = getListConfiguration().getCondition();
        return condition == null || condition.test(viewer, player);
    }

    public int countPlayers(ListConfiguration listConfiguration, Player viewer)
    {
        // Local players are counted after the filter in streamPlayers, so 3 remote UUIDs plus 2
        // local players not among them gives 5; no limit is applied to the count.
        return containsThisServer ? (uuids.size() + streamPlayers(listConfiguration, viewer).mapToInt(e -> 1).sum()) : uuids.size();
    }

    public int countPlayers(Player viewer)
    {
        return countPlayers(getListConfiguration(), viewer);
    }

    public Stream<String> streamFormattedPlayerNames(ListConfiguration listConfiguration, Player viewer)
    {
        // This stream is not merged by priority: remote names come first in their stored order,
        // then local names in the order the configuration streams them.
        return PlayerListAPI.limit(containsThisServer ? Stream.concat(playerNames.stream(), streamPlayers(listConfiguration, viewer).map(player -> listConfiguration.formatPlayerName(player, viewer))) : playerNames.stream(), listConfiguration.getLimit(viewer));
    }

    public Stream<String> streamFormattedPlayerNames(Player viewer)
    {
        return streamFormattedPlayerNames(getListConfiguration(), viewer);
    }

    public Stream<String> sortedFormattedPlayerNamesStream(ListConfiguration listConfiguration, Player viewer)
    {
        return PlayerListAPI.limit((containsThisServer ? getPlayerNames(listConfiguration, viewer) : playerNames).stream(), listConfiguration.getLimit(viewer));
    }

    public Stream<String> sortedFormattedPlayerNamesStream(Player viewer)
    {
        return sortedFormattedPlayerNamesStream(getListConfiguration(), viewer);
    }

    private PriorityList<String> getPlayerNames(ListConfiguration listConfiguration, Player viewer)
    {
        // Works on a clone so that names of local players, formatted for one viewer, never build
        // up in the shared remote list across calls.
        PriorityList<String> playerNames = this.playerNames.clone();
        streamPlayers(listConfiguration, viewer).forEach(player -> playerNames.put(listConfiguration.getPriority(player, viewer), listConfiguration.formatPlayerName(player, viewer)));
        return playerNames;
    }

    public ListConfiguration.PlayerNamesFormatter formatPlayerNames(ListConfiguration listConfiguration, Player viewer)
    {
        return ListConfiguration.PlayerNamesFormatter.of(sortedFormattedPlayerNamesStream(listConfiguration, viewer), listConfiguration.getSeparator(), listConfiguration.getEmptyText());
    }

    public ListConfiguration.PlayerNamesFormatter formatPlayerNames(Player viewer)
    {
        return formatPlayerNames(getListConfiguration(), viewer);
    }

    @Override
    public Iterator<String> iterator()
    {
        // Iteration has no viewer, so a null viewer is passed through to the configuration.
        return sortedFormattedPlayerNamesStream(null).iterator();
    }

    // Local players already reported by the proxy are skipped
    private Stream<Player> streamPlayers(ListConfiguration listConfiguration, Player viewer)
    {
        Stream<Player> stream = listConfiguration.streamPlayers(viewer);
        // With no remote UUIDs nothing could match, so the filter is skipped.
        return uuids.isEmpty() ? stream : stream.filter(player -> !contains(player.getUniqueId()));
    }

    // Each entry holds a UUID, followed by name and priority unless only the amount is tracked
    public void read(ByteArrayDataInput in)
    {
        // Both collections are cleared first, so each message fully replaces the previous state
        // instead of adding to it.
        playerNames.clear();
        uuids.clear();
        // The count is an unsigned 16-bit value, so 0 to 65535 entries, and the post-decrement
        // runs the body exactly that many times.
        for(int i = in.readUnsignedShort() ; i-- > 0 ; )
        {
            // The UUID is rebuilt from its most and then least significant 64-bit halves; in
            // amount mode only UUIDs are read, so the name list stays empty.
            if(uuids.add(new UUID(in.readLong(), in.readLong())) && !isAmount)
            {
                String name = in.readUTF();
                playerNames.put(in.readDouble(), name);
            }
        }
    }


}
