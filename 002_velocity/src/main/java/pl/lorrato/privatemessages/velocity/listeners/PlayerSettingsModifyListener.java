/*
 * Handles PlayerSettingsModifyEvent by taking the settings object it carries and passing it
 * unchanged to the player settings manager as pending changes, so the manager decides when they
 * are applied.
 */
package pl.lorrato.privatemessages.velocity.listeners;

import com.velocitypowered.api.event.Subscribe;

import pl.lorrato.privatemessages.velocity.PrivateMessages;
import pl.lorrato.privatemessages.velocity.data.PlayerSettings;
import pl.lorrato.privatemessages.velocity.events.PlayerSettingsModifyEvent;

public class PlayerSettingsModifyListener {

    private PrivateMessages instance;

    public PlayerSettingsModifyListener(PrivateMessages plugin){
        this.instance = plugin;
    }

    @Subscribe
    public void onModify(PlayerSettingsModifyEvent e){
        PlayerSettings settings = e.getPlayerSettings();
        // No check is made on the settings value before it is queued.
        this.instance.getManagers().getPlayerSettingsManager().addPendingChanges(settings);
    }

}
