/*
 * Runs async every 100 ticks after a 100-tick first delay, going through all online players and
 * passing each vanished player's name to the MySQL storage.
 */
package pl.lorrato.privatemessages.bukkit;

import org.bukkit.entity.Player;

import pl.lorrato.privatemessages.bukkit.managers.IntegrationsManager;
import pl.lorrato.privatemessages.bukkit.storage.Storage_MySQL;
import pl.lorrato.privatemessages.bukkit.utils.MainUtils;

// Reports vanished players to proxy through shared storage
public class ProxyVanishNotifierTask
{
	private UniversalScheduler.UniversalTask task = null;
	private PrivateMessages instance;
	
	public ProxyVanishNotifierTask(PrivateMessages plugin)
	{
		this.instance = plugin;
	}
	
	public void startTask() {
		this.task = this.instance.getScheduler().runAsyncTimer(() -> 
		{
			IntegrationsManager integrations = this.instance.getManagers().getIntegrationManager();
			Storage_MySQL storage = (Storage_MySQL)this.instance.getStorage();
			
			for (Player pl : MainUtils.getOnlinePlayersCompat()) 
			{
				// Without a supported vanish integration no player counts as vanished, so nothing
				// is sent. Visible players are never reported.
				boolean vanished = integrations.isVanishSupported() && integrations.getVanish().isVanished(pl);
				
				if (vanished) 
				{
					storage.sendVanishedPlayerInfo(pl.getName());
				}
			}
		},
		100,
		100);
	}
	
	public void stopTask() {
		if (this.task != null && !this.task.isCancelled()) {
			this.task.cancel();	
		}
	}
}
