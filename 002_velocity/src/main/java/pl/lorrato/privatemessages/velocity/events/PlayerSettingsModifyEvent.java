/*
 * Event object carrying one PlayerSettings instance: the constructor stores the reference and the
 * getter hands it back to subscribers.
 */
package pl.lorrato.privatemessages.velocity.events;

import pl.lorrato.privatemessages.velocity.data.PlayerSettings;

public class PlayerSettingsModifyEvent{
    private PlayerSettings settings = null;

    public PlayerSettingsModifyEvent(PlayerSettings settings){
        this.settings = settings;
    }

    public PlayerSettings getPlayerSettings(){
        return this.settings;
    }
}
