package pl.lorrato.privatemessages.velocity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.lorrato.privatemessages.velocity.TestProxy.has;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The permission gate, tab completion of the commands and the commands that need the backend part. */
class PermissionTabAndBackendTest {

    @TempDir
    Path dir;

    @Test
    void aCommandWithoutItsPermissionIsAnsweredAndNotRun() throws Exception {
        // No op or permission is given, so bob lacks every permission node.
        try (TestProxy s = new TestProxy(dir, Map.of())) {
            s.join("alice", "bob");
            // The gate must also catch the upper-case form typed with a slash, so both lines count
            // as one refusal each and exactly two are expected.
            List<String> out = s.run("bob: msg alice hi", "bob: /PMHELP 2");
            assertEquals(2, out.stream().filter(l -> l.equals("[bob] [PM] You do not have permission to do that.")).count(), String.join("\n", out));
            // Nothing reaches alice, so the refused message was never delivered.
            assertFalse(has(out, "[alice]"), String.join("\n", out));
        }
    }

    @Test
    void everyCommandWithSuggestionsCompletes() throws Exception {
        try (TestProxy s = new TestProxy(dir, Map.of())) {
            // Alice is op, so every command offers its suggestions to her.
            s.run("op alice");
            s.join("alice", "bob");
            // Each pair is the typed text and the exact suggestion line, entries joined by ", ".
            // "x" is any placeholder argument before the range end.
            String[][] cases = {{"msg b", "bob"}, {"msg bob ", "<message>"}, {"r ", "<message>"}, {"pmignore b", "bob"},
                    {"pmread ", "<number>"}, {"messageconsole ", "<message>"}, {"pmproxy ", "<message>"},
                    {"pmadmin ", "player"}, {"pmadmin player b", "bob"}, {"pmadmin player bob ", "clear, ignore, spy, tips, toggle, sound"},
                    {"pmadmin player bob ignore ", "add, remove"}, {"pmadmin player bob toggle ", "on, off"},
                    {"pmadmin player bob toggle on ", "-s, -silent"},
                    {"pmdelete alice ", "ALL, AFTER, BEFORE, SINCE, TO, RANGE"}, {"pmdelete RANGE x ", "<end:yyyy-MM-dd_HH:mm>"},
                    {"pmconfirm ", "delete"}, {"pmmigrate a", "alice"}, {"pmmigrate alice x ", "--force"},
                    {"pmhistory ", "<player>, *, -query"}, {"pmhistory -q alice RANGE x ", "<end:yyyy-MM-dd_HH:mm>"},
                    {"pmhelp ", "1, 2, 3, 4"}};
            for (String[] c : cases) {
                List<String> out = s.run("tab alice " + c[0]);
                assertEquals(List.of("[alice] tab: " + c[1]), out, c[0]);
            }
            // The sound ids depend on the config, so each expected id is only checked as a whole
            // entry. For example, "on" matches ", on," or a trailing " on", but not ", ont".
            String sounds = s.run("tab alice pmadmin player bob sound ").get(0);
            for (String id : new String[] {"on", "off", "1", "2", "3"}) {
                assertTrue(sounds.matches(".*[ ,]" + id + "(,.*|$)"), sounds);
            }
        }
    }

    @Test
    void backendMenusAndConsoleNeedThePluginOnTheServerThePlayerIsOn() throws Exception {
        try (TestProxy s = new TestProxy(dir, Map.of())) {
            // These three nodes get alice past the permission gate, so the missing backend is what
            // refuses her.
            s.run("perm alice pm.sound", "perm alice pm.history", "perm alice pm.messageconsole");
            s.join("alice");
            // The proxy stand-in alone has no backend: alice is on no server, none announced the plugin.
            List<String> out = s.run("alice: pmsound", "alice: pmhistory bob", "alice: messageconsole hi");
            // All three commands must give the same refusal.
            assertEquals(3, out.stream().filter(l -> l.equals("[alice] [PM] This feature needs PrivateMessages on the server you are on.")).count(),
                    String.join("\n", out));
        }
    }
}
