// Stand-in for the Bukkit server API.
package org.bukkit;

import org.bukkit.entity.Player;

public interface OfflinePlayer {

    String getName();

    boolean isBanned();

    boolean isWhitelisted();

    /** The online player, or null while offline. */
    Player getPlayer();

    long getFirstPlayed();

    boolean hasPlayedBefore();
}
