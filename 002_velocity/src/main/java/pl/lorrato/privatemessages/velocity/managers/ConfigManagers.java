package pl.lorrato.privatemessages.velocity.managers;

import pl.lorrato.privatemessages.velocity.PrivateMessages;

/**
 * Holds one PluginConfig per file in the plugin data directory: the main config, the language
 * file translations/&lt;LANGUAGE&gt;/messages.yml, the sounds file pushed to backend servers and the
 * list of known players.
 */
public class ConfigManagers {

    private PrivateMessages instance;

    private PluginConfig mainConfig;
    private PluginConfig langConfig;
    private PluginConfig soundsConfig;
    private PluginConfig knownPlayersConfig;

    public ConfigManagers(PrivateMessages plugin) {
        instance = plugin;
    }

    /**
     * (Re)reads every file; the language file is picked again from the main config's LANGUAGE.
     * Files missing from the data directory are first copied from the plugin jar.
     */
    public void reloadConfigs() {
        mainConfig = new PluginConfig("config.yml", instance.getDataDirectory());
        mainConfig.load();

        langConfig = new PluginConfig("translations/" + mainConfig.getString("LANGUAGE") + "/messages.yml", instance.getDataDirectory());
        langConfig.load();

        soundsConfig = new PluginConfig("sounds.yml", instance.getDataDirectory());
        soundsConfig.load();

        knownPlayersConfig = new PluginConfig("known-players.yml", instance.getDataDirectory());
        knownPlayersConfig.load();
    }

    public PluginConfig getMainConfigManager() {
        return mainConfig;
    }

    public PluginConfig getLangConfigManager() {
        return langConfig;
    }

    public PluginConfig getSoundsConfigManager() {
        return soundsConfig;
    }

    public PluginConfig getKnownPlayersConfigManager() {
        return knownPlayersConfig;
    }
}
