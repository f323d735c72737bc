/*
 * Checks that enabling auto purge removes history and unread messages older than the threshold and
 * keeps newer ones. The first server stores, with purging off, one message of each kind that is 31
 * days old and one that is 29 days old. A second server on the same folder then starts with
 * purging on.
 */
package pl.lorrato.privatemessages.bukkit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.lorrato.privatemessages.Message;
import pl.lorrato.privatemessages.bukkit.storage.Storage;

class AutoPurgeTest {

    @TempDir
    Path dir;

    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static List<String> contents(List<Message> messages) {
        return messages.stream().map(Message::getMessageContent).toList();
    }

    @Test
    void messagesOlderThanTheThresholdArePurgedWhenEnabled() throws Exception {
        long now = System.currentTimeMillis();
        try (TestServer s = new TestServer(dir, Map.of())) {
            Storage storage = PrivateMessages.get().getStorage();
            storage.saveMessage(new Message("alice", "bob", now - 31 * DAY, "old"));
            storage.saveMessage(new Message("alice", "bob", now - 29 * DAY, "recent"));
            storage.saveUnreadMessage(new Message("alice", "bob", now - 31 * DAY, "old unread"));
            storage.saveUnreadMessage(new Message("alice", "bob", now - 29 * DAY, "recent unread"));
        }
        try (TestServer s = new TestServer(dir, Map.of("MessagesHistory.AutoPurge.Enabled", true))) {
            Storage storage = PrivateMessages.get().getStorage();
            // Polls rather than checking once, so the result does not depend on when the purge
            // runs after startup.
            s.waitUntil(() -> storage.getMessagesFromHistory().size() == 1 && storage.getAllUnreadMessages().size() == 1);
            assertEquals(List.of("recent"), contents(storage.getMessagesFromHistory()));
            assertEquals(List.of("recent unread"), contents(storage.getAllUnreadMessages()));
        }
    }
}
