/*
 * Builds and wires every manager of the plugin in a fixed order, then exposes them through getters
 * that return null until load has run. Later steps read state made by earlier ones. Settings and
 * the storage type decide whether sound configurations load. Storage is set up before player
 * settings load. Integrations and settings together decide whether the ignore sync task starts.
 */
package pl.lorrato.privatemessages.bukkit.managers;

import pl.lorrato.privatemessages.bukkit.PrivateMessages;
import pl.lorrato.privatemessages.bukkit.storage.Storage_MySQL;

public class Managers {
    private FileConfigManagers configManagers;
    private SoundConfigurationsManager soundConfigurationsManager;
    private PlayerSettingsManager playerSettingsManager;
    private ListenersManager listenersManager;
    private StorageManager storageManager;
    private SettingsManager settingsManager;
    private MessagesManager messagesManager;
    private IntegrationsManager integrationManager;
    private PendingMessagesManager pendingMessagesManager;
    private PlayerTempDataManager playerTempDataManager;
    private PrivateMessages instance;

    public Managers(PrivateMessages plugin){
        this.instance = plugin;
    }

    /**
     * Integrations are hooked before any config is read; setupIntegrations uses no settings, while
     * their later queries read settings that exist once this method returns.
     */
    public void load(){
        integrationManager = new IntegrationsManager(instance);
        integrationManager.setupIntegrations();

        configManagers = new FileConfigManagers(instance);
        configManagers.setupConfigs();
        configManagers.reloadConfigs();

        messagesManager = new MessagesManager();
        messagesManager.load();

        settingsManager = new SettingsManager();
        settingsManager.load();
        
        // Must follow settingsManager and precede the sound check, which inspects the concrete
        // storage type, and the player-settings load from storage.
        storageManager = new StorageManager(instance);
        storageManager.setupStorage();

        soundConfigurationsManager = new SoundConfigurationsManager(instance);
        // load sound configurations unless using Proxy together with MySQL storage
        if (!settingsManager.PROXY
            || !(storageManager.getStorage() instanceof Storage_MySQL)) {
            soundConfigurationsManager.load();
        }

        playerSettingsManager = new PlayerSettingsManager(instance);
        playerSettingsManager.loadAllFromStorage();
        playerSettingsManager.registerSaveTask();

        // The ignore-sync task starts in proxy mode with Essentials or CMI present and its ignore
        // lists respected.
        if (((integrationManager.isEssentialsPresent() && getSettingsManager().ESSENTIALS_IGNORE_RESPECT)
                || (integrationManager.isCMIPresent() && getSettingsManager().CMI_IGNORE_RESPECT))
            && getSettingsManager().PROXY) {
            integrationManager.startIntegrationsIgnoreDataToStorageTask();
        }

        // Listeners are set up only after every loading step above has finished.
        listenersManager = new ListenersManager(instance);
        listenersManager.setupListeners();

        pendingMessagesManager = new PendingMessagesManager(instance);
        pendingMessagesManager.startSaveTask();

        // Built last, with no plugin reference, and nothing is loaded into it here.
        playerTempDataManager = new PlayerTempDataManager();
    }

    /**
     * @return the configManagers
     */
    public FileConfigManagers getConfigManagers() {
        return configManagers;
    }

    /**
     * @return the settingsManager
     */
    public SettingsManager getSettingsManager() {
        return settingsManager;
    }

    /**
     * @return the messagesManager
     */
    public MessagesManager getMessagesManager() {
        return messagesManager;
    }

    /**
     * @return the storageManager
     */
    public StorageManager getStorageManager() {
        return storageManager;
    }

    public SoundConfigurationsManager getSoundConfigurationsManager() {
        return soundConfigurationsManager;
    }

    public IntegrationsManager getIntegrationManager() {
        return this.integrationManager;
    }

    public PlayerSettingsManager getPlayerSettingsManager() {
        return playerSettingsManager;
    }

    public PendingMessagesManager getPendingMessagesManager() {
        return pendingMessagesManager;
    }

    public PlayerTempDataManager getPlayerTempDataManager() {
        return playerTempDataManager;
    }

    public ListenersManager getListenersManager() {
        return listenersManager;
    }

}
