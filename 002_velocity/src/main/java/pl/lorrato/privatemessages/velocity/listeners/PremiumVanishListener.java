/*
 * When a player stops being vanished, queues their username with the notifier task so unread
 * messages can be announced, if that setting is on.
 */
package pl.lorrato.privatemessages.velocity.listeners;

import com.velocitypowered.api.event.Subscribe;

import de.myzelyam.api.vanish.VelocityPlayerShowEvent;

import pl.lorrato.privatemessages.velocity.PrivateMessages;

public class PremiumVanishListener {

    private PrivateMessages instance;

    public PremiumVanishListener(PrivateMessages plugin) {
        instance = plugin;
    }

    @Subscribe
    public void onJoin(VelocityPlayerShowEvent e) {
        // With the setting off, leaving vanish does nothing here.
        if (!instance.getSettings().NOTIFY_UNREAD_MESSAGES_AFTER_UNVANISH) return;
        instance.getNotifierTask().addPlayerWaitingForNotification(e.getPlayer().getUsername());
    }
}
