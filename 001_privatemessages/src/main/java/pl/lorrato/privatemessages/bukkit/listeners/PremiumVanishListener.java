/*
 * Queues an unread-messages reminder when PremiumVanish makes a player visible again and
 * NOTIFY_UNREAD_MESSAGES_AFTER_UNVANISH is on. The event is matched by its class name, and the
 * player's name is read through reflection.
 */
package pl.lorrato.privatemessages.bukkit.listeners;

import java.lang.reflect.Method;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

import pl.lorrato.privatemessages.bukkit.PrivateMessages;

public class PremiumVanishListener implements Listener
{
	
	private PrivateMessages instance;
	
	public PremiumVanishListener(PrivateMessages plugin)
	{
		this.instance = plugin;
	}
	
	@EventHandler
	public void onAppear(Object e)
	{
		// Only PremiumVanish's PlayerShowEvent is handled, accessed via reflection.
		if(!"de.myzelyam.api.vanish.PlayerShowEvent".equals(e.getClass().getName()))
			return;
		if(!instance.getSettings().NOTIFY_UNREAD_MESSAGES_AFTER_UNVANISH)
			return;
		// getPlayer and getName are looked up at run time. Any reflection failure, such as a
		// missing method, is swallowed, and no reminder is queued.
		try
		{
			Method getPlayerMethod = e.getClass().getMethod("getPlayer");
			Object player = getPlayerMethod.invoke(e);
			if(player != null)
			{
				Method getNameMethod = player.getClass().getMethod("getName");
				Object name = getNameMethod.invoke(player);
				
				// A name that is not a String is skipped without notice.
				if(name instanceof String)
					instance.getNotifierTask().addPlayerWaitingForUnreadMessagesNotification((String) name);	
			}
		}
		catch(Exception ex)
		{
			// Ignore.
		}
	}
	
}
