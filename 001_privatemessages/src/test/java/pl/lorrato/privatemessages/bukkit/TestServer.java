package pl.lorrato.privatemessages.bukkit;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.standin.StandInServer;

/**
 * Runs the plugin on the Bukkit stand-in server in this process, with the given config.yml values
 * and integration plugins, and keeps every line the server prints.
 */
public class TestServer implements AutoCloseable {

    private final List<String> lines = new ArrayList<>();
    private final StandInServer server;
    private int mark;

    public TestServer(Path dir, Map<String, Object> config, String... plugins) throws Exception {
        File folder = dir.resolve("plugins/PrivateMessages").toFile();
        folder.mkdirs();
        YamlConfiguration yml = new YamlConfiguration();
        yml.loadFromString(new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8));
        yml.set("MessageSaveIntervalSeconds", 1);
        yml.set("PlayerSettingsSaveIntervalSeconds", 1);
        config.forEach(yml::set);
        yml.save(new File(folder, "config.yml"));

        server = new StandInServer(dir.toFile(), new PrintStream(new OutputStream() {
            private final StringBuilder line = new StringBuilder();

            @Override
            public void write(int b) {
                synchronized (lines) {
                    if (b == '\n') {
                        lines.add(line.toString());
                        line.setLength(0);
                    } else {
                        line.append((char) b);
                    }
                }
            }
        }, true, StandardCharsets.UTF_8));
        List<String> names = new ArrayList<>(List.of(plugins));
        names.add("PrivateMessages");
        server.loadPluginFromClasspath(names.toArray(new String[0]));
        server.enablePlugins();
    }

    public StandInServer server() {
        return server;
    }

    /** Players join and the test waits until their settings are loaded. */
    public void join(String... names) {
        for (String name : names) {
            server.handleLine("join " + name);
            waitUntil(() -> PrivateMessages.get().getManagers().getPlayerSettingsManager().getPlayerSettings(name) != null);
        }
    }

    /** Types the lines (console syntax) and returns what was printed until the server was idle. */
    public List<String> run(String... input) {
        synchronized (lines) {
            mark = lines.size();
        }
        for (String line : input) {
            server.handleLine(line);
        }
        server.waitForIdle();
        return since();
    }

    /** Waits for a printed line, since the last run, that contains the text. */
    public String await(String text) {
        waitUntil(() -> since().stream().anyMatch(l -> l.contains(text)));
        return since().stream().filter(l -> l.contains(text)).findFirst().get();
    }

    public void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out; printed:\n" + String.join("\n", since()));
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public List<String> since() {
        synchronized (lines) {
            return new ArrayList<>(lines.subList(mark, lines.size()));
        }
    }

    public static boolean has(List<String> out, String text) {
        return out.stream().anyMatch(l -> l.contains(text));
    }

    @Override
    public void close() {
        server.shutdown();
    }
}
