/*
 * Wires the plugin into the server. setupListeners registers the event listeners and adds the
 * vanish-plugin listeners only when such a plugin is loaded. It then creates and loads the
 * plugin-message listener, builds one CommandListener and installs it as executor of every command
 * in COMMANDS, with tab completers on seven of them. The three getters return null until
 * setupListeners has run, and afterwards the instances the server actually calls.
 */
package pl.lorrato.privatemessages.bukkit.managers;

import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.plugin.PluginManager;

import pl.lorrato.privatemessages.bukkit.PrivateMessages;
import pl.lorrato.privatemessages.bukkit.listeners.CommandListener;
import pl.lorrato.privatemessages.bukkit.listeners.InventoryClickListener;
import pl.lorrato.privatemessages.bukkit.listeners.InventoryCloseListener;
import pl.lorrato.privatemessages.bukkit.listeners.PlayerJoinListener;
import pl.lorrato.privatemessages.bukkit.listeners.PlayerQuitListener;
import pl.lorrato.privatemessages.bukkit.listeners.PlayerSettingsModifyListener;
import pl.lorrato.privatemessages.bukkit.listeners.PluginDisableListener;
import pl.lorrato.privatemessages.bukkit.listeners.PluginMessagesListener;
import pl.lorrato.privatemessages.bukkit.listeners.PremiumVanishListener;
import pl.lorrato.privatemessages.bukkit.listeners.VanishNoPacketListener;
import pl.lorrato.privatemessages.bukkit.tabcompleters.AdminCommandTabCompleter;
import pl.lorrato.privatemessages.bukkit.tabcompleters.DeleteCommandTabCompleter;
import pl.lorrato.privatemessages.bukkit.tabcompleters.HelpCommandTabCompleter;
import pl.lorrato.privatemessages.bukkit.tabcompleters.HistoryCommandTabCompleter;
import pl.lorrato.privatemessages.bukkit.tabcompleters.IgnoreCommandTabCompleter;
import pl.lorrato.privatemessages.bukkit.tabcompleters.MessageCommandTabCompleter;
import pl.lorrato.privatemessages.bukkit.tabcompleters.MigrateCommandTabCompleter;

/**
 * Registers the event listeners, the plugin message channels and the commands with their tab
 * completers.
 */
public class ListenersManager {

    /**
     * Each name must be declared in plugin.yml, since getCommand returns null for an undeclared
     * one and the loop in registerCommands would then fail. Each name also needs a matching case
     * in CommandListener.onCommand, or the command falls through to its usage text.
     */
    private static final String[] COMMANDS = { "message", "reply", "messageconsole", "pmignore", "pmignored", "pmread",
            "pmclear", "pmtoggle", "pmtips", "pmsound", "pmhistory", "pmspy", "pmhelp", "pmadmin", "pmreload", "pmdelete",
            "pmconfirm", "pmmigrate" };

    private PrivateMessages instance;
    /**
     * Kept so the getters can hand out the exact registered instances; the other listeners are
     * registered and not referenced again here.
     */
    private PlayerJoinListener playerJoinListener;
    private PluginMessagesListener pluginMessagesListener;
    private CommandListener commandListener;

    public ListenersManager(PrivateMessages plugin) {
        this.instance = plugin;
    }

    public void setupListeners() {
        PluginManager pluginManager = instance.getServer().getPluginManager();

        playerJoinListener = new PlayerJoinListener(instance);
        pluginManager.registerEvents(playerJoinListener, instance);
        pluginManager.registerEvents(new PlayerQuitListener(instance), instance);
        pluginManager.registerEvents(new InventoryClickListener(instance), instance);
        pluginManager.registerEvents(new InventoryCloseListener(instance), instance);
        pluginManager.registerEvents(new PlayerSettingsModifyListener(instance), instance);
        pluginManager.registerEvents(new PluginDisableListener(instance), instance);

        // These listeners use the vanish plugins' event classes, so they are registered only when
        // those plugins are present.
        if (pluginManager.getPlugin("VanishNoPacket") != null) {
            pluginManager.registerEvents(new VanishNoPacketListener(instance), instance);
        }
        // Either plugin triggers the same listener, which is bound to one event class name looked
        // up at runtime.
        if (pluginManager.getPlugin("PremiumVanish") != null || pluginManager.getPlugin("SuperVanish") != null) {
            registerPremiumVanishListener(pluginManager);
        }

        pluginMessagesListener = new PluginMessagesListener(instance);
        pluginMessagesListener.load();

        // Must be assigned before registerCommands, which installs this one instance as executor
        // of every label.
        commandListener = new CommandListener(instance);
        registerCommands();
    }

    /**
     * The handler takes Object (the event class is only reachable by reflection), so it is
     * registered for the event class by hand instead of through registerEvents.
     */
    @SuppressWarnings("unchecked")
    private void registerPremiumVanishListener(PluginManager pluginManager) {
        PremiumVanishListener listener = new PremiumVanishListener(instance);
        try {
            // Loaded by name because the class belongs to the vanish plugin. The cast cannot be
            // checked, hence the suppressed warning, and a missing class ends in the catch below
            // with no listener registered.
            Class<? extends Event> showEventClass = (Class<? extends Event>) Class.forName("de.myzelyam.api.vanish.PlayerShowEvent");
            // The executor lambda ignores the listener argument it receives and passes the raw
            // event to onAppear at NORMAL priority.
            pluginManager.registerEvent(showEventClass, listener, EventPriority.NORMAL, (l, e) -> listener.onAppear(e), instance);
        } catch (ClassNotFoundException e) {
            // Only this listener is lost; the method returns normally and setupListeners goes on
            // to the plugin messages and commands.
            instance.getLogger().warning("Cannot listen to PremiumVanish/SuperVanish unvanish events: " + e.getMessage());
        }
    }

    private void registerCommands() {
        for (String label : COMMANDS) {
            instance.getCommand(label).setExecutor(commandListener);
        }

        // Only seven commands get completers; the others fall back to Bukkit's default completion
        // of online player names, since CommandListener is not a TabCompleter.
        instance.getCommand("message").setTabCompleter(new MessageCommandTabCompleter(instance));
        instance.getCommand("pmignore").setTabCompleter(new IgnoreCommandTabCompleter(instance));
        instance.getCommand("pmhistory").setTabCompleter(new HistoryCommandTabCompleter(instance));
        instance.getCommand("pmdelete").setTabCompleter(new DeleteCommandTabCompleter(instance));
        instance.getCommand("pmadmin").setTabCompleter(new AdminCommandTabCompleter(instance));
        instance.getCommand("pmmigrate").setTabCompleter(new MigrateCommandTabCompleter(instance));
        instance.getCommand("pmhelp").setTabCompleter(new HelpCommandTabCompleter(instance));
    }

    public PlayerJoinListener getPlayerJoinListener() {
        return playerJoinListener;
    }

    public PluginMessagesListener getPluginMessagesListener() {
        return pluginMessagesListener;
    }

    public CommandListener getCommandListener() {
        return commandListener;
    }
}
