// Stand-in for a Bukkit player: every value that the plug-in reads is a public field that the host
// or a test sets. Its plug-in messages go to the stand-in proxy.
package stubs;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.ProxyServer;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.NumberConversions;

public class StubPlayer implements Player {

    public String name, displayName, world = "world", killer;
    public double x, y, z, health = 20, lastDamage;
    public float exp, saturation = 5, flySpeed = 0.1f, fallDistance;
    public int level, foodLevel = 20, fireTicks;
    public long firstPlayed;
    public boolean op, flying, sneaking, sleeping, sprinting, gliding, swimming, dead, banned, whitelisted, playedBefore;
    public GameMode gameMode = GameMode.SURVIVAL;
    public List<String> permissions = new ArrayList<>();
    /** Names of the players that this player cannot see. */
    public List<String> cannotSee = new ArrayList<>();
    public final List<String> received = new ArrayList<>();

    /** A player with each field that the map names set to its value. */
    public StubPlayer(Map<String, ?> values) {
        values.forEach((key, value) -> {
            try {
                Field field = StubPlayer.class.getField(key);
                Class<?> type = field.getType();
                field.set(this, type == GameMode.class ? GameMode.valueOf(value.toString().toUpperCase())
                        : type == double.class ? NumberConversions.toDouble(value)
                        : type == float.class ? NumberConversions.toFloat(value)
                        : type == int.class ? NumberConversions.toInt(value)
                        : type == long.class ? NumberConversions.toLong(value)
                        : type == String.class ? String.valueOf(value) : value);
            } catch (ReflectiveOperationException exception) {
                throw new IllegalArgumentException("Unknown player value " + key, exception);
            }
        });
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return displayName == null ? name : displayName;
    }

    @Override
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public World getWorld() {
        return Bukkit.getServer().getWorld(world);
    }

    @Override
    public Location getLocation() {
        return new Location(getWorld(), x, y, z);
    }

    @Override
    public void sendMessage(String message) {
        ConsoleSender.print(this, received, message);
    }

    @Override
    public boolean hasPermission(String permission) {
        // An op has every permission here and anyone else only the listed ones, where Bukkit goes
        // by each permission's declared default (true, false, op or not op).
        return op || permissions.contains(permission);
    }

    @Override
    public boolean canSee(Player player) {
        return !cannotSee.contains(player.getName());
    }

    /** Needs the plug-in's outgoing channel; reaches the proxy when one runs. */
    @Override
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        if (!Bukkit.getMessenger().isOutgoingChannelRegistered(source, channel)) {
            throw new IllegalArgumentException("Outgoing channel " + channel + " is not registered");
        }
        if (ProxyServer.getInstance() instanceof BungeeCord) {
            BungeeCord.getInstance().receive(this, channel, message);
        }
    }

    @Override
    public Player getPlayer() {
        return Bukkit.getOnlinePlayers().contains(this) ? this : null;
    }

    @Override
    public Player getKiller() {
        return killer == null ? null : Bukkit.getPlayer(killer);
    }

    /** The experience that the next level needs, by the game's formula. */
    @Override
    public int getExpToLevel() {
        return level >= 31 ? 9 * level - 158 : level >= 16 ? 5 * level - 38 : 2 * level + 7;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public boolean isBanned() {
        return banned;
    }

    @Override
    public boolean isWhitelisted() {
        return whitelisted;
    }

    @Override
    public long getFirstPlayed() {
        return firstPlayed;
    }

    @Override
    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public float getExp() {
        return exp;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public int getFoodLevel() {
        return foodLevel;
    }

    @Override
    public float getSaturation() {
        return saturation;
    }

    @Override
    public float getFlySpeed() {
        return flySpeed;
    }

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public double getLastDamage() {
        return lastDamage;
    }

    @Override
    public int getFireTicks() {
        return fireTicks;
    }

    @Override
    public float getFallDistance() {
        return fallDistance;
    }

    @Override
    public boolean isFlying() {
        return flying;
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    @Override
    public boolean isSleeping() {
        return sleeping;
    }

    @Override
    public boolean isSprinting() {
        return sprinting;
    }

    @Override
    public boolean isGliding() {
        return gliding;
    }

    @Override
    public boolean isSwimming() {
        return swimming;
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    @Override
    public String toString() {
        return name;
    }
}
