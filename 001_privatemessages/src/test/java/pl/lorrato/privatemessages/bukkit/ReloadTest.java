/*
 * Checks that /pmreload applies edits made on disk to the messages file and config.yml while the
 * server keeps running. Both files are changed through the folder TestServer wrote. A refused
 * player attempt comes first, then a console reload. Later output must show the new prefix, the
 * new sender format and the larger help page, and the stored old message must be removed by auto
 * purge, which only the reload turns on.
 */
package pl.lorrato.privatemessages.bukkit;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.lorrato.privatemessages.bukkit.TestServer.has;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.lorrato.privatemessages.Message;

class ReloadTest {

    @TempDir
    Path dir;

    /**
     * Loads the file from the plugin folder under the temp dir, overwrites only the given keys and
     * saves it back; keys not named keep their current values.
     */
    private void edit(String file, Map<String, Object> values) throws Exception {
        File f = dir.resolve("plugins/PrivateMessages/" + file).toFile();
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(f);
        values.forEach(yml::set);
        yml.save(f);
    }

    @Test
    void changedConfigAndMessagesTakeEffectOnReload() throws Exception {
        try (TestServer s = new TestServer(dir, Map.of())) {
            s.join("alice", "bob");
            // Placed straight into storage before the reload; the final wait expects auto purge,
            // switched on only by the reload, to remove it from bob's history.
            PrivateMessages.get().getStorage().saveMessage(new Message("alice", "bob", 1000, "old"));
            edit("translations/en/messages.yml", Map.of("PLUGIN_PREFIX", "&6[PMX] &r", "MESSAGE_FORMAT_SENDER", "&6[to <recipient>] &f<message>"));
            edit("config.yml", Map.of("MessagesHistory.AutoPurge.Enabled", true, "HelpCommand.MaxEntriesPerPage", 100));

            // alice runs /pmreload first and lacks permission, so her refusal still carries the
            // old [PM] prefix; the console run then reloads, and only the later lines show [PMX].
            List<String> out = s.run("alice: /pmreload", "pmreload", "alice: /msg bob hi", "alice: /pmhelp");
            assertTrue(has(out, "[alice] [PM] You do not have permission to do that."), String.join("\n", out));
            assertTrue(has(out, "[console] [PMX] Configuration reloaded."), String.join("\n", out));
            assertTrue(has(out, "[alice] [to bob] hi"), String.join("\n", out));
            // Page 1/1 is expected because MaxEntriesPerPage was raised to 100 before the reload.
            assertTrue(has(out, "[alice] [PMX] --- PrivateMessages help (page 1/1) ---"), String.join("\n", out));
            s.waitUntil(() -> PrivateMessages.get().getStorage().getMessagesFromHistory("bob").stream()
                    .noneMatch(m -> m.getMessageContent().equals("old")));
        }
    }
}
