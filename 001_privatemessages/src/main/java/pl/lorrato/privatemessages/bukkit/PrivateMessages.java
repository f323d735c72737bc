package pl.lorrato.privatemessages.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import pl.lorrato.privatemessages.bukkit.data.ConsoleSenderTempData;
import pl.lorrato.privatemessages.bukkit.integration.IVanishProvider;
import pl.lorrato.privatemessages.bukkit.inventories.AdventureInventoryCreator;
import pl.lorrato.privatemessages.bukkit.inventories.InventoryCreator;
import pl.lorrato.privatemessages.bukkit.inventories.LegacyInventoryCreator;
import pl.lorrato.privatemessages.bukkit.items.AdventureItemMetaEditor;
import pl.lorrato.privatemessages.bukkit.items.ItemMetaEditor;
import pl.lorrato.privatemessages.bukkit.items.LegacyItemMetaEditor;
import pl.lorrato.privatemessages.bukkit.managers.Managers;
import pl.lorrato.privatemessages.bukkit.managers.MessagesManager;
import pl.lorrato.privatemessages.bukkit.managers.SettingsManager;
import pl.lorrato.privatemessages.bukkit.messaging.AdventureMessenger;
import pl.lorrato.privatemessages.bukkit.messaging.LegacyChatMessenger;
import pl.lorrato.privatemessages.bukkit.messaging.Messenger;
import pl.lorrato.privatemessages.bukkit.sound.SoundPlayer;
import pl.lorrato.privatemessages.bukkit.storage.Storage;
import pl.lorrato.privatemessages.bukkit.storage.Storage_MySQL;
import pl.lorrato.privatemessages.bukkit.utils.InvNavUtils;
import pl.lorrato.privatemessages.bukkit.utils.MainUtils;
import pl.lorrato.privatemessages.bukkit.utils.ServerImplUtils;

/**
 * Main class of PrivateMessages plugin (Bukkit Edition).
 */
public class PrivateMessages extends JavaPlugin {

    /**
     * Null until onEnable runs.
     */
    private static PrivateMessages instance;

    private UniversalScheduler scheduler;
    private Managers managers;
    private Messenger messenger;
    private InventoryCreator inventoryCreator;
    private ItemMetaEditor itemMetaEditor;
    private InvNavUtils invNavUtils;
    private SoundPlayer soundPlayer;
    private ConsoleSenderTempData consoleSenderTempData;

    private NotifierTask notifierTask;
    private ProxyModePlayerSettingsLoaderTask settingsLoaderTask;
    private ProxyModeExternalDatabasePlayerSettingsReloaderTask settingsReloaderTask = null;
    private ProxyModeLocalInstancePresentNotifierTask localInstancePresentNotifierTask = null;
    private ProxySharedSoundsConfigReloaderTask sharedSoundsConfigReloaderTask = null;
    private ProxyVanishNotifierTask vanishNotifierTask = null;
    private MessagesAutoPurgeTask messagesAutoPurgeTask;

    public static PrivateMessages get() {
        return instance;
    }

