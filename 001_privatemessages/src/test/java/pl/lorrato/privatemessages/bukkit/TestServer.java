package pl.lorrato.privatemessages.bukkit;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.standin.StandInServer;

/**
 * Runs the plugin on the Bukkit stand-in server in this process, with the given config.yml values
 * and integration plugins, and keeps every line the server prints.
 */
public class TestServer extends PrintedLines implements AutoCloseable {

    private final StandInServer server;

    public TestServer(Path dir, Map<String, Object> config, String... plugins) throws Exception {
        // Every wait in the tests gives up after 10 seconds.
        super(10_000);
        File folder = dir.resolve("plugins/PrivateMessages").toFile();
        folder.mkdirs();
        YamlConfiguration yml = new YamlConfiguration();
        // Starts from the plugin's own config.yml on the classpath, so keys a test does not set
        // keep their defaults.
        yml.loadFromString(new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8));
        // Saving every second lets tests that read files or restart the server see stored data
        // quickly.
        yml.set("MessageSaveIntervalSeconds", 1);
        yml.set("PlayerSettingsSaveIntervalSeconds", 1);
        // Test values come last and override both the defaults and the intervals.
        config.forEach(yml::set);
        yml.save(new File(folder, "config.yml"));

        server = new StandInServer(dir.toFile(), out);
        List<String> names = new ArrayList<>(List.of(plugins));
        // PrivateMessages is listed after the integration plugins.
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
            // Settings load after the join; commands issued earlier could find no settings for the
            // player.
            waitUntil(() -> PrivateMessages.get().getManagers().getPlayerSettingsManager().getPlayerSettings(name) != null);
        }
    }

    /** Types the lines (console syntax) and returns what was printed until the server was idle. */
    public List<String> run(String... input) {
        // The mark comes before the input, so output from earlier runs is left out.
        mark();
        for (String line : input) {
            server.handleLine(line);
        }
        // Output from work that finishes after the server is idle can be missing here; tests use
        // await for that.
        server.waitForIdle();
        return since();
    }

    @Override
    public void close() {
        server.shutdown();
    }
}
