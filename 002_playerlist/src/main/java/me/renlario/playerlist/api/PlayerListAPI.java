package me.renlario.playerlist.api;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.stream.Stream;

import me.renlario.playerlist.PlayerList;
import me.renlario.playerlist.file.FormatConfiguration;
import me.renlario.playerlist.file.ListConfiguration;
import me.renlario.playerlist.file.ListConfiguration.PlayerNamesFormatter;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Static entry points that delegate to the plugin returned by PlayerList.getPlugin(); the private
 * constructor keeps it from being instantiated.
 */
public final class PlayerListAPI {

	/**
	 * @return a {@link Collection} that contains all {@link ListConfiguration}s
	 */
	public static Collection<ListConfiguration> getListConfigurations(){
		return PlayerList.getPlugin().getListConfigurations();
	}

	/**
	 * @return a {@link Collection} that contains all {@link FormatConfiguration}s
	 */
	public static Collection<FormatConfiguration> getFormatConfigurations(){
		return PlayerList.getPlugin().getFormatConfigurations();
	}

	/**
	 * @param listIdentifier the unique identifier of the {@link ListConfiguration}
	 * @return the {@link ListConfiguration} if one exists, otherwise <b>null</b>
	 */
	public static ListConfiguration getListConfiguration(String listIdentifier){
		return PlayerList.getPlugin().getListConfiguration(listIdentifier);
	}

	/**
	 * @param formatIdentifier the unique identifier of the {@link FormatConfiguration}
	 * @return the {@link FormatConfiguration} if one exists, otherwise <b>null</b>
	 */
	public static FormatConfiguration getFormatConfiguration(String formatIdentifier){
		return PlayerList.getPlugin().getFormatConfiguration(formatIdentifier);
	}

	/**
	 * @param playerName the player's name
	 * @return <b>true</b> if the player is hidden, otherwise <b>false</b>
	 */
	public static boolean isHidden(String playerName){
		// Hidden state is keyed by player name, so the OfflinePlayer overloads depend on what
		// getName() returns.
		return PlayerList.getPlugin().getPlayerDatabase().contains(playerName);
	}

	/**
	 * @param player the player
	 * @return <b>true</b> if the player is hidden, otherwise <b>false</b>
	 */
	public static boolean isHidden(OfflinePlayer player){
		return isHidden(player.getName());
	}

	/**
	 * Hides a player.
	 * @param playerName the player's name
	 * @return <b>true</b> if the player was successfully hidden, otherwise <b>false</b>
	 */
	public static boolean hidePlayer(String playerName){
		return PlayerList.getPlugin().getPlayerDatabase().add(playerName);
	}

	/**
	 * Hides the given player.
	 * @param player the player
	 * @return <b>true</b> if the player was successfully hidden, otherwise <b>false</b>
	 */
	public static boolean hidePlayer(OfflinePlayer player){
		return hidePlayer(player.getName());
	}

	/**
	 * Removes a player from the hidden players.
	 * @param playerName the player's name
	 * @return <b>true</b> if the player was successfully removed, otherwise <b>false</b>
	 */
	public static boolean unhidePlayer(String playerName){
		return PlayerList.getPlugin().getPlayerDatabase().remove(playerName);
	}

	/**
	 * Removes the given player from the hidden players.
	 * @param player the player
	 * @return <b>true</b> if the player was successfully removed, otherwise <b>false</b>
	 */
	public static boolean unhidePlayer(OfflinePlayer player){
		return unhidePlayer(player.getName());
	}

