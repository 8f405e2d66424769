// Stand-in for the Bukkit server API.
package org.bukkit.entity;

import org.bukkit.GameMode;

public interface HumanEntity extends LivingEntity {

    String getName();

    GameMode getGameMode();

    int getExpToLevel();

    boolean isSleeping();
}
