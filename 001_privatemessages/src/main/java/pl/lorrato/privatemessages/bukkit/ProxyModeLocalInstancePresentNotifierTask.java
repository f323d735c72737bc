package pl.lorrato.privatemessages.bukkit;

// Non-proxy instances tells Proxy that plugin exists on related server with (this) instance name
public class ProxyModeLocalInstancePresentNotifierTask
{
	private UniversalScheduler.UniversalTask task = null;
	private volatile boolean task_active = false;
	
	private PrivateMessages instance;
	
	public ProxyModeLocalInstancePresentNotifierTask(PrivateMessages plugin)
	{
		this.instance = plugin;
	}
	
	public void start()
	{
		task_active = true;
		// The loop lives inside one async task, so cancelling the task alone does not end it; only
		// clearing task_active stops the next round.
		task = instance.getScheduler().runAsync(() -> 
		{
			while(task_active) 
			{
				instance.getManagers().getListenersManager().getPluginMessagesListener().sendLocalInstanceInstalledMessageToProxy();
				
				try
				{
					// Interval is in seconds; 30 gives a 30000 ms sleep. An interrupt (the task
					// cancelled, the server stopping) ends the loop.
					Thread.sleep(instance.getManagers().getSettingsManager().LOCAL_PLUGIN_INSTANCE_NOTIFICATION_INTERVAL_SECONDS * 1000L);
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
		});
	}
	
	public void stop()
	{
		task_active = false;
		if (task != null && !task.isCancelled()) 
			task.cancel();

	}
	
}
