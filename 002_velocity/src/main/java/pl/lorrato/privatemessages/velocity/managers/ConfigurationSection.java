package pl.lorrato.privatemessages.velocity.managers;

import java.util.Map;

/**
 * A nested map of a YAML file, as returned by PluginConfig.getSection.
 */
public class ConfigurationSection {

    private final Map<String, Object> data;

    public ConfigurationSection(Map<String, Object> data) {
        this.data = data;
    }

    /**
     * @return the live map of this section's keys and values.
     */
    public Map<String, Object> getValues() {
        return data;
    }
}
