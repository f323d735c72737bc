// Stand-in for Bukkit's InventoryClickEvent: a player clicked a slot of the open window.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final int rawSlot;
    private final int slot;
    private final ClickType click;
    private boolean cancelled;

    /**
     * Bukkit's constructor takes the raw slot with a slot type and derives getSlot from the view;
     * here both numbers are taken as given, unchecked.
     */
    public InventoryClickEvent(InventoryView view, int rawSlot, int slot, ClickType click) {
        super(view);
        this.rawSlot = rawSlot;
        this.slot = slot;
        this.click = click;
    }

    public HumanEntity getWhoClicked() {
        return getView().getPlayer();
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public int getSlot() {
        return slot;
    }

    public ClickType getClick() {
        return click;
    }

    public boolean isShiftClick() {
        return click.isShiftClick();
    }

    public boolean isLeftClick() {
        return click.isLeftClick();
    }

    public boolean isRightClick() {
        return click.isRightClick();
    }

    public ItemStack getCurrentItem() {
        if (rawSlot < 0) {
            return null;
        }
        return rawSlot < getInventory().getSize() ? getInventory().getItem(slot) : getView().getBottomInventory().getItem(slot);
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
