package pl.lorrato.standin;

import static org.junit.jupiter.api.Assertions.fail;

import com.velocitypowered.standin.StandInProxy;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.jar.JarFile;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.standin.StandInServer;
import org.yaml.snakeyaml.Yaml;

/**
 * The network run in this process: the proxy with the Velocity plugin jar and lobby with the Bukkit
 * plugin jar in proxy mode (plus the named integration plugins of the test classpath), linked by
 * NetworkRun, on a MySQL database of its own that is dropped at close. Short intervals everywhere.
 */
public class TestNetwork implements AutoCloseable {

    private final List<String> lines = new ArrayList<>();
    private final PrintStream systemOut = System.out;
    private final PrintStream out = new PrintStream(new OutputStream() {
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
    }, true, StandardCharsets.UTF_8);
    private final Path dir;
    private final String database;
    private final String[] lobbyPlugins;
    private StandInProxy proxy;
    private StandInServer lobby;
    private NetworkRun network;
    private int mark;

    public TestNetwork(Path dir, String database, String... lobbyPlugins) throws Exception {
        this.dir = dir;
        this.database = database;
        this.lobbyPlugins = lobbyPlugins;
        sql("DROP DATABASE IF EXISTS " + database);

        YamlConfiguration lobbyConfig = new YamlConfiguration();
        Map.of("Proxy.Enabled", true, "Proxy.LocalInstanceNotificationIntervalSeconds", 1,
                "Proxy.SoundChangesDetectionIntervalSeconds", 1, "Storage.Type", "mysql", "Storage.MySQL.Host", "127.0.0.1",
                "Storage.MySQL.Database", database, "MessageSaveIntervalSeconds", 1, "PlayerSettingsSaveIntervalSeconds", 1)
                .forEach(lobbyConfig::set);
        Files.createDirectories(dir.resolve("lobby/plugins/PrivateMessages"));
        lobbyConfig.save(dir.resolve("lobby/plugins/PrivateMessages/config.yml").toFile());

        Map<String, Object> proxyConfig;
        try (JarFile jar = new JarFile(System.getProperty("velocityPluginJar"));
                InputStream in = jar.getInputStream(jar.getEntry("config.yml"))) {
            proxyConfig = new Yaml().load(in);
        }
        proxyConfig.putAll(Map.of("MYSQL_HOST", "127.0.0.1", "MYSQL_DATABASE", database, "ESSENTIALS_IGNORE_RESPECT", true,
                "CMI_IGNORE_RESPECT", true, "MESSAGE_SAVE_INTERVAL_SECONDS", 1, "PLAYER_SETTINGS_SAVE_INTERVAL_SECONDS", 1));
        Path proxyConfigFile = dir.resolve("proxy/plugins/privatemessages/config.yml");
        Files.createDirectories(proxyConfigFile.getParent());
        Files.writeString(proxyConfigFile, new Yaml().dump(new LinkedHashMap<>(proxyConfig)));

        System.setOut(out); // the proxy's slf4j log (simpleLogger.logFile=System.out)
        start();
    }

    private void start() throws Exception {
        StandInProxy.defaultLogSettings();
        proxy = new StandInProxy(dir.resolve("proxy").toFile(), out);
        lobby = new StandInServer(dir.resolve("lobby").toFile(), out);
        network = new NetworkRun(proxy, lobby);
        proxy.loadPluginJar(new File(System.getProperty("velocityPluginJar")));
        lobby.loadPluginJar(new File(System.getProperty("bukkitPluginJar")));
        if (lobbyPlugins.length > 0) {
            lobby.loadPluginFromClasspath(lobbyPlugins);
        }
        proxy.start();
        lobby.enablePlugins();
    }

    /** Stops the proxy, then lobby (as NetworkRun does). */
    public void stop() {
        proxy.shutdown();
        lobby.shutdown();
    }

    /** Starts both again on the same folders and database. */
    public void restart() throws Exception {
        stop();
        start();
    }

    public Path dir() {
        return dir;
    }

    /** Players join (on the proxy and lobby); waits until lobby has loaded their settings. */
    public void join(String... names) {
        for (String name : names) {
            network.handleLine("join " + name);
        }
        for (String name : names) {
            waitUntil(() -> lobbySettingsLoaded(name));
        }
    }

    private boolean lobbySettingsLoaded(String name) {
        try {
            Object plugin = lobby.getPluginManager().getPlugin("PrivateMessages");
            Object managers = plugin.getClass().getMethod("getManagers").invoke(plugin);
            Object settings = managers.getClass().getMethod("getPlayerSettingsManager").invoke(managers);
            return settings.getClass().getMethod("getPlayerSettings", String.class).invoke(settings, name) != null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Types the lines on the network console and returns what was printed until both were idle. */
    public List<String> run(String... input) {
        synchronized (lines) {
            mark = lines.size();
        }
        for (String line : input) {
            network.handleLine(line);
        }
        proxy.waitForIdle();
        lobby.waitForIdle();
        proxy.waitForIdle();
        return since();
    }

    /** Waits for a printed line, since the last run, that contains the text. */
    public String await(String text) {
        waitUntil(() -> has(since(), text));
        return since().stream().filter(l -> l.contains(text)).findFirst().get();
    }

    public void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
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

    /** Runs one statement on the test database (the server itself for CREATE/DROP DATABASE). */
    public void sql(String statement) throws SQLException {
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/", "root", "");
                Statement s = c.createStatement()) {
            if (!statement.contains("DATABASE")) {
                s.execute("USE " + database);
            }
            s.execute(statement);
        }
    }

    /** The first column of the first row of a query on the test database, as a string (null if none). */
    public String query(String select) {
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + database, "root", "");
                Statement s = c.createStatement()) {
            var rs = s.executeQuery(select);
            return rs.next() ? rs.getString(1) : null;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() throws Exception {
        try {
            stop();
            sql("DROP DATABASE IF EXISTS " + database);
        } finally {
            System.setOut(systemOut);
        }
    }
}
