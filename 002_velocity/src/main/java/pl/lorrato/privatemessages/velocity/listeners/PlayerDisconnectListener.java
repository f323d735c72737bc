/*
 * Drops a player's temporary data from the temp-data manager when they disconnect from the proxy,
 * looking it up by username.
 */
package pl.lorrato.privatemessages.velocity.listeners;

import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.connection.DisconnectEvent;

import pl.lorrato.privatemessages.velocity.PrivateMessages;

public class PlayerDisconnectListener {

    private PrivateMessages instance;

    public PlayerDisconnectListener(PrivateMessages plugin) {
        instance = plugin;
    }

    @Subscribe
    public void onQuit(DisconnectEvent e) {
        // The removal is built and scheduled as a proxy task instead of running inline in the
        // handler; the task captures the event and reads the username only when it runs.
        instance.getServer().getScheduler().buildTask(instance,
                () -> instance.getManagers().getPlayerTempDataManager().removeData(e.getPlayer().getUsername()))
                .schedule();
    }
}
