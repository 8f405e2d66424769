/*
 * Exposes the plugin's data through static methods for other code: configuration lookups, hiding
 * and unhiding players in the database, and list queries. Each call goes through
 * PlayerList.getPlugin(), so the plugin must be constructed first. replacePlaceholders swaps
 * {list} and {list_amount} tokens for a list's formatted names or player count. The per-list
 * helpers look up the configuration by identifier and delegate to it, so they need a registered
 * identifier.
 */
package me.renlario.playerlist.api;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import me.renlario.playerlist.PlayerList;
import me.renlario.playerlist.file.FormatConfiguration;
import me.renlario.playerlist.file.ListConfiguration;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public final class PlayerListAPI {

    /**
     * Matches {name} or {name_amount}; the lazy name group leaves "_amount" to group 2, so
     * "{staff_amount}" gives "staff" and "_amount".
     */
    private static final Pattern placeholderPattern = Pattern.compile("\\{(\\w+?)(_amount)?\\}");

    public static Collection<ListConfiguration> getListConfigurations() {
        return PlayerList.getPlugin().getListConfigurations();
    }

    public static Collection<FormatConfiguration> getFormatConfigurations() {
        return PlayerList.getPlugin().getFormatConfigurations();
    }

    public static ListConfiguration getListConfiguration(String listIdentifier) {
        return PlayerList.getPlugin().getListConfiguration(listIdentifier);
    }

    public static FormatConfiguration getFormatConfiguration(String formatIdentifier) {
        return PlayerList.getPlugin().getFormatConfiguration(formatIdentifier);
    }

    public static boolean isHidden(String playerName) {
        return PlayerList.getPlugin().getPlayerDatabase().contains(playerName);
    }

    public static boolean isHidden(OfflinePlayer player) {
        return isHidden(player.getName());
    }

    public static boolean hidePlayer(String playerName) {
        return PlayerList.getPlugin().getPlayerDatabase().add(playerName);
    }

    public static boolean hidePlayer(OfflinePlayer player) {
        return hidePlayer(player.getName());
    }

    public static boolean unhidePlayer(String playerName) {
        return PlayerList.getPlugin().getPlayerDatabase().remove(playerName);
    }

    public static boolean unhidePlayer(OfflinePlayer player) {
        return unhidePlayer(player.getName());
    }

    /**
     * Returns the text as is when no token matches. Tokens naming no registered list are left
     * untouched, because pos is not moved past them.
     */
    public static String replacePlaceholders(String text, Player viewer) {
        Matcher matcher = placeholderPattern.matcher(text);
        if (!matcher.find()) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        // Per call, names are formatted at most once per list and counts computed at most once per
        // list, however often a token repeats.
        HashMap<String, ListConfiguration.PlayerNamesFormatter> playerNamesCache = new HashMap<>();
        HashMap<String, String> countsCache = new HashMap<>();
        int pos = 0;
        do {
            String identifier = matcher.group(1);
            ListConfiguration listConfiguration = getListConfiguration(identifier);
            if (listConfiguration != null) {
                sb.append(text, pos, matcher.start());
                pos = matcher.end();
                ListConfiguration.PlayerNamesFormatter playerNameFormatter = playerNamesCache.get(identifier);
                boolean isAmount = matcher.group(2) != null;
                if (playerNameFormatter == null) {
                    // Only count when the names of this list are not needed further on
                    if (isAmount && text.indexOf('{' + identifier + '}', matcher.end()+1) == -1) {
                        sb.append(countsCache.computeIfAbsent(identifier, k -> Integer.toString(listConfiguration.countPlayers(viewer))));
                        // In a do-while, continue still evaluates matcher.find(), so the loop
                        // moves on to the next token.
                        continue;
                    } else {
                        playerNameFormatter = listConfiguration.formatPlayerNames(viewer);
                        playerNamesCache.put(identifier, playerNameFormatter);
                    }
                }
                sb.append(isAmount? playerNameFormatter.countAsString() : playerNameFormatter.toString());
            }
        } while (matcher.find());
        // Appends what follows the last replaced token.
        sb.append(text, pos, text.length());
        return sb.toString();
    }

    public static Stream<Player> streamPlayers(String listIdentifier, Player viewer) {
        return getListConfiguration(listIdentifier).streamPlayers(viewer);
    }

    public static Stream<String> streamFormattedPlayerNames(String listIdentifier, Player viewer) {
        return getListConfiguration(listIdentifier).streamFormattedPlayerNames(viewer);
    }

    public static int countPlayers(String listIdentifier, Player viewer) {
        return getListConfiguration(listIdentifier).countPlayers(viewer);
    }

    public static ListConfiguration.PlayerNamesFormatter formatPlayerNames(String listIdentifier, Player viewer) {
        return getListConfiguration(listIdentifier).formatPlayerNames(viewer);
    }

    /**
     * A negative limit, such as the -1 of ListConfiguration.getLimit, leaves the stream as it is.
     */
    public static <T> Stream<T> limit(Stream<T> stream, long limit) {
        return limit < 0 ? stream : stream.limit(limit);
    }

    public static Stream<OfflinePlayer> streamOfflinePlayers() {
        return Arrays.stream(Bukkit.getOfflinePlayers());
    }

    public static Stream<OfflinePlayer> getBannedPlayers() {
        return streamOfflinePlayers().filter(OfflinePlayer::isBanned);
    }

    public static Stream<OfflinePlayer> getWhiteListedPlayers() {
        return streamOfflinePlayers().filter(OfflinePlayer::isWhitelisted);
    }

    private PlayerListAPI() {}

}
