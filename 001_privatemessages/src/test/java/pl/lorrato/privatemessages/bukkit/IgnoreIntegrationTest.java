/*
 * Tests how ignore lists and reply targets from the Essentials and CMI integrations affect private
 * messages. Each test starts a TestServer with those plugins loaded and checks which messages
 * arrive and which are refused. The reply test writes each integration's own config.yml before the
 * server starts, so each plugin loads its reply setting at startup.
 */
package pl.lorrato.privatemessages.bukkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.lorrato.privatemessages.bukkit.TestServer.has;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class IgnoreIntegrationTest {

    @TempDir
    Path dir;

    /** Each integration's ignore list counts only when its own RespectIgnores setting is on. */
    @ParameterizedTest
    @CsvSource({ "true,false", "false,true" })
    void integrationIgnoreBlocksOnlyWhenRespected(boolean essentials, boolean cmi) throws Exception {
        // The trailing arguments load Essentials and CMI, and each RespectIgnores flag comes from
        // the CSV row.
        try (TestServer s = new TestServer(dir, Map.of("Integrations.Essentials.RespectIgnores", essentials,
                "Integrations.CMI.RespectIgnores", cmi), "Essentials", "CMI")) {
            s.join("alice", "bob", "carol");
            // Bob ignores alice through Essentials and carol through CMI. Each sender is blocked
            // only when the matching integration is respected; otherwise the message is delivered.
            List<String> out = s.run("bob: /essentials:ignore alice", "bob: /cmi:ignore carol", "alice: /msg bob a", "carol: /msg bob c");
            assertEquals(essentials, has(out, "[alice] [PM] This player ignores you."), String.join("\n", out));
            assertEquals(!essentials, has(out, "[bob] [alice -> me] a"), String.join("\n", out));
            assertEquals(cmi, has(out, "[carol] [PM] This player ignores you."), String.join("\n", out));
            assertEquals(!cmi, has(out, "[bob] [carol -> me] c"), String.join("\n", out));
        }
    }

    /** The reply mode comes from Essentials if installed, else from CMI, else from ReplyCommandMode. */
    @ParameterizedTest
    @CsvSource({ "Essentials, false, , 1, carol", "CMI, , true, 1, carol", "'Essentials,CMI', true, true, 2, bob" })
    void replyFollowsTheModeOfEssentialsThenCMI(String plugins, String essentials, String cmi, int configMode, String target)
            throws Exception {
        // An empty CSV cell arrives as null, so no config file is written for a plugin that has no
        // value in that row.
        write("Essentials", "last-message-reply-recipient", essentials);
        write("CMI", "chat-reply-to-last-messenger", cmi);
        // Splitting the quoted "Essentials,CMI" row loads both plugins.
        try (TestServer s = new TestServer(dir, Map.of("ReplyCommandMode", configMode), plugins.split(","))) {
            s.join("alice", "bob", "carol");
            List<String> out = s.run("alice: /msg bob to bob", "carol: /msg alice to alice", "alice: /reply who");
            assertTrue(has(out, "[alice] [me -> " + target + "] who"), String.join("\n", out));
        }
    }

    private void write(String plugin, String key, String value) throws Exception {
        if (value == null)
            return;
        Path folder = Files.createDirectories(dir.resolve("plugins/" + plugin));
        // The file holds a single "key: value" line, written before the server starts so the
        // plugin reads it on load.
        Files.writeString(folder.resolve("config.yml"), key + ": " + value + "\n");
    }
}
