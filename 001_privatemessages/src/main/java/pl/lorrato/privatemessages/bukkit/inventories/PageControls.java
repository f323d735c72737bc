package pl.lorrato.privatemessages.bukkit.inventories;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import pl.lorrato.privatemessages.bukkit.Caller;
import pl.lorrato.privatemessages.bukkit.PlayerStates;
import pl.lorrato.privatemessages.bukkit.PlayerStates.State;
import pl.lorrato.privatemessages.bukkit.PrivateMessages;
import pl.lorrato.privatemessages.bukkit.items.ItemMetaEditor;

/**
 * The bottom row of the paged 54-slot menus (messages history, sound chooser): close (45),
 * previous page (52) and next page (53). Slots 0-44 hold the menu's entries.
 */
final class PageControls {

    /**
     * Forty-five slots are five rows of nine, leaving the sixth row for controls.
     */
    static final int ENTRIES_PER_PAGE = 45;

    private PageControls() {
    }

    static int pagesCount(int entries) {
        // Rounds up with a floor of one. For example, 0 entries give 1 page, 45 give 1, 46 give 2
        // and 91 give 3.
        return Math.max(1, (entries + ENTRIES_PER_PAGE - 1) / ENTRIES_PER_PAGE);
    }

    /**
     * Adds the close item and the arrows this page needs; an arrow opens its page of the menu and
     * leaves the player in pageState.
     */
    static void add(PrivateMessages instance, Menu menu, Inventory inv, int page, int pagesCount, State pageState,
            Map<Integer, Caller> leftPageCallers) {
        // Close appears on every page, previous only after the first page and next only before the
        // last, so a single page shows only close.
        addCloseItem(instance, inv, leftPageCallers);

        if (page > 1)
            addPageItem(instance, menu, inv, 52, instance.getMessages().INV_PREVIOUS_PAGE, page - 1, pageState, leftPageCallers);

        if (page < pagesCount)
            addPageItem(instance, menu, inv, 53, instance.getMessages().INV_NEXT_PAGE, page + 1, pageState, leftPageCallers);
    }

    private static void addPageItem(PrivateMessages instance, Menu menu, Inventory inv, int slot, String name, int targetPage,
            State pageState, Map<Integer, Caller> leftPageCallers) {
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
            // The page is looked up at click time rather than when the arrow is built, so it
            // follows the menu's current page list after a reload.
            player.openInventory(menu.get(targetPage));
            PlayerStates.setState(player, pageState);
        }, player);

        leftPageCallers.put(slot, left);

        inv.setItem(slot, item);
    }

    /**
     * The close listener reopens these menus unless the state says the plugin closes them, so
     * leaving goes through this item: CLOSING_GUI during the close, IDLE after it.
     */
    private static void addCloseItem(PrivateMessages instance, Inventory inv, Map<Integer, Caller> leftPageCallers) {
        // The close item's material comes from the settings, while its name comes from the
        // messages.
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

        // Slot 45 is the first slot of the bottom row.
        leftPageCallers.put(45, left);

        inv.setItem(45, item);
    }
}
