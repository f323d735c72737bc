package pl.lorrato.privatemessages.bukkit.items;

import java.util.List;

import org.bukkit.inventory.meta.ItemMeta;

/**
 * Sets item names and lore given as text with ampersand colour codes. Callers keep the returned
 * meta.
 */
public interface ItemMetaEditor {
    ItemMeta setDisplayName(ItemMeta meta, String text);

    /**
     * lines must not be null; the Adventure editor iterates it directly.
     */
    ItemMeta setLore(ItemMeta meta, List<String> lines);
}
