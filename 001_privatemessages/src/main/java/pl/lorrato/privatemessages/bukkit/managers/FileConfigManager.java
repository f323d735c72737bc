package pl.lorrato.privatemessages.bukkit.managers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.file.YamlConfiguration;

import pl.lorrato.privatemessages.bukkit.PrivateMessages;

/**
 * One YAML file of the data folder. Keys missing from the file are filled in from the defaults
 * resource in the plugin jar, when one is given.
 */
public class FileConfigManager {

    private final PrivateMessages instance;
    private final File file;
    private final String defaultsResource;
    private YamlConfiguration config = new YamlConfiguration();

    /**
     * @param defaultsResource jar path of the file holding the default values, or null for none
     */
    public FileConfigManager(PrivateMessages plugin, File file, String defaultsResource) {
        this.instance = plugin;
        this.file = file;
        this.defaultsResource = defaultsResource;
    }

    public void reload() {
        // A missing file gives an empty configuration, and an unreadable one is logged and also
        // gives an empty one; the defaults below then fill it.
        config = YamlConfiguration.loadConfiguration(file);

        if (defaultsResource != null) {
            // Null when the jar has no such resource; the file's contents are then used as they
            // are.
            InputStream defaults = instance.getResource(defaultsResource);
            if (defaults != null) {
                // Filled in memory only; save() writes them to the file too.
                YamlConfiguration defaultConfig = YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8));
                // getKeys(true) yields section paths as well as leaves. A section already in the
                // file is skipped, while its missing children are still added under their own
                // paths.
                for (String key : defaultConfig.getKeys(true)) {
                    if (!config.contains(key)) {
                        config.set(key, defaultConfig.get(key));
                    }
                }
            }
        }
    }

    public void save() {
        try {
            config.save(file);
        } catch (IOException e) {
            // A failed save is only logged; the in-memory config keeps its values.
            instance.getLogger().warning("Cannot save " + file.getName() + ": " + e.getMessage());
        }
    }

    public YamlConfiguration getConfig() {
        return config;
    }

    public File getFile() {
        return file;
    }
}
