package pl.lorrato.privatemessages.bukkit.managers;

import java.util.ArrayList;
import java.util.List;

import pl.lorrato.privatemessages.Message;
import pl.lorrato.privatemessages.bukkit.PrivateMessages;
import pl.lorrato.privatemessages.bukkit.UniversalScheduler;

/**
 * Buffers sent and unread messages in memory and writes them to storage in batches on a repeating
 * task.
 */
public class PendingMessagesManager {

    /**
     * Separate locks let the two queues be filled and saved independently; no method holds both at
     * once.
     */
    private final Object pendingMessagesLock = new Object();
    private final Object pendingUnreadMessagesLock = new Object();

    private List<Message> pending_messages = new ArrayList<>();
    private List<Message> pending_unread_messages = new ArrayList<>();

    private PrivateMessages instance = null;

    private UniversalScheduler.UniversalTask task = null;

    public PendingMessagesManager(PrivateMessages plugin) {
        instance = plugin;
    }

    /**
     * Get messages waiting for saving.
     * @return messages waiting for saving.
     */
    public List<Message> getPendingMessages() {
        // The lock only guards the read of the reference; callers get the live list and use it
        // unlocked. A save in progress is waited for, so a message is always either here or stored.
        synchronized (pendingMessagesLock) {
            return pending_messages;
        }
    }

    /**
     * Add message to pending messages waiting for saving.
     * @param message message to add.
     */
    public void addPendingMessage(Message message) {
        synchronized (pendingMessagesLock) {
            // contains relies on Message.equals, so a message equal to a queued one is dropped.
            // The check is linear in the queue length.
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
        synchronized (pendingUnreadMessagesLock) {
            return pending_unread_messages;
        }
    }

    /**
     * Add message to pending unread messages waiting for saving.
     * @param message message to add.
     */
    public void addPendingUnreadMessage(Message message) {
        synchronized (pendingUnreadMessagesLock) {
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
        synchronized (pendingMessagesLock) {
            pending_messages.remove(message);
        }
    }

    /**
     * Remove given message from pending unread messages waiting for saving.
     * @param message message to remove.
     */
    public void removePendingUnreadMessage(Message message) {
        synchronized (pendingUnreadMessagesLock) {
            pending_unread_messages.remove(message);
        }
    }

    /**
     * Remove the recipient's unread messages waiting for saving.
     * @param recipient recipient name (any case).
     */
    public void removePendingUnreadMessagesWithRecipient(String recipient) {
        synchronized (pendingUnreadMessagesLock) {
            // Names are matched ignoring case, as in the count below.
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
        synchronized (pendingUnreadMessagesLock) {
            // The lock is held across a storage call. A caller on the main thread waits on storage
            // and on any unread save in progress.
            return instance.getStorage().getAllUnreadMessagesCountWithRecipient(recipient) + pending_unread_messages.stream()
                    .filter(message -> message.getRecipientName().equalsIgnoreCase(recipient)).count();
        }
    }

    /**
     * Save all pending messages awaiting to being saved.
     */
    public void savePendingMessagesToStorage() {
        synchronized (pendingMessagesLock) {

            //Save pending messages to storage
            pending_messages.forEach(message -> instance.getStorage().saveMessage(message));

            //Clean all pending messages - they are already saved
            pending_messages = new ArrayList<>();

        }
    }

    /**
     * Save all pending unread messages awaiting to being saved.
     */
    public void savePendingUnreadMessagesToStorage() {
        synchronized (pendingUnreadMessagesLock) {

            //Save pending messages to storage
            pending_unread_messages.forEach(message -> instance.getStorage().saveUnreadMessage(message));

            //Clean all pending messages - they are already saved
            pending_unread_messages = new ArrayList<>();

        }
    }

    /**
     * Start pending messages flush task that flushes messages to storage off the main thread.
     */
    public void startSaveTask() {
        // Seconds to ticks at 20 ticks per second: an interval of 30 gives 600 ticks, used for
        // both the first delay and the period.
        long periodTicks = instance.getSettings().MESSAGE_SAVE_INTERVAL_SECONDS * 20L;
        // Both queues are flushed in one run, with normal messages before unread ones.
        task = instance.getScheduler().runAsyncTimer(() -> {
            savePendingMessagesToStorage();
            savePendingUnreadMessagesToStorage();
        }, periodTicks, periodTicks);
    }

    /**
     * Stops pending messages flush task.
     */
    public void cancelSaveTask() {
        // Null until startSaveTask runs. Cancelling does not flush, so queued messages are only
        // stored by an explicit save call.
        if(task != null) {
            task.cancel();
        }
    }

}
