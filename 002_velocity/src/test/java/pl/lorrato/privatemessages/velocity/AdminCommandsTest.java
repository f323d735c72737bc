/*
 * End-to-end tests of the proxy's admin commands. Each test starts a TestProxy in a temporary
 * folder, with config overrides given as a map. TestProxy.run returns every output line tagged
 * with its receiver, such as "[console]", and check asserts that each expected line is present.
 * Some tests also seed pm_messages directly over SQL, then count its rows to prove what a command
 * deleted or moved.
 */
package pl.lorrato.privatemessages.velocity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.lorrato.privatemessages.velocity.TestProxy.has;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /pmhelp, /pmadmin player, /pmdelete + /pmconfirm, /pmmigrate and /pmreload on the proxy. */
class AdminCommandsTest {

    @TempDir
    Path dir;

    /**
     * On failure the message includes the whole output, so a missing line can be compared with
     * what was printed.
     */
    private static void check(List<String> out, String... expected) {
        for (String text : expected) {
            assertTrue(has(out, text), "missing \"" + text + "\" in:\n" + String.join("\n", out));
        }
    }

    @Test
    void helpShowsAPageAndSuggestsThePagesThereAre() throws Exception {
        try (TestProxy s = new TestProxy(dir, Map.of())) {
            s.run("op alice");
            s.join("alice");
            // 5 entries a page: 4 pages for an op player, 2 for the console.
            check(s.run("alice: pmhelp 4", "tab alice pmhelp ", "tab console pmhelp "),
                    "[alice] [PM] ---- PrivateMessages help (page 4/4) ----", "[alice] tab: 1, 2, 3, 4", "[console] tab: 1, 2");
        }
    }

    @Test
    void adminChangesEachSettingOfAPlayerAndTellsThemUnlessSilent() throws Exception {
        try (TestProxy s = new TestProxy(dir, Map.of())) {
            s.run("op alice");
            s.join("alice", "bob");
            // "BOB" resolves to bob, and replies name him in lower case. Both "-s" and "-silent"
            // suppress only the notice to the target. The admin's confirmation is still printed,
            // as the "set to 2" line shows.
            List<String> out = s.run("alice: pmadmin player BOB spy on", "alice: pmadmin player bob tips off -s",
                    "alice: pmadmin player bob toggle off", "alice: pmadmin player bob sound off",
                    "alice: pmadmin player bob sound 2 -silent", "alice: pmadmin player bob ignore add alice",
                    "alice: pmadmin player bob clear");
            check(out, "[alice] [PM] Message spy turned on for bob.", "[bob] [PM] Message spy turned on.",
                    "[alice] [PM] Plugin tips turned off for bob.", "[bob] [PM] Private messages turned off.",
                    "[bob] [PM] Notification sound turned off.", "[alice] [PM] Notification sound of bob set to 2.",
                    "[alice] [PM] bob now ignores alice.", "[bob] [PM] You now ignore alice.",
                    "[bob] [PM] Your unread private messages were removed.");
            // These two notices belong to the only commands given a silent flag (tips and sound
            // 2). Their absence proves the flag worked for both spellings.
            assertFalse(has(out, "[bob] [PM] Plugin tips turned off."), String.join("\n", out));
            assertFalse(has(out, "[bob] [PM] Your notification sound was changed."), String.join("\n", out));
        }
    }

    @Test
    void adminRefusesWhatItCannotApply() throws Exception {
        try (TestProxy s = new TestProxy(dir, Map.of())) {
            s.run("op alice");
            s.join("alice", "bob");
            // Two lines say "Player not found.": one for ignoring "nobody", one for the unknown
            // target "nobody". "sound 99" is refused as an invalid number.
            List<String> out = s.run("alice: pmadmin player bob ignore add -s", "alice: pmadmin player bob ignore add nobody",
                    "alice: pmadmin player nobody spy on", "alice: pmadmin player bob sound 99");
            // "-s" is the silent flag, not the name to ignore.
            check(out, "[alice] [PM] /pmadmin player <player> ignore add|remove", "[alice] [PM] Player not found.",
                    "[alice] [PM] Invalid number.");
            assertEquals(2, out.stream().filter(l -> l.contains("Player not found.")).count(), String.join("\n", out));
            // Neither refused ignore command reached the settings, so bob's ignore list is still
            // empty.
            assertTrue(s.plugin().getManagers().getPlayerSettingsManager().getPlayerSettings("bob").getIgnoredPlayers().isEmpty());
        }
    }

