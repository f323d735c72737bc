/*
 * Waits for a joining player's settings to appear in shared storage and signals when they are
 * ready. addPlayer schedules one async retry loop per name and keeps it in a map until the
 * settings load or removePlayer cancels it. isPlayerWaitingForSettingsLoad reads the same map. On
 * success the ready event is fired back through the sync scheduler.
 */
package pl.lorrato.privatemessages.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;

import pl.lorrato.privatemessages.bukkit.data.PlayerSettings;
import pl.lorrato.privatemessages.bukkit.events.PlayerSettingsReadyEvent;

public class ProxyModePlayerSettingsLoaderTask
{
	private PrivateMessages instance;
	
	private Map<String, UniversalScheduler.UniversalTask> playersWaitingForSettingsLoad;
	
	public ProxyModePlayerSettingsLoaderTask(PrivateMessages plugin)
	{
		this.instance = plugin;
		
		this.playersWaitingForSettingsLoad = new HashMap<String, UniversalScheduler.UniversalTask>();
	}
	
	public void addPlayer(String player_name) 
	{
		// A name already in the map is ignored, so repeated calls never start a second loop for
		// the same player.
		if (!this.playersWaitingForSettingsLoad.containsKey(player_name))
		{
			UniversalScheduler.UniversalTask task = instance.getScheduler().runAsyncLater(() ->
			{
				int number_of_tries = 0;
				PlayerSettings settings = null;
				do
				{
					// Each try reloads from storage and then reads the cached value. With a 3 s
					// sleep after each miss, the tenth miss ends about 30 s after the first try
					// and ends the task with warnings.
					number_of_tries++;
					instance.getManagers().getPlayerSettingsManager().loadFromStorage(player_name);
					
					settings  = instance.getStorage().getPlayerSettings(player_name);
					
					if (settings == null)
					{
						try
						{
							Thread.sleep(3000L); // 3 s
						}
						catch (InterruptedException e)
						{
							
						}
					
						if (number_of_tries == 10)
						{
							instance.getLogger().warning("Cannot load player settings from storage for player with name " + player_name + "! Did 10 attempts within 30 seconds.");
							instance.getLogger().warning("Plugin is configured to run in proxy mode ('Proxy.Enabled: true') so all data for this player should already be created and saved to database from PrivateMessages plugin running proxy server. This is not the case or we have connection issues.");
							instance.getLogger().warning("Please check if plugin is correctly configured both on proxy and backend servers, look at database connection settings and database server setup");
							instance.getLogger().warning("Plugin will continue to work but player " + player_name + " won't be able to interact with PrivateMessages.");
							return;
						}
						
					}
					else // loaded
					{
						// Forgotten once loaded, so the name can be queued again if its settings go away (e.g. /pmmigrate).
						this.playersWaitingForSettingsLoad.remove(player_name);
						// The event goes through runSync so its listeners run on the server
						// thread, not on this async one.
						instance.getScheduler().runSync(() -> 
							Bukkit.getPluginManager().callEvent(new PlayerSettingsReadyEvent(player_name))
						);
					}
					
				} while (settings == null);
			}, 20L);
			
			// The task's first run is delayed 20 ticks, which gives this put time to happen before
			// the task body can remove the entry.
			this.playersWaitingForSettingsLoad.put(player_name, task);
		}
	}
	
	public void removePlayer(String player_name)
	{
		// Cancels the pending or running loop if there is one. The entry is removed either way,
		// and an unknown name does nothing.
		if (this.playersWaitingForSettingsLoad.containsKey(player_name))
		{
			UniversalScheduler.UniversalTask task = this.playersWaitingForSettingsLoad.get(player_name);
			
			if (task != null && !task.isCancelled())
				task.cancel();
		}
		
		this.playersWaitingForSettingsLoad.remove(player_name);
	}
	
	public boolean isPlayerWaitingForSettingsLoad(String player_name)
	{
		return this.playersWaitingForSettingsLoad.containsKey(player_name);
	}
	
}
