package pl.lorrato.privatemessages.velocity.listeners;

import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.connection.PostLoginEvent;
import com.velocitypowered.api.proxy.Player;

import pl.lorrato.privatemessages.velocity.PrivateMessages;

/**
 * Records the joining player as known, makes sure their settings exist, and queues the unread
 * messages reminder.
 */
public class PlayerLoginListener {

    private PrivateMessages instance;

    public PlayerLoginListener(PrivateMessages plugin) {
        instance = plugin;
    }

    @Subscribe
    public void onLogin(PostLoginEvent e) {
        Player player = e.getPlayer();
        String playerName = player.getUsername();

        instance.getManagers().getKnownPlayersManager().addKnownPlayer(playerName);
        // Done here rather than in a task, so the settings exist before the player's first command.
        instance.getManagers().getPlayerSettingsManager().loadOrCreatePlayerSettings(playerName);

        if (instance.getSettings().NOTIFY_UNREAD_MESSAGES_AFTER_JOIN && player.hasPermission("pm.read")) {
            instance.getNotifierTask().addPlayerWaitingForNotification(playerName);
        }
    }
}
