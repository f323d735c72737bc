/*
 * End-to-end tests of sending private messages through a TestProxy. They cover delivery to both
 * sides, delivery to a known offline player as an unread message with a reminder at join, each
 * refusal the sender can get, and messages sent to or from the proxy console. Permissions and ops
 * are granted with "perm" and "op" before the players join.
 */
package pl.lorrato.privatemessages.velocity;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.lorrato.privatemessages.velocity.TestProxy.has;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MessagingTest {

    @TempDir
    Path dir;

    @Test
    void messageReachesBothPlayersAsTyped() throws Exception {
        try (TestProxy s = new TestProxy(dir, Map.of())) {
            s.run("perm alice pm.message");
            s.join("alice", "bob");
            // The text mixes a tag-like "<red>", "$1" and a backslash. Both sides must see it
            // literally, with no formatting and no replacement-group expansion.
            List<String> out = s.run("alice: /tell bob <red>hi $1 \\o/");
            assertTrue(has(out, "[alice] [me -> bob] <red>hi $1 \\o/"), String.join("\n", out));
            assertTrue(has(out, "[bob] [alice -> me] <red>hi $1 \\o/"), String.join("\n", out));
        }
    }

    @Test
    void offlineKnownPlayerGetsTheMessageAsUnreadAndIsRemindedAtJoin() throws Exception {
        try (TestProxy s = new TestProxy(dir, Map.of())) {
            s.run("perm alice pm.message", "perm bob pm.read");
            s.join("alice", "bob");
            s.run("quit bob");
            // "BOB" reaches the known offline bob, in any letter case. "nobody" never joined, so
            // the command fails with Player not found.
            List<String> out = s.run("alice: /msg BOB are you there", "alice: /msg nobody hi");
            assertTrue(has(out, "[alice] [me -> bob] are you there"), String.join("\n", out));
            assertTrue(has(out, "[alice] [PM] Player not found."), String.join("\n", out));
            s.join("bob");
            // The reminder counts the one message sent while bob was away, and await waits until
            // it is printed.
            s.await("[bob] [PM] You have 1 unread private messages.");
        }
    }

    @Test
    void refusals() throws Exception {
        try (TestProxy s = new TestProxy(dir, Map.of("ALLOW_SENDING_MESSAGES_TO_OFFLINE_PLAYERS", false))) {
            s.run("op alice", "op bob");
            s.join("alice", "bob", "carol");
            // A command with no text prints the usage line. Messaging yourself is refused, and
            // carol is refused as offline because the override forbids offline delivery.
            List<String> out = s.run("alice: /msg bob", "alice: /msg alice me", "quit carol", "alice: /msg carol hi");
            assertTrue(has(out, "[alice] [PM] /msg <player> <message> - send a private message."), String.join("\n", out));
            assertTrue(has(out, "[alice] [PM] You cannot send a private message to yourself."), String.join("\n", out));
            assertTrue(has(out, "[alice] [PM] This player is offline."), String.join("\n", out));
            // While bob has messages turned off, others cannot message him and he cannot send
            // either. The second /pmtoggle turns messages back on.
            out = s.run("bob: /pmtoggle", "alice: /msg bob hi", "bob: /msg alice hi");
            assertTrue(has(out, "[alice] [PM] This player does not accept private messages."), String.join("\n", out));
            assertTrue(has(out, "[bob] [PM] You have private messages turned off. Use /pmtoggle."), String.join("\n", out));
            out = s.run("bob: /pmtoggle", "alice: /msg bob hi again");
            assertTrue(has(out, "[bob] [alice -> me] hi again"), String.join("\n", out));
        }
    }

    @Test
    void playerMessagesTheProxyConsole() throws Exception {
        try (TestProxy s = new TestProxy(dir, Map.of())) {
            s.run("perm alice pm.messageproxyconsole");
            s.join("alice");
            // The second command has no "name:" prefix, so it runs as the console. The console
            // messaging itself is refused.
            List<String> out = s.run("alice: /pmproxy hello console", "messageproxyconsole talking to myself");
            assertTrue(has(out, "[console] [alice -> me] hello console"), String.join("\n", out));
            assertTrue(has(out, "[console] [PM] You cannot send a private message to yourself."), String.join("\n", out));
        }
    }
}
