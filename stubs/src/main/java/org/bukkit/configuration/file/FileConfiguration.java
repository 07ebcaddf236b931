// Stand-in for the Bukkit API.
package org.bukkit.configuration.file;

import java.util.Map;

public class FileConfiguration {
    private final Object root;

    /**
     * Wraps a nested map; Bukkit's class is abstract and loads from files.
     */
    public FileConfiguration(Object root) { this.root = root; }

    public String getString(String path, String def) {
        Object value = root;
        for (String key : path.split("\\.")) value = value instanceof Map<?, ?> map ? map.get(key) : null;
        return value == null ? def : value.toString();
    }
}
