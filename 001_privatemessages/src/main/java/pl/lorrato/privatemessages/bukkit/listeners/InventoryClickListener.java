/*
 * Routes clicks in the plugin's menu inventories to the per-slot actions of the menu object stored
 * for the player. The handler first drops views with a null or empty title, clicks by non-players
 * and clicks outside any inventory. It then checks the view against the four menu kinds. A
 * matching click is cancelled on the main thread, and the lookup of the stored menu and the action
 * itself run on the async scheduler. If no stored menu exists, the inventory is closed on the main
 * thread under the CLOSING_GUI state, so the close listener does not reopen it.
 */
package pl.lorrato.privatemessages.bukkit.listeners;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

import pl.lorrato.privatemessages.bukkit.PlayerStates;
import pl.lorrato.privatemessages.bukkit.PlayerStates.State;
import pl.lorrato.privatemessages.bukkit.PrivateMessages;
import pl.lorrato.privatemessages.bukkit.data.PlayerTempData;
import pl.lorrato.privatemessages.bukkit.inventories.Menu;
import pl.lorrato.privatemessages.bukkit.inventories.MessageActionsInventory;
import pl.lorrato.privatemessages.bukkit.inventories.MessagesInventory;
import pl.lorrato.privatemessages.bukkit.inventories.SoundDetailsInventory;
import pl.lorrato.privatemessages.bukkit.inventories.SoundInventory;
import pl.lorrato.privatemessages.bukkit.utils.InventoryEventUtils;

public class InventoryClickListener implements Listener
{
	
	private PrivateMessages instance = null;
	
	public InventoryClickListener(PrivateMessages plugin) 
	{
		this.instance = plugin;
	}
	
	@EventHandler
	public void onInventoryClick(final InventoryClickEvent e)
	{
		if(e.getView().getTitle() == null)
		{
			return;
		}
		
		if(e.getView().getTitle().isEmpty())
		{
			return;
		}
		
		if(!(e.getWhoClicked() instanceof Player))
		{
			return;
		}
		
		final Player player = (Player) e.getWhoClicked();
		Inventory inv = InventoryEventUtils.getClickedInventory(e);
		
		if(inv == null)
			return;
		
		// Any state other than IDLE cancels the click, even when the view turns out not to be one
		// of the plugin's menus.
		State state = PlayerStates.getState(player);
		if(state != null)
		{
			if(state != State.IDLE)
			{
				e.setCancelled(true);
			}
		}

		// More than one check may be true; the if-chain inside the task then picks the first match
		// in this order.
		final boolean valid_msg_inv = MessagesInventory.isValidInventory(e, player);
		final boolean valid_msg_actions_inv = MessageActionsInventory.isValidInventory(e, player);
		final boolean valid_sound_inv = SoundInventory.isValidInventory(e, player);
		final boolean valid_sound_details_inv = SoundDetailsInventory.isValidInventory(e, player);
		
		if(!valid_msg_inv && !valid_msg_actions_inv
				&& !valid_sound_inv && !valid_sound_details_inv)
		{
			return;
		}
		
		// Cancellation is set before the async hop because Bukkit settles the event once the
		// handler returns, and a later change would let items move.
		e.setCancelled(true);

		instance.getScheduler().runAsync(() -> {
			Menu processed_menu = null;
			PlayerTempData tempData = instance.getManagers().getPlayerTempDataManager().getData(player.getName());
			
    		if(valid_msg_inv)
    		{
    			processed_menu = tempData.getLastMessagesInventory();
    		}
    		else if(valid_msg_actions_inv)
    		{
    			processed_menu = tempData.getLastMessageActionsInventory();
    		}
    		else if(valid_sound_inv)
    		{
    			processed_menu = tempData.getLastSoundInventory();
    		}
    		else if(valid_sound_details_inv)
    		{
    			processed_menu = tempData.getLastSoundDetailsInventory();
    		}
    		
			if(processed_menu == null)
		    {
				// closeInventory fires its close event during the call, so setting IDLE right
				// after limits CLOSING_GUI to that one close.
				instance.getScheduler().runSync(() -> {
					PlayerStates.setState(player, State.CLOSING_GUI);
					player.closeInventory();
					PlayerStates.setState(player, State.IDLE);
				});
				return;
		    }

    		// Only LEFT, RIGHT and SHIFT_RIGHT are mapped, and other click types only get the
    		// cancellation above. Each caller is looked up by the clicked inventory and the slot
    		// index within it. It is started only when the menu defines one for that slot.
    		if(e.getClick() == ClickType.LEFT)
    		{
    			if(processed_menu.getLeftClickCaller(inv, e.getSlot()) != null)
    				processed_menu.getLeftClickCaller(inv, e.getSlot()).start(player);
    			return;
    		}
    		else if(e.getClick() == ClickType.RIGHT && !e.isShiftClick())
    		{
    			if(processed_menu.getRightClickCaller(inv, e.getSlot()) != null)
    				processed_menu.getRightClickCaller(inv, e.getSlot()).start(player);
    			return;
    		}
    		else if(e.getClick() == ClickType.SHIFT_RIGHT)
    	    {
    			if(processed_menu.getShiftRightClickCaller(inv, e.getSlot()) != null)
    				processed_menu.getShiftRightClickCaller(inv, e.getSlot()).start(player);
    			return;
    	    }
		});
	    
	}

}
