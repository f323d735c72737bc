package pl.lorrato.privatemessages.bukkit.items;

import java.util.List;

import org.bukkit.inventory.meta.ItemMeta;

import pl.lorrato.privatemessages.bukkit.utils.ItemCompatUtil;

/**
 * Passes no components, so ItemCompatUtil always gets the plain text only.
 */
public class LegacyItemMetaEditor implements ItemMetaEditor {

    @Override
    public ItemMeta setDisplayName(ItemMeta meta, String text) {
        // Without a component the legacy string setter is used, with '&' codes translated.
        return ItemCompatUtil.setDisplayName(meta, text, null);
    }

    @Override
    public ItemMeta setLore(ItemMeta meta, List<String> lines) {
        // As with the display name, a null component list is passed for lore.
        return ItemCompatUtil.setLore(meta, lines, null);
    }
}
