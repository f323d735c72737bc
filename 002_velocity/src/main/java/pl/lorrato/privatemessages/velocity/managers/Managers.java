package pl.lorrato.privatemessages.velocity.managers;

import pl.lorrato.privatemessages.velocity.PrivateMessages;

/**
 * Owns every manager and builds them in a fixed order in load(); getters return null before load()
 * runs.
 */
public class Managers {
    private ConfigManagers configManagers;
    private MessagesManager messagesManager;
    private SettingsManager settingsManager;
    private StorageManager storageManager;
    private IntegrationsManager integrationsManager;
    private SoundConfigurationsManager soundConfigurationsManager;
    private PlayerSettingsManager playerSettingsManager;
    private KnownPlayersManager knownPlayersManager;
    private PendingMessagesManager pendingMessagesManager;
    private PlayerTempDataManager playerTempDataManager;
    private ListenersManager listenersManager;
    private PrivateMessages instance;

    public Managers(PrivateMessages plugin) {
        this.instance = plugin;
    }

    public void load() {
        // Configs first: messages and settings are read from them, everything else reads settings.
        configManagers = new ConfigManagers(instance);
        configManagers.reloadConfigs();

        messagesManager = new MessagesManager();
        messagesManager.load(configManagers.getLangConfigManager());

        settingsManager = new SettingsManager();
        settingsManager.load(configManagers.getMainConfigManager());

        storageManager = new StorageManager(instance);
        storageManager.setupStorage();

        integrationsManager = new IntegrationsManager(instance);
        integrationsManager.setupVanish();
        if (settingsManager.ESSENTIALS_IGNORE_RESPECT) {
            integrationsManager.startEssentialsIgnoresUpdaterTask();
        }
        if (settingsManager.CMI_IGNORE_RESPECT) {
            integrationsManager.startCMIIgnoresUpdaterTask();
        }

        soundConfigurationsManager = new SoundConfigurationsManager(instance);
        soundConfigurationsManager.load();

        // Loaded before the save task starts, so the first save never works on an empty state.
        playerSettingsManager = new PlayerSettingsManager(instance);
        playerSettingsManager.loadAllFromStorage();
        playerSettingsManager.registerSaveTask();

        knownPlayersManager = new KnownPlayersManager(instance);
        knownPlayersManager.loadKnownPlayers(configManagers.getKnownPlayersConfigManager());
        knownPlayersManager.startTask();

        pendingMessagesManager = new PendingMessagesManager(instance);
        pendingMessagesManager.startSaveTask();

        playerTempDataManager = new PlayerTempDataManager();

        // Listeners and commands last, so nothing they reach is missing when they run.
        listenersManager = new ListenersManager(instance);
        listenersManager.registerListeners();

        new CommandsManager(instance).registerCommands();
    }

    public ConfigManagers getConfigManagers() {
        return configManagers;
    }

    public MessagesManager getMessagesManager() {
        return messagesManager;
    }

    public SettingsManager getSettingsManager() {
        return settingsManager;
    }

    public StorageManager getStorageManager() {
        return storageManager;
    }

    public IntegrationsManager getIntegrationsManager() {
        return integrationsManager;
    }

    public SoundConfigurationsManager getSoundConfigurationsManager() {
        return soundConfigurationsManager;
    }

    public PlayerSettingsManager getPlayerSettingsManager() {
        return playerSettingsManager;
    }

    public KnownPlayersManager getKnownPlayersManager() {
        return knownPlayersManager;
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
