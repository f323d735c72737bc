// Stand-in for Bukkit's player implementation: prints what the player is sent, sees and hears.
package org.bukkit.standin;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

public class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID id;
    private final StandInInventory inventory = new StandInInventory(null, 36, "Inventory");
    private final StandInInventory.View craftingView = new StandInInventory.View(new StandInInventory(null, 5, "Crafting"), inventory, this);
    private final Set<UUID> hidden = ConcurrentHashMap.newKeySet();
    private final Location location = new Location();
    volatile StandInInventory.View view;

    StandInPlayer(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        this.id = StandInServer.offlineId(name);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public boolean isOnline() {
        return server.getPlayerExact(name) == this;
    }

    @Override
    public boolean isOp() {
        return server.isOp(name);
    }

    @Override
    public boolean hasPermission(String node) {
        return isOp() || server.permissions.allowsNonOp(node);
    }

    @Override
    public void sendMessage(String message) {
        if (!isOnline()) {
            return;
        }
        server.print("[" + name + "] ", ChatColor.stripColor(message));
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        if (!isOnline()) {
            return;
        }
        server.println("[" + name + "] sound " + sound.name() + " " + volume + " " + pitch);
    }

    @Override
    public boolean canSee(Player other) {
        return !hidden.contains(other.getUniqueId());
    }

    @Override
    public void hidePlayer(Plugin plugin, Player other) {
        hidden.add(other.getUniqueId());
    }

    @Override
    public void showPlayer(Plugin plugin, Player other) {
        hidden.remove(other.getUniqueId());
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView getOpenInventory() {
        StandInInventory.View v = view;
        return v != null ? v : craftingView;
    }

    @Override
    public InventoryView openInventory(Inventory inv) {
        if (!isOnline()) {
            return null;
        }
        closeInventory();
        StandInInventory top = (StandInInventory) inv;
        StandInInventory.View v = new StandInInventory.View(top, inventory, this);
        view = v;
        StringBuilder sb = new StringBuilder("opened " + ChatColor.stripColor(top.title));
        for (int i = 0; i < top.getSize(); i++) {
            ItemStack item = top.getItem(i);
            if (item != null) {
                sb.append("\n  ").append(i).append(": ").append(describe(item));
            }
        }
        server.println("[" + name + "] " + sb);
        return v;
    }

    static String describe(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        StringBuilder sb = new StringBuilder(item.getType().name());
        sb.append(" \"").append(meta.hasDisplayName() ? ChatColor.stripColor(meta.getDisplayName()) : "").append('"');
        if (meta.hasLore()) {
            for (String line : meta.getLore()) {
                sb.append(" | ").append(ChatColor.stripColor(line));
            }
        }
        return sb.toString();
    }

    @Override
    public void closeInventory() {
        StandInInventory.View v = view;
        if (v != null) {
            view = null;
            server.getPluginManager().callEvent(new InventoryCloseEvent(v));
        }
    }

    @Override
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        server.sendPluginMessage(source, name, channel, message);
    }

    @Override
    public String toString() {
        return "StandInPlayer{" + name + "}";
    }
}
