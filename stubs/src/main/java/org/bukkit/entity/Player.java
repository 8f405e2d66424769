// Stand-in for the Bukkit server API.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public interface Player extends HumanEntity, OfflinePlayer, CommandSender {

    @Override
    String getName();

    @Override
    boolean isOp();

    String getDisplayName();

    float getExp();

    int getLevel();

    int getFoodLevel();

    float getSaturation();

    float getFlySpeed();

    boolean isFlying();

    boolean isSneaking();

    boolean isSprinting();

    boolean canSee(Player player);

    void sendPluginMessage(Plugin source, String channel, byte[] message);
}
