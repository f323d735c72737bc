package pl.lorrato.privatemessages.velocity.managers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginConfig {
    private String sourceFileName;
    private String targetFileName;
    private Path dataPath;
    private Yaml yaml;

    private Map<String, Object> data = new HashMap<>();

    /**
     * Creates new PluginConfig object with the same name of target file as source file.
     * @param sourceFileName Name of the source file in resources directory.
     * @param dataPath Path to the plugin data directory.
     */
    public PluginConfig(String sourceFileName, Path dataPath) {
        // The copy in the data directory takes the same file name as the bundled resource.
        this(sourceFileName, sourceFileName, dataPath);
    }

    /**
     * Creates new PluginConfig object with custom name of target file.
     * @param sourceFileName Name of the source file in resources directory.
     * @param targetFileName Custom name of the target file
     * @param dataPath Path to the plugin data directory.
     */
    public PluginConfig(String sourceFileName, String targetFileName, Path dataPath) {
        this.sourceFileName = sourceFileName;
        this.targetFileName = targetFileName;
        this.dataPath = dataPath;
    }

    /**
     * Load config file from resources to plugin data directory and into memory
     */
    public void load() {
        // Create data directory
        if (Files.notExists(dataPath)) {
            try {
                Files.createDirectory(dataPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Path targetPath = dataPath.resolve(targetFileName);

        // Create config file
        if (Files.notExists(targetPath)) {
            // The resource is copied only when the target is missing, so edits to an existing file
            // survive a reload.
            try (InputStream stream = getClass().getClassLoader().getResourceAsStream(sourceFileName)) {
                Files.copy(stream, targetPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Load config file; when it cannot be read, the values held before stay
        yaml = new Yaml();
        try (InputStream inputStream = new FileInputStream(new File(targetPath.normalize().toString()))) {
            // The parsed document becomes a map of top-level keys. All getters and setters below act
            // only on that top level.
            data = yaml.load(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get SnakeYAML instance of file from memory
     * @return SnakeYAML instance
     */
    private Yaml getYaml() {
        return yaml;
    }

    /**
     * Get file object of target file
     * @return Target file as File object
     */
    public File getFile() {
        return new File(dataPath.resolve(targetFileName).normalize().toString());
    }

    /**
     * Export data from memory to a file
     */
    public void save() {
        Path configPath = dataPath.resolve(targetFileName);

        try (FileWriter writer = new FileWriter(configPath.normalize().toString())) {
            getYaml().dump(data, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get boolean from config
     * @param key key
     * @return Retrieved boolean
     */
    public Boolean getBoolean(String key) {
        if (data.containsKey(key)) {
            // Values go through their text form. Both a YAML boolean and the string "true" (any
            // case) give true. Anything else, including a key mapped to null, gives false.
            return Boolean.valueOf(String.valueOf(data.getOrDefault(key, false)));
        }
        return false;
    }

    /**
     * Set boolean in config
     * @param key key
     * @param value Value of the boolean
     */
    public void setBoolean(String key, Boolean value) {
        data.put(key, value);
    }

    /**
     * Get string from config
     * @param key key
     * @return Retrieved string
     */
    public String getString(String key) {
        if (data.containsKey(key)) {
            // A key present with a null value returns the text "null", not null. A missing key
            // returns null.
            return String.valueOf(data.getOrDefault(key, ""));
        }
        return null;
    }

    /**
     * Set string in config
     * @param key key
     * @param value Value of the string
     */
    public void setString(String key, String value) {
        data.put(key, value);
    }

    /**
     * Get string list from config
     * @param key key
     * @return Retrieved string list
     */
    public List<String> getStringList(String key) {
        if (data.containsKey(key)) {
            // The value is cast without checking its elements. A key holding a non-list value
            // fails at the cast or later, when an element is used.
            return (List<String>) data.getOrDefault(key, new ArrayList<>());
        }
        return null;
    }

    /**
     * Set string list in config
     * @param key key
     * @param list Value of the string list
     */
    public void setStringList(String key, List<String> list) {
        data.put(key, list);
    }

    /**
     * Get integer from config.
     * @param key Value key.
     * @return Integer that is currently inside the config with given key.
     */
    public Integer getInteger(String key) {
        if (data.containsKey(key)) {
            // The value is parsed from its text. For example, 5 and "5" both give 5, but 1.5 or a
            // null value throws NumberFormatException.
            return Integer.parseInt(String.valueOf(data.getOrDefault(key, 0)));
        }
        return 0;
    }

    /**
     * Assign a new value to integer.
     * @param key Value key.
     * @param value New value.
     */
    public void setInteger(String key, Integer value) {
        data.put(key, value);
    }

    /**
     * Get long from config.
     * @param key Value key.
     * @return Long that is currently inside the config with given key.
     */
    public Long getLong(String key) {
        if (data.containsKey(key)) {
            // Same parsing rule as getInteger. Values beyond the int range, like 3000000000, load
            // fine here.
            return Long.parseLong(String.valueOf(data.getOrDefault(key, 0)));
        }
        return 0L;
    }

    /**
     * Assign a new value to long.
     * @param key Value key.
     * @param value New value.
     */
    public void setLong(String key, Long value) {
        data.put(key, value);
    }

    /**
     * Get float from config.
     * @param key Value key.
     * @return Float that is currently inside the config with given key.
     */
    public Float getFloat(String key) {
        if (data.containsKey(key)) {
            return Float.parseFloat(String.valueOf(data.getOrDefault(key, 0)));
        }
        return 0f;
    }

    /**
     * Assign a new value to float.
     * @param key Value key.
     * @param value New value.
     */
    public void setFloat(String key, Float value) {
        data.put(key, value);
    }

    /**
     * Get double from config.
     * @param key Value key.
     * @return Double that is currently inside the config with given key.
     */
    public Double getDouble(String key) {
        if (data.containsKey(key)) {
            return Double.parseDouble(String.valueOf(data.getOrDefault(key, 0)));
        }
        return 0.0;
    }

    /**
     * Assign a new value to double.
     * @param key Value key.
     * @param value New value.
     */
    public void setDouble(String key, Double value) {
        data.put(key, value);
    }

    public ConfigurationSection getSection(String key) {
        Map<String, Object> sectionData;
        if (data.containsKey(key)) {
            // A non-map value throws ClassCastException here.
            sectionData = (Map<String, Object>) data.getOrDefault(key, new HashMap<String, Object>());

            // A key explicitly set to null yields an empty section instead of null.
            if (sectionData == null) {
                sectionData = new HashMap<>();
            }
        } else {
            sectionData = new HashMap<>();
        }

        return new ConfigurationSection(sectionData);
    }

    public void setSection(String key, Map<String, Object> map) {
        data.put(key, map);
    }

    /**
     * Follows the keys one level at a time. It returns null as soon as a step is not a map, or if
     * the final value is not a map. With no keys it returns the whole top-level map.
     */
    public Map<String, Object> getNestedValueMap(String... keys) {
        Object value = data;
        for (String key : keys) {
            if (!(value instanceof Map<?, ?>)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(key);
        }
        return value instanceof Map<?, ?> ? (Map<String, Object>) value : null;
    }

    public void overwriteNestedMap(Map<String, Object> newSubMap, String... keys) {
        Map<String, Object> current = data;

        // Walk down to the parent map, replacing non-map values with new maps
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = current.get(keys[i]);
            if (!(next instanceof Map<?, ?>)) {
                // A scalar sitting on the path is replaced by an empty map, so its old value is
                // lost.
                next = new HashMap<String, Object>();
                current.put(keys[i], next);
            }
            current = (Map<String, Object>) next;
        }

        current.put(keys[keys.length - 1], newSubMap);
    }

    /**
     * Returns only top-level keys, as strings. A numeric YAML key such as 5 comes back as "5".
     */
    public List<String> getKeys() {
        if (data == null) {
            return new ArrayList<>();
        }

        List<String> keys = new ArrayList<>();
        for (Object k : data.keySet()) {
            keys.add(String.valueOf(k));
        }
        return keys;
    }

    public boolean containsKey(String key) {
        return data.containsKey(key);
    }
}
