/*
 * Checks that history, unread messages and player settings survive a restart, on SQLite and on
 * MySQL. survivesRestart writes data with one TestServer, closes it, then starts a second one on
 * the same directory and config and reads everything back.
 */
package pl.lorrato.privatemessages.bukkit;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.lorrato.privatemessages.bukkit.TestServer.has;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PersistenceTest {

    /**
     * The MySQL database is dropped before its test and again after all tests.
     */
    private static final String DATABASE = "pmtest_persistencetest";

    @TempDir
    Path dir;

    @Test
    void historyUnreadAndSettingsSurviveRestartOnSQLite() throws Exception {
        survivesRestart(Map.of());
    }

    @Test
    void historyUnreadAndSettingsSurviveRestartOnMySQL() throws Exception {
        // Dropping first means leftover rows cannot satisfy the assertions.
        dropDatabase();
        survivesRestart(Map.of("Storage.Type", "mysql", "Storage.MySQL.Database", DATABASE));
    }

    @AfterAll
    static void dropDatabase() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/", "root", "")) {
            c.createStatement().execute("DROP DATABASE IF EXISTS " + DATABASE);
        }
    }

    private void survivesRestart(Map<String, Object> config) throws Exception {
        try (TestServer s = new TestServer(dir, config)) {
            s.join("alice", "bob");
            // Carol never joins the first server, so her message is kept as unread until she joins
            // the second one.
            s.run("alice: /msg bob kept in history", "alice: /msg carol waiting for you");
            s.run("bob: /pmtoggle", "bob: /pmignore dave");
        }

        try (TestServer s = new TestServer(dir, config)) {
            s.join("bob", "carol");
            // The unread notice on joining shows the offline message was stored and loaded back.
            s.await("[carol] [PM] You have 1 unread private messages.");

            List<String> out = s.run("carol: /msg bob hi", "bob: /pmignored", "bob: /pmhistory alice");
            // Bob's /pmtoggle and ignore of dave were stored, and alice's history entry was
            // reloaded.
            assertTrue(has(out, "[carol] [PM] This player does not accept private messages."), String.join("\n", out));
            assertTrue(out.stream().anyMatch(l -> l.startsWith("[bob] [PM] Ignored players") && l.contains("dave")), String.join("\n", out));
            assertTrue(has(out, "alice -> bob | kept in history"), String.join("\n", out));
        }
    }
}
