/*
 * Checks messages kept as unread for an offline player: the reminder on join, reading by number,
 * clearing, and the config switch that turns the reminder off. Each recipient quits before
 * messages are sent and rejoins through TestServer.join, which waits until their settings are
 * loaded. A separate test clears messages that are still pending, before a save, and checks they
 * do not come back after the save.
 */
package pl.lorrato.privatemessages.bukkit;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.lorrato.privatemessages.bukkit.TestServer.has;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UnreadTest {

    @TempDir
    Path dir;

    @Test
    void remindedAfterJoinReadsAndClears() throws Exception {
        try (TestServer s = new TestServer(dir, Map.of())) {
            s.join("alice", "bob");
            // bob quits before both messages, so each is stored as unread rather than delivered.
            s.run("quit bob", "alice: /msg bob first", "alice: /msg bob second");
            s.join("bob");
            s.await("[bob] [PM] You have 2 unread private messages.");

            // Numbers count from 1, so 2 is the second message; the output also carries the sender
            // and a tip pointing to /pmclear.
            List<String> out = s.run("bob: /pmread 2");
            assertTrue(has(out, "[bob] [PM] Unread message 2:"), String.join("\n", out));
            assertTrue(has(out, "[bob] [PM] From: alice"), String.join("\n", out));
            assertTrue(has(out, "[bob] [PM] Tip: use /pmclear to clear your unread messages."), String.join("\n", out));

            // 3 exceeds the two stored messages, x is not a number, and after /pmclear even number
            // 1 finds nothing.
            out = s.run("bob: /pmread 3", "bob: /pmread x", "bob: /pmclear", "bob: /pmread 1");
            assertTrue(has(out, "[bob] [PM] There is no unread message with this number."), String.join("\n", out));
            assertTrue(has(out, "[bob] [PM] Invalid number."), String.join("\n", out));
            assertTrue(has(out, "[bob] [PM] Your unread messages have been cleared."), String.join("\n", out));
            assertTrue(has(out, "[bob] [PM] You have no unread messages."), String.join("\n", out));
        }
    }

    @Test
    void clearDropsMessagesNotYetSaved() throws Exception {
        // A one-hour save interval keeps the unread messages pending in memory. Clearing must
        // therefore drop pending ones too: bob clears his own, and carol's are cleared by the
        // admin command with -s.
        try (TestServer s = new TestServer(dir, Map.of("MessageSaveIntervalSeconds", 3600))) {
            s.join("alice", "bob", "carol");
            s.run("quit bob", "quit carol", "alice: /msg bob one", "alice: /msg carol two");
            s.join("bob", "carol");
            s.run("bob: /pmclear", "pmadmin player carol clear -s");
            // Forces the pending save now. Cleared messages must not reappear in storage, which
            // the reads below check.
            PrivateMessages.get().getManagers().getPendingMessagesManager().savePendingUnreadMessagesToStorage();
            List<String> out = s.run("bob: /pmread 1", "carol: /pmread 1");
            assertTrue(has(out, "[bob] [PM] You have no unread messages."), String.join("\n", out));
            assertTrue(has(out, "[carol] [PM] You have no unread messages."), String.join("\n", out));
        }
    }

    @Test
    void noReminderWhenTurnedOff() throws Exception {
        try (TestServer s = new TestServer(dir, Map.of("Notifications.UnreadAfterJoin", false))) {
            s.join("alice", "bob");
            s.run("quit bob", "alice: /msg bob first");
            s.join("bob");
            // A fixed wait gives a reminder time to print, since there is no line to await when
            // none is expected.
            Thread.sleep(2500);
            assertFalse(has(s.since(), "unread private messages"), String.join("\n", s.since()));
        }
    }
}
