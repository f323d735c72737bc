/*
 * Drives the notification sound chooser opened by /pmsound, and its details menu, through "click"
 * and "close" console lines. Inventories are read from printed lines of the form slot: MATERIAL
 * "name" | lore. The tests cover selecting, previewing, opening details, paging through a long
 * sound, what Escape reopens, and keeping the choice across a restart. Menu contents can print
 * after run returns, so tests wait for a known item, such as 45: BARRIER in the chooser or 49:
 * BOOK in details, before reading.
 */
package pl.lorrato.privatemessages.bukkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.lorrato.privatemessages.bukkit.TestServer.has;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SoundMenuTest {

    @TempDir
    Path dir;

    /**
     * Reads the selected sound number from the plugin's loaded settings. Slot 0 shows sound 1, the
     * default, so a left click on slot 1 should make this return 2.
     */
    private static int soundNumber(String player) {
        return PrivateMessages.get().getManagers().getPlayerSettingsManager().getPlayerSettings(player).getMessageNotificationSoundNumber();
    }

    /**
     * Waits for a line containing the text, then returns everything printed since the last run,
     * including lines printed before the awaited one.
     */
    private static List<String> awaitOut(TestServer s, String text) {
        s.await(text);
        return s.since();
    }

    @Test
    void chooserSelectsPreviewsAndOpensDetails() throws Exception {
        try (TestServer s = new TestServer(dir, Map.of())) {
            s.join("alice");
            List<String> out = s.run("alice: /pmsound");
            assertTrue(has(out, "[alice] opened Notification sounds"), String.join("\n", out));
            assertTrue(has(out, "0: NOTE_BLOCK \"Default\" | A short chime. | Left click: select | Right click: preview | Shift + right click: details | Selected"), String.join("\n", out));

            s.run("click alice 1 left");
            // Polled rather than read once, since the new choice may be applied after run has
            // returned.
            s.waitUntil(() -> soundNumber("alice") == 2);
            // Escape reopens the chooser, now reloaded with the new choice marked.
            s.run("close alice");
            // The barrier at slot 45 shows that the reopened chooser has printed, so the Selected
            // marks can be checked.
            out = awaitOut(s, "45: BARRIER");
            assertTrue(has(out, "1: NOTE_BLOCK \"Two notes\" | Two pling notes, low then high. | Left click: select | Right click: preview | Shift + right click: details | Selected"), String.join("\n", out));
            // Only one entry carries the Selected mark: the default loses it once "Two notes" is
            // chosen.
            assertFalse(has(out, "A short chime. | Left click: select | Right click: preview | Shift + right click: details | Selected"), String.join("\n", out));

            s.run("click alice 1 right");
            // Previewing "Two notes" plays two PLING sounds, at pitch 0.8 then 1.2. Waiting for
            // the second ensures both are printed before the filter below runs.
            s.await("sound BLOCK_NOTE_BLOCK_PLING 1.0 1.2");
            List<String> sounds = s.since().stream().filter(l -> l.startsWith("[alice] sound")).collect(Collectors.toList());
            assertEquals(List.of("[alice] sound BLOCK_NOTE_BLOCK_PLING 1.0 0.8", "[alice] sound BLOCK_NOTE_BLOCK_PLING 1.0 1.2"), sounds);

            s.run("click alice 1 shift_right");
            // The book at slot 49 marks the details menu, which lists each step of the sound as a
            // music disc; here step #2 has volume 1.0 and pitch 1.2.
            out = awaitOut(s, "49: BOOK");
            assertTrue(has(out, "[alice] opened Sound details"), String.join("\n", out));
            assertTrue(has(out, "0: MUSIC_DISC_"), String.join("\n", out));
            assertTrue(has(out, "\"BLOCK_NOTE_BLOCK_PLING (#2)\" | Volume: 1.0 | Pitch: 1.2"), String.join("\n", out));
        }
        // The choice was saved: after a restart the chooser marks it.
        try (TestServer s = new TestServer(dir, Map.of())) {
            // The same temp dir is reused, so this server loads the settings the first one saved.
            s.join("alice");
            List<String> out = s.run("alice: /pmsound");
            assertTrue(has(out, "\"Two notes\" | Two pling notes, low then high. | Left click: select | Right click: preview | Shift + right click: details | Selected"), String.join("\n", out));
        }
    }

    @Test
    void clicksNeverMoveItemsAndEscapeReopensOnlyTheChooser() throws Exception {
        try (TestServer s = new TestServer(dir, Map.of())) {
            s.join("alice");
            s.run("alice: /pmsound");
            s.await("45: BARRIER");
            // Shift-left, a plain left click and a click on slot 60, outside the menu, must not
            // move any item. A moved item would print a line containing " moved ".
            List<String> out = s.run("click alice 0 shift_left", "click alice 2 left", "click alice 60 left");
            s.run("close alice");
            out.addAll(awaitOut(s, "45: BARRIER"));
            assertTrue(has(out, "[alice] opened Notification sounds") && !has(out, " moved "), String.join("\n", out));

            s.run("click alice 1 shift_right");
            s.await("49: BOOK");
            // The same no-move checks are repeated in the details menu, including a right click on
            // the book at 49.
            out = s.run("click alice 0 shift_left", "click alice 0 left", "click alice 49 right");
            assertFalse(has(out, " moved "), String.join("\n", out));
            // The details menu is not reopened on Escape.
            s.run("close alice");
            // A click after Escape finds no inventory open, which shows the details menu was not
            // reopened.
            assertTrue(has(s.run("click alice 0 left"), "alice has no inventory open"));

            s.run("alice: /pmsound");
            s.await("45: BARRIER");
            // Slot 45 is the chooser's close button. The poll below retries until the close has
            // taken effect, and closing this way, unlike Escape, must not reopen the chooser.
            s.run("click alice 45 left");
            s.waitUntil(() -> has(s.run("click alice 50 left"), "alice has no inventory open"));
            assertFalse(has(s.run("close alice"), "opened"));
        }
    }

    @Test
    void detailsPagePreviewsStepsAndGoesBack() throws Exception {
        Path folder = dir.resolve("plugins/PrivateMessages");
        Files.createDirectories(folder);
        // Builds 46 steps with pitches 1.1, 1.2 … 1.46. That is one more than the 45 step slots, 0
        // to 44, of a details page, so step #46 lands alone at slot 0 of page 2.
        String steps = IntStream.rangeClosed(1, 46).mapToObj(i -> "BLOCK_NOTE_BLOCK_PLING,0.5,1." + i).collect(Collectors.joining(";"));
        // Written before the server starts, holding only entry 4, so the chooser then shows this
        // sound, "Long", at slot 0.
        Files.writeString(folder.resolve("sounds.yml"), "4:\n  Sound: \"" + steps + "\"\n  DisplayName: \"&dLong\"\n");
        try (TestServer s = new TestServer(dir, Map.of())) {
            s.join("alice");
            s.run("alice: /pmsound");
            s.run("click alice 0 shift_right");
            // Page 1 offers a next-page arrow at slot 53, because the steps do not fit on one
            // page.
            List<String> out = awaitOut(s, "53: ARROW \"Next page\" | Page 2");
            assertTrue(has(out, "44: MUSIC_DISC_"), String.join("\n", out));
            assertFalse(has(out, "#46"), String.join("\n", out));

            s.run("click alice 53 left");
            out = awaitOut(s, "52: ARROW \"Previous page\" | Page 1");
            // Later pages carry the same title as the first (made by the plugin's inventory creator).
            assertTrue(has(out, "[alice] opened Sound details"), String.join("\n", out));
            assertTrue(has(out, "0: MUSIC_DISC_") && has(out, "\"BLOCK_NOTE_BLOCK_PLING (#46)\" | Volume: 0.5 | Pitch: 1.46"), String.join("\n", out));
            assertFalse(has(out, "1: MUSIC_DISC_"), String.join("\n", out));
            // The last page has no next arrow, only the previous arrow at slot 52.
            assertFalse(has(out, "53: ARROW"), String.join("\n", out));

            s.run("click alice 0 right");
            // A right click on a step previews that step alone, with its own volume 0.5 and pitch
            // 1.46.
            assertEquals("[alice] sound BLOCK_NOTE_BLOCK_PLING 0.5 1.46", s.await("[alice] sound"));

            s.run("click alice 52 left");
            s.await("53: ARROW \"Next page\"");
            // In details, slot 45 leads back to the chooser, which then prints its own Close
            // barrier.
            s.run("click alice 45 left");
            out = awaitOut(s, "45: BARRIER \"Close\"");
            assertTrue(has(out, "[alice] opened Notification sounds"), String.join("\n", out));
            assertTrue(has(out, "0: NOTE_BLOCK \"Long\""), String.join("\n", out));
        }
    }
}
