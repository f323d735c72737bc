/*
 * Tests the pmmigrate command, which moves a player's settings, history and unread messages to
 * another name. Data is written through the plugin's Storage, either by commands or by calling it
 * directly, and the tests then read it back. One test runs on the default storage; the other runs
 * on MySQL to cover refusals and the --force replacement. Settings are written after a player
 * quits, so the tests poll storage before and after migrating.
 */
package pl.lorrato.privatemessages.bukkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.lorrato.privatemessages.bukkit.TestServer.has;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.lorrato.privatemessages.Message;
import pl.lorrato.privatemessages.bukkit.data.PlayerSettings;
import pl.lorrato.privatemessages.bukkit.storage.Storage;

class MigrateTest {

    @TempDir
    Path dir;

    private static Storage storage() {
        return PrivateMessages.get().getStorage();
    }

    /**
     * Missing settings count as a mismatch, and the ignore set has to be exactly equal, not just
     * contain the name.
     */
    private static boolean storedIgnores(String player, Set<String> ignored) {
        PlayerSettings settings = storage().getPlayerSettings(player);
        return settings != null && settings.getIgnoredPlayers().equals(ignored);
    }

    @Test
    void settingsHistoryAndUnreadMessagesMoveToTheNewName() throws Exception {
        try (TestServer s = new TestServer(dir, Map.of())) {
            s.join("alice", "bob");
            // Bob quits so his settings are written, and the wait makes sure they are stored
            // before the migration runs.
            s.run("bob: /pmignore carol", "quit bob");
            s.waitUntil(() -> storedIgnores("bob", Set.of("carol")));
            // Messages are saved straight to storage with fixed timestamps, covering bob as sender
            // and as recipient, plus one unrelated conversation.
            storage().saveMessage(new Message("alice", "bob", 1000, "to bob"));
            storage().saveMessage(new Message("bob", "alice", 2000, "from bob"));
            storage().saveMessage(new Message("carol", "dave", 3000, "other"));
            storage().saveUnreadMessage(new Message("alice", "bob", 1000, "unread to bob"));
            storage().saveUnreadMessage(new Message("bob", "carol", 2000, "unread from bob"));

            // Run from the console. After it, bob has no settings or history, both bob
            // conversations belong to bob2, and the carol–dave message is untouched.
            List<String> out = s.run("pmmigrate bob bob2");
            assertTrue(has(out, "[console] [PM] Data of bob moved to bob2."), String.join("\n", out));
            s.waitUntil(() -> storedIgnores("bob2", Set.of("carol")));
            assertNull(storage().getPlayerSettings("bob"));
            assertTrue(storage().getMessagesFromHistory("bob").isEmpty());
            assertEquals(2, storage().getMessagesFromHistory("bob2", "alice").size());
            assertEquals(1, storage().getMessagesFromHistory("dave").size());
            // Unread messages move too, whether bob was the recipient or the sender.
            assertEquals("unread to bob", storage().getUnreadMessagesWithRecipient("bob2").get(0).getMessageContent());
            assertEquals("carol", storage().getUnreadMessagesWithSender("bob2").get(0).getRecipientName());

            s.join("bob2");
            // Bob2 sees the migrated ignore and unread message. A second migration from bob finds
            // nothing left to move.
            out = s.run("bob2: /pmignored", "bob2: /pmread 1", "pmmigrate bob bob3");
            assertTrue(has(out, "[bob2] [PM] Ignored players: [carol]"), String.join("\n", out));
            assertTrue(has(out, "[bob2] [PM] Message: unread to bob"), String.join("\n", out));
            assertTrue(has(out, "[console] [PM] There is no data for player bob."), String.join("\n", out));

            // The old name joining again gets new settings.
            s.join("bob");
        }
    }

    @Test
    void refusesMissingOrExistingDataUnlessForcedOnMySQL() throws Exception {
        String db = "pmtest_migratetest";
        Map<String, Object> mysql = Map.of("Storage.Type", "mysql", "Storage.MySQL.Host", "127.0.0.1", "Storage.MySQL.Database", db);
        try (TestServer s = new TestServer(dir, mysql)) {
            s.join("alice", "bob", "carol");
            s.run("bob: /pmignore erin", "carol: /pmignore frank", "quit bob", "quit carol");
            s.waitUntil(() -> storedIgnores("carol", Set.of("frank")) && storedIgnores("bob", Set.of("erin")));
            storage().saveMessage(new Message("bob", "alice", 1000, "from bob"));
            storage().saveMessage(new Message("carol", "alice", 2000, "from carol"));
            storage().saveMessage(new Message("alice", "dave", 3000, "to dave"));

            // The commands in turn: a missing new name shows usage, a non-op player lacks
            // permission, ghost has no data, carol has settings, and dave has only history, which
            // also counts as existing data.
            List<String> out = s.run("pmmigrate bob", "alice: /pmmigrate bob x", "pmmigrate ghost x", "pmmigrate bob carol",
                    "pmmigrate bob dave");
            assertTrue(has(out, "[console] [PM] /pmmigrate <oldName> <newName> [--force]"), String.join("\n", out));
            assertTrue(has(out, "[alice] [PM] You do not have permission to do that."), String.join("\n", out));
            assertTrue(has(out, "[console] [PM] There is no data for player ghost."), String.join("\n", out));
            assertTrue(has(out, "[console] [PM] Player carol already has data. Use --force to replace it."), String.join("\n", out));
            assertTrue(has(out, "[console] [PM] Player dave already has data. Use --force to replace it."), String.join("\n", out));
            // None of the refused migrations changed the three messages involving alice.
            assertEquals(3, storage().getMessagesFromHistory("alice").size());

            // With --force, carol's settings are replaced by bob's, so her ignore is erin instead
            // of frank. Her history now holds only bob's former message, and "from carol" is gone.
            out = s.run("pmmigrate bob carol --force");
            assertTrue(has(out, "[console] [PM] Data of bob moved to carol."), String.join("\n", out));
            s.waitUntil(() -> storedIgnores("carol", Set.of("erin")));
            assertNull(storage().getPlayerSettings("bob"));
            List<Message> carol = storage().getMessagesFromHistory("carol");
            assertEquals(1, carol.size());
            assertEquals("from bob", carol.get(0).getMessageContent());
        } finally {
            try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/", "root", "")) {
                c.createStatement().execute("DROP DATABASE IF EXISTS " + db);
            }
        }
    }
}
