/*
 * Tests sending private messages end to end on a TestServer. It checks delivery to online players,
 * command aliases, literal text, unread storage for offline recipients, each refusal reason, and
 * messages to and from the console. Some refusal states carry over between commands, so each case
 * undoes its setup before the next one runs.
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

class MessagingTest {

    @TempDir
    Path dir;

    @Test
    void messageReachesBothPlayers() throws Exception {
        try (TestServer s = new TestServer(dir, Map.of())) {
            s.join("alice", "bob");
            // The sender sees "me -> recipient" and the recipient sees "sender -> me".
            List<String> out = s.run("alice: /msg bob hello there");
            assertTrue(has(out, "[alice] [me -> bob] hello there"), String.join("\n", out));
            assertTrue(has(out, "[bob] [alice -> me] hello there"), String.join("\n", out));

            // Every alias must reach bob, and the alias is appended to the text so each delivery
            // can be told apart.
            for (String alias : List.of("message", "m", "pm", "tell", "w", "whisper", "t")) {
                out = s.run("alice: /" + alias + " bob via " + alias);
                assertTrue(has(out, "[bob] [alice -> me] via " + alias), alias + ":\n" + String.join("\n", out));
            }

            // The typed text is taken literally: no regex replacement, no format placeholders.
            out = s.run("alice: /msg bob costs $1 \\o/ <recipient>");
            assertTrue(has(out, "[bob] [alice -> me] costs $1 \\o/ <recipient>"), String.join("\n", out));
        }
    }

    @Test
    void offlineRecipientGetsItAsUnread() throws Exception {
        try (TestServer s = new TestServer(dir, Map.of())) {
            s.join("alice", "bob");
            // Bob has quit, yet alice still sees her echo because the message is kept for later.
            List<String> out = s.run("quit bob", "alice: /msg bob while you were away");
            assertTrue(has(out, "[alice] [me -> bob] while you were away"), String.join("\n", out));

            s.run("join bob");
            // When bob rejoins he is told how many messages are unread, and /pmread 1 shows the
            // first one.
            s.await("[bob] [PM] You have 1 unread private messages.");
            out = s.run("bob: /pmread 1");
            assertTrue(has(out, "[bob] [PM] Message: while you were away"), String.join("\n", out));
        }
    }

    @Test
    void offlineRecipientRefusedWithoutOfflineMessagingOrHistory() throws Exception {
        // Each setting is turned off in its own server and directory. Either one alone makes an
        // offline recipient refuse the message.
        for (String off : List.of("AllowSendingMessagesToOfflinePlayers", "MessagesHistory.Enabled")) {
            try (TestServer s = new TestServer(dir.resolve(off), Map.of(off, false))) {
                s.join("alice");
                // Bob never joins this server, so he counts as offline.
                List<String> out = s.run("alice: /msg bob hi");
                assertTrue(has(out, "[alice] [PM] This player is offline."), off + ":\n" + String.join("\n", out));
                assertFalse(has(out, "[me -> bob]"), off + ":\n" + String.join("\n", out));
            }
        }
    }

    @Test
    void refusals() throws Exception {
        try (TestServer s = new TestServer(dir, Map.of())) {
            s.join("alice", "bob");
            // Each row holds a setup command, the refusal expected when alice messages bob, and
            // the command that undoes the setup. The last row shows that ignoring "BOB" also
            // blocks messages to bob, and that lowercase "bob" toggles it off again.
            String[][] cases = {
                    {"bob: /pmtoggle", "This player does not accept private messages.", "bob: /pmtoggle"},
                    {"alice: /pmtoggle", "You have private messages turned off.", "alice: /pmtoggle"},
                    {"bob: /pmignore alice", "This player ignores you.", "bob: /pmignore alice"},
                    {"bob: /pmignore *", "This player ignores you.", "bob: /pmignore *"},
                    {"alice: /pmignore BOB", "You ignore this player.", "alice: /pmignore bob"},
            };
            for (String[] c : cases) {
                s.run(c[0]);
                List<String> out = s.run("alice: /msg bob refused");
                assertTrue(has(out, "[alice] [PM] " + c[1]), c[0] + ":\n" + String.join("\n", out));
                // The word "refused" must not appear on any line, so the message was neither
                // echoed to alice nor delivered to bob.
                assertFalse(has(out, "refused"), c[0] + ":\n" + String.join("\n", out));
                s.run(c[2]);
            }

            // Three refusals: a missing message gives the usage line, messaging yourself is
            // rejected, and /messageconsole needs permission that a non-op player lacks.
            List<String> out = s.run("alice: /msg bob", "alice: /msg alice me", "alice: /messageconsole hi");
            assertTrue(has(out, "[alice] [PM] /message <player> <message>"), String.join("\n", out));
            assertTrue(has(out, "[alice] [PM] You cannot send a message to yourself."), String.join("\n", out));
            assertTrue(has(out, "[alice] [PM] You do not have permission to do that."), String.join("\n", out));
            assertFalse(has(out, "[console]"), String.join("\n", out));

            // After every undo, a normal message goes through again.
            out = s.run("alice: /msg bob still works");
            assertTrue(has(out, "[bob] [alice -> me] still works"), String.join("\n", out));
        }
    }

    @Test
    void playerMessagesConsole() throws Exception {
        try (TestServer s = new TestServer(dir, Map.of())) {
            s.join("alice");
            // Alice is made an operator before using the /mconsole form to message the console.
            List<String> out = s.run("op alice", "alice: /mconsole hello console");
            assertTrue(has(out, "[alice] [me -> Console] hello console"), String.join("\n", out));
            assertTrue(has(out, "[console] [alice -> me] hello console"), String.join("\n", out));
        }
    }

    @Test
    void consoleToConsoleOnlyWhenSelfMessagingAllowed() throws Exception {
        // A command without a "name:" prefix runs as the console. By default it cannot message
        // itself, so nothing is delivered.
        try (TestServer s = new TestServer(dir.resolve("off"), Map.of())) {
            List<String> out = s.run("messageconsole to me");
            assertTrue(has(out, "[console] [PM] You cannot send a message to yourself."), String.join("\n", out));
            assertFalse(has(out, "to me"), String.join("\n", out));
        }
        // With AllowSendingMessagesToSelf on, the console sees both the sent and the received
        // line.
        try (TestServer s = new TestServer(dir.resolve("on"), Map.of("AllowSendingMessagesToSelf", true))) {
            List<String> out = s.run("messageconsole to me");
            assertTrue(has(out, "[console] [me -> Console] to me"), String.join("\n", out));
            assertTrue(has(out, "[console] [Console -> me] to me"), String.join("\n", out));
        }
    }
}
