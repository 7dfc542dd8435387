// Stand-in for the Bukkit API: what plugin.yml says of a plugin.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
    private final Map<String, Object> permissionDefaults = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) {
        Map<String, Object> map = new Yaml().load(stream);
        // A missing key becomes the text "null" here, where Bukkit throws
        // InvalidDescriptionException for a missing name, version or main.
        name = String.valueOf(map.get("name"));
        version = String.valueOf(map.get("version"));
        main = String.valueOf(map.get("main"));
        Object commandMap = map.get("commands");
        if (commandMap instanceof Map<?, ?> entries) {
            entries.forEach((key, value) -> commands.put(String.valueOf(key),
                    value instanceof Map<?, ?> ? (Map<String, Object>) value : new LinkedHashMap<>()));
        }
        Object permissions = map.get("permissions");
        if (permissions instanceof Map<?, ?> entries) {
            entries.forEach((key, value) -> {
                if (value instanceof Map<?, ?> permission && permission.containsKey("default")) {
                    permissionDefaults.put(String.valueOf(key), permission.get("default"));
                }
            });
        }
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }

    /**
     * The default of each permission declared, as written: true, false, op or not op.
     */
    public Map<String, Object> getPermissionDefaults() {
        return permissionDefaults;
    }
}
