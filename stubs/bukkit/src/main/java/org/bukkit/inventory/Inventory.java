// Stand-in for Bukkit's Inventory: numbered item slots.
package org.bukkit.inventory;

public interface Inventory {
    int getSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack item);

    ItemStack[] getContents();

    void clear();

    InventoryHolder getHolder();
}
