/*
 * Builds the one-page actions menu opened from a message in the messages history: the message in
 * slot 0, a back button in slot 8 and, for holders of pm.actions.delete, a delete button in slot
 * 4. load() must run before the menu is shown, because it rebuilds the page list and registers
 * each button's handler in the per-page caller maps that the getters search by inventory and slot.
 * The handlers drive the player's PlayerStates state, reopen the parent messages view and, after a
 * deletion, update that parent and the player's temp data.
 */
package pl.lorrato.privatemessages.bukkit.inventories;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import pl.lorrato.privatemessages.Message;
import pl.lorrato.privatemessages.bukkit.Caller;
import pl.lorrato.privatemessages.bukkit.PlayerStates;
import pl.lorrato.privatemessages.bukkit.PlayerStates.State;
import pl.lorrato.privatemessages.bukkit.PrivateMessages;
import pl.lorrato.privatemessages.bukkit.data.InventoryLoadResult;
import pl.lorrato.privatemessages.bukkit.data.PlayerTempData;
import pl.lorrato.privatemessages.bukkit.items.ItemMetaEditor;
import pl.lorrato.privatemessages.bukkit.utils.MainUtils;

public class MessageActionsInventory implements Menu {

	private PrivateMessages instance = null;
	
	private Message message = null;
    
    private Player player = null;
	
	private List<Inventory> pages = new ArrayList<Inventory>(); 

	String firstString;
	String secondString;
	
	/**
	 * Position of this message in the parent view, passed to parentMessagesInv.deleteItem after a
	 * deletion.
	 */
	private int parentMessageItemIndex = 0;

	private Inventory parentMessagesView = null;
	
	private MessagesInventory parentMessagesInv = null;

    /**
     * Set by the first delete click when confirmation is required. It belongs to this instance, so
     * a newly built actions menu asks for confirmation again.
     */
    private boolean deletionConfirmed = false;
    
	/**
	 * Create new actions inventory; items are added in {@link #load()}.
	 * @param message Message object for which to create inventory
	 */
	public MessageActionsInventory(PrivateMessages plugin, Message message, Inventory parentMessagesView, MessagesInventory parentMessagesInv, int parentMessageItemIndex, Player player) {
		this.instance = plugin;

		this.parentMessagesView = parentMessagesView;

		this.parentMessagesInv = parentMessagesInv;

		this.parentMessageItemIndex = parentMessageItemIndex;

		this.message = message;

		this.player = player;
	}
	
	/**
	 * True only when the event's inventory is a page of the actions menu last stored in the
	 * player's temp data, looked up by player name.
	 */
	public static boolean isValidInventory(InventoryEvent e, Player player) {
		PlayerTempData playerTempData = PrivateMessages.get().getManagers().getPlayerTempDataManager().getData(player.getName());
		
		MessageActionsInventory lastMessageActionsInv = playerTempData.getLastMessageActionsInventory();
		
		if(lastMessageActionsInv != null) {
			if(lastMessageActionsInv.getPages().contains(e.getInventory())) {
				return true;
			}
		}

		return false;
	}
	
	private ItemStack getMessageDeleteItem() {
		ItemStack is = new ItemStack(instance.getSettings().MESSAGE_ACTION_DELETE_ITEM_MATERIAL);
		
		ItemMetaEditor itemMetaEditor = instance.getItemMetaEditor();
		ItemMeta itemMeta = is.getItemMeta();
		itemMeta = itemMetaEditor.setDisplayName(itemMeta, instance.getMessages().INV_MESSAGE_ACTIONS_DELETE_MESSAGE_ITEM_DISPLAYNAME);
		itemMeta = itemMetaEditor.setLore(itemMeta, instance.getMessages().INV_MESSAGE_ACTIONS_DELETE_MESSAGE_ITEM_LORE);
		
		is.setItemMeta(itemMeta);
		
		return is;
	}
	
