/*
 * Resolves which inventory a click hit: raw slots below the top inventory's size belong to it, and
 * all others belong to the clicker's inventory.
 */
package pl.lorrato.privatemessages.bukkit.utils;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

public class InventoryEventUtils {
    public static Inventory getClickedInventory(InventoryClickEvent e) {
        // Slot -999 is a click outside the window, so null is returned.
        if(e.getSlot() == -999)
            return null;
        
        if(e.getRawSlot() < e.getInventory().getSize()) {
            return e.getInventory();
        }else {
            final HumanEntity clicker = e.getWhoClicked();
            return clicker.getInventory();
        }
    }
}
