package pl.lorrato.privatemessages.bukkit.inventories;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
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

/**
 * Message history split into 54-slot pages: slots 0-44 hold one message each, in the order given;
 * the bottom row holds close (45), previous (52) and next (53). Left click on a message opens its
 * actions menu for players with pm.actions.
 */
public class MessagesInventory implements Menu {

    private static final int MESSAGES_PER_PAGE = 45;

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
        pages = new ArrayList<Inventory>();

        int pagesCount = Math.max(1, (messages.size() + MESSAGES_PER_PAGE - 1) / MESSAGES_PER_PAGE);

        for (int page = 1; page <= pagesCount; page++) {
            pages.add(instance.getInventoryCreator().createInventory(null, 54, instance.getMessages().INV_MESSAGES_HISTORY_TITLE));
        }

        for (int page = 1; page <= pagesCount; page++) {
            Inventory inv = pages.get(page - 1);
            // Thread-safe: deleteItem removes entries while clicks read them from async tasks.
            Map<Integer, Caller> leftPageCallers = new ConcurrentHashMap<Integer, Caller>();

            int first = (page - 1) * MESSAGES_PER_PAGE;
            int last = Math.min(messages.size(), first + MESSAGES_PER_PAGE);

            for (int i = first; i < last; i++) {
                addMessageItem(inv, i - first, messages.get(i), leftPageCallers);
            }

            addCloseItem(inv, leftPageCallers);

            if (page > 1)
                addPageItem(inv, 52, instance.getMessages().INV_PREVIOUS_PAGE, page - 1, leftPageCallers);

            if (page < pagesCount)
                addPageItem(inv, 53, instance.getMessages().INV_NEXT_PAGE, page + 1, leftPageCallers);

            leftClickCallers.put(inv, leftPageCallers);
        }

        return InventoryLoadResult.SUCCESS;
    }

    private void addMessageItem(Inventory inv, int slot, Message message, Map<Integer, Caller> leftPageCallers) {
        inv.setItem(slot, MainUtils.getMessageItem(message, player, true));

        // The permission is checked on click, as it may change while the menu is open.
        Caller left = player -> {
            if (!player.hasPermission("pm.actions"))
                return;

            MessageActionsInventory actionsInv = new MessageActionsInventory(instance, message, inv, this, slot, player);
            actionsInv.load();

            instance.getManagers().getPlayerTempDataManager().getData(player.getName()).setLastMessageActionsInventory(actionsInv);

            instance.getScheduler().runSyncForEntity(() -> {
                PlayerStates.setState(player, State.SWITCHING_INVENTORY);
                player.openInventory(actionsInv.get(1));
                PlayerStates.setState(player, State.WAITING_MESSAGE_ACTIONS);
            }, player);
        };

        leftPageCallers.put(slot, left);
    }

    private void addPageItem(Inventory inv, int slot, String name, int targetPage, Map<Integer, Caller> leftPageCallers) {
        ItemStack item = new ItemStack(Material.ARROW);

        ItemMetaEditor itemMetaEditor = instance.getItemMetaEditor();
        ItemMeta itemMeta = item.getItemMeta();
        itemMeta = itemMetaEditor.setDisplayName(itemMeta, name);
        List<String> lore = new ArrayList<String>();
        lore.add(instance.getMessages().INV_PAGE_NUMBER.replace("<number>", String.valueOf(targetPage)));
        itemMeta = itemMetaEditor.setLore(itemMeta, lore);
        item.setItemMeta(itemMeta);

        Caller left = player -> instance.getScheduler().runSyncForEntity(() -> {
            PlayerStates.setState(player, State.SWITCHING_INVENTORY);
            player.openInventory(get(targetPage));
            PlayerStates.setState(player, State.WAITING_MESSAGES_HISTORY);
        }, player);

        leftPageCallers.put(slot, left);

        inv.setItem(slot, item);
    }

    /**
     * The close listener reopens this menu unless the state says the plugin closes it, so leaving
     * goes through this item: CLOSING_GUI during the close, IDLE after it.
     */
    private void addCloseItem(Inventory inv, Map<Integer, Caller> leftPageCallers) {
        ItemStack item = new ItemStack(instance.getSettings().CLOSE_ITEM);

        ItemMetaEditor itemMetaEditor = instance.getItemMetaEditor();
        ItemMeta itemMeta = item.getItemMeta();
        itemMeta = itemMetaEditor.setDisplayName(itemMeta, instance.getMessages().INV_CLOSE_ITEM_DISPLAYNAME);
        item.setItemMeta(itemMeta);

        Caller left = player -> instance.getScheduler().runSyncForEntity(() -> {
            PlayerStates.setState(player, State.CLOSING_GUI);
            player.closeInventory();
            PlayerStates.setState(player, State.IDLE);
        }, player);

        leftPageCallers.put(45, left);

        inv.setItem(45, item);
    }

    /**
     * True while any page still shows a message.
     */
    public boolean hasAnyItem() {
        for (Inventory inv : pages) {
            for (int slot = 0; slot < MESSAGES_PER_PAGE; slot++) {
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
        view.setItem(index, null);

        Map<Integer, Caller> callers = leftClickCallers.get(view);

        if (callers != null)
            callers.remove(index);
    }

    @Override
    public Caller getLeftClickCaller(Inventory inv, int slot) {
        Map<Integer, Caller> callers = leftClickCallers.get(inv);

        return callers == null ? null : callers.get(slot);
    }

    @Override
    public Caller getRightClickCaller(Inventory inv, int slot) {
        Map<Integer, Caller> callers = rightClickCallers.get(inv);

        return callers == null ? null : callers.get(slot);
    }

    @Override
    public Caller getShiftRightClickCaller(Inventory inv, int slot) {
        Map<Integer, Caller> callers = shiftRightClickCallers.get(inv);

        return callers == null ? null : callers.get(slot);
    }

    @Override
    public Inventory get(int page) {
        if (page >= 1 && pages.size() >= page) {
            return pages.get(page - 1);
        }

        return null;
    }

    @Override
    public List<Inventory> getPages() {
        return pages;
    }

}
