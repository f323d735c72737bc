/*
 * Exercises the admin command that edits another player's settings by driving a TestServer opened
 * on the JUnit temporary folder with configuration overrides. Each test joins players and runs
 * commands either from the console or as "name: /command". It then checks the returned output
 * lines and the PlayerSettings read back from the running plugin. Covered are permission and
 * unknown-player refusals, each setting with the notice it sends its target, and the -s and
 * -silent flags that keep the target uninformed. Also covered are case-insensitive ignore edits
 * and changes to an offline player surviving a restart when storage is MySQL.
 */
package pl.lorrato.privatemessages.bukkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.lorrato.privatemessages.bukkit.TestServer.has;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.lorrato.privatemessages.bukkit.data.PlayerSettings;

class AdminTest {

    @TempDir
    Path dir;

    /**
     * Reads through the plugin instance of the server that is currently open, so every call sits
     * inside a test's try block.
     */
    private static PlayerSettings settings(String player) {
        return PrivateMessages.get().getManagers().getPlayerSettingsManager().getPlayerSettings(player);
    }

    @Test
    void adminSetsAnotherPlayersSettings() throws Exception {
        try (TestServer s = new TestServer(dir, Map.of())) {
            s.join("alice", "bob");
            // alice was never made op, so she is refused; "nobody" never joined, so the console
            // gets the not-found reply.
            List<String> out = s.run("alice: /pmadmin player bob toggle off", "pmadmin player nobody toggle off");
            assertTrue(has(out, "[alice] [PM] You do not have permission to do that."), String.join("\n", out));
            assertTrue(has(out, "[console] [PM] Player not found."), String.join("\n", out));

            // "BOB" in capitals still finds bob, and the /msg right after the toggle shows that it
            // takes effect at once. Setting sound 2 after sound off changes only the number, since
            // the checks below still expect sounds to be disabled.
            out = s.run("pmadmin player BOB toggle off", "alice: /msg bob hi", "pmadmin player bob spy on",
                    "pmadmin player bob tips off", "pmadmin player bob sound off", "pmadmin player bob sound 2",
                    "pmadmin player bob ignore add alice");
            assertTrue(has(out, "[console] [PM] bob no longer receives private messages."), String.join("\n", out));
            assertTrue(has(out, "[bob] [PM] You no longer receive private messages."), String.join("\n", out));
            assertTrue(has(out, "[alice] [PM] This player does not accept private messages."), String.join("\n", out));
            assertTrue(has(out, "[bob] [PM] Spy mode is now on."), String.join("\n", out));
            assertTrue(has(out, "[bob] [PM] Plugin tips are now off."), String.join("\n", out));
            assertTrue(has(out, "[bob] [PM] Notification sounds are now off."), String.join("\n", out));
            assertTrue(has(out, "[bob] [PM] Your notification sound has been changed."), String.join("\n", out));
            assertTrue(has(out, "[bob] [PM] You now ignore alice."), String.join("\n", out));
            // The silent-flag checks further down read this same object again, so they rely on
            // later changes updating this instance in place.
            PlayerSettings bob = settings("bob");
            assertFalse(bob.arePrivateMessagesEnabled() || bob.arePluginTipsEnabled() || bob.isMessageNotificationSoundEnabled());
            assertTrue(bob.isMessageSpyEnabled() && bob.isIgnoredPlayerCaseInsensitive("alice"));
            assertEquals(2, bob.getMessageNotificationSoundNumber());

            // -s: only the admin is told.
            out = s.run("pmadmin player bob toggle on -s", "pmadmin player bob spy off -silent", "pmadmin player bob sound 1 -s",
                    "pmadmin player bob ignore remove alice -s", "pmadmin player bob sound 99");
            // With -s or -silent only the console replies, 99 is refused as an invalid number, and
            // no line of the whole batch goes to bob.
            assertTrue(has(out, "[console] [PM] bob now receives private messages."), String.join("\n", out));
            assertTrue(has(out, "[console] [PM] Notification sound of bob set to 1."), String.join("\n", out));
            assertTrue(has(out, "[console] [PM] Invalid number."), String.join("\n", out));
            assertFalse(has(out, "[bob]"), String.join("\n", out));
            assertTrue(bob.arePrivateMessagesEnabled() && !bob.isMessageSpyEnabled() && !bob.isIgnoredPlayerCaseInsensitive("alice"));
        }
    }

    @Test
    void ignoreEditsRefuseUnknownNamesAndIgnoreCase() throws Exception {
        try (TestServer s = new TestServer(dir, Map.of())) {
            s.join("alice", "bob");
            // The entry bob adds as "ALICE" is removed by the admin's lowercase "alice", as the
            // delivered message and the empty list confirm. Removing "ghost" is answered as a
            // success although ghost never joined.
            List<String> out = s.run("pmadmin player bob ignore add ghost", "bob: /pmignore ALICE", "bob: /pmignore ghost",
                    "pmadmin player bob ignore remove alice", "pmadmin player bob ignore remove ghost", "alice: /msg bob hi");
            assertTrue(has(out, "[console] [PM] Player not found."), String.join("\n", out));
            assertTrue(has(out, "[console] [PM] bob no longer ignores ghost."), String.join("\n", out));
            assertTrue(has(out, "[bob] [alice -> me] hi"), String.join("\n", out));
            assertTrue(settings("bob").getIgnoredPlayers().isEmpty(), settings("bob").getIgnoredPlayers().toString());
        }
    }

    @Test
    void changesToAnOfflinePlayerAreStoredInMySQL() throws Exception {
        String db = "pmtest_admintest";
        Map<String, Object> mysql = Map.of("Storage.Type", "mysql", "Storage.MySQL.Host", "127.0.0.1", "Storage.MySQL.Database", db);
        try {
            try (TestServer s = new TestServer(dir, mysql)) {
                s.join("alice", "bob");
                // bob quits first, so both changes are made while he is offline.
                s.run("quit bob", "pmadmin player bob toggle off", "pmadmin player bob sound 2");
            }
            // A second server start reads bob's settings back, so alice's refused message and the
            // sound number must come from what the first server stored.
            try (TestServer s = new TestServer(dir, mysql)) {
                s.join("alice", "bob");
                List<String> out = s.run("alice: /msg bob hi");
                assertTrue(has(out, "[alice] [PM] This player does not accept private messages."), String.join("\n", out));
                assertEquals(2, settings("bob").getMessageNotificationSoundNumber());
            }
        } finally {
            // Drops the test database so the next run starts without leftover settings.
            try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/", "root", "")) {
                c.createStatement().execute("DROP DATABASE IF EXISTS " + db);
            }
        }
    }
}
