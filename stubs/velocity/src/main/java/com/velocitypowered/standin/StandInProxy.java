// Stand-in for the Velocity proxy, for tests and local runs: a small in-process proxy behind the API stand-in.
package com.velocitypowered.standin;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.event.EventManager;
import com.velocitypowered.api.event.command.CommandExecuteEvent;
import com.velocitypowered.api.event.connection.DisconnectEvent;
import com.velocitypowered.api.event.connection.PluginMessageEvent;
import com.velocitypowered.api.event.connection.PostLoginEvent;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.event.proxy.ProxyShutdownEvent;
import com.velocitypowered.api.plugin.PluginContainer;
import com.velocitypowered.api.plugin.PluginManager;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.ConsoleCommandSource;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.ServerConnection;
import com.velocitypowered.api.proxy.config.ProxyConfig;
import com.velocitypowered.api.proxy.messages.ChannelIdentifier;
import com.velocitypowered.api.proxy.messages.ChannelRegistrar;
import com.velocitypowered.api.proxy.messages.MinecraftChannelIdentifier;
import com.velocitypowered.api.proxy.server.RegisteredServer;
import com.velocitypowered.api.proxy.server.ServerInfo;
import com.velocitypowered.api.scheduler.Scheduler;
import com.velocitypowered.api.util.ProxyVersion;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The proxy: loads plugins named by velocity-plugin.json, builds them with Guice, and reads the console
 * syntax of HOSTS.md. Permissions: the console has all; "op &lt;player&gt;" grants a player all;
 * "perm &lt;player&gt; &lt;node&gt;" grants one node.
 */
public class StandInProxy implements ProxyServer {

    private static final Pattern ID = Pattern.compile("[a-z][a-z0-9_-]{0,63}");

    private final File rootDir;
    private final PrintStream out;
    private final Logger log = LoggerFactory.getLogger("proxy");
    private final AtomicInteger busy = new AtomicInteger();

    private final ExecutorService pool = Executors.newCachedThreadPool(daemon("proxy-task"));
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(daemon("proxy-timer"));
    private final StandInEventManager eventManager = new StandInEventManager(this, pool, log);
    private final StandInScheduler scheduler = new StandInScheduler(this, timer, pool, log);
    private final StandInCommandManager commandManager = new StandInCommandManager(log);
    private final StandInConsole console = new StandInConsole(this);

    private final List<PluginClassLoader> loaders = new CopyOnWriteArrayList<>();
    private final Map<String, StandInPluginContainer> plugins = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, StandInPlayer> players = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, Backend> servers = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Set<String> channels = ConcurrentHashMap.newKeySet();
    private final Set<String> ops = ConcurrentHashMap.newKeySet();
    private final Map<String, Set<String>> permissions = new ConcurrentHashMap<>();
    private volatile boolean stopped;

    private final PluginManager pluginManager = new PluginManager() {
        @Override
        public Optional<PluginContainer> getPlugin(String id) {
            return Optional.ofNullable(plugins.get(id));
        }

        @Override
        public Optional<PluginContainer> fromInstance(Object instance) {
            synchronized (plugins) {
                // Only a built plugin instance matches here; Velocity also returns a
                // PluginContainer that is itself passed in.
                return plugins.values().stream().filter(c -> c.instance == instance).<PluginContainer>map(c -> c).findFirst();
            }
        }
    };

    private final ChannelRegistrar channelRegistrar = identifiers -> {
        for (ChannelIdentifier id : identifiers) channels.add(id.getId());
    };

    public StandInProxy(File rootDir, PrintStream out) {
        this.rootDir = rootDir;
        this.out = out;
    }

