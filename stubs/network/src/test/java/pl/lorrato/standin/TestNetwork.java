package pl.lorrato.standin;

import com.velocitypowered.standin.StandInProxy;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.standin.StandInServer;
import org.yaml.snakeyaml.Yaml;

import pl.lorrato.privatemessages.bukkit.PrintedLines;

/**
 * The network run in this process: the proxy with the Velocity plugin jar and lobby with the Bukkit
 * plugin jar in proxy mode (plus the named integration plugins of the test classpath), linked by
 * NetworkRun, on a MySQL database of its own that is dropped at close. Short intervals everywhere.
 */
public class TestNetwork extends PrintedLines implements AutoCloseable {

    private final PrintStream systemOut = System.out;
    private final Path dir;
    private final String database;
    private final String[] lobbyPlugins;
    private StandInProxy proxy;
    private StandInServer lobby;
    private NetworkRun network;

    public TestNetwork(Path dir, String database, String... lobbyPlugins) throws Exception {
        super(30_000);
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
        mark();
        for (String line : input) {
            network.handleLine(line);
        }
        proxy.waitForIdle();
        lobby.waitForIdle();
        proxy.waitForIdle();
        return since();
    }

    /** A plugin message (one writeUTF string) from the player's client; returns what was printed until both were idle. */
    public List<String> fromClient(String player, String channel, String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeUTF(text);
        mark();
        proxy.receivePluginMessageFromPlayer(player, channel, bytes.toByteArray());
        proxy.waitForIdle();
        lobby.waitForIdle();
        return since();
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
