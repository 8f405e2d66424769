/*
 * Text helpers for the plugin. They turn ampersand color codes and hex colors into section-sign
 * form, and apply PlaceholderAPI only when the plugin settings enable it. They also compare
 * strings by their letters alone, ignoring case, and parse numbers with a fallback of zero.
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
     * The first alternative matches legacy codes such as "&a" or "&l", lowercase only, so "&A" is
     * left as it is. The second matches "&#rrggbb" or "§#rrggbb".
     */
    private static final Pattern colorPattern = Pattern.compile("&([0-9a-frk-o])|(&|§)#([0-9a-fA-F]{6})");

    public static String translateAlternateColorCodes(Object object) {
        return object == null ? null : translateAlternateColorCodes(object.toString());
    }

    public static String translateAlternateColorCodes(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = colorPattern.matcher(text);
        if (!matcher.find()) {
            return text;
        }

        StringBuilder sb = new StringBuilder();
        int pos = 0;
        do {
            int start = matcher.start();
            int end = matcher.end();
            sb.append(text, pos, start);
            // A legacy match is always two characters and a hex match always eight, so the match
            // length alone picks the branch.
            if (end - start != 2) {
                // hex color: each digit gets its own section sign after the 'x' marker
                sb.append('§').append('x');
                // Skips the two-character prefix: "&#12ab34" becomes "§x§1§2§a§b§3§4".
                for (int i = start + 2; i < end; i++) {
                    sb.append('§').append(text.charAt(i));
                }
            } else {
                // "&a" becomes "§a".
                sb.append('§').append(text.charAt(start + 1));
            }
            pos = end;
        } while (matcher.find());
        // Appends whatever text follows the last match.
        sb.append(text, pos, text.length());
        return sb.toString();
    }

    public static String setPlaceholders(String text, Player player) {
        // When PlaceholderAPI is disabled in the settings, the text comes back unchanged.
        return PlayerList.getPlugin().getSettings().isPlaceholderAPIEnabled() ? PlaceholderAPI.setPlaceholders(player, text) : text;
    }

    public static String setPlaceholders(String text, CommandSender commandSender) {
        // Senders that are not players, such as the console, are passed to PlaceholderAPI as a
        // null player.
        return PlayerList.getPlugin().getSettings().isPlaceholderAPIEnabled()
                ? PlaceholderAPI.setPlaceholders(commandSender instanceof Player ? (Player) commandSender : null, text)
                : text;
    }

    public static String getLowerCaseLetters(String string) {
        StringBuilder sb = new StringBuilder();
        getLowerCaseLettersStream(string).forEach(sb::appendCodePoint);
        return sb.toString();
    }

    /**
     * Only letters are compared, after lowercasing, so startsWith("my list", "MyList2") is true. A
     * prefix with no letters, including the empty string, returns true for any string.
     */
    public static boolean startsWith(String prefix, String string) {
        PrimitiveIterator.OfInt prefixIterator = getLowerCaseLettersStream(prefix).iterator();
        PrimitiveIterator.OfInt stringIterator = getLowerCaseLettersStream(string).iterator();
        while (prefixIterator.hasNext()) {
            // If the string runs out of letters before the prefix does, it cannot start with it.
            if (!stringIterator.hasNext() || prefixIterator.nextInt() != stringIterator.nextInt()) {
                return false;
            }
        }
        return true;
    }

    public static IntStream getLowerCaseLettersStream(String string) {
        return string.chars().filter(Character::isLetter).map(Character::toLowerCase);
    }

    public static boolean isBlank(String string) {
        // True for null, for empty strings and for whitespace-only strings such as " \t".
        return string == null || string.isEmpty() || !string.chars().filter(c -> !Character.isWhitespace(c)).findFirst().isPresent();
    }

    public static long parseLong(String string) {
        try {
            return Long.parseLong(string);
        } catch (NumberFormatException e) {
            // Text that cannot be parsed, including null, gives 0, so callers cannot tell a real
            // "0" from bad input.
            return 0;
        }
    }

    public static double parseDouble(String string) {
        try {
            return Double.parseDouble(string);
        } catch (NumberFormatException e) {
            // Text that cannot be parsed as a number gives 0, the same fallback as parseLong.
            return 0;
        }
    }

    private StringUtil() {
    }
}
