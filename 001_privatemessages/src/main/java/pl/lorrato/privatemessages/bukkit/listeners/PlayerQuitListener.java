/*
 * Discards the quitting player's temporary data, including the menus that click handling reads, in
 * an async task.
 */
package pl.lorrato.privatemessages.bukkit.listeners;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

import pl.lorrato.privatemessages.bukkit.PrivateMessages;

public class PlayerQuitListener implements Listener
{
	
	private PrivateMessages instance;
	
	public PlayerQuitListener(PrivateMessages plugin) 
	{
		this.instance = plugin;
	}
	
	@EventHandler
	public void onQuit(final PlayerQuitEvent e)
	{
		// Both the lookup by name and the removal run inside the async task, after the quit
		// handler has already returned.
		instance.getScheduler().runAsync(() -> {
			instance.getManagers().getPlayerTempDataManager().removeData(instance.getManagers().getPlayerTempDataManager().getData(e.getPlayer().getName()));
		});
	}

}
