/*
 * Runs every test on one TestNetwork started once for the class, with Essentials and CMI on lobby,
 * and checks how commands on the proxy and lobby reach each other through plugin messages and the
 * shared MySQL database.
 */
package pl.lorrato.standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.lorrato.standin.TestNetwork.has;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of the proxy and lobby working together; each test has players of its own. */
class ProxyModeTest {

    @TempDir
    static Path dir;

    static TestNetwork net;

    @BeforeAll
    static void start() throws Exception {
        net = new TestNetwork(dir, "pmtest_proxymodetest", "Essentials", "CMI");
        net.run("op alice", "perm bob pm.sound", "perm bob pm.history");
        net.join("alice", "bob");
        // lobby announces itself over a player's connection; the proxy then allows its menus
        net.await("Added server lobby to the list of servers with PrivateMessages");
    }

    @AfterAll
    static void stop() throws Exception {
        net.close();
    }

    @Test
    void menusOpenOnLobbyForThePlayerWhoAsked() {
        // bob is no admin: "/pmhistory alice" is his own form only when lobby reads the arguments right
        net.run("alice: /msg bob hi bob");
        net.waitUntil(() -> net.query("SELECT id FROM pm_messages WHERE message_content = 'hi bob'") != null);
        List<String> out = net.run("bob: /pmsound");
        assertTrue(has(out, "[bob] opened Notification sounds"), String.join("\n", out));
        assertFalse(has(out, "[alice] opened"), String.join("\n", out));

        out = net.run("click bob 45", "bob: /pmhistory alice");
        assertTrue(has(out, "[bob] opened Messages history"), String.join("\n", out));
        assertTrue(has(out, "alice -> bob | hi bob"), String.join("\n", out));
        assertFalse(has(out, "[alice] opened"), String.join("\n", out));
        net.run("click bob 45");
    }

    @Test
    void privateMessageOnProxyPlaysSoundOnLobby() {
        net.join("carol", "dave");
        net.run("op carol", "carol: /msg dave ding");
        net.await("[dave] sound ENTITY_EXPERIENCE_ORB_PICKUP");
    }

    @Test
    void messageConsoleAndRepliesReachLobbyConsole() throws Exception {
        net.run("op erin");
        net.join("erin");
        assertTrue(has(net.run("erin: /messageconsole hello lobby"), "[console] [erin -> me] hello lobby"));
        // the proxy learnt (pm:playertempdataupdates) that erin's last recipient is lobby's console
        assertTrue(has(net.run("erin: /r again"), "[console] [erin -> me] again"));

        assertTrue(has(net.run("lobby msg erin from the lobby"), "[erin] [Console -> me] from the lobby"));
        List<String> out = net.run("erin: /r thanks");
        assertTrue(has(out, "[net] received pm:messageconsolecommand for erin"), String.join("\n", out));
        assertTrue(has(out, "[console] [erin -> me] thanks"), String.join("\n", out));

        // the same message from erin's own client ends at the proxy
        out = net.fromClient("erin", "pm:messageconsolecommand", "erin;from the client");
        assertFalse(has(out, "[console] [erin -> me] from the client"), String.join("\n", out));
    }

    @Test
    void settingsCreatedByProxyLoadedByLobbyAndChangedOnEither() {
        net.run("op fred");
        net.join("fred"); // waits until lobby loaded the settings the proxy created
        assertEquals("1", net.query("SELECT message_notification_sound_number FROM pm_player_settings WHERE player_name = 'fred'"));

        // chosen on lobby: the proxy reloads them, so its own save later keeps the choice
        net.run("fred: /pmsound");
        net.run("click fred 1");
        net.await("[net] sent pm:playersettingschanged via fred");
        net.run("click fred 45");
        net.run("fred: /pmtoggle");
        net.waitUntil(() -> "0".equals(net.query("SELECT private_messages_enabled FROM pm_player_settings WHERE player_name = 'fred'")));
        assertEquals("2", net.query("SELECT message_notification_sound_number FROM pm_player_settings WHERE player_name = 'fred'"));

        // changed on the proxy: lobby reloads them
        net.run("pmadmin player fred sound 3");
        net.waitUntil(() -> {
            // Each try opens the menu and then closes it with slot 45, so a failed check does not
            // leave a menu open for the next try.
            boolean selected = has(net.run("fred: /pmsound"), "2: NOTE_BLOCK \"Level up\" | Left click: select | Right click: preview | Shift + right click: details | Selected");
            net.run("click fred 45");
            return selected;
        });
    }

    @Test
    void spyLineShowsTheSendersServerByItsShownName() throws Exception {
        net.run("op lena", "perm mike pm.message");
        net.join("lena", "mike", "nina");
        net.run("lena: /pmspy");
        assertTrue(has(net.run("mike: /msg nina hi"), "[lena] [Spy] mike (Lobby) -> nina: hi"));
        Path proxyConfig = dir.resolve("proxy/plugins/privatemessages/config.yml");
        // With the shown-name mapping removed, the spy line falls back to the server's own name,
        // lobby.
        Files.writeString(proxyConfig, Files.readString(proxyConfig).replace("lobby: Lobby", ""));
        net.run("pmreload");
        List<String> out = net.run("mike: /msg nina hi");
        assertTrue(has(out, "[lena] [Spy] mike (lobby) -> nina: hi"), String.join("\n", out));
    }

    @Test
    void proxySoundsReachLobbyAndItsErrorsAreLoggedOnProxy() throws Exception {
        Path proxySounds = dir.resolve("proxy/plugins/privatemessages/sounds.yml");
        // Entry 9 names a sound lobby cannot load, yet lobby is expected to receive the file
        // unchanged and report the failure in the proxy log.
        Files.writeString(proxySounds, Files.readString(proxySounds) + "\n9:\n  Sound: \"NOT_A_SOUND\"\n");
        net.run("pmreload");
        net.await("Error loading sound configuration on server lobby: ");
        assertEquals(Files.readString(proxySounds), Files.readString(dir.resolve("lobby/plugins/PrivateMessages/sounds.yml")));
    }

    @Test
    void playerVanishedOnLobbyIsVanishedOnProxy() throws Exception {
        net.run("op gina", "perm hank pm.message");
        net.join("gina", "hank");
        net.run("gina: /vanish");
        net.waitUntil(() -> net.query("SELECT player_name FROM pm_vanished_players WHERE player_name = 'gina'") != null);
        Thread.sleep(5500); // the proxy reads them every 5 seconds

        List<String> out = net.run("hank: /msg gina are you here");
        assertFalse(has(out, "[gina] [hank -> me]"), String.join("\n", out));
        net.waitUntil(() -> net.query("SELECT id FROM pm_unread_messages WHERE recipient_name = 'gina'") != null);
    }

    @Test
    void essentialsAndCmiIgnoresOnLobbyBlockMessagesOnProxy() throws Exception {
        net.run("op ivan", "op kate", "op jack");
        net.join("ivan", "kate", "jack");
        net.run("ivan: /ignore jack", "kate: cmi:ignore jack");
        net.waitUntil(() -> net.query("SELECT COUNT(*) FROM pm_integrations_ignores WHERE ignored_players = 'jack'").equals("2"));
        Thread.sleep(10500); // the proxy reads them every 10 seconds

        assertTrue(has(net.run("jack: /msg ivan hello"), "[jack] [PM] This player ignores you."));
        assertTrue(has(net.run("jack: /msg kate hello"), "[jack] [PM] This player ignores you."));
    }
}
