/*
 * Tests the /pmdelete command and its /pmconfirm delete step. It checks that a pending deletion
 * belongs to the sender who asked for it, what each expression form selects, which expressions are
 * refused, and that with confirmation off a valid expression deletes at once. Messages are written
 * straight into storage by store on four dated days with known senders and recipients. stored
 * counts what the history holds afterwards.
 */
package pl.lorrato.privatemessages.bukkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.lorrato.privatemessages.bukkit.TestServer.has;

import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.lorrato.privatemessages.Message;

class DeleteTest {

    @TempDir
    Path dir;

    /** Stores a history message dated on day 1-4 of January 2024, 10:00 in the given zone. */
    private static Message store(String sender, String recipient, int day, String zone) {
        // The wall-clock time is fixed in the given zone, so in Europe/Warsaw (UTC+1 in January)
        // day 1 becomes 2024-01-01 09:00 UTC.
        long date = LocalDateTime.of(2024, 1, day, 10, 0).atZone(ZoneId.of(zone)).toInstant().toEpochMilli();
        Message m = new Message(sender, recipient, date, "m" + day);
        // Callers read getId from the returned message, so the tests rely on saveMessage filling
        // in the id.
        PrivateMessages.get().getStorage().saveMessage(m);
        return m;
    }

    private static int stored() {
        return PrivateMessages.get().getStorage().getMessagesFromHistory().size();
    }

    @Test
    void deletionWaitsForItsOwnSendersConfirmation() throws Exception {
        try (TestServer s = new TestServer(dir, Map.of())) {
            s.join("alice");
            s.run("op alice");
            store("alice", "bob", 1, "UTC");
            store("bob", "alice", 2, "UTC");
            // The console asks and alice tries to confirm, but she has nothing pending of her own,
            // so both messages stay.
            List<String> out = s.run("pmdelete ALL", "alice: /pmconfirm delete");
            assertTrue(has(out, "[console] [PM] 2 messages will be deleted. Type /pmconfirm delete to confirm."), String.join("\n", out));
            assertTrue(has(out, "[alice] [PM] There is no deletion waiting for confirmation."), String.join("\n", out));
            assertEquals(2, stored());

            // The first confirm deletes, and the second finds nothing left pending.
            out = s.run("pmconfirm delete", "pmconfirm delete");
            assertTrue(has(out, "[console] [PM] 2 messages deleted."), String.join("\n", out));
            assertTrue(has(out, "[console] [PM] There is no deletion waiting for confirmation."), String.join("\n", out));
            assertEquals(0, stored());
        }
    }

    @Test
    void everyExpressionFormSelectsItsMessagesInTheConfiguredZone() throws Exception {
        String zone = "Europe/Warsaw";
        try (TestServer s = new TestServer(dir, Map.of("TimeZone", zone))) {
            s.join("alice");
            s.run("op alice");
            Message m1 = store("alice", "bob", 1, zone);
            store("bob", "alice", 2, zone);
            Message m3 = store("carol", "bob", 3, zone);
            store("alice", "carol", 4, zone);

            // The messages are m1 alice->bob, m2 bob->alice, m3 carol->bob and m4 alice->carol,
            // each at 10:00 on its day. One name matches either side (BOB gives m1, m2, m3), while
            // two names match only messages between them (bob,alice gives m1, m2). BEFORE and
            // AFTER exclude the boundary, while TO, SINCE and RANGE include it, and the id 99999
            // matches nothing. Boundaries are read in the configured zone: in UTC, BEFORE
            // 2024-01-02_10:00 would also catch m2, which lies at 09:00 UTC.
            Map<String, Integer> expected = new LinkedHashMap<>();
            expected.put("ALL", 4);
            expected.put(String.valueOf(m1.getId()), 1);
            expected.put(m1.getId() + "," + m3.getId() + ",99999", 2);
            expected.put("BOB ALL", 3);
            expected.put("bob,alice ALL", 2);
            expected.put("BEFORE 2024-01-02_10:00", 1);
            expected.put("TO 2024-01-02_10:00", 2);
            expected.put("AFTER 2024-01-03_10:00", 1);
            expected.put("since 2024-01-03_10:00:00", 2);
            expected.put("RANGE 2024-01-02_10:00 2024-01-03_10:00", 2);
            expected.put("bob BEFORE 2024-01-03_10:00", 2);
            expected.put("carol,bob SINCE 2024-01-01_00:00", 1);
            expected.put("alice RANGE 2024-01-01_00:00 2024-01-03_23:00", 2);
            expected.put("alice,carol range 2024-01-01_00:00 2024-01-05_00:00", 1);
            // Confirmation is on by default, so each expression only reports its count and nothing
            // is deleted between runs.
            expected.forEach((expression, count) -> {
                List<String> out = s.run("alice: /pmdelete " + expression);
                assertTrue(has(out, "[alice] [PM] " + count + " messages will be deleted."), expression + ":\n" + String.join("\n", out));
            });
            // m1 lies exactly on this boundary, which BEFORE excludes.
            List<String> out = s.run("alice: /pmdelete BEFORE 2024-01-01_10:00");
            assertTrue(has(out, "[alice] [PM] No messages match this expression."), String.join("\n", out));
            assertEquals(4, stored());
        }
    }

    @Test
    void badExpressionsAreRefusedAndAGoodOneDeletesAtOnceWithoutConfirmation() throws Exception {
        try (TestServer s = new TestServer(dir, Map.of("Deletion.ByCommandRequiresConfirmation", false))) {
            s.join("alice", "bob");
            s.run("op alice");
            store("alice", "bob", 1, "UTC");
            store("bob", "alice", 2, "UTC");
            store("carol", "bob", 3, "UTC");
            // Five shapes are refused: three names, an unknown keyword with or without a name,
            // XRANGE (which merely contains RANGE), and too many words.
            List<String> out = s.run("alice: /pmdelete a,b,c ALL", "alice: /pmdelete bob FOO 2024-01-01_00:00",
                    "alice: /pmdelete FOO 2024-01-01_00:00", "alice: /pmdelete bob XRANGE 2024-01-01_00:00 2024-01-02_00:00",
                    "alice: /pmdelete 1 2 3 4 5");
            assertEquals(5, out.stream().filter(l -> l.equals("[alice] [PM] Invalid expression.")).count(), String.join("\n", out));

            // A non-numeric id, a date without a time, a word in place of a date and a non-op
            // sender each get their own reply, and nothing is deleted.
            out = s.run("alice: /pmdelete 1,x", "alice: /pmdelete BEFORE 2024-01-01",
                    "alice: /pmdelete bob RANGE 2024-01-01_00:00 tomorrow", "bob: /pmdelete ALL");
            assertTrue(has(out, "[alice] [PM] Invalid message id."), String.join("\n", out));
            assertEquals(2, out.stream().filter(l -> l.equals("[alice] [PM] Invalid date. Accepted formats: yyyy-MM-dd_HH:mm, yyyy-MM-dd_HH:mm:ss")).count(),
                    String.join("\n", out));
            assertTrue(has(out, "[bob] [PM] You do not have permission to do that."), String.join("\n", out));
            assertEquals(3, stored());

            // With confirmation off this deletes m1 and m2 directly, leaving only carol's message.
            out = s.run("alice: /pmdelete alice,bob ALL");
            assertTrue(has(out, "[alice] [PM] 2 messages deleted."), String.join("\n", out));
            assertEquals("carol", PrivateMessages.get().getStorage().getMessagesFromHistory().get(0).getSenderName());
        }
    }
}
