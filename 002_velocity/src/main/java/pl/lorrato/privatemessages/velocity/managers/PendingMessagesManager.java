package pl.lorrato.privatemessages.velocity.managers;

import com.velocitypowered.api.scheduler.ScheduledTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.lorrato.privatemessages.Message;
import pl.lorrato.privatemessages.velocity.PrivateMessages;

/**
 * Buffers sent and unread messages in memory and writes them to storage in batches on a repeating
 * task.
 */
public class PendingMessagesManager {

    private List<Message> pending_messages = new ArrayList<>();
    private List<Message> pending_unread_messages = new ArrayList<>();

    private PrivateMessages instance = null;

    private ScheduledTask task = null;

    public PendingMessagesManager(PrivateMessages plugin) {
        instance = plugin;
    }

    /**
     * Get messages waiting for saving.
     * @return messages waiting for saving.
     */
    public List<Message> getPendingMessages() {
        // The lock only guards the read of the reference; callers get the live list and use it
        // unlocked.
        synchronized (pending_messages) {
            return pending_messages;
        }
    }

    /**
     * Add message to pending messages waiting for saving.
     * @param message message to add.
     */
    public void addPendingMessage(Message message) {
        synchronized (pending_messages) {
            // The duplicate check uses Message equality, so an equal message queued twice is saved
            // once.
            if(!pending_messages.contains(message)) {
                pending_messages.add(message);
            }
        }
    }

    /**
     * Get unread messages waiting for saving.
     * @return unread messages waiting for saving.
     */
    public List<Message> getPendingUnreadMessages() {
        synchronized (pending_unread_messages) {
            return pending_unread_messages;
        }
    }

    /**
     * Add message to pending unread messages waiting for saving.
     * @param message message to add.
     */
    public void addPendingUnreadMessage(Message message) {
        synchronized (pending_unread_messages) {
            if(!pending_unread_messages.contains(message)) {
                pending_unread_messages.add(message);
            }
        }
    }

    /**
     * Remove given message from pending messages waiting for saving.
     * @param message message to remove.
     */
    public void removePendingMessage(Message message) {
        synchronized (pending_messages) {
            pending_messages.remove(message);
        }
    }

    /**
     * Remove given message from pending unread messages waiting for saving.
     * @param message message to remove.
     */
    public void removePendingUnreadMessage(Message message) {
        synchronized (pending_unread_messages) {
            if(pending_unread_messages.contains(message)) {
                pending_unread_messages.remove(message);
            }
        }
    }

    /**
     * Remove the recipient's unread messages waiting for saving.
     * @param recipient recipient name (any case).
     */
    public void removePendingUnreadMessagesWithRecipient(String recipient) {
        synchronized (pending_unread_messages) {
            pending_unread_messages.removeIf(message -> message.getRecipientName().equalsIgnoreCase(recipient));
        }
    }

    /**
     * Count the recipient's unread messages, stored and waiting for saving, while no save runs, so a
     * message being saved is counted once.
     * @param recipient recipient name (any case).
     * @return number of unread messages.
     */
    public long getAllUnreadMessagesCountWithRecipient(String recipient) {
        synchronized (pending_unread_messages) {
            return instance.getStorage().getAllUnreadMessagesCountWithRecipient(recipient) + pending_unread_messages.stream()
                    .filter(message -> message.getRecipientName().equalsIgnoreCase(recipient)).count();
        }
    }

    /**
     * Save all pending messages awaiting to being saved.
     */
    public void savePendingMessagesToStorage() {

        // A thread that adds while this runs waits for the lock on the same list.
        synchronized (pending_messages) {

            //Save pending messages to storage
            pending_messages.forEach(message -> instance.getStorage().saveMessage(message));

            //Clean all pending messages - they are already saved; the list stays, as it is the lock
            pending_messages.clear();

        }

    }

    /**
     * Save all pending unread messages awaiting to being saved.
     */
    public void savePendingUnreadMessagesToStorage() {

        synchronized (pending_unread_messages) {

            //Save pending messages to storage
            pending_unread_messages.forEach(message -> instance.getStorage().saveUnreadMessage(message));

            //Clean all pending messages - they are already saved; the list stays, as it is the lock
            pending_unread_messages.clear();

        }

    }

    /**
     * Start pending messages flush task that flushes messages to storage.
     */
    public void startSaveTask() {
        // Both queues are flushed in one run, with normal messages before unread ones.
        task = instance.getServer().getScheduler().buildTask(instance, () -> {
            savePendingMessagesToStorage();
            savePendingUnreadMessagesToStorage();
        }).delay(instance.getSettings().MESSAGE_SAVE_INTERVAL_SECONDS, TimeUnit.SECONDS)
                .repeat(instance.getSettings().MESSAGE_SAVE_INTERVAL_SECONDS, TimeUnit.SECONDS)
                .schedule();
    }

    /**
     * Stops pending messages flush task.
     */
    public void cancelSaveTask() {
        if(task != null) {
            task.cancel();
        }
    }

}
