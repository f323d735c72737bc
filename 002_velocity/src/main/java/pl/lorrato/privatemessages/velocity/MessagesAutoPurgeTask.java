package pl.lorrato.privatemessages.velocity;

import com.velocitypowered.api.scheduler.ScheduledTask;

import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.lorrato.privatemessages.Message;
import pl.lorrato.privatemessages.bukkit.data.DateRelationType;

/**
 * Deletes history and unread messages older than MESSAGES_HISTORY_AUTOPURGE_DAYS_THRESHOLD days,
 * once at start and then every five minutes.
 */
public class MessagesAutoPurgeTask {

    private static final long PERIOD_MINUTES = 5L;

    private final PrivateMessages plugin;
    private ScheduledTask scheduledTask = null;

    public MessagesAutoPurgeTask(PrivateMessages plugin) {
        this.plugin = plugin;
    }

    /**
     * Cancels any earlier timer first, so calling start again never leaves two timers running.
     */
    public void start() {
        stop();
        // Exceptions are printed so one failed run does not end the timer.
        scheduledTask = plugin.getServer().getScheduler().buildTask(plugin, () -> {
            try { runPurgeOnce(); }
            catch (Exception ex) { ex.printStackTrace(); }
        }).repeat(PERIOD_MINUTES, TimeUnit.MINUTES).schedule();
    }

    public void stop() {
        if (scheduledTask != null) {
            scheduledTask.cancel();
            scheduledTask = null;
        }
    }

    private void runPurgeOnce() {
        int days = plugin.getSettings().MESSAGES_HISTORY_AUTOPURGE_DAYS_THRESHOLD;
        // Zero or negative thresholds disable purging rather than deleting everything.
        if (days <= 0) {
            return;
        }
        // The long cast before multiplying avoids int overflow.
        long cutoff = System.currentTimeMillis() - ((long) days * 24 * 60 * 60 * 1000L);
        int allDeleted = 0;

        List<Message> messages = plugin.getStorage().getMessagesFromHistoryRelativeToDate(cutoff, DateRelationType.BEFORE);
        if (messages != null && !messages.isEmpty()) {
            allDeleted += messages.size();
            plugin.getStorage().deleteMessages(messages);
        }

        List<Message> unreadMessages = plugin.getStorage().getUnreadMessagesRelativeToDate(cutoff, DateRelationType.BEFORE);
        if (unreadMessages != null && !unreadMessages.isEmpty()) {
            allDeleted += unreadMessages.size();
            plugin.getStorage().deleteUnreadMessages(unreadMessages);
        }

        // Logs only when something was deleted, so idle runs stay quiet.
        if (allDeleted > 0) {
            plugin.getLogger().info("AutoPurge: deleted " + allDeleted + " messages older than " + days + " days.");
        }
    }
}
