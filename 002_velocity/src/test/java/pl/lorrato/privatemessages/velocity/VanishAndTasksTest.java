package pl.lorrato.privatemessages.velocity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.lorrato.privatemessages.velocity.TestProxy.has;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.lorrato.privatemessages.velocity.data.PlayerSettings;

/** Vanish with the PremiumVanish stand-in, and the tasks: saving, known players, auto-purge, metrics. */
class VanishAndTasksTest {

    @TempDir
    Path dir;

    /**
     * Returns the first column of the first row. Failures are rethrown unchecked so the method can
     * be used inside waitUntil lambdas.
     */
    private static int count(TestProxy s, String sql) {
        try (Connection c = s.sql(); ResultSet rs = c.createStatement().executeQuery(sql)) {
            rs.next();
            return rs.getInt(1);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void aVanishedRecipientGetsTheMessageAsUnreadAndIsRemindedAfterUnvanish() throws Exception {
        try (TestProxy s = new TestProxy(dir, Map.of(), "premiumvanish")) {
            // Dave has only pm.message and is not op, unlike bob.
            s.run("perm dave pm.message", "op bob");
            s.join("dave", "bob");
            s.run("bob: vanish");
            // Vanished bob is not suggested to dave, and only dave himself remains.
            assertEquals(List.of("[dave] tab: dave"), s.run("tab dave msg "));
            // Dave sees a normal send while bob gets nothing, so the message is kept as unread.
            List<String> out = s.run("dave: msg bob psst");
            assertTrue(has(out, "[dave] [me -> bob] psst"), String.join("\n", out));
            assertFalse(has(out, "[bob]"), String.join("\n", out));
            s.run("bob: vanish");
            // The reminder is awaited because it may print after run() returns.
            s.await("[bob] [PM] You have 1 unread private messages.");
        }
    }

    @Test
    void messagesSettingsAndKnownPlayersAreKeptAcrossARestart() throws Exception {
        // With 60-second intervals, no timed save happens before the restart, so only the shutdown
        // can have stored this data.
        try (TestProxy s = new TestProxy(dir, Map.of("MESSAGE_SAVE_INTERVAL_SECONDS", 60, "PLAYER_SETTINGS_SAVE_INTERVAL_SECONDS", 60))) {
            s.run("op alice");
            s.join("alice", "carol");
            // Carol gets "hi" while online and "later" while offline. Spy is turned on for her
            // silently with -s.
            s.run("alice: msg carol hi", "quit carol", "alice: msg carol later", "pmadmin player carol spy on -s");
            s.restart();
            // Both messages are in the history, but only "later" is unread.
            assertEquals(2, count(s, "SELECT COUNT(*) FROM pm_messages WHERE recipient_name = 'carol'"));
            assertEquals(1, count(s, "SELECT COUNT(*) FROM pm_unread_messages WHERE recipient_name = 'carol'"));
            PlayerSettings carol = s.plugin().getManagers().getPlayerSettingsManager().getPlayerSettings("carol");
            assertTrue(carol.isMessageSpyEnabled());
            // carol is known from before the restart, so a message to the offline "CAROL" reaches her.
            s.run("op alice");
            // The restart started a new proxy, so alice has to be made op and joined again.
            s.join("alice");
            assertTrue(has(s.run("alice: msg CAROL again"), "[alice] [me -> carol] again"));
        }
    }

    @Test
    void autoPurgeDeletesMessagesOlderThanTheThreshold() throws Exception {
        try (TestProxy s = new TestProxy(dir, Map.of("MESSAGES_HISTORY_AUTOPURGE_ENABLED", true, "MESSAGES_HISTORY_AUTOPURGE_DAYS_THRESHOLD", 2))) {
            // 24 × 60 × 60 × 1000 = 86,400,000 ms.
            long day = 24L * 60 * 60 * 1000;
            try (Connection c = s.sql()) {
                for (String table : new String[] {"pm_messages", "pm_unread_messages"}) {
                    // Each table gets a 3-day-old row and a 1-day-old row. A 2-day threshold
                    // should remove only the first, leaving 1 row in each.
                    for (long age : new long[] {3 * day, day}) {
                        var st = c.prepareStatement("INSERT INTO " + table + " (sender_name, recipient_name, date, message_content,"
                                + " sender_console, sender_proxy_console, recipient_console, recipient_proxy_console) VALUES ('a', 'b', ?, 'x', 0, 0, 0, 0)");
                        st.setLong(1, System.currentTimeMillis() - age);
                        st.executeUpdate();
                    }
                }
            }
            // The restart runs the purge over these rows. The test polls because the purge may
            // finish later.
            s.restart();
            s.waitUntil(() -> count(s, "SELECT COUNT(*) FROM pm_messages") == 1 && count(s, "SELECT COUNT(*) FROM pm_unread_messages") == 1);
        }
    }

    @Test
    void metricsAreAskedForOnlyWhenEnabled() throws Exception {
        // The test classes hold bStats unrelocated (the plugin jar relocates it), which bStats refuses unless told.
        System.setProperty("bstats.relocatecheck", "false");
        Field metrics = PrivateMessages.class.getDeclaredField("metrics");
        metrics.setAccessible(true);
        // Each pass uses its own data folder, and the constructor drops the shared database each
        // time.
        for (boolean on : new boolean[] {false, true}) {
            try (TestProxy s = new TestProxy(dir.resolve("metrics-" + on), Map.of("METRICS", on))) {
                // The metrics field is set exactly when METRICS is on.
                assertEquals(on, metrics.get(s.plugin()) != null, "METRICS " + on);
            }
        }
    }
}
