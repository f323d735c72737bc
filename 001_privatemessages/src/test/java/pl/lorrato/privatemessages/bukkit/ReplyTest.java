/*
 * Checks whom /r and /reply answer: the partner chosen by ReplyCommandMode, the console in both
 * directions, and a partner who has left. Each test starts a fresh TestServer in its own temp dir,
 * joins the players and runs console-syntax lines. It then searches the printed lines for what
 * each recipient saw, prefixed by their name in brackets.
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
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class ReplyTest {

    @TempDir
    Path dir;

    /**
     * alice writes to bob, carol writes to alice, alice replies; then alice writes to bob again and
     * replies: mode 1 answers the last recipient, mode 2 the last sender, mode 3 whoever was last.
     */
    @ParameterizedTest
    @CsvSource({"1, bob, bob", "2, carol, carol", "3, carol, bob"})
    void replyFollowsTheMode(int mode, String first, String second) throws Exception {
        try (TestServer s = new TestServer(dir, Map.of("ReplyCommandMode", mode))) {
            s.join("alice", "bob", "carol");
            // Before any message has been exchanged there is no partner in any mode.
            List<String> out = s.run("alice: /r nobody yet");
            assertTrue(has(out, "[alice] [PM] There is nobody to reply to."), String.join("\n", out));

            s.run("alice: /msg bob one");
            s.run("carol: /msg alice two");
            // At this point alice last wrote to bob and last heard from carol, and carol's message
            // is the latest event. So mode 1 picks bob, and modes 2 and 3 pick carol.
            out = s.run("alice: /r three");
            assertTrue(has(out, "[" + first + "] [alice -> me] three"), String.join("\n", out));

            s.run("alice: /msg bob four");
            // Now alice's message to bob is the latest event, so mode 3 switches to bob while mode
            // 2 still answers carol and mode 1 stays on bob.
            out = s.run("alice: /reply five");
            assertTrue(has(out, "[" + second + "] [alice -> me] five"), String.join("\n", out));
        }
    }

    @Test
    void consoleRepliesAndIsRepliedTo() throws Exception {
        try (TestServer s = new TestServer(dir, Map.of())) {
            s.join("alice");
            List<String> out = s.run("msg alice from console", "alice: /r back");
            assertTrue(has(out, "[alice] [Console -> me] from console"), String.join("\n", out));
            // Replying to the console needs pm.messageconsole.
            assertTrue(has(out, "[alice] [PM] You do not have permission to do that."), String.join("\n", out));
            // The refused reply must not reach the console at all.
            assertFalse(has(out, "[console] [alice -> me]"), String.join("\n", out));

            // Once op, alice holds the permission, and the same reply now reaches the console.
            out = s.run("op alice", "alice: /r back");
            assertTrue(has(out, "[console] [alice -> me] back"), String.join("\n", out));

            // The console's own reply goes back to alice, the last player who wrote to it.
            out = s.run("r to you");
            assertTrue(has(out, "[alice] [Console -> me] to you"), String.join("\n", out));
        }
    }

    @Test
    void replyToPlayerWhoLeftIsStoredAsUnread() throws Exception {
        try (TestServer s = new TestServer(dir, Map.of())) {
            s.join("alice", "bob", "bobby");
            s.run("bob: /msg alice hi", "quit bob");
            // bob has quit, so alice sees her reply as sent while it is kept for bob as unread.
            List<String> out = s.run("alice: /r see you");
            assertTrue(has(out, "[alice] [me -> bob] see you"), String.join("\n", out));
            // Not to an online player whose name merely starts with the partner's.
            assertFalse(has(out, "[bobby]"), String.join("\n", out));

            // The single unread message counted on rejoin is the reply sent while bob was away.
            s.run("join bob");
            s.await("[bob] [PM] You have 1 unread private messages.");
        }
    }
}
