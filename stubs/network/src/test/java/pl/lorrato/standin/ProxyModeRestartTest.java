/*
 * Checks that stopping the proxy empties the shared sound, vanish and pending-reload tables, and
 * that a restart on the same folders and database brings back unread messages, history and
 * settings, and pushes an edited proxy sounds file to lobby.
 */
package pl.lorrato.standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.lorrato.standin.TestNetwork.has;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProxyModeRestartTest {

    @TempDir
    Path dir;

    @Test
    void proxyShutdownClearsSharedTablesAndRestartKeepsData() throws Exception {
        try (TestNetwork net = new TestNetwork(dir, "pmtest_proxymoderestarttest", "Essentials")) {
            net.run("op alice", "op carol");
            net.join("alice", "bob", "carol");
            net.run("alice: /msg bob kept in history");
            net.run("quit bob");
            net.run("alice: /msg bob read me later", "alice: /pmtoggle");
            net.run("pmadmin player bob sound 2"); // bob is not on lobby: his reload row waits
            net.run("carol: /vanish");
            net.waitUntil(() -> net.query("SELECT player_name FROM pm_vanished_players") != null);
            net.run("carol: /vanish");
            net.waitUntil(() -> net.query("SELECT player_name FROM pm_players_waiting_for_settings_reload") != null
                    && "0".equals(net.query("SELECT private_messages_enabled FROM pm_player_settings WHERE player_name = 'alice'"))
                    && net.query("SELECT id FROM pm_unread_messages") != null);

            net.stop();
            for (String table : new String[] {"pm_sound_configurations", "pm_vanished_players", "pm_players_waiting_for_settings_reload"}) {
                assertEquals("0", net.query("SELECT COUNT(*) FROM " + table), table);
            }

            // the proxy pushes its sounds file at start
            Path proxySounds = dir.resolve("proxy/plugins/privatemessages/sounds.yml");
            Files.writeString(proxySounds, Files.readString(proxySounds).replace("&aDefault", "&aChanged"));
            net.restart();
            net.run("op alice", "op bob");
            net.join("alice", "bob");
            net.await("[bob] [PM] You have 1 unread private messages");
            List<String> out = net.run("alice: /pmtoggle");
            assertTrue(has(out, "[alice] [PM] Private messages turned on."), String.join("\n", out));
            out = net.run("bob: /pmhistory alice");
            assertTrue(has(out, "alice -> bob | kept in history"), String.join("\n", out));
            net.waitUntil(() -> {
                try {
                    return Files.readString(dir.resolve("lobby/plugins/PrivateMessages/sounds.yml")).contains("&aChanged");
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }
}