	private ItemStack getBackToMessagesItem() {
		ItemStack is = new ItemStack(instance.getSettings().BACK_ITEM);
        
		ItemMetaEditor itemMetaEditor = instance.getItemMetaEditor();
		ItemMeta itemMeta = is.getItemMeta();
		itemMeta = itemMetaEditor.setDisplayName(itemMeta, instance.getMessages().INV_BACK_ITEM_DISPLAYNAME);
		
        is.setItemMeta(itemMeta);
        
        return is;
	}
	
	@Override
	public InventoryLoadResult load() {
		Inventory inv = instance.getInventoryCreator().createInventory(null, 9, instance.getMessages().INV_MESSAGE_ACTIONS_TITLE);

		// Starts a fresh page list, so calling load again drops the pages from any earlier call.
		pages = new ArrayList<Inventory>();

		Map<Integer, Caller> leftPageCallers = new HashMap<Integer, Caller>();

		// No button has a right-click action, so this page's map stays empty and
		// getRightClickCaller returns null for its slots.
		Map<Integer, Caller> rightPageCallers = new HashMap<Integer, Caller>();

		addMessageItem(inv);
		
		addBackToMessagesItem(inv, leftPageCallers);
		
		if(player.hasPermission("pm.actions.delete")) {
			addDeleteMessageItem(inv, leftPageCallers);
		}
		

		leftClickCallers.put(inv, leftPageCallers);

		rightClickCallers.put(inv, rightPageCallers);

		pages.add(inv);

		return InventoryLoadResult.SUCCESS;
	}

	private void addBackToMessagesItem(Inventory inv, Map<Integer, Caller> leftPageCallers) {
		// Switches back in two steps. The state is set to SWITCHING_INVENTORY before the close,
		// and a second scheduled task then sets WAITING_MESSAGES_HISTORY and reopens the parent
		// view, so the close and the reopen run in separate tasks.
		Caller left = player -> {			
            instance.getScheduler().runSyncForEntity(() -> {
                PlayerStates.setState(player, State.SWITCHING_INVENTORY);
    
				player.closeInventory();
				
				instance.getScheduler().runSyncForEntity(() -> {
                    PlayerStates.setState(player, State.WAITING_MESSAGES_HISTORY);
					
					player.openInventory(parentMessagesView);
				}, player);
            }, player);
        };
        
		leftPageCallers.put(8, left);
		
		inv.setItem(8, getBackToMessagesItem());
	}

