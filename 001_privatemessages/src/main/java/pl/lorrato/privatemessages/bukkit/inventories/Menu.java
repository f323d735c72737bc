package pl.lorrato.privatemessages.bukkit.inventories;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.inventory.Inventory;

import pl.lorrato.privatemessages.bukkit.Caller;
import pl.lorrato.privatemessages.bukkit.data.InventoryLoadResult;

/**
 * A plugin GUI made of pages; clicks on a page slot run the Caller registered for that page and
 * slot. The caller maps are shared by every menu of every player and are read and written from
 * async tasks, hence thread-safe maps.
 */
public interface Menu {

    /**
     * The keys are page Inventory objects, so each page must be its own inventory object. An entry
     * stays until a menu removes or replaces it.
     */
    Map<Inventory, Map<Integer, Caller>> leftClickCallers = new ConcurrentHashMap<Inventory, Map<Integer, Caller>>();

    Map<Inventory, Map<Integer, Caller>> rightClickCallers = new ConcurrentHashMap<Inventory, Map<Integer, Caller>>();

    Map<Inventory, Map<Integer, Caller>> shiftRightClickCallers = new ConcurrentHashMap<Inventory, Map<Integer, Caller>>();

    InventoryLoadResult load();

    /**
     * Null when no menu registered callers for this inventory or this slot, so click handlers must
     * accept null.
     */
    default Caller getLeftClickCaller(Inventory inv, int slot) {
        Map<Integer, Caller> callers = leftClickCallers.get(inv);

        return callers == null ? null : callers.get(slot);
    }

    default Caller getRightClickCaller(Inventory inv, int slot) {
        Map<Integer, Caller> callers = rightClickCallers.get(inv);

        return callers == null ? null : callers.get(slot);
    }

    default Caller getShiftRightClickCaller(Inventory inv, int slot) {
        Map<Integer, Caller> callers = shiftRightClickCallers.get(inv);

        return callers == null ? null : callers.get(slot);
    }

    /**
     * Pages are 1-based; null for a page the menu does not have.
     */
    default Inventory get(int page) {
        List<Inventory> pages = getPages();

        // Example: with 3 pages, get(3) returns list index 2, while get(0) and get(4) return null.
        return page >= 1 && pages.size() >= page ? pages.get(page - 1) : null;
    }

    List<Inventory> getPages();
}
