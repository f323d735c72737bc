package pl.lorrato.privatemessages.bukkit;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Tells players queued after join or unvanish how many unread private messages they have.
 */
public class NotifierTask
{
    /**
     * A concurrent set, because names are added from event handlers while the timer reads it off
     * the main thread. A name queued twice gives one notification.
     */
    private final Set<String> playersWaitingForNotification = ConcurrentHashMap.newKeySet();

    private UniversalScheduler.UniversalTask task = null;

    private PrivateMessages instance;

    public NotifierTask(PrivateMessages plugin)
    {
        this.instance = plugin;
    }

    public void addPlayerWaitingForUnreadMessagesNotification(String playerName)
    {
        playersWaitingForNotification.add(playerName);
    }

    /**
     * Runs every 2 seconds off the main thread, so a queued player hears about unread messages a
     * moment after joining. Players who left meanwhile are dropped; stored and not yet saved unread
     * messages are counted; nothing is said when there are none.
     */
    public void start()
    {
        // 40 ticks is 2 seconds, both for the first delay and for the period.
        task = instance.getScheduler().runAsyncTimer(() ->
        {
            // Iterates a snapshot; names added during a pass wait for the next run.
            for (String playerName : new ArrayList<>(playersWaitingForNotification))
            {
                // Removed before the online check, so a player who already left is dropped, not
                // retried.
                playersWaitingForNotification.remove(playerName);

                Player player = Bukkit.getPlayerExact(playerName);
                if (player == null)
                    continue;

                long count = instance.getManagers().getPendingMessagesManager().getAllUnreadMessagesCountWithRecipient(playerName);

                if (count > 0)
                {
                    instance.getMessenger().sendMessage(player, instance.getMessages().INFO_UNREAD_MESSAGES_NOTIFICATION
                            .replace("<number>", String.valueOf(count)));
                }
            }
        }, 40L, 40L);
    }

    public void stop()
    {
        if (task != null && !task.isCancelled())
            task.cancel();
    }
}
