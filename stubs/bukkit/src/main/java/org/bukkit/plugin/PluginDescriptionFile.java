// Stand-in for Bukkit's PluginDescriptionFile: the parsed plugin.yml.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PluginDescriptionFile {
    private final Map<?, ?> yaml;

    /**
     * No keys are checked here, so getName, getMain and getVersion can give null; Bukkit rejects a
     * plugin.yml that lacks name, main or version.
     */
    public PluginDescriptionFile(Map<?, ?> yaml) {
        this.yaml = yaml;
    }

    private String str(String key) {
        Object v = yaml.get(key);
        return v == null ? null : v.toString();
    }

    private List<String> list(String key) {
        List<String> out = new ArrayList<>();
        Object v = yaml.get(key);
        if (v instanceof List) {
            for (Object o : (List<?>) v) {
                out.add(String.valueOf(o));
            }
        } else if (v != null) {
            out.add(v.toString());
        }
        return out;
    }

    public String getName() {
        return str("name");
    }

    public String getMain() {
        return str("main");
    }

    public String getVersion() {
        return str("version");
    }

    public String getDescription() {
        return str("description");
    }

    public List<String> getAuthors() {
        List<String> authors = list("author");
        authors.addAll(list("authors"));
        return authors;
    }

    public List<String> getDepend() {
        return list("depend");
    }

    public List<String> getSoftDepend() {
        return list("softdepend");
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        Object v = yaml.get("commands");
        return v instanceof Map ? (Map<String, Map<String, Object>>) v : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getPermissions() {
        Object v = yaml.get("permissions");
        return v instanceof Map ? (Map<String, Map<String, Object>>) v : new LinkedHashMap<>();
    }
}
