package me.renlario.playerlist;

import java.util.StringJoiner;

/**
 *
 * DisplayNames is a class which is used to join the display names of {@link org.bukkit.entity.Player players}
 * and to count how many of them have been added.
 *
 * @see java.util.StringJoiner
 **/
public class DisplayNames {
	
	/**
	 * Joins names with the given delimiter. StringJoiner has no element count, so the count is
	 * kept separately in size.
	 */
	private final StringJoiner sj;
	
	/**
	 * Number of display names added
	 * through the {@link #add(String) add method}.
	 **/
	private int size;
	
	/**
	 * @apiNote {@code emptyValue} only used when no names are present
	 **/
	public DisplayNames(final String delimiter, final String emptyValue) {
		sj = new StringJoiner(delimiter).setEmptyValue(emptyValue);
	}
	
	/**
	 * Invoked to add a display name.
	 *
	 * @param displayName The display name of a player.
	 **/
	public void add(final String displayName) {
		this.sj.add(displayName);
		// Counts every call, duplicates included, so size can exceed the number of distinct names.
		++size;
	}
	
	/**
	 * Returns the amount of display names added to this instance.
	 *
	 * @return This instance's size.
	 **/
	public int size() {
		return size;
	}
	
	/**
	 * Length of the joined text. With nothing added it is the length of the empty value, not zero.
	 */
	public int length() {
		return this.sj.length();
	}
	
	/**
	 * Invoked to get the merged output, 
	 * which is the appended, separated strings.
	 * 
	 * @apiNote Equivalent to {@code sj.toString()}
	 **/
	@Override
	public String toString() {
		return this.sj.toString();
	}
	
}
