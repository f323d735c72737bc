/*
 * Subscribes to plugin disable events. The handler body is empty, so receiving the event triggers
 * no action.
 */
package pl.lorrato.privatemessages.bukkit.listeners;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginDisableEvent;

import pl.lorrato.privatemessages.bukkit.PrivateMessages;

public class PluginDisableListener implements Listener
{
	
	private PrivateMessages instance = null;
	
	public PluginDisableListener(PrivateMessages plugin) 
	{
		this.instance = plugin;
	}
	
	@EventHandler
	public void onPluginDisable(PluginDisableEvent e)
	{
	}

}
