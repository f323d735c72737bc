/*
 * Tests the private-message history menu by driving a TestServer with scripted player commands and
 * inventory clicks, then matching its output lines. The send helper polls storage until every
 * scripted message is saved, so the menu queries afterwards see the full conversation. The tests
 * cover paging newest first, admin-only query forms, empty results, and deletion from the actions
 * menu with and without a confirmation click. Each server starts in a fresh temporary directory,
 * so no data carries over from one test to the next.
 */
package pl.lorrato.privatemessages.bukkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.lorrato.privatemessages.bukkit.TestServer.has;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.lorrato.privatemessages.Message;

class HistoryMenuTest {

    @TempDir
    Path dir;

    /**
     * Blocks until the given text appears in the server output, then returns the lines collected
     * by since, so assertions see the output that includes that line.
     */
    private static List<String> awaitOut(TestServer s, String text) {
        s.await(text);
        return s.since();
    }

    /**
     * Counts the stored history between two players and treats a null result as zero, so callers
     * can compare it with a plain int.
     */
    private static int stored(String a, String b) {
        List<Message> messages = PrivateMessages.get().getStorage().getMessagesFromHistory(a, b);
        return messages == null ? 0 : messages.size();
    }

    /** The players send the messages and the test waits until they are stored. */
    private static void send(TestServer s, String... lines) {
        // Takes the total history size before running the commands and waits until it has grown by
        // exactly one per line. This assumes that each scripted line stores one message, and that
        // no other message is saved in the meantime.
        int before = PrivateMessages.get().getStorage().getMessagesFromHistory().size();
        s.run(lines);
        s.waitUntil(() -> PrivateMessages.get().getStorage().getMessagesFromHistory().size() == before + lines.length);
    }

    @Test
    void historyShowsTheConversationNewestFirstInPages() throws Exception {
        try (TestServer s = new TestServer(dir, Map.of())) {
            s.join("alice", "bob", "carol");
            List<String> lines = new ArrayList<>();
            // Alternates senders so odd numbers go from alice to bob and even numbers from bob to
            // alice, which gives 46 messages in one conversation.
            for (int i = 1; i <= 46; i++) {
                lines.add((i % 2 == 0 ? "bob: /msg alice m" : "alice: /msg bob m") + i);
            }
            // A message between carol and bob is added so the test can check that the alice–bob
            // history leaves out other conversations.
            lines.add("carol: /msg bob other");
            send(s, lines.toArray(new String[0]));

            s.run("alice: /pmhistory bob");
            // Page 1 holds slots 0 to 44, which is 45 messages. Slot 53 carries the next-page
            // arrow, and waiting for it confirms the page has finished rendering.
            List<String> out = awaitOut(s, "53: ARROW \"Next page\" | Page 2");
            assertTrue(has(out, "[alice] opened Messages history"), String.join("\n", out));
            // Newest first means m46 sits in slot 0, and counting down 45 entries puts m2 in slot
            // 44.
            assertTrue(out.stream().anyMatch(l -> l.startsWith("  0: PAPER") && l.endsWith("| bob -> alice | m46")), String.join("\n", out));
            assertTrue(out.stream().anyMatch(l -> l.startsWith("  44: PAPER") && l.endsWith("| bob -> alice | m2")), String.join("\n", out));
            assertFalse(has(out, "other"), String.join("\n", out));

            // Clicking the next-page arrow opens page 2, where only the oldest message, m1, is
            // left.
            s.run("click alice 53 left");
            out = awaitOut(s, "52: ARROW \"Previous page\" | Page 1");
            assertTrue(out.stream().anyMatch(l -> l.startsWith("  0: PAPER") && l.endsWith("| alice -> bob | m1")), String.join("\n", out));
            // Slot 1 must be empty because 46 messages fill one full page of 45 plus a single
            // entry.
            assertFalse(has(out, "  1: PAPER"), String.join("\n", out));
        }
    }