    private static void seedHistory(TestProxy s) throws Exception {
        try (Connection c = s.sql()) {
            // Four messages a day apart at 10:00 UTC: alice to bob, bob to alice, alice to carol,
            // carol to bob. With a fresh table they get ids 1 to 4.
            String[][] rows = {{"alice", "bob", "2026-01-01 10:00"}, {"bob", "alice", "2026-01-02 10:00"},
                    {"alice", "carol", "2026-01-03 10:00"}, {"carol", "bob", "2026-01-04 10:00"}};
            for (String[] row : rows) {
                var st = c.prepareStatement("INSERT INTO pm_messages (sender_name, recipient_name, date, message_content,"
                        + " sender_console, sender_proxy_console, recipient_console, recipient_proxy_console) VALUES (?, ?, ?, 'x', 0, 0, 0, 0)");
                st.setString(1, row[0]);
                st.setString(2, row[1]);
                st.setLong(3, java.time.LocalDateTime.parse(row[2].replace(' ', 'T')).toInstant(java.time.ZoneOffset.UTC).toEpochMilli());
                st.executeUpdate();
            }
        }
    }

    private static int historyCount(TestProxy s) throws Exception {
        try (Connection c = s.sql(); ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM pm_messages")) {
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    void deleteMatchesEachExpressionFormAndDeletesOnConfirmation() throws Exception {
        try (TestProxy s = new TestProxy(dir, Map.of())) {
            seedHistory(s);
            // Expected counts traced over the seeded rows. "alice ALL" matches rows 1 to 3.
            // "alice,bob ALL" matches both directions, so rows 1 and 2. "bob AFTER" noon of day 1
            // gives rows 2 and 4, because AFTER excludes earlier rows. A range over day 1 for the
            // pair alice and bob keeps row 1 only.
            String[][] cases = {{"2,3", "2"}, {"ALL", "4"}, {"alice ALL", "3"}, {"alice,bob ALL", "2"},
                    {"BEFORE 2026-01-02_09:00", "1"}, {"SINCE 2026-01-03_00:00", "2"},
                    {"RANGE 2026-01-01_12:00 2026-01-03_12:00", "2"}, {"bob AFTER 2026-01-01_12:00", "2"},
                    {"alice,carol BEFORE 2026-01-05_00:00", "1"}, {"carol RANGE 2026-01-01_00:00 2026-01-05_00:00", "2"},
                    {"alice,bob RANGE 2026-01-01_00:00 2026-01-01_23:00", "1"}};
            for (String[] c : cases) {
                check(s.run("pmdelete " + c[0]), "[console] [PM] " + c[1] + " messages match. Delete them with /pmconfirm delete.");
            }
            // Every case above only counted matches. None deleted a row without /pmconfirm.
            assertEquals(4, historyCount(s));
            // The confirmation deletes ids 2 and 3. The second confirmation finds nothing pending,
            // because the first one used the pending deletion up.
            check(s.run("pmdelete 2,3", "pmconfirm delete", "pmconfirm delete"), "[console] [PM] Deleted 2 messages.",
                    "[console] [PM] There are no messages waiting for deletion.");
            assertEquals(2, historyCount(s));
        }
    }

    @Test
    void deleteAnswersAWrongExpressionAsSuchAndDeletesAtOnceWithoutConfirmation() throws Exception {
        try (TestProxy s = new TestProxy(dir, Map.of("MESSAGES_DELETION_BY_COMMAND_REQUIRES_CONFIRMATION", false))) {
            seedHistory(s);
            // Five of these are malformed: an unknown keyword, the same keyword after a name,
            // "XRANGE", too many words, and three names. "1,x" has a bad id, "yesterday" is not a
            // date, and id 99 matches nothing.
            List<String> out = s.run("pmdelete FOO 2026-01-01_10:00", "pmdelete alice FOO 2026-01-01_10:00",
                    "pmdelete alice XRANGE 2026-01-01_10:00 2026-01-02_10:00", "pmdelete a b c d e", "pmdelete a,b,c ALL",
                    "pmdelete 1,x", "pmdelete BEFORE yesterday", "pmdelete 99");
            assertEquals(5, out.stream().filter(l -> l.contains("[console] [PM] Invalid expression.")).count(), String.join("\n", out));
            check(out, "[console] [PM] Invalid message id.", "[console] [PM] Invalid date. Use one of: yyyy-MM-dd_HH:mm:ss, yyyy-MM-dd_HH:mm",
                    "[console] [PM] No messages match.");
            assertEquals(4, historyCount(s));
            // With confirmation turned off by the override, the command deletes at once: alice's
            // rows 1 to 3, leaving only row 4.
            check(s.run("pmdelete alice ALL"), "[console] [PM] Deleted 3 messages.");
            assertEquals(1, historyCount(s));
        }
    }

    @Test
    void migrateMovesSettingsHistoryAndUnreadMessagesToTheNewName() throws Exception {
        try (TestProxy s = new TestProxy(dir, Map.of())) {
            // dave has pm.migrate but not pm.migrate.force.
            s.run("op alice", "perm dave pm.migrate");
            s.join("alice", "carol", "dave");
            // The second message goes to carol while she is offline, so it becomes unread. The
            // test polls until both messages are in pm_messages before migrating.
            s.run("alice: msg carol hi", "quit carol", "alice: msg carol later");
            s.waitUntil(() -> {
                try {
                    return historyCount(s) == 2;
                } catch (Exception e) {
                    return false;
                }
            });
            // Without pm.migrate.force, --force does not overwrite.
            check(s.run("dave: pmmigrate carol alice --force"), "[dave] [PM] Data of alice already exists.");
            // The admin command on carla succeeds right after the move, so carla's settings exist
            // on the proxy without carla having joined.
            check(s.run("pmmigrate carol carla", "pmadmin player carla spy on -s"), "[console] [PM] Data of carol moved to carla.",
                    "[console] [PM] Message spy turned on for carla.");
            s.run("perm carla pm.read");
            s.join("carla");
            // Only the message sent while carol was offline counts as unread, and it now belongs
            // to carla.
            s.await("[carla] [PM] You have 1 unread private messages.");
            try (Connection c = s.sql(); ResultSet rs = c.createStatement().executeQuery(
                    "SELECT COUNT(*) FROM pm_messages WHERE recipient_name = 'carla'")) {
                rs.next();
                assertEquals(2, rs.getInt(1));
            }
        }
    }

    @Test
    void reloadReadsSoundsAndMessagesAgain() throws Exception {
        try (TestProxy s = new TestProxy(dir, Map.of())) {
            s.run("op alice");
            s.join("alice");
            // Appends sound 4 and changes the prefix on disk. Neither change is seen until
            // /pmreload runs.
            Path folder = dir.resolve("plugins/privatemessages");
            Files.writeString(folder.resolve("sounds.yml"), "\n4:\n  Sound: \"ENTITY_PLAYER_LEVELUP,0.8,1.5\"\n",
                    StandardCharsets.UTF_8, StandardOpenOption.APPEND);
            Path messages = folder.resolve("translations/en/messages.yml");
            Files.writeString(messages, Files.readString(messages).replaceFirst("(?m)^PLUGIN_PREFIX: .*$", "PLUGIN_PREFIX: \"[PMX] \""));
            // The new prefix in both replies and the acceptance of sound 4 show that both files
            // were read again.
            check(s.run("alice: pmreload", "pmadmin player alice sound 4"), "[alice] [PMX] Configuration reloaded.",
                    "[console] [PMX] Notification sound of alice set to 4.");
        }
    }
}
