package pl.lorrato.privatemessages.velocity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

import com.velocitypowered.standin.StandInProxy;

import pl.lorrato.privatemessages.bukkit.PrintedLines;

/**
 * Runs the plugin on the Velocity proxy stand-in in this process, with the given config.yml values
 * and (optionally) the "premiumvanish" stand-in plugin, and keeps every line the proxy prints.
 * MySQL: the machine's MariaDB with a database named after the calling test class, dropped on close.
 */
public class TestProxy extends PrintedLines implements AutoCloseable {

    private final Path dir;
    private final List<String> ids;
    private final String database;
    private StandInProxy proxy;

    public TestProxy(Path dir, Map<String, Object> config, String... plugins) throws Exception {
        super(10_000);
        // RETAIN_CLASS_REFERENCE is required for getCallerClass. The caller is the test class, so
        // ReplyTest uses pmtest_replytest, and all tests of one class share that name.
        Class<?> caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
        database = "pmtest_" + caller.getSimpleName().toLowerCase();
        // Dropping the database first means every test starts from an empty one, even after an
        // earlier run left it behind.
        dropDatabase();

        File folder = dir.resolve("plugins/privatemessages").toFile();
        folder.mkdirs();
        Map<String, Object> yml;
        // Starting from the bundled config.yml keeps every key the plugin reads present.
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            yml = new LinkedHashMap<>(new Yaml().<Map<String, Object>>load(in));
        }
        yml.put("MYSQL_HOST", "127.0.0.1");
        yml.put("MYSQL_DATABASE", database);
        // One-second saves let data reach MySQL quickly. Tests that need unsaved data pass 60
        // instead.
        yml.put("MESSAGE_SAVE_INTERVAL_SECONDS", 1);
        yml.put("PLAYER_SETTINGS_SAVE_INTERVAL_SECONDS", 1);
        // Applied last, so the test's values override everything above.
        yml.putAll(config);
        DumperOptions options = new DumperOptions();
        // Block style writes nested maps as indented lines rather than inline braces.
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (FileWriter writer = new FileWriter(new File(folder, "config.yml"), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(yml, writer);
        }

        // start() reads dir and ids, so they must be set before it runs.
        this.dir = dir;
        ids = new ArrayList<>(List.of(plugins));
        ids.add("privatemessages");
        start();
    }

    private void start() throws IOException {
        proxy = new StandInProxy(dir.toFile(), out);

        // Only the plugin and the named stand-in plugins of the test classpath are loaded.
        Thread thread = Thread.currentThread();
        ClassLoader parent = thread.getContextClassLoader();
        thread.setContextClassLoader(new ClassLoader(parent) {
            @Override
            public Enumeration<URL> getResources(String name) throws IOException {
                List<URL> urls = Collections.list(parent.getResources(name));
                // Only velocity-plugin.json lookups are filtered. read() strips the "dependencies"
                // array first, so an id named only as a dependency does not select that file.
                urls.removeIf(url -> name.equals("velocity-plugin.json") && ids.stream().noneMatch(id -> read(url).matches("(?s).*\"id\"\\s*:\\s*\"" + id + "\".*")));
                return Collections.enumeration(urls);
            }
        });
        try {
            proxy.loadPluginFromClasspath();
        } finally {
            // The normal loader is restored even when loading throws.
            thread.setContextClassLoader(parent);
        }
        proxy.start();
        // Startup tasks finish before the test types anything.
        proxy.waitForIdle();
    }

    private static String read(URL url) {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("\"dependencies\"\\s*:\\s*\\[[^\\]]*\\]", "");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stops the proxy and starts it again on the same data folder and database. */
    public void restart() throws IOException {
        // The constructor is not rerun, so the config file and the database stay as they are.
        // start() builds a new StandInProxy, so players and ops are gone.
        proxy.shutdown();
        start();
    }

    public StandInProxy proxy() {
        return proxy;
    }

    /** The running plugin. */
    public PrivateMessages plugin() {
        try {
            Field field = PrivateMessages.class.getDeclaredField("instance");
            field.setAccessible(true);
            return (PrivateMessages) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Players join and the test waits until their settings are loaded. */
    public void join(String... names) {
        for (String name : names) {
            run("join " + name);
            // Waits for the settings themselves, not only for the proxy to be idle.
            waitUntil(() -> plugin().getManagers().getPlayerSettingsManager().getPlayerSettings(name) != null);
        }
    }

    /**
     * Types the lines (console syntax), each once the proxy is idle after the one before (commands
     * run as tasks), and returns what was printed until the proxy was idle.
     */
    public List<String> run(String... input) {
        // The mark makes since() return only the lines printed from here on.
        mark();
        for (String line : input) {
            proxy.handleLine(line);
            // Waiting after each line keeps one command's output ahead of the next.
            proxy.waitForIdle();
        }
        return since();
    }

    /** A connection to the test's database (created by the plugin). */
    public Connection sql() throws SQLException {
        // These are the same local root credentials the drop uses.
        return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + database, "root", "");
    }

    private void dropDatabase() throws SQLException {
        // No database is named in the URL, so the drop works while the test database does not
        // exist.
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/", "root", "")) {
            c.createStatement().execute("DROP DATABASE IF EXISTS " + database);
        }
    }

    @Override
    public void close() throws SQLException {
        // The proxy is shut down before the drop, so the plugin is no longer using the database it
        // loses.
        proxy.shutdown();
        dropDatabase();
    }
}
