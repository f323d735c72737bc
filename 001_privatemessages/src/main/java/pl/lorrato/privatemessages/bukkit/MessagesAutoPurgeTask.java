/*
 * Periodically deletes stored messages, both history and unread, dated before a cutoff a set
 * number of days back. start cancels any existing timer, then schedules runPurgeOnce
 * asynchronously every five minutes if autopurge is enabled. Each run rereads the settings, so
 * disabling autopurge or setting a non-positive threshold takes effect on the next run.
 */
package pl.lorrato.privatemessages.bukkit;

import java.util.ArrayList;
import java.util.List;

import pl.lorrato.privatemessages.Message;
import pl.lorrato.privatemessages.bukkit.data.DateRelationType;

public class MessagesAutoPurgeTask {

	private final PrivateMessages plugin;
	private UniversalScheduler.UniversalTask scheduledTask = null;

	/**
	 * 20 ticks per second × 60 × 5 = 6000 ticks, which is five minutes at the nominal tick rate.
	 */
	private static final long PERIOD_TICKS = 20 * 60 * 5;

	public MessagesAutoPurgeTask(PrivateMessages plugin) {
		this.plugin = plugin;
	}

	public void start() {
		// Cancelling first keeps repeated start calls from leaving two timers running.
		stop();
		if (!plugin.getSettings().MESSAGES_HISTORY_AUTOPURGE_ENABLED) {
			return;
		}

		scheduledTask = plugin.getScheduler().runAsyncTimer(() -> {
			try { runPurgeOnce(); }
			catch (Exception ex) { ex.printStackTrace(); }
		}, 0L, PERIOD_TICKS);
	}

	public void stop() {
		if (scheduledTask != null && !scheduledTask.isCancelled()) {
			scheduledTask.cancel();
			scheduledTask = null;
		}
	}

	public boolean isRunning() {
		return scheduledTask != null && !scheduledTask.isCancelled();
	}

	private void runPurgeOnce() {
		if (!plugin.getSettings().MESSAGES_HISTORY_AUTOPURGE_ENABLED) {
			return;
		}
		int days = plugin.getSettings().MESSAGES_HISTORY_AUTOPURGE_DAYS_THRESHOLD;
		if (days <= 0) {
			return;
		}
		// For 30 days: 30×24×60×60×1000 = 2,592,000,000 ms before now. Casting days to long first
		// keeps the product from overflowing int.
		long cutoff = System.currentTimeMillis() - ((long) days * 24 * 60 * 60 * 1000L);
		int allDeleted = 0;

		{
			List<Message> candidates = plugin.getStorage().getMessagesFromHistoryRelativeToDate(cutoff, DateRelationType.BEFORE);
			if (candidates != null && !candidates.isEmpty()) {
				List<Message> toDelete = new ArrayList<>();
				for (Message m : candidates) {
					toDelete.add(m);
				}
				if (toDelete.size() > 0) {
					allDeleted += toDelete.size();
					plugin.getStorage().deleteMessages(toDelete);
				}
			}
		}

		{
			// Unread messages are purged separately, using the same cutoff and their own delete
			// call.
			List<Message> unreadCandidates = plugin.getStorage().getUnreadMessagesRelativeToDate(cutoff, DateRelationType.BEFORE);
			List<Message> toDelete = new ArrayList<>();
			for (Message m : unreadCandidates) {
				toDelete.add(m);
			}
			if (toDelete.size() > 0) {
				allDeleted += toDelete.size();
				plugin.getStorage().deleteUnreadMessages(toDelete);
			}
		}

		if (allDeleted > 0) {
			plugin.getLogger().info("AutoPurge: deleted " + allDeleted + " messages older than " + days + " days.");
		}
	}




}
