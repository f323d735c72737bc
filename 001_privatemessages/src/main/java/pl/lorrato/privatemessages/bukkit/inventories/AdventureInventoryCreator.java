/*
 * Builds inventories whose titles are parsed from legacy ampersand colour codes into Adventure
 * components, then handed to InvCompatUtil together with the holder and size.
 */
package pl.lorrato.privatemessages.bukkit.inventories;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

import pl.lorrato.privatemessages.bukkit.utils.InvCompatUtil;

public class AdventureInventoryCreator implements InventoryCreator {
    private final LegacyComponentSerializer serializer = LegacyComponentSerializer.legacyAmpersand();

    @Override
    public Inventory createInventory(InventoryHolder invHolder, int size, String title) {
        // Section signs become ampersands, so both kinds of colour codes give the title's colours.
        title = title.replace("§", "&");

        // For example "&aInbox" becomes a green "Inbox" component.
        Component component = serializer.deserialize(title);

        return InvCompatUtil.createInventory(invHolder, size, null, component);
    }
}