    @Override
    public void onEnable() {
        // Published first: the managers read the plugin back through get() while loading.
        instance = this;
        // The scheduler is used by the managers during load().
        scheduler = new UniversalScheduler(this);
        consoleSenderTempData = new ConsoleSenderTempData();
        soundPlayer = new SoundPlayer(this);
        invNavUtils = new InvNavUtils(this);

        // Also registers the listeners, the plugin channels and the commands.
        managers = new Managers(this);
        // Loads settings, messages and storage; everything below reads them.
        managers.load();

        // Needs the messages loaded, since the prefix is read from them.
        setupMessenger();

        notifierTask = new NotifierTask(this);
        // Started only after setupMessenger, because the task sends chat messages.
        notifierTask.start();

        // Created in every mode: joining players without loaded settings are queued on it.
        settingsLoaderTask = new ProxyModePlayerSettingsLoaderTask(this);

        if (getSettings().PROXY) {
            // Proxy-mode tasks exist only with PROXY on. Their fields stay null otherwise, and
            // onDisable checks for that.
            settingsReloaderTask = new ProxyModeExternalDatabasePlayerSettingsReloaderTask(this);
            settingsReloaderTask.start();

            localInstancePresentNotifierTask = new ProxyModeLocalInstancePresentNotifierTask(this);
            localInstancePresentNotifierTask.start();

            // Both tasks below work on the database shared with the proxy.
            if (getStorage() instanceof Storage_MySQL) {
                sharedSoundsConfigReloaderTask = new ProxySharedSoundsConfigReloaderTask(this);
                sharedSoundsConfigReloaderTask.start();

                if (getManagers().getIntegrationManager().isVanishSupported()) {
                    vanishNotifierTask = new ProxyVanishNotifierTask(this);
                    vanishNotifierTask.startTask();
                }
            }
        }

        if (getManagers().getIntegrationManager().isVanishSupported()) {
            getLogger().info("Vanish provider found! Using " + getManagers().getIntegrationManager().getUsedVanishPluginName());
        }

        // start() returns at once when auto-purge is disabled in the settings.
        messagesAutoPurgeTask = new MessagesAutoPurgeTask(this);
        messagesAutoPurgeTask.start();

        // Players already online (plugin loaded while the server runs) are handled as if they
        // had just joined.
        for (Player player : MainUtils.getOnlinePlayersCompat()) {
            // Also queues these players for the notifier and the settings loader, as for a real
            // join.
            getManagers().getListenersManager().getPlayerJoinListener().processPlayerJoin(player);
        }
    }

    @Override
    public void onDisable() {
        // Periodic tasks are stopped before the final save, so none of them runs during or after
        // it.
        getManagers().getIntegrationManager().stopIntegrationsIgnoreDataToStorageTask();
        messagesAutoPurgeTask.stop();
        notifierTask.stop();
        if (settingsReloaderTask != null)
            settingsReloaderTask.stop();
        if (localInstancePresentNotifierTask != null)
            localInstancePresentNotifierTask.stop();
        if (sharedSoundsConfigReloaderTask != null)
            sharedSoundsConfigReloaderTask.stop();
        if (vanishNotifierTask != null)
            vanishNotifierTask.stopTask();

        // Pending data is written before the save tasks are cancelled, so nothing queued is lost.
        getManagers().getPendingMessagesManager().savePendingMessagesToStorage();
        getManagers().getPendingMessagesManager().savePendingUnreadMessagesToStorage();
        getManagers().getPendingMessagesManager().cancelSaveTask();

        getManagers().getPlayerSettingsManager().savePendingChanges();
        getManagers().getPlayerSettingsManager().cancelSaveTask();

        for (Player player : MainUtils.getOnlinePlayersCompat()) {
            // Drops online players from the settings-loader queue so it holds no entries once the
            // plugin is off.
            settingsLoaderTask.removePlayer(player.getName());

            // Open plugin menus are closed; CLOSING_GUI keeps the close listener from reopening them.
            PlayerStates.State state = PlayerStates.getState(player);
            // Null or IDLE means no plugin menu is open.
            if (state != null && state != PlayerStates.State.IDLE) {
                PlayerStates.setState(player, PlayerStates.State.CLOSING_GUI);
                player.closeInventory();
                PlayerStates.setState(player, PlayerStates.State.IDLE);
            }
        }

        // Unregistered before the pool is closed, so no proxy message arrives once storage is
        // gone.
        getServer().getMessenger().unregisterIncomingPluginChannel(this);
        getServer().getMessenger().unregisterOutgoingPluginChannel(this);

        // Closed last, after every write above.
        getStorage().closePool();
    }

