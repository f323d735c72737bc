package pl.lorrato.privatemessages.bukkit.inventories;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

import pl.lorrato.privatemessages.bukkit.utils.InvCompatUtil;

public class AdventureInventoryCreator implements InventoryCreator {
    private final MiniMessage miniMessage = MiniMessage.miniMessage();

    @Override
    public Inventory createInventory(InventoryHolder invHolder, int size, String title) {
        // Section signs become ampersands and every ampersand is then escaped as an entity, so
        // "§a" ends up as "&amp;a" before MiniMessage parses it.
        title = title.replace("§", "&").replace("&", "&amp;");

        Component component = miniMessage.deserialize(title);

        return InvCompatUtil.createInventory(invHolder, size, null, component);
    }
}
