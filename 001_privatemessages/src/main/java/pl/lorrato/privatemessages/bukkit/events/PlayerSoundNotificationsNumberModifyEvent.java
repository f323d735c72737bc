package pl.lorrato.privatemessages.bukkit.events;

import pl.lorrato.privatemessages.bukkit.data.PlayerSettings;

/**
 * Fired when a player's notification sound number changes. It declares no HandlerList of its own,
 * so it reaches the handlers of PlayerSettingsModifyEvent.
 */
public class PlayerSoundNotificationsNumberModifyEvent extends PlayerSettingsModifyEvent {
    /**
     * Both IDs are stored exactly as passed, and nothing here checks that they differ.
     */
    private int oldSoundID;
    private int newSoundID;

    public PlayerSoundNotificationsNumberModifyEvent(PlayerSettings settings, int oldSoundID, int newSoundID) {
        super(settings);
        this.oldSoundID = oldSoundID;
        this.newSoundID = newSoundID;
    }

    public int getOldSoundID() {
        return oldSoundID;
    }

    public int getNewSoundID() {
        return newSoundID;
    }
}