    public static void main(String[] args) throws IOException {
        defaultLogSettings();
        StandInProxy proxy = new StandInProxy(new File(System.getProperty("root", "run-proxy")), System.out);
        for (String arg : args) proxy.loadPluginJar(new File(arg));
        proxy.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!proxy.isStopped() && (line = in.readLine()) != null) proxy.handleLine(line);
        proxy.shutdown();
        System.exit(0);
    }

    /** Quieter slf4j-simple output for console runs, unless set otherwise with -D. */
    public static void defaultLogSettings() {
        if (System.getProperty("org.slf4j.simpleLogger.showThreadName") == null) {
            System.setProperty("org.slf4j.simpleLogger.showThreadName", "false");
        }
    }

    // ---- plugins ----

    /** A plugin jar with velocity-plugin.json, or a directory whose jars are all loaded. */
    public void loadPluginJar(File jar) throws IOException {
        if (jar.isDirectory()) {
            File[] jars = jar.listFiles((dir, name) -> name.endsWith(".jar"));
            if (jars == null) return;
            Arrays.sort(jars);
            for (File f : jars) loadPluginJar(f);
            return;
        }
        String json;
        try (JarFile file = new JarFile(jar)) {
            JarEntry entry = file.getJarEntry("velocity-plugin.json");
            if (entry == null) {
                log.error(jar + " has no velocity-plugin.json; not loaded");
                return;
            }
            try (InputStream in = file.getInputStream(entry)) {
                json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        addPlugin(json, new PluginClassLoader(jar.toURI().toURL(), getClass().getClassLoader(), loaders), jar.toString());
    }

    /** Every velocity-plugin.json visible to the current thread's context class loader (tests). */
    public void loadPluginFromClasspath() throws IOException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        for (URL url : Collections.list(loader.getResources("velocity-plugin.json"))) {
            try (InputStream in = url.openStream()) {
                addPlugin(new String(in.readAllBytes(), StandardCharsets.UTF_8), loader, url.toString());
            }
        }
    }

    private void addPlugin(String json, ClassLoader loader, String from) {
        // Fields of the dependency entries are not the plugin's own.
        String own = json.replaceAll("\"dependencies\"\\s*:\\s*\\[[^\\]]*\\]", "");
        String id = jsonField(own, "id");
        String main = jsonField(own, "main");
        if (id == null || main == null || !ID.matcher(id).matches()) {
            log.error(from + ": velocity-plugin.json needs a lower-case \"id\" and a \"main\"; not loaded");
            return;
        }
        if (plugins.containsKey(id)) {
            log.error(from + ": a plugin with id " + id + " is already loaded; not loaded");
            return;
        }
        String name = jsonField(own, "name");
        plugins.put(id, new StandInPluginContainer(id, name == null ? id : name, jsonField(own, "version"), main, loader));
    }

    private static String jsonField(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : null;
    }

    /** Builds each loaded plugin with Guice, registers it as a listener, then fires ProxyInitializeEvent. */
    public void start() throws IOException {
        writeMetricsConfig();
        List<StandInPluginContainer> loaded;
        synchronized (plugins) {
            loaded = new ArrayList<>(plugins.values());
        }
        // Plugins are built in load order, and their dependencies are neither checked nor used for
        // ordering. Velocity sorts plugins by their dependencies and skips one whose required
        // dependency is missing.
        for (StandInPluginContainer plugin : loaded) {
            try {
                Class<?> main = Class.forName(plugin.main, true, plugin.loader);
                Path dataDirectory = rootDir.toPath().resolve("plugins").resolve(plugin.id);
                Logger pluginLogger = LoggerFactory.getLogger(plugin.id);
                plugin.instance = Guice.createInjector(new AbstractModule() {
                    @Override
                    protected void configure() {
                        bind(ProxyServer.class).toInstance(StandInProxy.this);
                        bind(Logger.class).toInstance(pluginLogger);
                        bind(Path.class).annotatedWith(DataDirectory.class).toInstance(dataDirectory);
                        bind(PluginContainer.class).toInstance(plugin);
                    }
                }).getInstance(main);
                eventManager.register(plugin.instance, plugin.instance);
                log.info("Loaded plugin " + plugin.id + " " + plugin.getVersion().orElse(""));
            } catch (Throwable t) {
                log.error("Could not build plugin " + plugin.id, t);
                plugins.remove(plugin.id);
            }
        }
        eventManager.fire(new ProxyInitializeEvent()).join();
        log.info("Proxy stand-in ready. Console: join <player> [server] | quit <player> | <player>: <command> | <command>"
                + " | tab <player|console> <partial> | op <player> | perm <player> <node> | stop");
    }

    /** Metrics stay off: bStats reads plugins/bStats/config.txt and sends nothing when it says enabled=false. */
    private void writeMetricsConfig() throws IOException {
        Path config = rootDir.toPath().resolve("plugins").resolve("bStats").resolve("config.txt");
        Files.createDirectories(config.getParent());
        Files.write(config, List.of(
                "# Written by the Velocity stand-in: metrics are off, nothing is sent.",
                "enabled=false",
                "server-uuid=" + UUID.randomUUID(),
                "log-errors=false",
                "log-sent-data=false",
                "log-response-status-text=false"), StandardCharsets.UTF_8);
    }

    /** Fires ProxyShutdownEvent and stops the task threads. */
    public void shutdown() {
        if (stopped) return;
        stopped = true;
        eventManager.fire(new ProxyShutdownEvent()).join();
        timer.shutdownNow();
        pool.shutdown();
        try {
            pool.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        log.info("Proxy stand-in stopped");
    }

    public boolean isStopped() {
        return stopped;
    }

    /** Waits (up to 30 s) until no one-shot task or fired event is queued or running. */
    public void waitForIdle() {
        long end = System.currentTimeMillis() + 30_000;
        while (busy.get() > 0 && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    void busy(int delta) {
        busy.addAndGet(delta);
    }

    // ---- console ----

    /** One console line, in the syntax of HOSTS.md (plus "perm &lt;player&gt; &lt;node&gt;"). */
    public void handleLine(String line) {
        // The partial line of "tab" keeps its trailing space: "msg " completes the first argument.
        Matcher tab = Pattern.compile("^\\s*tab\\s+(\\S+) ?(.*)$").matcher(line);
        line = line.trim();
        if (line.isEmpty()) return;
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "join" -> {
                if (words.length < 2) usage("join <player> [server]");
                else join(words[1], words.length > 2 ? words[2] : null);
            }
            case "quit" -> {
                if (words.length < 2) usage("quit <player>");
                else quit(words[1]);
            }
            case "op" -> {
                if (words.length < 2) usage("op <player>");
                else {
                    ops.add(words[1].toLowerCase(Locale.ROOT));
                    log.info(words[1] + " is now op");
                }
            }
            case "perm" -> {
                if (words.length < 3) usage("perm <player> <node>");
                else {
                    permissions.computeIfAbsent(words[1].toLowerCase(Locale.ROOT), k -> ConcurrentHashMap.newKeySet()).add(words[2]);
                    log.info(words[1] + " now has " + words[2]);
                }
            }
            case "tab" -> {
                if (words.length < 2) usage("tab <player|console> <partial command line>");
                else if (tab.matches()) tab(tab.group(1), tab.group(2));
            }
            case "click", "close" -> log.warn("'" + words[0] + "' needs a backend server (network run)");
            case "stop" -> shutdown();
            default -> {
                if (words[0].endsWith(":") && words[0].length() > 1) {
                    String name = words[0].substring(0, words[0].length() - 1);
                    StandInPlayer player = players.get(name.toLowerCase(Locale.ROOT));
                    if (player == null) log.warn(name + " is not online");
                    else runCommand(player, line.substring(words[0].length()).trim());
                } else {
                    runCommand(console, line);
                }
            }
        }
    }

    private void usage(String usage) {
        log.warn("Usage: " + usage);
    }

    /** Fires CommandExecuteEvent, then runs the proxy command, else passes a player's command to its backend. */
    private void runCommand(CommandSource source, String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        if (command.isEmpty()) return;
        CommandExecuteEvent event = eventManager.fire(new CommandExecuteEvent(source, command)).join();
        // Only a denied result is honoured. A result that swaps in another command or forwards the
        // line to the server still runs the original command here, unlike in Velocity.
        if (!event.getResult().isAllowed()) return;
        if (commandManager.execute(source, command)) return;
        if (source instanceof StandInPlayer player) {
            Connection connection = player.connection;
            if (connection != null && connection.backend.link.runPlayerCommand(player.getUsername(), command)) return;
        }
        source.sendMessage(Component.text("Unknown command: /" + command.split(" ", 2)[0]));
    }

    private void tab(String who, String partial) {
        CommandSource source = who.equalsIgnoreCase("console") ? console : players.get(who.toLowerCase(Locale.ROOT));
        if (source == null) {
            log.warn(who + " is not online");
            return;
        }
        String command = partial.startsWith("/") ? partial.substring(1) : partial;
        out.println("[" + (source == console ? "console" : ((Player) source).getUsername()) + "] tab: "
                + String.join(", ", commandManager.suggest(source, command)));
    }

    private void join(String name, String serverName) {
        if (!name.matches("\\w{1,16}")) {
            log.warn("Not a player name: " + name);
            return;
        }
        if (players.containsKey(name.toLowerCase(Locale.ROOT))) {
            log.warn(name + " is already online");
            return;
        }
        StandInPlayer player = new StandInPlayer(this, name);
        players.put(name.toLowerCase(Locale.ROOT), player);
        log.info(name + " has connected");
        // Only PostLoginEvent is fired for a join. The login and server-connection events that
        // Velocity fires around it are not fired, and the target is simply the named server or the
        // first one added.
        eventManager.fire(new PostLoginEvent(player)).join();
        Backend target;
        synchronized (servers) {
            target = serverName != null ? servers.get(serverName) : servers.values().stream().findFirst().orElse(null);
        }
        if (serverName != null && target == null) log.warn("No server named " + serverName);
        if (target != null) {
            player.connection = new Connection(player, target);
            target.link.join(name);
        }
    }

    private void quit(String name) {
        StandInPlayer player = players.remove(name.toLowerCase(Locale.ROOT));
        if (player == null) {
            log.warn(name + " is not online");
            return;
        }
        player.active = false;
        log.info(name + " has disconnected");
        eventManager.fire(new DisconnectEvent(player)).join();
        Connection connection = player.connection;
        if (connection != null) connection.backend.link.quit(name);
    }

    boolean playerHasPermission(String name, String node) {
        String key = name.toLowerCase(Locale.ROOT);
        return ops.contains(key) || permissions.getOrDefault(key, Set.of()).contains(node);
    }

    void print(String who, Component message) {
        out.println("[" + who + "] " + PlainTextComponentSerializer.plainText().serialize(message).replaceAll("§.", ""));
    }

    // ---- backends ----

    /** A backend server; the first one added is where joining players go. */
    public void addBackend(String name, BackendLink link) {
        servers.put(name, new Backend(name, link));
    }

    /** A plugin message a backend sends over a player's connection (any of its players when null). */
    public void receivePluginMessageFromBackend(String backendName, String playerNameOrNull, String channel, byte[] data) {
        Backend backend = servers.get(backendName);
        if (backend == null) return;
        StandInPlayer via = playerNameOrNull != null ? players.get(playerNameOrNull.toLowerCase(Locale.ROOT)) : backend.anyPlayer();
        Connection connection = via == null ? null : via.connection;
        if (connection == null || connection.backend != backend) {
            out.println("[net] " + backendName + " -> proxy " + channel + " dropped: no player connection");
            return;
        }
        if (!channels.contains(channel)) {
            out.println("[net] " + backendName + " -> proxy " + channel + " (via " + via.getUsername() + ") not registered on the proxy");
            return;
        }
        // The message is never passed on to the player's client. Velocity forwards a message on an
        // unregistered channel straight to the client, and one on a registered channel once the
        // event leaves it allowed.
        eventManager.fire(new PluginMessageEvent(connection, MinecraftChannelIdentifier.from(channel), data));
    }

    /** A plugin message from the player's client: it goes on to the player's backend unless a listener handled it. */
    public void receivePluginMessageFromPlayer(String playerName, String channel, byte[] data) {
        StandInPlayer player = players.get(playerName.toLowerCase(Locale.ROOT));
        Connection connection = player == null ? null : player.connection;
        if (connection == null) return;
        PluginMessageEvent event = new PluginMessageEvent(player, MinecraftChannelIdentifier.from(channel), data);
        CompletableFuture<PluginMessageEvent> fired = channels.contains(channel) ? eventManager.fire(event) : CompletableFuture.completedFuture(event);
        fired.thenAccept(e -> {
            if (e.getResult().isAllowed()) connection.sendPluginMessage(e.getIdentifier(), data);
            else out.println("[net] " + playerName + "'s client -> proxy " + channel + " handled on the proxy");
        });
    }

    final class Backend implements RegisteredServer {
        private final ServerInfo info;
        final BackendLink link;

        Backend(String name, BackendLink link) {
            this.info = new ServerInfo(name);
            this.link = link;
        }

        StandInPlayer anyPlayer() {
            synchronized (players) {
                return players.values().stream().filter(p -> p.connection != null && p.connection.backend == this).findFirst().orElse(null);
            }
        }

        @Override
        public ServerInfo getServerInfo() {
            return info;
        }

        @Override
        public boolean sendPluginMessage(ChannelIdentifier identifier, byte[] data) {
            StandInPlayer via = anyPlayer();
            if (via == null) {
                out.println("[net] proxy -> " + info.getName() + " " + identifier.getId() + " not sent: no player there");
                return false;
            }
            return via.connection.sendPluginMessage(identifier, data);
        }
    }

    final class Connection implements ServerConnection {
        private final StandInPlayer player;
        final Backend backend;

        Connection(StandInPlayer player, Backend backend) {
            this.player = player;
            this.backend = backend;
        }

        @Override
        public RegisteredServer getServer() {
            return backend;
        }

        @Override
        public ServerInfo getServerInfo() {
            return backend.getServerInfo();
        }

        @Override
        public boolean sendPluginMessage(ChannelIdentifier identifier, byte[] data) {
            if (!player.isActive()) return false;
            backend.link.deliverPluginMessage(player.getUsername(), identifier.getId(), data);
            return true;
        }
    }

    // ---- ProxyServer ----

    @Override
    public Optional<Player> getPlayer(String username) {
        return Optional.ofNullable(players.get(username.toLowerCase(Locale.ROOT)));
    }

    @Override
    public Collection<Player> getAllPlayers() {
        synchronized (players) {
            return List.copyOf(players.values());
        }
    }

    @Override
    public int getPlayerCount() {
        return players.size();
    }

    @Override
    public Optional<RegisteredServer> getServer(String name) {
        // Server names match exactly here, unlike Velocity, which looks them up regardless of
        // case.
        return Optional.ofNullable(servers.get(name));
    }

    @Override
    public Collection<RegisteredServer> getAllServers() {
        synchronized (servers) {
            return List.copyOf(servers.values());
        }
    }

    @Override
    public ConsoleCommandSource getConsoleCommandSource() {
        return console;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public EventManager getEventManager() {
        return eventManager;
    }

    @Override
    public CommandManager getCommandManager() {
        return commandManager;
    }

    @Override
    public Scheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ChannelRegistrar getChannelRegistrar() {
        return channelRegistrar;
    }

    @Override
    public ProxyConfig getConfiguration() {
        return () -> false;
    }

    @Override
    public ProxyVersion getVersion() {
        // These are fixed values rather than a real build's name, vendor and version.
        return new ProxyVersion("Velocity stand-in", "local", "3.2");
    }

    private static ThreadFactory daemon(String name) {
        AtomicInteger count = new AtomicInteger();
        return r -> {
            Thread t = new Thread(r, name + "-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
    }
}
