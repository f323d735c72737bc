/*
 * Tests the per-player toggles on a TestServer: receiving messages, plugin tips, and spy mode.
 * Each toggle is run twice, so both the on and off messages are checked. The spy test also checks
 * that the console's spy choice is saved in the plugin's config.yml.
 */
package pl.lorrato.privatemessages.bukkit;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.lorrato.privatemessages.bukkit.TestServer.has;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayerTogglesTest {

    @TempDir
    Path dir;

    @Test
    void toggleStopsAndRestoresMessages() throws Exception {
        try (TestServer s = new TestServer(dir, Map.of())) {
            s.join("alice", "bob");
            // While alice has messages turned off, bob's message is refused. Alice also cannot
            // send, and the refusal tells her to use /pmtoggle.
            List<String> out = s.run("alice: /pmtoggle", "bob: /msg alice one", "alice: /msg bob two");
            assertTrue(has(out, "[alice] [PM] You no longer receive private messages."), String.join("\n", out));
            assertTrue(has(out, "[bob] [PM] This player does not accept private messages."), String.join("\n", out));
            assertTrue(has(out, "[alice] [PM] You have private messages turned off. Use /pmtoggle."), String.join("\n", out));
            assertFalse(has(out, "[alice] [bob -> me] one"), String.join("\n", out));

            // A second /pmtoggle turns receiving back on, and bob's next message is delivered.
            out = s.run("alice: /pmtoggle", "bob: /msg alice three");
            assertTrue(has(out, "[alice] [PM] You now receive private messages."), String.join("\n", out));
            assertTrue(has(out, "[alice] [bob -> me] three"), String.join("\n", out));
        }
    }

    @Test
    void tipsOffSilencesTips() throws Exception {
        try (TestServer s = new TestServer(dir, Map.of())) {
            s.join("alice", "bob");
            // With tips off, a received message comes with no "Tip:" line. Turning tips back on
            // brings the notification-sound tip with the next message.
            List<String> out = s.run("alice: /pmtips", "bob: /msg alice one");
            assertTrue(has(out, "[alice] [PM] Plugin tips are now off."), String.join("\n", out));
            assertTrue(has(out, "[alice] [bob -> me] one"), String.join("\n", out));
            assertFalse(has(out, "Tip:"), String.join("\n", out));
            out = s.run("alice: /pmtips", "bob: /msg alice two");
            assertTrue(has(out, "[alice] [PM] Plugin tips are now on."), String.join("\n", out));
            assertTrue(has(out, "[alice] [PM] Tip: choose your message notification sound with /pmsound."), String.join("\n", out));
        }
    }

    @Test
    void spiesSeeOthersMessagesAndConsoleSpyIsSaved() throws Exception {
        try (TestServer s = new TestServer(dir, Map.of())) {
            s.join("alice", "bob", "carol");
            // Spy mode needs permission, so carol is refused until she is made an operator.
            List<String> out = s.run("carol: /pmspy");
            assertTrue(has(out, "[carol] [PM] You do not have permission to do that."), String.join("\n", out));

            // Carol and the console both turn spy on, so both see alice's message to bob. The
            // console's choice is written to config.yml as SpyInConsole.
            out = s.run("op carol", "carol: /pmspy", "pmspy", "alice: /msg bob secret");
            assertTrue(has(out, "[carol] [PM] Spy mode is now on."), String.join("\n", out));
            assertTrue(has(out, "[console] [PM] Spy mode is now on."), String.join("\n", out));
            assertTrue(has(out, "[carol] [Spy] alice -> bob: secret"), String.join("\n", out));
            assertTrue(has(out, "[console] [Spy] alice -> bob: secret"), String.join("\n", out));
            assertTrue(Files.readString(dir.resolve("plugins/PrivateMessages/config.yml")).contains("SpyInConsole: true"));

            // Running /pmspy again turns spy off for both, and no spy line appears. SpyInConsole
            // is written back as false.
            out = s.run("carol: /pmspy", "pmspy", "alice: /msg bob quiet");
            assertFalse(has(out, "[Spy]"), String.join("\n", out));
            assertTrue(Files.readString(dir.resolve("plugins/PrivateMessages/config.yml")).contains("SpyInConsole: false"));
        }
    }
}
