/* Stand-in for the Bukkit API's ConfigurationSection: a view of one section of a
   configuration, addressed by dotted paths, with fallback to the root's defaults. */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    private final Configuration root;
    private final String prefix;

    protected ConfigurationSection() {
        this.root = (Configuration) this;
        this.prefix = "";
    }

    /**
     * Sections here are views that look up the root's one map by prefix on every call, so get
     * returns a new object each time, and a section obtained earlier sees later changes at its
     * path, removal included; Bukkit's sections hold their own maps and stay as they were when
     * detached.
     */
    private ConfigurationSection(Configuration root, String prefix) {
        this.root = root;
        this.prefix = prefix;
    }

    public Object get(String path) {
        Object value = get(path, null);
        return value == null ? defaultValue(path) : value;
    }

    public Object get(String path, Object def) {
        String full = full(path);
        Object value = raw(full);
        if (value == null) return def;
        return value instanceof Map ? new ConfigurationSection(root, full) : value;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public boolean isSet(String path) {
        return raw(full(path)) != null;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        Object stored = copy(value);
        String[] keys = full(path).split("\\.");
        Map<String, Object> map = root.data;
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = map.get(keys[i]);
            if (!(next instanceof Map)) {
                if (stored == null) return;
                next = new LinkedHashMap<String, Object>();
                map.put(keys[i], next);
            }
            map = (Map<String, Object>) next;
        }
        String last = keys[keys.length - 1];
        if (stored == null) map.remove(last);
        else map.put(last, stored);
    }

    public String getString(String path) {
        Object def = defaultValue(path);
        return getString(path, def == null ? null : def.toString());
    }

    public String getString(String path, String def) {
        Object value = get(path, null);
        return value == null ? def : value.toString();
    }

    public int getInt(String path) {
        return getInt(path, defaultValue(path) instanceof Number n ? n.intValue() : 0);
    }

    public int getInt(String path, int def) {
        return get(path, null) instanceof Number n ? n.intValue() : def;
    }

    public long getLong(String path) {
        return getLong(path, defaultValue(path) instanceof Number n ? n.longValue() : 0L);
    }

    public long getLong(String path, long def) {
        return get(path, null) instanceof Number n ? n.longValue() : def;
    }

    public double getDouble(String path) {
        if (get(path, null) instanceof Number n) return n.doubleValue();
        return defaultValue(path) instanceof Number n ? n.doubleValue() : 0.0;
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, defaultValue(path) instanceof Boolean b && b);
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path, null) instanceof Boolean b ? b : def;
    }

    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object item : list) {
                if (item instanceof String || item instanceof Number
                        || item instanceof Boolean || item instanceof Character) {
                    result.add(String.valueOf(item));
                }
            }
        }
        return result;
    }

    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object item : list) {
                if (item instanceof Map<?, ?> map) result.add(map);
            }
        }
        return result;
    }

    public boolean isInt(String path) {
        return get(path) instanceof Integer;
    }

    public boolean isList(String path) {
        return get(path) instanceof List;
    }

    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        String full = full(path);
        Object value = raw(full);
        if (value != null) return value instanceof Map ? new ConfigurationSection(root, full) : null;
        if (!(defaultValue(path) instanceof ConfigurationSection)) return null;
        set(path, new LinkedHashMap<String, Object>());
        return new ConfigurationSection(root, full);
    }

    /**
     * Keys come only from values that were set here; Bukkit's also adds the defaults' keys when
     * the root's copyDefaults option is on.
     */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        if (raw(prefix) instanceof Map<?, ?> map) addKeys(keys, map, "", deep);
        return keys;
    }

    private static void addKeys(Set<String> keys, Map<?, ?> map, String start, boolean deep) {
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            String key = start + entry.getKey();
            keys.add(key);
            if (deep && entry.getValue() instanceof Map<?, ?> child) addKeys(keys, child, key + ".", true);
        }
    }

    private String full(String path) {
        return prefix.isEmpty() ? path : prefix + "." + path;
    }

    private Object raw(String full) {
        Object current = root.data;
        if (full.isEmpty()) return current;
        for (String key : full.split("\\.")) {
            if (!(current instanceof Map<?, ?> map)) return null;
            current = map.get(key);
        }
        return current;
    }

    private Object defaultValue(String path) {
        Configuration defaults = root.getDefaults();
        return defaults == null ? null : defaults.get(full(path));
    }

    private static Object copy(Object value) {
        if (value instanceof ConfigurationSection section) value = section.raw(section.prefix);
        if (value instanceof Map<?, ?> map) {
            Map<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                result.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
            }
            return result;
        }
        return value;
    }
}