    @Test
    void adminFormsNeedPmAdminAndEmptyHistoryIsAnswered() throws Exception {
        try (TestServer s = new TestServer(dir, Map.of())) {
            s.join("alice", "bob", "carol");
            send(s, "alice: /msg bob ab $5", "carol: /msg bob cb");

            // Each of these forms reaches beyond the sender's own conversations, and each is
            // refused until alice is made an operator.
            for (String form : List.of("*", "bob carol", "bob *", "-query ALL")) {
                assertTrue(has(s.run("alice: /pmhistory " + form), "[alice] [PM] You do not have permission to do that."), form);
            }
            // Alice and carol never exchanged a message, so the lookup answers with a chat line
            // and opens no menu.
            assertTrue(has(s.run("alice: /pmhistory carol"), "[alice] [PM] No messages found in the history."));

            s.run("op alice");
            s.run("alice: /pmhistory *");
            // Waiting for the barrier in slot 45 marks a single-page menu as rendered. The "ab $5"
            // line also shows that the dollar sign is kept as typed.
            List<String> out = awaitOut(s, "45: BARRIER");
            assertTrue(has(out, "| carol -> bob | cb") && has(out, "| alice -> bob | ab $5"), String.join("\n", out));

            // The two-name form and both query spellings keep only the bob–carol conversation, so
            // alice's message to bob must not appear.
            for (String form : List.of("bob carol", "-query bob,carol ALL", "-q carol ALL")) {
                s.run("alice: /pmhistory " + form);
                out = awaitOut(s, "45: BARRIER");
                assertTrue(has(out, "| carol -> bob | cb") && !has(out, "| alice -> bob | ab"), form + "\n" + String.join("\n", out));
            }
            // A query whose id list holds non-numeric text is rejected with a chat message.
            assertTrue(has(s.run("alice: /pmhistory -q x,1"), "[alice] [PM] Invalid message id."));
        }
    }

    @Test
    void deleteFromActionsMenuAsksConfirmationAndBackReturns() throws Exception {
        try (TestServer s = new TestServer(dir, Map.of())) {
            s.join("alice", "bob");
            send(s, "alice: /msg bob first", "bob: /msg alice second");

            // Without pm.actions a message click opens nothing.
            s.run("alice: /pmhistory bob");
            s.await("45: BARRIER");
            // Alice is not an operator at this point, so clicking a message must not open the
            // actions menu. The check after closing confirms that only the history menu was
            // opened.
            s.run("click alice 0 left");
            s.run("close alice");
            assertTrue(has(awaitOut(s, "[alice] opened"), "[alice] opened Messages history"));

            s.run("op alice", "alice: /pmhistory bob");
            s.await("45: BARRIER");
            // Slot 0 holds the newest message, so the actions menu opens on bob's "second" rather
            // than on "first".
            s.run("click alice 0 left");
            List<String> out = awaitOut(s, "8: ARROW \"Back\"");
            assertTrue(has(out, "[alice] opened Message actions") && has(out, "| bob -> alice | second"), String.join("\n", out));
            assertTrue(has(out, "4: BARRIER \"Delete message\" | Left click to delete this message"), String.join("\n", out));

            // The back arrow in slot 8 returns to the history menu.
            s.run("click alice 8 left");
            out = awaitOut(s, "45: BARRIER");
            assertTrue(has(out, "[alice] opened Messages history"), String.join("\n", out));

            s.run("click alice 0 left");
            s.await("8: ARROW \"Back\"");
            s.run("click alice 4 left");
            // The first delete click only changes the item's lore to ask for confirmation. The
            // stored count stays at 2, which proves nothing was deleted yet.
            s.waitUntil(() -> Bukkit.getPlayerExact("alice").getOpenInventory().getTopInventory().getItem(4).getItemMeta().getLore()
                    .stream().anyMatch(l -> l.endsWith("Click again to confirm")));
            assertEquals(2, stored("alice", "bob"));

            // The second click on the same slot deletes the message and reopens the history, which
            // now shows only "first".
            s.run("click alice 4 left");
            out = awaitOut(s, "45: BARRIER");
            assertTrue(has(out, "[alice] [PM] 1 messages deleted."), String.join("\n", out));
            assertTrue(has(out, "[alice] opened Messages history") && has(out, "| alice -> bob | first") && !has(out, "second"), String.join("\n", out));
            assertEquals(1, stored("alice", "bob"));
        }
    }

    @Test
    void deleteWithoutConfirmationClosesMenuWhenNothingIsLeft() throws Exception {
        // With confirmation turned off in the config, one click on the delete slot removes the
        // message.
        try (TestServer s = new TestServer(dir, Map.of("Deletion.ByInventoryRequiresConfirmation", false))) {
            s.join("alice", "bob");
            send(s, "alice: /msg bob only");
            s.run("op alice", "alice: /pmhistory bob");
            s.await("45: BARRIER");
            s.run("click alice 0 left");
            s.await("8: ARROW \"Back\"");
            s.run("click alice 4 left");
            s.await("[alice] [PM] 1 messages deleted.");
            assertEquals(0, stored("alice", "bob"));
            // Once the last message is gone, the menu closes instead of showing an empty history,
            // so a further click finds no open inventory.
            assertTrue(has(s.run("click alice 0 left"), "alice has no inventory open"));
        }
    }
}
