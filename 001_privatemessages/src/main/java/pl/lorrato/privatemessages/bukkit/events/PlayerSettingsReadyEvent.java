package pl.lorrato.privatemessages.bukkit.events;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired on the main thread once a joining player's settings are loaded from storage.
 */
public class PlayerSettingsReadyEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();

    /**
     * Only the name travels with the event; listeners look the settings up by it.
     */
    private String playerName;

    public PlayerSettingsReadyEvent(String playerName) {
        this.playerName = playerName;
    }

    public String getPlayerName() {
        return playerName;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
