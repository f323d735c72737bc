package pl.lorrato.privatemessages.bukkit.inventories;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryEvent;
import org.bukkit.inventory.Inventory;

import pl.lorrato.privatemessages.Message;
import pl.lorrato.privatemessages.bukkit.Caller;
import pl.lorrato.privatemessages.bukkit.PlayerStates;
import pl.lorrato.privatemessages.bukkit.PlayerStates.State;
import pl.lorrato.privatemessages.bukkit.PrivateMessages;
import pl.lorrato.privatemessages.bukkit.data.InventoryLoadResult;
import pl.lorrato.privatemessages.bukkit.data.PlayerTempData;
import pl.lorrato.privatemessages.bukkit.utils.MainUtils;

/**
 * Message history split into 54-slot pages: slots 0-44 hold one message each, in the order given;
 * the bottom row holds close (45), previous (52) and next (53). Left click on a message opens its
 * actions menu for players with pm.actions.
 */
public class MessagesInventory implements Menu {

    private PrivateMessages instance;

    private Player player;

    private List<Message> messages;

    private List<Inventory> pages = new ArrayList<Inventory>();

    public MessagesInventory(PrivateMessages plugin, Player player, List<Message> messages) {
        this.instance = plugin;
        this.player = player;
        this.messages = messages;
    }

    /**
     * True only when the event inventory is a page of the player's last messages menu.
     */
    public static boolean isValidInventory(InventoryEvent e, Player player) {
        PlayerTempData playerTempData = PrivateMessages.get().getManagers().getPlayerTempDataManager().getData(player.getName());

        MessagesInventory lastMessagesInv = playerTempData.getLastMessagesInventory();

        return lastMessagesInv != null && lastMessagesInv.getPages().contains(e.getInventory());
    }

    @Override
    public InventoryLoadResult load() {
        // Every call builds new page inventories, so a view the player already has open is not
        // refreshed.
        pages = new ArrayList<Inventory>();

        // An empty history still gets one page, holding only the controls.
        int pagesCount = PageControls.pagesCount(messages.size());

        for (int page = 1; page <= pagesCount; page++) {
            // Fifty-four slots make six rows: the first five take messages and the last takes the
            // controls.
            pages.add(instance.getInventoryCreator().createInventory(null, 54, instance.getMessages().INV_MESSAGES_HISTORY_TITLE));
        }

        for (int page = 1; page <= pagesCount; page++) {
            Inventory inv = pages.get(page - 1);
            // Thread-safe: deleteItem removes entries while clicks read them from async tasks.
            Map<Integer, Caller> leftPageCallers = new ConcurrentHashMap<Integer, Caller>();

            // Example: 100 messages make 3 pages. Page 2 covers indexes 45-89, and page 3 puts
            // indexes 90-99 in slots 0-9.
            int first = (page - 1) * PageControls.ENTRIES_PER_PAGE;
            int last = Math.min(messages.size(), first + PageControls.ENTRIES_PER_PAGE);

            for (int i = first; i < last; i++) {
                addMessageItem(inv, i - first, messages.get(i), leftPageCallers);
            }

            // The controls share the messages' caller map; their slots of 45 and up never collide
            // with message slots 0-44.
            PageControls.add(instance, this, inv, page, pagesCount, State.WAITING_MESSAGES_HISTORY, leftPageCallers);

            // The map is registered only once the page is filled, so a lookup never finds it half
            // built.
            leftClickCallers.put(inv, leftPageCallers);
        }

        return InventoryLoadResult.SUCCESS;
    }

    private void addMessageItem(Inventory inv, int slot, Message message, Map<Integer, Caller> leftPageCallers) {
        inv.setItem(slot, MainUtils.getMessageItem(message, player, true));

        // The permission is checked on click, as it may change while the menu is open.
        Caller left = player -> {
            // This lambda parameter is the clicking player, which shadows the menu's player field.
            if (!player.hasPermission("pm.actions"))
                return;

            // The actions menu receives the page, this menu and the slot the message occupies.
            MessageActionsInventory actionsInv = new MessageActionsInventory(instance, message, inv, this, slot, player);
            actionsInv.load();

            // It is recorded before the open is scheduled, so the menu being opened is already the
            // player's last actions menu.
            instance.getManagers().getPlayerTempDataManager().getData(player.getName()).setLastMessageActionsInventory(actionsInv);

            // The open runs on the player's scheduler thread. SWITCHING_INVENTORY covers the
            // switch so that the close of this page is not taken as the player leaving.
            instance.getScheduler().runSyncForEntity(() -> {
                PlayerStates.setState(player, State.SWITCHING_INVENTORY);
                player.openInventory(actionsInv.get(1));
                PlayerStates.setState(player, State.WAITING_MESSAGE_ACTIONS);
            }, player);
        };

        leftPageCallers.put(slot, left);
    }

    /**
     * True while any page still shows a message.
     */
    public boolean hasAnyItem() {
        for (Inventory inv : pages) {
            // Only entry slots are checked, so the controls row never counts as an item.
            for (int slot = 0; slot < PageControls.ENTRIES_PER_PAGE; slot++) {
                if (inv.getItem(slot) != null)
                    return true;
            }
        }

        return false;
    }

    /**
     * Removes the message item at index from the given page, and its click action.
     */
    public void deleteItem(Inventory view, int index) {
        // The index is the slot on that page. Nothing is re-packed, so other slots and pages keep
        // their items.
        view.setItem(index, null);

        Map<Integer, Caller> callers = leftClickCallers.get(view);

        if (callers != null)
            callers.remove(index);
    }

    @Override
    public List<Inventory> getPages() {
        return pages;
    }

}
