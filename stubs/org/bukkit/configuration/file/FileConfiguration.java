// Paper API stand-in.
package org.bukkit.configuration.file;

import java.util.HashMap;

/**
 * Unlike Bukkit, dotted paths stay flat keys.
 */
public class FileConfiguration extends HashMap<String, Object> {

    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }
    public String getString(String path, String def) { return get(path) instanceof String s ? s : def; }
}
