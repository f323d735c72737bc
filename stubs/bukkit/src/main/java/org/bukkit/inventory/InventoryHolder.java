// Stand-in for Bukkit's InventoryHolder (the project always passes null).
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
