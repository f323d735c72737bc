/*
 * Keeps the plugin's menus open by reopening one when a player closes it, unless the close was
 * expected. A closed messages, message-actions or sound menu is reopened in a scheduled
 * main-thread task. SoundDetailsInventory is not checked here, so closing it resets the player to
 * IDLE like any other inventory. pluginInvokedInventoryOpenList marks players whose reopen is in
 * progress, and close events for them are ignored.
 */
package pl.lorrato.privatemessages.bukkit.listeners;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;

import pl.lorrato.privatemessages.bukkit.PlayerStates;
import pl.lorrato.privatemessages.bukkit.PlayerStates.State;
import pl.lorrato.privatemessages.bukkit.PrivateMessages;
import pl.lorrato.privatemessages.bukkit.inventories.MessageActionsInventory;
import pl.lorrato.privatemessages.bukkit.inventories.MessagesInventory;
import pl.lorrato.privatemessages.bukkit.inventories.SoundInventory;

public class InventoryCloseListener implements Listener
{
	
	private PrivateMessages instance;
	/**
	 * A player stays here from the moment the reopen is scheduled until a second sync task queued
	 * after openInventory runs.
	 */
	private List<Player> pluginInvokedInventoryOpenList = new ArrayList<>();
	
	public InventoryCloseListener(PrivateMessages plugin) 
	{
		instance = plugin;
	}
	
	@EventHandler
	public void onInventoryClose(final InventoryCloseEvent e)
	{
		if(e.getPlayer() instanceof Player)
		{
			final Player player = (Player) e.getPlayer();
			
			if(pluginInvokedInventoryOpenList.contains(player))
				return;
			
			// A null state, SWITCHING_INVENTORY or CLOSING_GUI means the close is expected, so
			// nothing is reopened and the state is left as it is.
			if(PlayerStates.getState(player) != null 
					&& PlayerStates.getState(player) != State.SWITCHING_INVENTORY
					&& PlayerStates.getState(player) != State.CLOSING_GUI)
			{
				final Inventory primary_inv = e.getInventory();
				
				final boolean valid_msg_inv = MessagesInventory.isValidInventory(e, player);
				final boolean valid_msg_actions_inv = MessageActionsInventory.isValidInventory(e, player);
				final boolean valid_sound_inv = SoundInventory.isValidInventory(e, player);
				
				if(!valid_msg_inv && !valid_msg_actions_inv
						&& !valid_sound_inv)
				{
					// Closing any non-menu inventory ends GUI use, so the state returns to IDLE.
					PlayerStates.setState(player, State.IDLE);
					return;
				}
				
				pluginInvokedInventoryOpenList.add(player);
				instance.getScheduler().runSync(() -> {
					player.openInventory(primary_inv); 
					// Removal is queued as a further sync task, so the player is still listed
					// while this reopen runs.
					instance.getScheduler().runSync(() -> pluginInvokedInventoryOpenList.remove(player));
				});
			}
		}
	}

}
