// Stand-in for Bukkit's MemorySection: a ConfigurationSection kept in an ordered map.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();

    @Override
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(getValues(deep).keySet());
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, v) -> {
            out.put(k, v);
            if (deep && v instanceof MemorySection) {
                ((MemorySection) v).getValues(true).forEach((k2, v2) -> out.put(k + "." + k2, v2));
            }
        });
        return out;
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public Object get(String path) {
        return get(path, null);
    }

    @Override
    public Object get(String path, Object def) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            Object v = map.get(path);
            return v == null ? def : v;
        }
        Object child = map.get(path.substring(0, dot));
        return child instanceof MemorySection ? ((MemorySection) child).get(path.substring(dot + 1), def) : def;
    }

    @Override
    public void set(String path, Object value) {
        // Paths always split on '.' here; Bukkit takes the separator from the root's options.
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String head = path.substring(0, dot);
            Object child = map.get(head);
            if (!(child instanceof MemorySection)) {
                if (value == null) {
                    return;
                }
                child = new MemorySection();
                map.put(head, child);
            }
            ((MemorySection) child).set(path.substring(dot + 1), value);
        } else if (value == null) {
            map.remove(path);
        } else if (value instanceof Map) {
            MemorySection section = new MemorySection();
            ((Map<?, ?>) value).forEach((k, v) -> section.set(String.valueOf(k), v));
            map.put(path, section);
        } else {
            map.put(path, value);
        }
    }

    @Override
    public String getString(String path) {
        return getString(path, null);
    }

    @Override
    public String getString(String path, String def) {
        Object v = get(path);
        return v != null ? v.toString() : def;
    }

    @Override
    public int getInt(String path) {
        return getInt(path, 0);
    }

    @Override
    public int getInt(String path, int def) {
        Object v = get(path);
        return v instanceof Number ? ((Number) v).intValue() : def;
    }

    @Override
    public long getLong(String path) {
        return getLong(path, 0);
    }

    @Override
    public long getLong(String path, long def) {
        Object v = get(path);
        return v instanceof Number ? ((Number) v).longValue() : def;
    }

    @Override
    public double getDouble(String path) {
        return getDouble(path, 0);
    }

    @Override
    public double getDouble(String path, double def) {
        Object v = get(path);
        return v instanceof Number ? ((Number) v).doubleValue() : def;
    }

    @Override
    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        Object v = get(path);
        return v instanceof Boolean ? (Boolean) v : def;
    }

    @Override
    public List<?> getList(String path) {
        Object v = get(path);
        return v instanceof List ? (List<?>) v : null;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object o : list) {
                if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) {
                    out.add(String.valueOf(o));
                }
            }
        }
        return out;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object v = get(path);
        return v instanceof ConfigurationSection ? (ConfigurationSection) v : null;
    }

    protected Map<String, Object> toPlainMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, v) -> out.put(k, v instanceof MemorySection ? ((MemorySection) v).toPlainMap() : v));
        return out;
    }
}
