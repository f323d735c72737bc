package pl.lorrato.privatemessages.bukkit;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.lorrato.privatemessages.bukkit.TestServer.has;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MessagingTest {

    @TempDir
    Path dir;

    @Test
    void messageReachesBothPlayers() throws Exception {
        try (TestServer s = new TestServer(dir, Map.of())) {
            s.join("alice", "bob");
            List<String> out = s.run("alice: /msg bob hello there");
            assertTrue(has(out, "[alice] [me -> bob] hello there"), String.join("\n", out));
            assertTrue(has(out, "[bob] [alice -> me] hello there"), String.join("\n", out));
        }
    }
}
