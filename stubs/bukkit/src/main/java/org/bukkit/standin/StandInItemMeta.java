// Stand-in for Bukkit's item meta implementation: a display name and a lore list.
package org.bukkit.standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.meta.ItemMeta;

public class StandInItemMeta implements ItemMeta {
    private String name;
    private List<String> lore;

    @Override
    public boolean hasDisplayName() {
        return name != null;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public void setDisplayName(String name) {
        this.name = name;
    }

    @Override
    public boolean hasLore() {
        return lore != null;
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public StandInItemMeta clone() {
        StandInItemMeta copy = new StandInItemMeta();
        copy.name = name;
        copy.setLore(lore);
        return copy;
    }
}
