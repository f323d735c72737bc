/*
 * Checks every PlaceholderAPI placeholder the plugin registers, using "papi parse" and "papi
 * parserel" from the console. A single setup run gives alice, bob and dave different states, and
 * each parsed line is then compared with the values that setup should produce.
 */
package pl.lorrato.privatemessages.bukkit;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.lorrato.privatemessages.bukkit.TestServer.has;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlaceholderTest {

    /**
     * Reads the notification sound number and whether it is on, plus the spy, messages and tips
     * toggles, in one line.
     */
    private static final String SETTINGS = "snd=%privatemessages_message_notification_sound_number%"
            + " on=%privatemessages_message_notification_sound_enabled% spy=%privatemessages_spy_enabled%"
            + " msg=%privatemessages_messages_enabled% tips=%privatemessages_tips_enabled%";

    @TempDir
    Path dir;

    private static void check(List<String> out, String line) {
        assertTrue(has(out, line), String.join("\n", out));
    }

    @Test
    void everyPlaceholderThroughPapiParse() throws Exception {
        try (TestServer s = new TestServer(dir, Map.of(), "PlaceholderAPI")) {
            s.join("alice", "bob", "dave");
            // Bob turns spy on, tips off and messages off, then sets sound 2 and turns the sound
            // off. Dave is offline and gets two unread messages, and alice ignores bob.
            s.run("op bob", "quit dave", "alice: /msg bob hi", "alice: /msg dave one", "alice: /msg dave two",
                    "bob: /pmspy", "bob: /pmtips", "bob: /pmtoggle", "pmadmin player bob sound 2", "pmadmin player bob sound off",
                    "alice: /pmignore bob");
            // Waits until both offline messages are stored before reading the unread count.
            s.waitUntil(() -> PrivateMessages.get().getStorage().getAllUnreadMessagesCountWithRecipient("dave") == 2);

            String last = "S=%privatemessages_last_message_sender% R=%privatemessages_last_message_recipient%";
            String rel = "ex=%rel_privatemessages_messages_exchanged% ign=%rel_privatemessages_player_ignored%";
            List<String> out = s.run("papi parse alice " + last, "papi parse bob " + last,
                    "papi parse dave U=%privatemessages_unread_messages_count%", "papi parse bob " + SETTINGS,
                    "papi parse alice " + SETTINGS, "papi parserel alice bob " + rel, "papi parserel bob alice " + rel);
            // Alice's last message went to dave, so her recipient is dave and her sender is empty.
            // Bob only received from alice, so his sender is alice.
            check(out, "[console] S= R=dave");
            check(out, "[console] S=alice R=");
            check(out, "[console] U=2");
            check(out, "[console] snd=2 on=false spy=true msg=false tips=false");
            // Alice changed nothing, so these are the default values, including sound 1.
            check(out, "[console] snd=1 on=true spy=false msg=true tips=true");
            // One message passed between alice and bob. The ignore flag is true only from alice's
            // side, because only she ignored bob.
            check(out, "[console] ex=1 ign=true");
            check(out, "[console] ex=1 ign=false");
        }
    }
}
