/*
 * Polls shared storage for the newest sound configuration published by the proxy and applies it
 * only when it is newer than the last one applied. The timer runs async from tick 0, with a period
 * of the interval in seconds times 20, e.g. 10 s gives 200 ticks.
 */
package pl.lorrato.privatemessages.bukkit;

import java.util.Map;

import pl.lorrato.privatemessages.bukkit.storage.Storage_MySQL;

public class ProxySharedSoundsConfigReloaderTask
{
	
	private PrivateMessages plugin;
	private UniversalScheduler.UniversalTask task;
	
	private Long lastConfigurationInsertedTime;
	
	public ProxySharedSoundsConfigReloaderTask(PrivateMessages plugin)
	{
		// Starting at -1 lets the first non-empty read apply, as long as its insertion time is
		// above -1.
		this.lastConfigurationInsertedTime = -1L;
		this.plugin = plugin;
	}
	
	public Long getLastConfigurationInsertedTime() 
	{
		return this.lastConfigurationInsertedTime;
	}
	
	public synchronized void setLastConfigurationInsertedTime(Long time) {
		this.lastConfigurationInsertedTime = time;
	}
	
	public void start()
	{
		task = plugin.getScheduler().runAsyncTimer(() -> 
		{
			Map<Long, String> encodedSoundsConfig = ((Storage_MySQL)plugin.getStorage()).getLatestSoundConfigurationsEncodedFromProxy();
			
			if (!encodedSoundsConfig.isEmpty())
			{
				// Only the first entry is used. The key and value views of one map iterate in the
				// same order, so this time belongs to the config read below.
				Long latestInsertionTime = encodedSoundsConfig.keySet().iterator().next();
				
				if (latestInsertionTime > this.getLastConfigurationInsertedTime())
				{
					this.setLastConfigurationInsertedTime(latestInsertionTime);
					// The file is replaced before load so the manager reads the new config, and
					// open menus are reopened last so they show it.
					plugin.getScheduler().runSync(() -> {
						plugin.getManagers().getConfigManagers().replaceSoundsConfigFromProxy(encodedSoundsConfig.values().iterator().next());
						plugin.getManagers().getSoundConfigurationsManager().load();
						plugin.reopenSoundMenuForAllPlayersWithOpenSoundMenu();
					});
				}
				
			}
		}, 
		0L,
		plugin.getSettings().SOUND_CHANGES_DETECTION_INTERVAL_SECONDS * 20L);
	}
	
	public void stop()
	{
		if (task != null && !task.isCancelled())
			task.cancel();
	}

}
