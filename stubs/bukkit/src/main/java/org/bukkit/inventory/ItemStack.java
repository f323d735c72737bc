// Stand-in for Bukkit's ItemStack: a material, an amount and a copy-on-get item meta.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.standin.StandInItemMeta;

/**
 * With no equals or hashCode, stacks compare by identity here; Bukkit's ItemStack compares type,
 * amount and meta.
 */
public class ItemStack {
    private Material type;
    private int amount;
    private ItemMeta meta = new StandInItemMeta();

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public ItemMeta getItemMeta() {
        return meta.clone();
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? new StandInItemMeta() : meta.clone();
        return true;
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta.clone();
        return copy;
    }
}
