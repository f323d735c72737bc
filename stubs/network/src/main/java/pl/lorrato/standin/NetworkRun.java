// Stand-in network for tests and local runs: the Velocity proxy stand-in and one Bukkit server stand-in ("lobby") in one process.
package pl.lorrato.standin;

import com.velocitypowered.standin.BackendLink;
import com.velocitypowered.standin.StandInProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.standin.StandInServer;

/**
 * Usage: NetworkRun --proxy-plugins &lt;jar|dir&gt;... --backend-plugins &lt;jar|dir&gt;... (data under ./run-network,
 * or -Droot=...). One console (HOSTS.md syntax): a line goes to the proxy; join, quit and op go to both;
 * click and close go to lobby; "lobby &lt;line&gt;" is typed on lobby's console; a player's command the proxy
 * lacks goes on to lobby. Without a PrivateMessages config.yml on lobby, one for proxy mode is written.
 */
public final class NetworkRun {

    private static final String BACKEND = "lobby";

    private final StandInProxy proxy;
    private final StandInServer lobby;

    /** Links the two: players joining the proxy are on lobby too; plugin messages cross both ways. */
    public NetworkRun(StandInProxy proxy, StandInServer lobby) {
        this.proxy = proxy;
        this.lobby = lobby;
        proxy.addBackend(BACKEND, new BackendLink() {
            @Override
            public void deliverPluginMessage(String playerName, String channel, byte[] data) {
                lobby.deliverPluginMessage(playerName, channel, data);
            }

            @Override
            public boolean runPlayerCommand(String playerName, String line) {
                if (!lobby.hasCommand(line.split(" ", 2)[0])) return false;
                lobby.handleLine(playerName + ": " + line);
                return true;
            }

            @Override
            public void join(String player) {
                lobby.handleLine("join " + player);
            }

            @Override
            public void quit(String player) {
                lobby.handleLine("quit " + player);
            }
        });
        lobby.setOutgoingPluginMessageSink((viaPlayerOrNull, channel, data) ->
                proxy.receivePluginMessageFromBackend(BACKEND, viaPlayerOrNull, channel, data));
    }

    /** One console line, routed as the class comment says. */
    public void handleLine(String line) {
        String first = line.trim().split("\\s+", 2)[0];
        if (first.equals("click") || first.equals("close")) {
            lobby.handleLine(line);
        } else if (first.equals(BACKEND)) {
            lobby.handleLine(line.trim().substring(BACKEND.length()));
        } else {
            proxy.handleLine(line);
            if (first.equals("op")) lobby.handleLine(line);
        }
    }

    public static void main(String[] args) throws IOException {
        List<File> proxyPlugins = new ArrayList<>();
        List<File> backendPlugins = new ArrayList<>();
        List<File> target = null;
        for (String arg : args) {
            if (arg.equals("--proxy-plugins")) target = proxyPlugins;
            else if (arg.equals("--backend-plugins")) target = backendPlugins;
            else if (target == null) throw new IllegalArgumentException("Usage: --proxy-plugins <jar|dir>... --backend-plugins <jar|dir>...");
            else target.add(new File(arg));
        }

        StandInProxy.defaultLogSettings();
        File root = new File(System.getProperty("root", "run-network"));
        StandInProxy proxy = new StandInProxy(new File(root, "proxy"), System.out);
        StandInServer lobby = new StandInServer(new File(root, BACKEND), System.out);
        NetworkRun network = new NetworkRun(proxy, lobby);

        Path config = new File(root, BACKEND).toPath().resolve("plugins/PrivateMessages/config.yml");
        if (!Files.exists(config)) {
            Files.createDirectories(config.getParent());
            Files.write(config, List.of("Proxy:", "  Enabled: true", "Storage:", "  Type: \"mysql\""), StandardCharsets.UTF_8);
        }

        for (File jar : proxyPlugins) proxy.loadPluginJar(jar);
        for (File jar : expand(backendPlugins)) lobby.loadPluginJar(jar);
        proxy.start();
        lobby.enablePlugins();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String first = line.trim().split("\\s+", 2)[0];
            if (first.equals("stop")) break;
            try {
                network.handleLine(line);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        proxy.shutdown();
        lobby.shutdown();
        System.exit(0);
    }

    /** Jars as given, directories replaced by the jars in them. */
    private static List<File> expand(List<File> files) {
        List<File> jars = new ArrayList<>();
        for (File f : files) {
            File[] inside = f.isDirectory() ? f.listFiles((dir, name) -> name.endsWith(".jar")) : null;
            if (inside == null) {
                jars.add(f);
            } else {
                Arrays.sort(inside);
                jars.addAll(Arrays.asList(inside));
            }
        }
        return jars;
    }
}
