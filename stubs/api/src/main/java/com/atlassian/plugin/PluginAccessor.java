// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The installed plugins, by key. */
public class PluginAccessor {
    private final Map<String, Plugin> plugins = new ConcurrentHashMap<>();

    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getKey(), plugin);
    }

    public void removePlugin(Plugin plugin) {
        plugins.remove(plugin.getKey());
    }

    public Plugin getPlugin(String key) {
        return plugins.get(key);
    }

    public List<Plugin> getPlugins() {
        return new ArrayList<>(plugins.values());
    }
}
