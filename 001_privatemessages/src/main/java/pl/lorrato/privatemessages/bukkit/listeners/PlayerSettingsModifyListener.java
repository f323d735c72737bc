/*
 * Records a player's modified settings as pending changes in the settings manager. When a
 * sound-number event reports a different sound ID, it also reloads the player's stored sound menu
 * asynchronously so the menu shows the new choice.
 */
package pl.lorrato.privatemessages.bukkit.listeners;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

import pl.lorrato.privatemessages.bukkit.PrivateMessages;
import pl.lorrato.privatemessages.bukkit.data.PlayerSettings;
import pl.lorrato.privatemessages.bukkit.events.PlayerSettingsModifyEvent;
import pl.lorrato.privatemessages.bukkit.events.PlayerSoundNotificationsNumberModifyEvent;
import pl.lorrato.privatemessages.bukkit.inventories.SoundInventory;

public class PlayerSettingsModifyListener implements Listener {
	
	private PrivateMessages instance;
	
	public PlayerSettingsModifyListener(PrivateMessages plugin)
	{
		instance = plugin;
	}
	
	@EventHandler
	public void onModify(PlayerSettingsModifyEvent e)
	{
		PlayerSettings settings = e.getPlayerSettings();
		// Pending changes are added for every modify event, including sound events whose ID did
		// not change.
		instance.getManagers().getPlayerSettingsManager().addPendingChanges(settings);
		
		// If the sound has changed, reload the player's last sound inventory.
		if(e instanceof PlayerSoundNotificationsNumberModifyEvent)
		{
			PlayerSoundNotificationsNumberModifyEvent soundNumberModifyEvent = (PlayerSoundNotificationsNumberModifyEvent) e;
			if(soundNumberModifyEvent.getOldSoundID() != soundNumberModifyEvent.getNewSoundID())
			{
				SoundInventory soundInv = instance.getManagers().getPlayerTempDataManager().getData(e.getPlayerSettings()
						.getPlayerName()).getLastSoundInventory();
				// A null sound menu means none is stored for the player, so there is nothing to
				// reload.
				if(soundInv != null)
				{
					instance.getScheduler().runAsync(() -> {
						soundInv.load();
					});
				}
			}
		}
	}

}
