/*
 * Exposes the plugin's lists as PlaceholderAPI placeholders. The request parameter names a
 * configured list, and an optional "_amount" suffix switches the result from the formatted player
 * names to a player count. The parameter "isHidden" reports the requesting player's hidden flag
 * instead. Author and version are read once from the plugin description when the hook is built.
 */
package me.renlario.playerlist.hook;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.renlario.playerlist.api.PlayerListAPI;
import me.renlario.playerlist.file.ListConfiguration;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;

public final class PlaceholderAPIHook extends PlaceholderExpansion {

    private final String author;
    private final String identifier;
    private final String version;

    public PlaceholderAPIHook(String identifier, PluginDescriptionFile pluginDescription) {
        this.author = String.join(", ", pluginDescription.getAuthors());
        this.identifier = identifier;
        this.version = pluginDescription.getVersion();
    }

    @Override
    public String getAuthor() {
        return this.author;
    }

    @Override
    public String getIdentifier() {
        return this.identifier;
    }

    @Override
    public String getVersion() {
        return this.version;
    }

    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer offlinePlayer, String params) {
        if ("isHidden".equalsIgnoreCase(params)) {
            return offlinePlayer == null ? "false" : Boolean.toString(PlayerListAPI.isHidden(offlinePlayer));
        }

        boolean isAmount = params.endsWith("_amount");
        // The suffix "_amount" is seven characters long, so "staff_amount" looks up the list
        // "staff" and returns its count.
        ListConfiguration listConfiguration = PlayerListAPI.getListConfiguration(isAmount ? params.substring(0, params.length() - 7) : params);
        // An unknown list gives null, which leaves the placeholder as it is.
        if (listConfiguration == null) {
            return null;
        }
        // A player who is not online gives null here, and that null is passed on to the list
        // methods.
        Player player = offlinePlayer == null ? null : offlinePlayer.getPlayer();
        return isAmount ? Integer.toString(listConfiguration.countPlayers(player)) : listConfiguration.formatPlayerNames(player).toString();
    }
}
