/*
 * Collects the integer top-level keys of the sounds config as sound configuration IDs, which
 * containsConfiguration and getConfigurationList answer from. load must run first, since the list
 * starts empty; it skips any key that is not an integer and logs a warning for it.
 */
package pl.lorrato.privatemessages.velocity.managers;

import java.util.ArrayList;
import java.util.List;

import pl.lorrato.privatemessages.velocity.PrivateMessages;

public class SoundConfigurationsManager {
    private List<Integer> soundConfigurations = new ArrayList<>();
    private PrivateMessages instance;

    public SoundConfigurationsManager(PrivateMessages plugin) {
        instance = plugin;
    }

    public void load() {
        // A fresh list means a reload drops IDs whose keys are gone.
        soundConfigurations = new ArrayList<>();
        PluginConfig config = instance.getManagers().getConfigManagers().getSoundsConfigManager();

        for (String number : config.getKeys()) {
            Integer id;

            try {
                id = Integer.valueOf(number);
            } catch (NumberFormatException e) {
                instance.getLogger().warn("Cannot load configuration for sound with ID \"" + number + "\". ID has to be a number!");
                continue;
            }
            // Keys "5" and "05" both parse to 5, so it is kept once.
            if (!soundConfigurations.contains(id)) {
                soundConfigurations.add(id);
            }
        }
    }

    public boolean containsConfiguration(Integer id) {
        return soundConfigurations.contains(id);
    }

    public List<Integer> getConfigurationList() {
        return soundConfigurations;
    }
}
