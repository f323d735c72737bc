package pl.lorrato.privatemessages.bukkit.events;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

import pl.lorrato.privatemessages.bukkit.data.PlayerSettings;

/**
 * Event carrying a player's settings object; PlayerSettingsModifyListener queues those settings as
 * pending changes. Subclasses share this HandlerList, so handlers of this event see them too.
 */
public class PlayerSettingsModifyEvent extends Event {
    /**
     * The list is static, as Bukkit requires, and every instance of this event and its subclasses
     * registers here.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private PlayerSettings settings = null;

    public PlayerSettingsModifyEvent(PlayerSettings settings) {
        this.settings = settings;
    }

    public PlayerSettings getPlayerSettings() {
        return this.settings;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    /**
     * Bukkit looks up this static method when registering listeners. Subclasses inherit it, which
     * is why they share this list.
     */
    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
