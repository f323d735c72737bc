/*
 * Checks that /pmhelp pages and their tab completion follow the sender's permissions. A plain
 * player gets three pages without admin commands and an op gets four. The console gets two pages
 * without player-only entries but with the accepted date formats. Page numbers past the last page,
 * or not numeric, are answered with Invalid number.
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

class HelpTest {

    @TempDir
    Path dir;

    @Test
    void pagesFollowPermissions() throws Exception {
        try (TestServer s = new TestServer(dir, Map.of())) {
            s.join("alice", "bob");
            List<String> out = s.run("alice: /pmhelp", "alice: /pmhelp 2", "alice: /pmhelp 3");
            assertTrue(has(out, "[alice] [PM] --- PrivateMessages help (page 1/3) ---"), String.join("\n", out));
            assertTrue(has(out, "[alice] [PM] /pmignore <player>"), String.join("\n", out));
            assertFalse(has(out, "/pmadmin"), String.join("\n", out));
            assertFalse(has(out, "/messageconsole"), String.join("\n", out));

            out = s.run("alice: /pmhelp 4", "alice: /pmhelp x");
            // alice has only three pages, so 4 is refused just like x.
            assertTrue(out.stream().filter(l -> l.equals("[alice] [PM] Invalid number.")).count() == 2, String.join("\n", out));

            out = s.run("op bob", "bob: /pmhelp 1");
            assertTrue(has(out, "[bob] [PM] /messageconsole <message>"), String.join("\n", out));

            // The console gets no player-only entries, and the date formats in the pmdelete entry.
            out = s.run("pmhelp", "pmhelp 2", "pmhelp 3");
            // The console's pages end at 2, so its pmhelp 3 gets the Invalid number reply.
            assertTrue(has(out, "[console] [PM] --- PrivateMessages help (page 2/2) ---"), String.join("\n", out));
            assertTrue(has(out, "[console] [PM] Date formats: yyyy-MM-dd_HH:mm, yyyy-MM-dd_HH:mm:ss"), String.join("\n", out));
            assertTrue(has(out, "[console] [PM] Invalid number."), String.join("\n", out));
            assertFalse(has(out, "/pmignore"), String.join("\n", out));
        }
    }

    @Test
    void tabCompletionOffersTheSamePagesAsHelp() throws Exception {
        try (TestServer s = new TestServer(dir, Map.of())) {
            s.join("alice", "bob");
            // The trailing space asks for completions of the first argument; the assertFalse lines
            // with a trailing comma make sure no page is offered past the sender's last one.
            List<String> out = s.run("op bob", "tab console pmhelp ", "tab alice pmhelp ", "tab bob pmhelp ", "bob: /pmhelp 4");
            assertTrue(has(out, "[console] tab: 1, 2"), String.join("\n", out));
            assertFalse(has(out, "[console] tab: 1, 2,"), String.join("\n", out));
            assertTrue(has(out, "[alice] tab: 1, 2, 3"), String.join("\n", out));
            assertFalse(has(out, "[alice] tab: 1, 2, 3,"), String.join("\n", out));
            assertTrue(has(out, "[bob] tab: 1, 2, 3, 4"), String.join("\n", out));
            assertTrue(has(out, "[bob] [PM] --- PrivateMessages help (page 4/4) ---"), String.join("\n", out));
        }
    }
}
