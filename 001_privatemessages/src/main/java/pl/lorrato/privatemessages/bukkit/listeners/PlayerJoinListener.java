/*
 * On join, queues the player for an unread-messages reminder and for loading or reloading their
 * settings. processPlayerJoin is public and takes a Player directly, so it can be called without a
 * join event.
 */
package pl.lorrato.privatemessages.bukkit.listeners;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

import pl.lorrato.privatemessages.bukkit.PrivateMessages;
import pl.lorrato.privatemessages.bukkit.ProxyModeExternalDatabasePlayerSettingsReloaderTask;
import pl.lorrato.privatemessages.bukkit.managers.PlayerSettingsManager;

public class PlayerJoinListener implements Listener {
	
	private PrivateMessages instance;
	
	public PlayerJoinListener(PrivateMessages plugin) 
	{
		this.instance = plugin;
	}
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e)
	{
		processPlayerJoin(e.getPlayer());
	}
	
	public void processPlayerJoin(Player player)
	{
		// Reminder about unread messages (in proxy mode the proxy sends it).
		if(instance.getSettings().NOTIFY_UNREAD_MESSAGES_AFTER_JOIN
				&& !instance.getSettings().PROXY
				&& player.hasPermission("pm.read"))
		{
			instance.getNotifierTask().addPlayerWaitingForUnreadMessagesNotification(player.getName());
		}
		
		// Queue a reload of already loaded settings, otherwise load them.
        PlayerSettingsManager manager = instance.getManagers().getPlayerSettingsManager();
		String player_name = player.getName();
		
		// Settings already in memory are queued for reload instead of being loaded again.
		if(manager.getPlayerSettings(player_name) != null)
		{
			// getSettingsReloaderTask may return null, and in that case settings already loaded
			// are left untouched.
			ProxyModeExternalDatabasePlayerSettingsReloaderTask task = instance.getSettingsReloaderTask();
			if(task != null)
				task.addPlayerWaitingForReload(player_name);
		}
		else
		{
			instance.getSettingsLoaderTask().addPlayer(player_name);
		}
	}
}
