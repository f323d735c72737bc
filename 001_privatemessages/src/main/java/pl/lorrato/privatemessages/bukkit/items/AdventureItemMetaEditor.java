/*
 * Turns colour-coded item names and lore into Adventure components and passes each text together
 * with its component to ItemCompatUtil, which applies them to the item meta and returns the meta
 * the caller keeps.
 */
package pl.lorrato.privatemessages.bukkit.items;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.inventory.meta.ItemMeta;

import pl.lorrato.privatemessages.bukkit.utils.ItemCompatUtil;

public class AdventureItemMetaEditor implements ItemMetaEditor {
    private final LegacyComponentSerializer serializer = LegacyComponentSerializer.legacyAmpersand();

    @Override
    public ItemMeta setDisplayName(ItemMeta meta, String text) {
        return ItemCompatUtil.setDisplayName(meta, text, toComponent(text));
    }

    @Override
    public ItemMeta setLore(ItemMeta meta, List<String> lines) {
        List<Component> components = new ArrayList<>();
        for (String line : lines) {
            components.add(toComponent(line));
        }
        return ItemCompatUtil.setLore(meta, lines, components);
    }

    /**
     * Same conversion as AdventureInventoryCreator uses for titles.
     */
    private Component toComponent(String text) {
        // Section-sign codes become ampersands first, so text in either style goes through the one
        // ampersand serializer: "§cHi" is read as "&cHi", a red "Hi".
        text = text.replace("§", "&");
        return serializer.deserialize(text);
    }
}
