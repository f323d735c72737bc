package pl.lorrato.privatemessages.bukkit.managers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;

import pl.lorrato.privatemessages.bukkit.PrivateMessages;

/**
 * Holds the plugin's files in the data folder: config.yml, sounds.yml and
 * translations/&lt;language&gt;/messages.yml (language from the "Language" key of config.yml).
 */
public class FileConfigManagers {

    private static final String MAIN_CONFIG = "config.yml";
    private static final String SOUNDS_CONFIG = "sounds.yml";
    private static final String DEFAULT_LANG_CONFIG = "translations/en/messages.yml";

    private PrivateMessages instance;

    private FileConfigManager mainConfigManager;
    private FileConfigManager langConfigManager;
    private FileConfigManager soundsConfigManager;

    public FileConfigManagers(PrivateMessages plugin) {
        this.instance = plugin;
    }

    /**
     * Creates the data folder and copies the default files from the jar, never overwriting files
     * that already exist.
     */
    public void setupConfigs() {
        instance.getDataFolder().mkdirs();

        saveDefault(MAIN_CONFIG);
        saveDefault(SOUNDS_CONFIG);
        saveDefault(DEFAULT_LANG_CONFIG);

        // config.yml takes its own jar copy as defaults, so new keys appear in memory without
        // touching the user's file.
        mainConfigManager = new FileConfigManager(instance, new File(instance.getDataFolder(), MAIN_CONFIG), MAIN_CONFIG);
        // No defaults: the sound IDs are exactly the ones in the file.
        soundsConfigManager = new FileConfigManager(instance, new File(instance.getDataFolder(), SOUNDS_CONFIG), null);
    }

    /**
     * Reads all files again. The messages file follows the language currently configured; only
     * the English one ships with the plugin.
     */
    public void reloadConfigs() {
        // setupConfigs must have run first, or this manager is null. The main config is read first
        // because the language path depends on it.
        mainConfigManager.reload();

        // Example: "Language: pl" gives translations/pl/messages.yml. That file is never copied
        // from the jar; if it is absent the config is empty and every text comes from the English
        // defaults.
        String langConfig = "translations/" + mainConfigManager.getConfig().getString("Language", "en") + "/messages.yml";
        // English texts fill in keys missing from the chosen translation.
        langConfigManager = new FileConfigManager(instance, new File(instance.getDataFolder(), langConfig), DEFAULT_LANG_CONFIG);
        langConfigManager.reload();

        soundsConfigManager.reload();
    }

    /**
     * Replaces the local sounds file with the proxy's copy and reloads it.
     *
     * @param base64EncodedFileContent the proxy's sounds file, Base64 encoded
     */
    public void replaceSoundsConfigFromProxy(String base64EncodedFileContent) {
        try {
            // A bad Base64 string throws before anything is written, leaving the file and the
            // loaded config as they were.
            Files.write(soundsConfigManager.getFile().toPath(), Base64.getDecoder().decode(base64EncodedFileContent));
        } catch (IOException | IllegalArgumentException e) {
            instance.getLogger().warning("Cannot replace " + SOUNDS_CONFIG + " with the proxy's copy: " + e.getMessage());
            return;
        }
        soundsConfigManager.reload();
    }

    private void saveDefault(String path) {
        // saveResource with false would also skip, but it logs a warning when the file exists;
        // checking first avoids that.
        if (!new File(instance.getDataFolder(), path).exists()) {
            instance.saveResource(path, false);
        }
    }

    public FileConfigManager getMainConfigManager() {
        return mainConfigManager;
    }

    /**
     * Null until reloadConfigs has run once.
     */
    public FileConfigManager getLangConfigManager() {
        return langConfigManager;
    }

    public FileConfigManager getSoundsConfigManager() {
        return soundsConfigManager;
    }
}
