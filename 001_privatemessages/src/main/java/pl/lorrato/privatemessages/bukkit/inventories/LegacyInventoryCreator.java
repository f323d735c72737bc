/*
 * Creates inventories through Bukkit's String-title method, first turning ampersand colour codes
 * such as &c into the section-sign codes that Bukkit renders.
 */
package pl.lorrato.privatemessages.bukkit.inventories;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class LegacyInventoryCreator implements InventoryCreator {

    @Override
    public Inventory createInventory(InventoryHolder invHolder, int size, String title) {
        return Bukkit.createInventory(invHolder, size, ChatColor.translateAlternateColorCodes('&', title));
    }
}
