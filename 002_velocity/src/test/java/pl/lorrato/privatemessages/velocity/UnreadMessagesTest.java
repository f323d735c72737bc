package pl.lorrato.privatemessages.velocity;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.lorrato.privatemessages.velocity.TestProxy.has;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UnreadMessagesTest {

    @TempDir
    Path dir;

    @Test
    void readAndClearUnreadMessages() throws Exception {
        try (TestProxy s = new TestProxy(dir, Map.of())) {
            s.run("op alice", "op bob");
            s.join("alice", "bob");
            // Bob is offline, so both messages are kept as unread.
            s.run("quit bob", "alice: /msg bob first", "alice: /msg bob second");
            s.join("bob");
            // Number 1 is the newest message. Only two exist, so 3 is out of range, and "x" is not
            // a number.
            List<String> out = s.run("bob: /pmread 1", "bob: /pmread 3", "bob: /pmread x");
            assertTrue(has(out, "[bob] [PM] Message: second"), String.join("\n", out));
            assertTrue(has(out, "[bob] [PM] There is no unread message with that number."), String.join("\n", out));
            assertTrue(has(out, "[bob] [PM] Invalid number."), String.join("\n", out));
            out = s.run("bob: /pmclear", "bob: /pmread 1");
            assertTrue(has(out, "[bob] [PM] Your unread private messages were removed."), String.join("\n", out));
            assertTrue(has(out, "[bob] [PM] You have no unread private messages."), String.join("\n", out));
        }
    }

    @Test
    void adminClearRemovesMessagesNotSavedYet() throws Exception {
        // The 60-second save keeps the message pending, so the clear must remove it from memory
        // and not only from MySQL.
        try (TestProxy s = new TestProxy(dir, Map.of("MESSAGE_SAVE_INTERVAL_SECONDS", 60))) {
            s.run("op alice", "op dave");
            s.join("alice", "dave");
            s.run("quit dave", "alice: /msg dave pending for dave", "pmadmin player dave clear");
            s.join("dave");
            assertTrue(has(s.run("dave: /pmread 1"), "[dave] [PM] You have no unread private messages."), String.join("\n", s.since()));
        }
    }

    @Test
    void newestComesFirstBeforeAndAfterTheSave() throws Exception {
        try (TestProxy s = new TestProxy(dir, Map.of())) {
            s.run("op alice", "op bob");
            s.join("alice", "bob");
            s.run("quit bob", "alice: /msg bob first", "alice: /msg bob second");
            // Waits until the first two messages are saved. The third then stays pending, so
            // numbering spans both stores: 1 is third and 3 is first.
            s.waitUntil(() -> s.plugin().getManagers().getPendingMessagesManager().getPendingUnreadMessages().isEmpty());
            s.run("alice: /msg bob third");
            s.join("bob");
            assertTrue(has(s.run("bob: /pmread 1"), "Message: third"), String.join("\n", s.since()));
            assertTrue(has(s.run("bob: /pmread 3"), "Message: first"), String.join("\n", s.since()));
        }
    }
}
