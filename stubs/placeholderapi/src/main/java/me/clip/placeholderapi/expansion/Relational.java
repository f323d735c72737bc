// Stand-in of the PlaceholderAPI plugin for tests and local runs: an expansion that also answers %rel_identifier_params%.
package me.clip.placeholderapi.expansion;

import org.bukkit.entity.Player;

public interface Relational {
    String onPlaceholderRequest(Player one, Player two, String identifier);
}
