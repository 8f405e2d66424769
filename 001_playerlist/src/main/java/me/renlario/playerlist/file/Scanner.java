/*
 * Reads a Bukkit configuration section once and keeps, for each requested key, the value of a
 * top-level entry whose letters-only, lower-cased key is a prefix of it, then offers typed getters
 * over that map. The constructor walks the section's direct values, normalizes each key with
 * extractKey, and gives its value to the first unclaimed requested key that starts with the
 * result. Getters return null, false or 0 for missing or mismatched values, and string getters
 * pass values through StringUtil's color-code translation.
 */
package me.renlario.playerlist.file;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import me.renlario.playerlist.util.StringUtil;

import org.bukkit.configuration.ConfigurationSection;

final class Scanner {

	private final HashMap<String, Object> valueMap;

	/**
	 * A requested key is removed from keyList on its first match, so it is filled at most once. A
	 * later entry with the same normalized key goes to another matching key or is dropped. For
	 * example, config key "Show-Header" normalizes to "showheader", and the requested key
	 * "showheaderline" starts with it, so it takes that value.
	 */
	Scanner(final ConfigurationSection configurationSection, final String... keys) {
		final LinkedList<String> keyList = new LinkedList<>();
		Collections.addAll(keyList, keys);
		valueMap = new HashMap<>(keys.length);

		String extractedKey, key;
		for (final Map.Entry<String, Object> entry : configurationSection.getValues(false).entrySet()) {
			extractedKey = Scanner.extractKey(entry);
			for (final Iterator<String> itr = keyList.iterator(); itr.hasNext();)
				if ((key = itr.next()).startsWith(extractedKey)) {
					itr.remove();
					valueMap.put(key, entry.getValue());
					break;
				}
		}
	}

	Object get(final String key) {
		return valueMap.get(key);
	}

	boolean getBoolean(final String key) {
		final Object value = get(key);
		return value instanceof Boolean && (boolean) value;
	}

	String getString(final String key) {
		final Object value = get(key);
		return value == null ? null : StringUtil.translateAlternateColorCodes(value);
	}

	String getString(final String key, final String defaultValue) {
		final String value = getString(key);
		return value == null ? StringUtil.translateAlternateColorCodes(defaultValue)
				: value;
	}

	int getInt(final String key) {
		final Object value = get(key);
		// Only an Integer counts here, so a Long or Double value yields 0, while getLong and
		// getDouble accept any Number.
		return value instanceof Integer ? (int) value : 0;
	}

	long getLong(final String key) {
		final Object value = get(key);
		return value instanceof Number ? ((Number) value).longValue() : 0;
	}

	double getDouble(final String key) {
		final Object value = get(key);
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}

	/**
	 * A List becomes one string per element, and any other value becomes a one-element stream; the
	 * callers below check for null first.
	 */
	Stream<String> stream(final Object value) {
		return value instanceof List ? ((List<?>) value).stream().map(StringUtil::translateAlternateColorCodes)
				: Collections.singletonList(StringUtil.translateAlternateColorCodes(value)).stream();
	}

	<C extends Collection<String>> C getCollection(final String key, final Supplier<C> supplier) {
		final Object value = get(key);
		return value == null ? null : stream(value).collect(Collectors.toCollection(supplier));
	}

	List<String> getStringList(final String key) {
		return getCollection(key, ArrayList::new);
	}

	Set<String> getStringSet(final String key) {
		return getCollection(key, HashSet::new);
	}

	String[] getStringArray(final String key) {
		final Object value = get(key);
		return value == null ? null : stream(value).toArray(String[]::new);
	}

	String[] getDistinctStringArray(final String key) {
		final Object value = get(key);
		return value == null ? null : stream(value).distinct().toArray(String[]::new);
	}

	ConfigurationSection getConfigurationSection(final String key) {
		final Object value = get(key);
		return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
	}

	/**
	 * Keys are tried in argument order, and the first one holding a section wins.
	 */
	ConfigurationSection getConfigurationSection(final String... keys) {
		ConfigurationSection configurationSection;
		for (final String key : keys)
			if ((configurationSection = getConfigurationSection(key)) != null)
				return configurationSection;
		return null;
	}

	/**
	 * 
	 * An extracted key is the key in the entry, lower-cased, and with any
	 * non-letter characters removed.
	 * 
	 * @param entry
	 * @return The extracted key
	 * 
	 */
	static String extractKey(final Map.Entry<String, Object> entry) {
		// For example, "Max_Players2" yields "maxplayers".
		final String key = entry.getKey();
		final int keyLength = key.length();
		final StringBuilder sb = new StringBuilder(keyLength);
		char c;
		for (int i = 0; i < keyLength; i++)
			if (Character.isLetter((c = key.charAt(i))))
				sb.append(Character.toLowerCase(c));
		return sb.toString();
	}

}
