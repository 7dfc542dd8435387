package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A section stored in a LinkedHashMap. Paths walk nested sections only, never into lists. */
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final Configuration root;
    private final ConfigurationSection parent;
    private final String path;
    private final String fullPath;

    /** Creates the root section; only for {@link Configuration} implementations. */
    protected MemorySection() {
        if (!(this instanceof Configuration)) {
            throw new IllegalStateException("Cannot construct a root MemorySection when not a Configuration");
        }
        this.path = "";
        this.fullPath = "";
        this.parent = null;
        this.root = (Configuration) this;
    }

    protected MemorySection(ConfigurationSection parent, String path) {
        this.path = path;
        this.parent = parent;
        this.root = parent.getRoot();
        this.fullPath = createPath(parent, path);
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> result = new LinkedHashSet<>();
        ConfigurationSection defaults = copyDefaults() ? getDefaultSection() : null;
        if (defaults != null) {
            result.addAll(defaults.getKeys(deep));
        }
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            result.add(entry.getKey());
            if (deep && entry.getValue() instanceof ConfigurationSection sub) {
                for (String key : sub.getKeys(true)) {
                    result.add(entry.getKey() + "." + key);
                }
            }
        }
        return result;
    }

    @Override
    public boolean contains(String path) { return get(path) != null; }

    @Override
    public boolean isSet(String path) { return copyDefaults() ? contains(path) : get(path, null) != null; }

    @Override
    public String getCurrentPath() { return fullPath; }

    @Override
    public String getName() { return path; }

    @Override
    public Configuration getRoot() { return root; }

    @Override
    public ConfigurationSection getParent() { return parent; }

    @Override
    public void addDefault(String path, Object value) { root.addDefault(createPath(this, path), value); }

    /** The matching section of the root's defaults, or null. */
    public ConfigurationSection getDefaultSection() {
        Configuration defaults = root == null ? null : root.getDefaults();
        return defaults == null ? null : defaults.getConfigurationSection(getCurrentPath());
    }

    @Override
    public Object get(String path) { return get(path, getDefault(path)); }

    @Override
    public Object get(String path, Object def) {
        if (path.isEmpty()) {
            return this;
        }
        ConfigurationSection section = walk(path, false);
        if (section == this) {
            Object result = map.get(lastKey(path));
            return result == null ? def : result;
        }
        return section == null ? def : section.get(lastKey(path), def);
    }

    @Override
    public void set(String path, Object value) {
        // An empty path is accepted here: walk returns this section and lastKey gives an empty
        // key, so the value is stored under that key, where Bukkit throws
        // IllegalArgumentException.
        ConfigurationSection section = walk(path, value != null);
        String key = lastKey(path);
        if (section != this) {
            if (section != null) {
                section.set(key, value);
            }
        } else if (value == null) {
            map.remove(key);
        } else if (value instanceof Map<?, ?> values) {
            // A Map value becomes a nested section here, so getConfigurationSection finds it at
            // once; Bukkit's set stores the Map itself.
            createSection(key, values);
        } else {
            map.put(key, value);
        }
    }

    @Override
    public ConfigurationSection createSection(String path) {
        // An empty path likewise makes a section under an empty key here, while Bukkit throws
        // IllegalArgumentException.
        ConfigurationSection section = walk(path, true);
        if (section != this) {
            return section.createSection(lastKey(path));
        }
        MemorySection result = new MemorySection(this, lastKey(path));
        map.put(lastKey(path), result);
        return result;
    }

    /** The section holding the last key of path (null if missing and not created). Never indexes lists. */
    private ConfigurationSection walk(String path, boolean create) {
        ConfigurationSection section = this;
        int start = 0;
        // The separator is always '.' here, where Bukkit takes it from the root's options.
        for (int dot; (dot = path.indexOf('.', start)) != -1; start = dot + 1) {
            String node = path.substring(start, dot);
            ConfigurationSection sub = section.getConfigurationSection(node);
            if (sub == null && create) {
                sub = section.createSection(node);
            }
            if (sub == null) {
                return null;
            }
            section = sub;
        }
        return section;
    }

    private static String lastKey(String path) { return path.substring(path.lastIndexOf('.') + 1); }

    @Override
    public ConfigurationSection createSection(String path, Map<?, ?> map) {
        ConfigurationSection section = createSection(path);
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            String key = String.valueOf(entry.getKey());
            if (entry.getValue() instanceof Map<?, ?> values) {
                section.createSection(key, values);
            } else {
                section.set(key, entry.getValue());
            }
        }
        return section;
    }

    @Override
    public String getString(String path) {
        Object def = getDefault(path);
        return getString(path, def != null ? def.toString() : null);
    }

    @Override
    public String getString(String path, String def) {
        Object val = get(path, def);
        return val != null ? val.toString() : def;
    }

    @Override
    public int getInt(String path) { return getInt(path, getDefault(path) instanceof Number n ? n.intValue() : 0); }

    @Override
    public int getInt(String path, int def) { return get(path, def) instanceof Number n ? n.intValue() : def; }

    @Override
    public boolean isInt(String path) { return get(path) instanceof Integer; }

    @Override
    public boolean getBoolean(String path) { return getBoolean(path, getDefault(path) instanceof Boolean b && b); }

    @Override
    public boolean getBoolean(String path, boolean def) { return get(path, def) instanceof Boolean b ? b : def; }

    @Override
    public double getDouble(String path) {
        return getDouble(path, getDefault(path) instanceof Number n ? n.doubleValue() : 0);
    }

    @Override
    public double getDouble(String path, double def) {
        return get(path, def) instanceof Number n ? n.doubleValue() : def;
    }

    @Override
    public long getLong(String path) { return getLong(path, getDefault(path) instanceof Number n ? n.longValue() : 0); }

    @Override
    public long getLong(String path, long def) { return get(path, def) instanceof Number n ? n.longValue() : def; }

    @Override
    public List<?> getList(String path) { return getList(path, getDefault(path) instanceof List<?> l ? l : null); }

    @Override
    public List<?> getList(String path, List<?> def) { return get(path, def) instanceof List<?> l ? l : def; }

    @Override
    public List<String> getStringList(String path) {
        List<?> list = getList(path);
        List<String> result = new ArrayList<>();
        if (list != null) {
            for (Object o : list) {
                // Any Number, such as a BigInteger, is kept here; Bukkit keeps only the primitive
                // wrapper types and drops the rest.
                if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) {
                    result.add(String.valueOf(o));
                }
            }
        }
        return result;
    }

    @Override
    public List<Map<?, ?>> getMapList(String path) {
        List<?> list = getList(path);
        List<Map<?, ?>> result = new ArrayList<>();
        if (list != null) {
            for (Object o : list) {
                if (o instanceof Map<?, ?> m) {
                    result.add(m);
                }
            }
        }
        return result;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object val = get(path, null);
        if (val != null) {
            return val instanceof ConfigurationSection section ? section : null;
        }
        val = get(path, getDefault(path));
        return val instanceof ConfigurationSection ? createSection(path) : null;
    }

    protected Object getDefault(String path) {
        Configuration defaults = root == null ? null : root.getDefaults();
        return defaults == null ? null : defaults.get(createPath(this, path));
    }

    private boolean copyDefaults() {
        return root instanceof MemoryConfiguration config && config.options().copyDefaults();
    }

    /** Full path of key within section, relative to the root. */
    public static String createPath(ConfigurationSection section, String key) {
        String prefix = section.getCurrentPath();
        if (prefix == null || prefix.isEmpty()) {
            return key;
        }
        return key == null || key.isEmpty() ? prefix : prefix + "." + key;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + fullPath + "', root='"
                + (root == null ? null : root.getClass().getSimpleName()) + "']";
    }
}