    /**
     * Picks the messenger, inventory creator and item meta editor by what the server supports:
     * Adventure ones on Paper-like servers exposing Adventure, legacy ones otherwise. Run again on
     * reload to apply a changed prefix.
     */
    public void setupMessenger() {
        // Both are needed: a Paper server, and Adventure reachable through
        // Player.sendMessage(Component).
        if (ServerImplUtils.isPaper() && isAdventureSupported()) {
            messenger = new AdventureMessenger();
            inventoryCreator = new AdventureInventoryCreator();
            itemMetaEditor = new AdventureItemMetaEditor();
        } else {
            messenger = new LegacyChatMessenger();
            inventoryCreator = new LegacyInventoryCreator();
            itemMetaEditor = new LegacyItemMetaEditor();
        }
        // A new messenger is built on every call, so the prefix has to be set again each time.
        messenger.setDefaultPrefix(getMessages().PLUGIN_PREFIX);
    }

    private boolean isAdventureSupported() {
        try {
            // Reflection keeps this class loadable on servers without Adventure. A missing class
            // or method selects the legacy implementations.
            Class<?> componentClass = Class.forName("net.kyori.adventure.text.Component");
            Player.class.getMethod("sendMessage", componentClass);
            return true;
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            return false;
        }
    }

    public Managers getManagers() {
        return managers;
    }

    public MessagesManager getMessages() {
        return getManagers().getMessagesManager();
    }

    public SettingsManager getSettings() {
        return getManagers().getSettingsManager();
    }

    public Storage getStorage() {
        return getManagers().getStorageManager().getStorage();
    }

    /**
     * May be null; check IntegrationsManager.isVanishSupported() first.
     */
    public IVanishProvider getVanish() {
        return getManagers().getIntegrationManager().getVanish();
    }

    public UniversalScheduler getScheduler() {
        return scheduler;
    }

    public Messenger getMessenger() {
        return messenger;
    }

    public InventoryCreator getInventoryCreator() {
        return inventoryCreator;
    }

    public ItemMetaEditor getItemMetaEditor() {
        return itemMetaEditor;
    }

    public InvNavUtils getInvNavUtils() {
        return invNavUtils;
    }

    public SoundPlayer getSoundPlayer() {
        return soundPlayer;
    }

    public ConsoleSenderTempData getConsoleSenderTempData() {
        return consoleSenderTempData;
    }

    public NotifierTask getNotifierTask() {
        return notifierTask;
    }

    public ProxyModePlayerSettingsLoaderTask getSettingsLoaderTask() {
        return settingsLoaderTask;
    }

    /**
     * Null unless proxy mode is on.
     */
    public ProxyModeExternalDatabasePlayerSettingsReloaderTask getSettingsReloaderTask() {
        return settingsReloaderTask;
    }

    public MessagesAutoPurgeTask getMessagesAutoPurgeTask() {
        return messagesAutoPurgeTask;
    }

    /**
     * The reply mode of Essentials, else of CMI, when one of them is present; otherwise the
     * configured one (1 while settings are not loaded).
     */
    public int getApplicableReplyCommandMode() {
        if (getSettings() == null)
            return 1;

        int mode = getManagers().getIntegrationManager().getReplyCommandModeOnEssentials();
        // -1 means that integration gives no mode. Essentials is asked first and wins over CMI.
        if (mode == -1)
            mode = getManagers().getIntegrationManager().getReplyCommandModeOnCMI();
        if (mode == -1)
            mode = getSettings().REPLY_COMMAND_MODE;
        return mode;
    }

    public boolean isPlayerVisibleToSender(Player sender, Player target) {
        // The same pm.vanishbypass permission lets messages reach hidden players in
        // MessageSending.
        return sender.canSee(target) || sender.hasPermission("pm.vanishbypass");
    }

    /**
     * Rebuilds and reopens the sound menu for every player who has a sound menu open, e.g. after
     * the proxy sent new sound configurations. Runs on the main thread.
     */
    public void reopenSoundMenuForAllPlayersWithOpenSoundMenu() {
        for (Player player : MainUtils.getOnlinePlayersCompat()) {
            PlayerStates.State state = PlayerStates.getState(player);
            // Only the two sound-menu states; any other open menu is left alone.
            if (state == PlayerStates.State.WAITING_SOUND_INVENTORY
                    || state == PlayerStates.State.WAITING_SOUND_DETAILS_INVENTORY) {
                getInvNavUtils().loadAndSendSoundInventory(player);
            }
        }
    }
}
