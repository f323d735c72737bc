package pl.lorrato.privatemessages.velocity;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.lorrato.privatemessages.velocity.TestProxy.has;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class ReplyTest {

    @TempDir
    Path dir;

    /** Mode 1: last recipient, else sender; mode 2: last sender; mode 3: the newer of both. */
    @ParameterizedTest
    @CsvSource({"1, bob, bob", "2, carol, carol", "3, carol, bob"})
    void replyGoesToThePartnerOfTheMode(int mode, String first, String second) throws Exception {
        // The parameter sets the reply mode in config.yml.
        try (TestProxy s = new TestProxy(dir, Map.of("REPLY_COMMAND_MODE", mode))) {
            s.run("op alice", "op bob", "op carol");
            s.join("alice", "bob", "carol");
            s.run("alice: /msg bob one");
            // The pause gives the two messages different timestamps, which mode 3 compares.
            Thread.sleep(5);
            s.run("carol: /msg alice two");
            // Alice last wrote to bob and last heard from carol, who is newer. Mode 1 picks bob,
            // and modes 2 and 3 pick carol.
            List<String> out = s.run("alice: /r first");
            assertTrue(has(out, "[" + first + "] [alice -> me] first"), String.join("\n", out));
            Thread.sleep(5);
            // Now bob is both the last recipient and the newer partner, so only mode 2 still picks
            // carol.
            s.run("alice: /msg bob three");
            out = s.run("alice: /r second");
            assertTrue(has(out, "[" + second + "] [alice -> me] second"), String.join("\n", out));
        }
    }

    @Test
    void proxyConsoleAndPlayerReplyToEachOther() throws Exception {
        try (TestProxy s = new TestProxy(dir, Map.of())) {
            s.run("perm alice pm.reply");
            s.join("alice");
            // With pm.reply alone, alice may not reply to the proxy console.
            List<String> out = s.run("reply nobody yet", "msg alice from console", "alice: /r back");
            assertTrue(has(out, "[console] [PM] There is nobody to reply to."), String.join("\n", out));
            assertTrue(has(out, "[alice] [PM] You do not have permission to do that."), String.join("\n", out));
            // Replying to the proxy console also needs this node.
            s.run("perm alice pm.messageproxyconsole");
            out = s.run("alice: /r back", "reply again");
            assertTrue(has(out, "[console] [alice -> me] back"), String.join("\n", out));
            assertTrue(has(out, "[alice] [ProxyConsole -> me] again"), String.join("\n", out));
        }
    }
}