	/**
	 * Scans for PlayerList placeholders to replace and returns the result.
	 *
	 * @param text any {@link String}
	 * @param viewer the player that will see the result or <b>null</b>
	 * @return the text with all PlayerList placeholders replaced
	 */
	public static String replacePlaceholders(String text, Player viewer){

		StringBuilder sb = new StringBuilder();

		HashMap<String, PlayerNamesFormatter> playerNamesCache = new HashMap<>();
		HashMap<String, String> countsCache = new HashMap<>();

		int pos = 0;
		int searchFrom = 0;
		int end;
		int start;
		// The '}' must be at least two past the '{', so "{}" never matches and an identifier has
		// at least one character.
		while((start = text.indexOf('{', searchFrom)) > -1 // found start
		   && (end = text.indexOf('}', start + 2)) > -1){ // found end for the format listIdentifier

			// By default the scan moves only one past this '{', so an unknown "{..." still lets an
			// inner '{' be tried. For example, in "{{online}" the "{online}" part is still
			// replaced.
			searchFrom = start + 1;

			// This checks whether "_amount" sits just before the '}'. In "{online_amount}",
			// start=0 and end=14, the region 7..13 matches, and the identifier becomes "online".
			// The start <= end-7 guard keeps the region from starting before the '{'.
			boolean isAmount = start <= end-7 && text.regionMatches(end-7, "_amount", 0, 7);

			String identifier = text.substring(start + 1, isAmount ? end-7 : end);
			ListConfiguration listConfiguration = getListConfiguration(identifier);

			if(listConfiguration != null){// this is a PlayerList placeholder listIdentifier

				// Unreplaced text up to the '{' is copied, and scanning resumes after the '}' so
				// the placeholder itself is never scanned again.
				sb.append(text, pos, start);
				pos = end + 1;
				searchFrom = pos;

				PlayerNamesFormatter playerNameFormatter = playerNamesCache.get(identifier);

				// A formatter built for this identifier serves both the names and the count,
				// whichever form appeared first.
				if(playerNameFormatter != null){ // already encountered this players.xyz placeholder
					sb.append(isAmount ? playerNameFormatter.countAsString() : playerNameFormatter.toString()); // use the cached PlayerNamesFormatter to count or collect the names
					continue;
				}

				if(isAmount){ // this placeholder want's to count the players instead of printing them
					String count = countsCache.get(identifier);
					if(count != null){
						sb.append(count);
						continue;
					}

					// contains returns true when no plain "{identifier}" follows pos, and only
					// then is a bare count cheaper. A later plain use needs the formatter anyway,
					// so it is built now and cached for both forms.
					if(!contains(identifier, text, pos)){// counting players is faster, since <list>_amount may already be cached. But only do if <list> is not used anywhere else and waisting time to collect a list of players to only count them is not necessary. <list> as well as <list>_amount are counted equally since there is just no need to create two caches for the same format
						count = Integer.toString(listConfiguration.countPlayers(viewer));
						countsCache.put(identifier, count);
						sb.append(count);
						continue;
					}
				}

				playerNameFormatter = listConfiguration.formatPlayerNames(viewer);
				playerNamesCache.put(identifier, playerNameFormatter);

				sb.append(isAmount ? playerNameFormatter.countAsString() : playerNameFormatter.toString());
			}
		}

		// pos stays 0 only when nothing was replaced, and then the original text instance is
		// returned.
		return pos == 0 ? text : sb.append(text, pos, text.length()).toString();
	}

	/**
	 * Used by {@link #replacePlaceholders(String, Player)} to look for another occurrence of the <pre>identifier</pre> after position pos for another format <b>not</b> ending with <pre>_amount</pre>.
	 * @param identifier the format identifier
	 * @param text the text to search in
	 * @param fromIndex from which char the search should start
	 * @return <b>false</b> if this identifier was found without '<b>_amount</b>' subjoined, otherwise <b>true</b>
	 */
	public static boolean contains(String identifier, String text, int fromIndex){
		// The result is inverted: true means no plain occurrence was found. A match needs the
		// identifier right after '{' and directly followed by '}', so "{online_amount}" does not
		// count for "online". Only text from fromIndex on is searched, because earlier plain uses
		// are already cached.
		int start;
		for(; (start = text.indexOf('{', fromIndex)) > -1; fromIndex++){ // found start
			start++;

			if(text.regionMatches(start, identifier, 0, identifier.length())){
				int end = start + identifier.length();
				fromIndex = end;
				if(text.length() > end // if format identifier is not at the end of the string
				&& text.charAt(end) == '}'){ // identifier is directly followed by the closing brace
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * @param listIdentifier the unique identifier of the {@link ListConfiguration}
	 * @param viewer the player that will see the result or <b>null</b>
	 * @return a Stream of {@link Player}s
	 */
	public static Stream<Player> streamPlayers(String listIdentifier, Player viewer){
		// getListConfiguration returns null for an unknown identifier, so this method and the
		// three below throw NullPointerException for one.
		return getListConfiguration(listIdentifier).streamPlayers(viewer);
	}

	/**
	 * @param listIdentifier the unique identifier of the {@link ListConfiguration}
	 * @param viewer the player that will see the result or <b>null</b>
	 * @return a Stream of formatted player names
	 */
	public static Stream<String> streamFormattedPlayerNames(String listIdentifier, Player viewer){
		return getListConfiguration(listIdentifier).streamFormattedPlayerNames(viewer);
	}

	/**
	 * @param listIdentifier the unique identifier of the {@link ListConfiguration}
	 * @param viewer the player that will see the result or <b>null</b>
	 * @return the number of {@link Player}s in the list for the viewer
	 */
	public static int countPlayers(String listIdentifier, Player viewer){
		return getListConfiguration(listIdentifier).countPlayers(viewer);
	}

	/**
	 * A flexible {@link PlayerNamesFormatter}
	 * @param listIdentifier the unique identifier of the {@link ListConfiguration}
	 * @param viewer the player that will see the result or <b>null</b>
	 * @return a {@link PlayerNamesFormatter}
	 */
	public static PlayerNamesFormatter formatPlayerNames(String listIdentifier, Player viewer){
		return getListConfiguration(listIdentifier).formatPlayerNames(viewer);
	}

	/**
	 * This builds a fresh stream over all known offline players on every call, so the banned and
	 * whitelisted filters scan the whole array each time.
	 */
	public static Stream<OfflinePlayer> streamOfflinePlayers() {
		return Arrays.stream(Bukkit.getOfflinePlayers());
	}

	public static Stream<OfflinePlayer> getBannedPlayers() {
		return streamOfflinePlayers().filter(OfflinePlayer::isBanned);
	}

	public static Stream<OfflinePlayer> getWhiteListedPlayers() {
		return streamOfflinePlayers().filter(OfflinePlayer::isWhitelisted);
	}

	private PlayerListAPI() {/* do not instantiate */}

}
