// Stand-in of the VanishNoPacket plugin for tests and local runs: fired when a player vanishes or reappears.
package org.kitteh.vanish.event;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class VanishStatusChangeEvent extends Event {
    private static final HandlerList handlers = new HandlerList();
    private final Player player;
    private final boolean vanishing;

    public VanishStatusChangeEvent(Player player, boolean vanishing) {
        this.player = player;
        this.vanishing = vanishing;
    }

    public Player getPlayer() {
        return player;
    }

    /** True when the player vanishes, false when the player reappears. */
    public boolean isVanishing() {
        return vanishing;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