	private void addDeleteMessageItem(Inventory inv, Map<Integer, Caller> leftPageCallers) {
		ItemStack deleteItem = getMessageDeleteItem();

		Caller left = player -> {			
			// The click work runs off the main thread, and the state and inventory changes are
			// scheduled back with runSyncForEntity.
			instance.getScheduler().runAsync(() -> {
				// Checked again because the permission may have been removed since load(). On
				// failure the menu closes, and the parent view reopens after a delay of 10 only if
				// it still has items.
				if(!player.hasPermission("pm.actions.delete")) {
					instance.getMessenger().sendMessage(player, instance.getMessages().INFO_NO_PERMISSION);
					
                    instance.getScheduler().runSyncForEntity(() -> {
                        PlayerStates.setState(player, State.CLOSING_GUI);

						player.closeInventory();

                        if(parentMessagesInv.hasAnyItem()) {
                            instance.getScheduler().runSyncLaterForEntity(() -> {
								PlayerStates.setState(player, State.WAITING_MESSAGES_HISTORY);

								player.openInventory(parentMessagesView);
                            }, player, 10);
						}
					}, player);
					
					return;
				}

				// With confirmation required, the first click only sets the flag and appends the
				// confirmation lines to the button's lore. The second click passes this check and
				// deletes.
				if(instance.getSettings().MESSAGES_DELETION_BY_INVENTORY_REQUIRES_CONFIRMATION && !deletionConfirmed) {
					instance.getScheduler().runSyncForEntity(() -> {
						deletionConfirmed = true;

						ItemMetaEditor itemMetaEditor = instance.getItemMetaEditor();
						ItemMeta itemMeta = deleteItem.getItemMeta();

						List<String> lore = itemMeta.getLore();
			
						lore.addAll(instance.getMessages().INV_MESSAGE_ACTIONS_DELETE_MESSAGE_ITEM_LORE_CONFIRMATION);
			
						itemMeta = itemMetaEditor.setLore(itemMeta, lore);

						deleteItem.setItemMeta(itemMeta);

						// The edited stack is put back in slot 4 so the page shows the new lore.
						inv.setItem(4, deleteItem);
					}, player);

					return;
				}
	
				// The storage deletion runs on the async thread, before any of the GUI updates
				// below.
				instance.getStorage().deleteMessage(message.getId());
	
				instance.getScheduler().runSyncForEntity(() -> {
					PlayerStates.setState(player, State.CLOSING_GUI);

					player.closeInventory();
	
					// Exactly one message was removed, so <number> is filled with 1.
					instance.getMessenger().sendMessage(player, instance.getMessages().INFO_MESSAGES_DELETED.replaceAll("<number>", "1"));
	
					// The message's item is removed from the parent view at
					// parentMessageItemIndex, and this actions menu is then cleared from the
					// player's temp data.
					parentMessagesInv.deleteItem(parentMessagesView, parentMessageItemIndex);
	
					PrivateMessages.get().getManagers().getPlayerTempDataManager().getData(player.getName()).setLastMessageActionsInventory(null);
	
					// An emptied history is not reopened: the player goes IDLE and the stored
					// messages menu is cleared. Otherwise the parent view reopens after a delay of
					// 10.
					if(parentMessagesInv.hasAnyItem()) {
						instance.getScheduler().runSyncLaterForEntity(() -> {
							PlayerStates.setState(player, State.WAITING_MESSAGES_HISTORY);
				
							player.openInventory(parentMessagesView);
						}, player, 10);
					} else {
						PlayerStates.setState(player, State.IDLE);
			
						PrivateMessages.get().getManagers().getPlayerTempDataManager().getData(player.getName()).setLastMessagesInventory(null);
					}
				}, player);
			});
		};
		
		leftPageCallers.put(4, left);
		
		inv.setItem(4, deleteItem);
	}

	private void addMessageItem(Inventory inv) {
        ItemStack messageItem = MainUtils.getMessageItem(message);
		
		// Slot 0 only shows the message and gets no click handler.
		inv.setItem(0, messageItem);
	}
	
	public Map<Inventory, Map<Integer, Caller>> getLeftClickCallers() {
		return leftClickCallers;
	}
	
	public Map<Inventory, Map<Integer, Caller>> getRightClickCallers() {
		return rightClickCallers;
	}
	
	@Override
	public Caller getLeftClickCaller(Inventory inv, int slot) {
		if(leftClickCallers.containsKey(inv)) {
			Map<Integer, Caller> callers = leftClickCallers.get(inv);
			
			if(callers.containsKey(slot)) {		
				return callers.get(slot);
			}
		}
		
		return null;
	}
	
	@Override
	public Caller getRightClickCaller(Inventory inv, int slot) {
		if(rightClickCallers.containsKey(inv)) {
			Map<Integer, Caller> callers = rightClickCallers.get(inv);
			
			if(callers.containsKey(slot)) {		
				return callers.get(slot);
			}
		}
		
		return null;
	}
	
	@Override
	public Caller getShiftRightClickCaller(Inventory inv, int slot) {
		if(shiftRightClickCallers.containsKey(inv)) {
			Map<Integer, Caller> callers = shiftRightClickCallers.get(inv);
			
			if(callers.containsKey(slot)) {		
				return callers.get(slot);
			}
		}
		
		return null;
	}
	
	@Override
	public Inventory get(int page) {
		if(pages.size() >= page) {
			return pages.get(page - 1);
		}
		
		return null;
	}
	
	@Override
	public List<Inventory> getPages() {
		return pages;
	}
	
}
