/*
 * Starts TestServer with each named vanish integration plugin and checks that a vanished player is
 * hidden from messaging and tab completion. Senders who may see vanished players are exempt. It
 * also checks that unread messages kept while hidden are announced once the player is visible
 * again.
 */
package pl.lorrato.privatemessages.bukkit;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.lorrato.privatemessages.bukkit.TestServer.has;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class VanishTest {

    @TempDir
    Path dir;

    private static void check(List<String> out, String line) {
        assertTrue(has(out, line), String.join("\n", out));
    }

    /** With offline messaging off, a vanished recipient is refused like an offline one, except to pm.vanishbypass. */
    @ParameterizedTest
    @ValueSource(strings = { "PremiumVanish", "SuperVanish", "VanishNoPacket", "Essentials", "CMI" })
    void vanishedRecipientLooksOfflineWithoutBypass(String provider) throws Exception {
        try (TestServer s = new TestServer(dir, Map.of("AllowSendingMessagesToOfflinePlayers", false), provider)) {
            s.join("alice", "bob", "carol");
            // carol is made op and so holds pm.vanishbypass. alice writes to bob before he
            // vanishes, so her later /reply targets him too.
            s.run("op carol", "alice: /msg bob before", "bob: /vanish");
            List<String> out = s.run("tab alice msg ", "tab carol msg b", "alice: /msg bob hi", "alice: /reply again",
                    "carol: /msg bob op", "msg bob console");
            check(out, "[alice] tab: alice, carol");
            check(out, "[carol] tab: bob");
            check(out, "[alice] [PM] This player is offline.");
            // Both alice's /msg and her /reply are refused, hence exactly two offline lines.
            assertTrue(out.stream().filter(l -> l.equals("[alice] [PM] This player is offline.")).count() == 2, String.join("\n", out));
            check(out, "[bob] [carol -> me] op");
            // The console also reaches the vanished bob.
            check(out, "[bob] [Console -> me] console");

            // The second /vanish makes bob visible again to alice's tab completion and messages.
            out = s.run("bob: /vanish", "tab alice msg b", "alice: /msg bob back");
            check(out, "[alice] tab: bob");
            check(out, "[bob] [alice -> me] back");
        }
    }

    @ParameterizedTest
    @ValueSource(strings = { "PremiumVanish", "SuperVanish", "VanishNoPacket" })
    void unreadReminderAfterUnvanish(String provider) throws Exception {
        // The join reminder is off, so the unread line awaited below can only come from
        // unvanishing.
        try (TestServer s = new TestServer(dir, Map.of("Notifications.UnreadAfterJoin", false), provider)) {
            s.join("alice", "bob");
            List<String> out = s.run("bob: /vanish", "alice: /msg bob one");
            check(out, "[alice] [me -> bob] one");
            // With offline messaging on by default, alice sees her message as sent, while vanished
            // bob gets nothing and keeps it as unread.
            assertTrue(!has(out, "[bob] [alice -> me] one"), String.join("\n", out));
            s.run("bob: /vanish");
            s.await("[bob] [PM] You have 1 unread private messages.");
        }
    }
}
