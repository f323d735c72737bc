// Stand-in of the PlaceholderAPI plugin for tests and local runs: the base class of an expansion.
package me.clip.placeholderapi.expansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

import me.clip.placeholderapi.PlaceholderAPI;

public abstract class PlaceholderExpansion {

    /** The part before the first underscore of %identifier_params%. */
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    /** The value of %identifier_params%, or null to leave it unreplaced; by default asks onPlaceholderRequest. */
    public String onRequest(OfflinePlayer player, String params) {
        return onPlaceholderRequest(player instanceof Player ? (Player) player : null, params);
    }

    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }

    public boolean persist() {
        return false;
    }

    public boolean register() {
        return PlaceholderAPI.registerExpansion(this);
    }
}
