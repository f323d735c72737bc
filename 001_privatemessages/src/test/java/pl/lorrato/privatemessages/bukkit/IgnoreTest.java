/*
 * Tests the plugin's own ignore toggle and the ignored-players listing, including names that come
 * from the Essentials and CMI ignore lists. Commands run in order on one TestServer, so each step
 * depends on the ignore state the previous step left behind.
 */
package pl.lorrato.privatemessages.bukkit;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.lorrato.privatemessages.bukkit.TestServer.has;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IgnoreTest {

    @TempDir
    Path dir;

    @Test
    void ignoreTogglesAndListShowsOwnAndIntegrationIgnores() throws Exception {
        try (TestServer s = new TestServer(dir, Map.of(), "Essentials", "CMI")) {
            s.join("alice", "bob", "carol", "dave");
            // The first /pmignore adds bob, so bob's message to alice is refused.
            List<String> out = s.run("alice: /pmignore bob", "bob: /msg alice hi");
            assertTrue(has(out, "[alice] [PM] You now ignore bob."), String.join("\n", out));
            assertTrue(has(out, "[bob] [PM] This player ignores you."), String.join("\n", out));

            // Ignoring "*" appears in the list as "everyone" before the named entries. Carol and
            // dave appear only through the integration ignores, because both integrations are
            // respected by default here.
            out = s.run("alice: /pmignore *", "alice: /essentials:ignore carol", "alice: /cmi:ignore dave", "alice: /pmignored");
            assertTrue(has(out, "[alice] [PM] Ignored players: [everyone, bob, carol, dave]"), String.join("\n", out));

            // Running /pmignore again on the same target toggles it off. Both bob and "*" have to
            // be removed before bob's message gets through.
            out = s.run("alice: /pmignore bob", "alice: /pmignore *", "bob: /msg alice back");
            assertTrue(has(out, "[alice] [PM] You no longer ignore bob."), String.join("\n", out));
            assertTrue(has(out, "[alice] [bob -> me] back"), String.join("\n", out));
        }
    }

    @Test
    void integrationIgnoresAreListedOnlyWhenRespected() throws Exception {
        // With both RespectIgnores settings off, ignores made through the integrations are left
        // out of the list.
        try (TestServer s = new TestServer(dir, Map.of("Integrations.Essentials.RespectIgnores", false,
                "Integrations.CMI.RespectIgnores", false), "Essentials", "CMI")) {
            s.join("alice", "bob", "carol");
            List<String> out = s.run("alice: /essentials:ignore carol", "alice: /cmi:ignore bob", "alice: /pmignored");
            assertTrue(has(out, "[alice] [PM] Ignored players: []"), String.join("\n", out));
            // Also checks that carol is not listed as the last entry.
            assertFalse(has(out, "carol]"), String.join("\n", out));
        }
    }
}
