package pl.lorrato.privatemessages.velocity.managers;

import com.velocitypowered.api.event.EventManager;

import pl.lorrato.privatemessages.velocity.PrivateMessages;
import pl.lorrato.privatemessages.velocity.listeners.PlayerDisconnectListener;
import pl.lorrato.privatemessages.velocity.listeners.PlayerLoginListener;
import pl.lorrato.privatemessages.velocity.listeners.PlayerSettingsModifyListener;
import pl.lorrato.privatemessages.velocity.listeners.PluginMessagesListener;
import pl.lorrato.privatemessages.velocity.listeners.PreCommandExecutionListener;
import pl.lorrato.privatemessages.velocity.listeners.PremiumVanishListener;

/**
 * Creates the plugin's listeners and registers them with the proxy event manager.
 */
public class ListenersManager {

    private PrivateMessages instance;

    private PluginMessagesListener pluginMessagesListener;

    public ListenersManager(PrivateMessages plugin) {
        instance = plugin;
    }

    public void registerListeners() {
        EventManager eventManager = instance.getServer().getEventManager();

        pluginMessagesListener = new PluginMessagesListener(instance);
        pluginMessagesListener.load();
        eventManager.register(instance, pluginMessagesListener);

        eventManager.register(instance, new PlayerLoginListener(instance));
        eventManager.register(instance, new PlayerDisconnectListener(instance));
        eventManager.register(instance, new PlayerSettingsModifyListener(instance));
        eventManager.register(instance, new PreCommandExecutionListener(instance));

        // Its event class comes from PremiumVanish, so it is registered only when that plugin is hooked.
        if (instance.getManagers().getIntegrationsManager().isVanishSupported()) {
            eventManager.register(instance, new PremiumVanishListener(instance));
        }
    }

    public PluginMessagesListener getPluginMessagesListener() {
        return pluginMessagesListener;
    }
}
