/*
 * Text helpers: colour codes written with '&' are turned into section-sign codes, PlaceholderAPI
 * is applied only when the plugin settings enable it, strings are compared letter by letter
 * ignoring case, and numbers are parsed with 0 as a fallback.
 */
package me.renlario.playerlist.util;

import java.util.PrimitiveIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import me.clip.placeholderapi.PlaceholderAPI;
import me.renlario.playerlist.PlayerList;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class StringUtil {

	/**
	 * Group 1 is a single legacy code character; group 3 holds six hex digits that follow "&#" or
	 * "§#".
	 */
	private final static Pattern colorPattern = Pattern.compile("&([0-9a-frk-o])|(&|§)#([0-9a-fA-F]{6})");

	public static String translateAlternateColorCodes(Object object){
		return object == null ? null : translateAlternateColorCodes(object.toString());
	}

	public static String translateAlternateColorCodes(String string){
		Matcher matcher;
		if(string == null || !(matcher = colorPattern.matcher(string)).find()){
			return string;
		}

		StringBuilder sb = new StringBuilder();

		int i = 0;
		do{
			int start = matcher.start();
			int end = matcher.end();

			sb.append(string, i, start)
			.append('§');

			i = end;

			// A span of 2 is a legacy code, so "&a" becomes "§a".
			int span = end - start;

			if(span == 2){
				sb.append(string.charAt(start+1));
				continue;
			}

			// translate hexcolor
			sb.append('x');
			// Skips the two marker characters, so "&#ff0000" becomes "§x§f§f§0§0§0§0".
			for(start += 2; start < end; start++)
				sb.append('§').append(string.charAt(start));

		}while(matcher.find());

		// Appends the text after the last match.
		return sb.append(string, i, string.length()).toString();
	}

	/**
	 * @param string the string to apply the placeholders to
	 * @param player the player for the placeholders
	 * @return the string with the placeholders
	 */
	public static String setPlaceholders(String string, Player player){
		return PlayerList.getPlugin().getSettings().isPlaceholderAPIEnabled() ? PlaceholderAPI.setPlaceholders(player, string) : string;
	}

	public static String setPlaceholders(String string, CommandSender commandSender){
		// Senders that are not players are passed to PlaceholderAPI as a null player.
		return PlayerList.getPlugin().getSettings().isPlaceholderAPIEnabled() ? PlaceholderAPI.setPlaceholders(commandSender instanceof Player ? (Player) commandSender : null, string) : string;
	}

	public static String getLowerCaseLetters(String string) {
		StringBuilder sb = new StringBuilder();
		getLettersToLowerCaseStream(string).forEach(sb::appendCodePoint);
		return sb.toString();
	}

	public static boolean startsWith(String prefix, String string) {
		// Only letters are compared, in lower case, so startsWith("a b", "AB!c") is true.
		PrimitiveIterator.OfInt prefixIterator = getLettersToLowerCaseStream(prefix).iterator();
		PrimitiveIterator.OfInt stringIterator = getLettersToLowerCaseStream(string).iterator();

		while(prefixIterator.hasNext()) {
			if (!stringIterator.hasNext() || prefixIterator.nextInt() != stringIterator.nextInt()) return false;
		}

		return true;
	}

	public static IntStream getLettersToLowerCaseStream(String string) {
		return string
				.chars()
				.filter(Character::isLetter)
				.map(Character::toLowerCase);
	}

	public static boolean isBlank(String string) {
		return string == null
				|| string.isEmpty()
				|| !string
				.chars()
				.filter(c -> !Character.isWhitespace(c))
				.findFirst()
				.isPresent();
	}

	public static long parseLong(String string) {
		try {
			return Long.parseLong(string);
		} catch (NumberFormatException e) {
			// Malformed text yields 0 rather than an exception.
			return 0L;
		}
	}

	public static double parseDouble(String string) {
		try {
			return Double.parseDouble(string);
		} catch (NumberFormatException e) {
			return 0.0D;
		}
	}

	private StringUtil() {/* do not instantiate */}

}
