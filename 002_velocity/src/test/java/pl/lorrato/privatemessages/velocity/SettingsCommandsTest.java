package pl.lorrato.privatemessages.velocity;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.lorrato.privatemessages.velocity.TestProxy.has;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsCommandsTest {

    @TempDir
    Path dir;

    @Test
    void ignoreIsToggledWhateverTheCaseOfTheName() throws Exception {
        try (TestProxy s = new TestProxy(dir, Map.of())) {
            s.run("op alice", "op bob");
            s.join("alice", "bob");
            // One ignore blocks both directions, each side with its own message.
            List<String> out = s.run("bob: /pmignore alice", "alice: /msg bob hi", "bob: /msg alice hi");
            assertTrue(has(out, "[alice] [PM] This player ignores you."), String.join("\n", out));
            assertTrue(has(out, "[bob] [PM] You ignore this player."), String.join("\n", out));
            // "ALICE" removes the entry for alice despite the case, and the answer echoes the name
            // as typed. "$1" is added as a name of its own and listed as typed.
            out = s.run("bob: /pmignore ALICE", "bob: /pmignore $1", "bob: /pmignored", "alice: /msg bob hi again");
            assertTrue(has(out, "[bob] [PM] You no longer ignore ALICE."), String.join("\n", out));
            assertTrue(has(out, "[bob] [PM] Ignored players: [$1]"), String.join("\n", out));
            assertTrue(has(out, "[bob] [alice -> me] hi again"), String.join("\n", out));
        }
    }

    @Test
    void spyingPlayerAndConsoleSeeOthersMessages() throws Exception {
        try (TestProxy s = new TestProxy(dir, Map.of())) {
            s.run("op alice", "op spy");
            s.join("alice", "bob", "spy");
            // The first line turns spying on for the player spy. The second, typed at the proxy
            // console, turns it on for the console.
            List<String> out = s.run("spy: /pmspy", "pmspy", "alice: /msg bob secret");
            assertTrue(has(out, "[spy] [Spy] alice () -> bob: secret"), String.join("\n", out));
            assertTrue(out.contains("[console] [Spy] alice () -> bob: secret"), String.join("\n", out));
            // Toggling both again turns spying off, so no spy line may appear.
            out = s.run("spy: /pmspy", "pmspy", "alice: /msg bob quiet");
            assertFalse(has(out, "[Spy]"), String.join("\n", out));
        }
    }

    @Test
    void tipsOffHidesTheClearTip() throws Exception {
        try (TestProxy s = new TestProxy(dir, Map.of())) {
            s.run("op alice", "op bob");
            s.join("alice", "bob");
            // Bob is offline, so the message is kept as unread and /pmread has something to show.
            s.run("quit bob", "alice: /msg bob hi");
            s.join("bob");
            // /pmtips toggles, and the first call turns tips off.
            List<String> out = s.run("bob: /pmtips", "bob: /pmread 1");
            assertTrue(has(out, "[bob] [PM] Plugin tips turned off."), String.join("\n", out));
            assertFalse(has(out, "Tip:"), String.join("\n", out));
            out = s.run("bob: /pmtips", "bob: /pmread 1");
            assertTrue(has(out, "[bob] [PM] Tip: remove all your unread messages with /pmclear."), String.join("\n", out));
        }
    }
}
