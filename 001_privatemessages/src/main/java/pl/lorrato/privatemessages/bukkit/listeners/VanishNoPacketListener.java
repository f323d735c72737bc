/*
 * Queues an unread-messages reminder when a VanishNoPacket player becomes visible, if the unvanish
 * notification setting is on.
 */
package pl.lorrato.privatemessages.bukkit.listeners;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.kitteh.vanish.event.VanishStatusChangeEvent;

import pl.lorrato.privatemessages.bukkit.PrivateMessages;

public class VanishNoPacketListener implements Listener
{
	
	private PrivateMessages instance;
	
	public VanishNoPacketListener(PrivateMessages plugin)
	{
		this.instance = plugin;
	}
	
	@EventHandler
	public void onAppear(VanishStatusChangeEvent e)
	{
		if(!instance.getSettings().NOTIFY_UNREAD_MESSAGES_AFTER_UNVANISH)
			return;
	
		// isVanishing false means the player is appearing; going into vanish queues nothing.
		if(!e.isVanishing())
		{
			instance.getNotifierTask().addPlayerWaitingForUnreadMessagesNotification(e.getPlayer().getName());
		}
	}
	
}
