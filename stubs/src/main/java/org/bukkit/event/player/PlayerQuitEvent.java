// Stand-in for the Bukkit server API: fired while the leaving player is still among the online players.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public final class PlayerQuitEvent {

    private final Player player;

    public PlayerQuitEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
