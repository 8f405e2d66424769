// Stand-in for the Bukkit server API.
package org.bukkit.entity;

public interface LivingEntity extends Damageable {

    double getLastDamage();

    Player getKiller();

    boolean isGliding();

    boolean isSwimming();
}
