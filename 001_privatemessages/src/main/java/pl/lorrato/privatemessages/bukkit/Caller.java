/*
 * Callback contract: implementers begin some action for a given Bukkit player.
 */
package pl.lorrato.privatemessages.bukkit;

import org.bukkit.entity.Player;

public interface Caller {

	public void start(Player player);

}
