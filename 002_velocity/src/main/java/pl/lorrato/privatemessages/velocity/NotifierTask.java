package pl.lorrato.privatemessages.velocity;

import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.scheduler.ScheduledTask;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Tells queued players (queued after they join or unvanish) how many unread messages wait for
 * them, stored and not yet saved ones together. The queue is worked through every few seconds.
 */
public class NotifierTask {

    private static final long PERIOD_SECONDS = 3L;

    private PrivateMessages instance;
    private ScheduledTask task = null;

    private final Set<String> playersWaitingForNotification = new LinkedHashSet<>();

    public NotifierTask(PrivateMessages plugin) {
        instance = plugin;
    }

    public void addPlayerWaitingForNotification(String playerName) {
        synchronized (playersWaitingForNotification) {
            playersWaitingForNotification.add(playerName);
        }
    }

    public void start() {
        task = instance.getServer().getScheduler().buildTask(instance, this::notifyWaitingPlayers)
                .delay(PERIOD_SECONDS, TimeUnit.SECONDS)
                .repeat(PERIOD_SECONDS, TimeUnit.SECONDS)
                .schedule();
    }

    public void stop() {
        if (task != null) {
            task.cancel();
        }
    }

    private void notifyWaitingPlayers() {
        List<String> names;
        synchronized (playersWaitingForNotification) {
            names = new ArrayList<>(playersWaitingForNotification);
            playersWaitingForNotification.clear();
        }
        for (String name : names) {
            // Players who left in the meantime are dropped.
            Player player = instance.getServer().getPlayer(name).orElse(null);
            if (player == null || !player.isActive())
                continue;
            long count = instance.getManagers().getPendingMessagesManager().getAllUnreadMessagesCountWithRecipient(name);
            if (count > 0) {
                instance.getMessenger().send(player, instance.getMessages().INFO_UNREAD_MESSAGES_NOTIFICATION.replace("<number>", String.valueOf(count)));
            }
        }
    }
}
