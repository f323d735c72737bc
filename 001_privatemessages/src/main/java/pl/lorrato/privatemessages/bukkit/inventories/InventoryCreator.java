/*
 * Hides how a titled inventory is created, so callers can use legacy or Adventure titles.
 */
package pl.lorrato.privatemessages.bukkit.inventories;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public interface InventoryCreator {
    Inventory createInventory(InventoryHolder invHolder, int size, String title);
}
