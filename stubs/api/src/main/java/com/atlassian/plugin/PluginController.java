// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.plugin;

public class PluginController {
    private final PluginAccessor pluginAccessor;

    public PluginController(PluginAccessor pluginAccessor) {
        this.pluginAccessor = pluginAccessor;
    }

    public void uninstall(Plugin plugin) {
        pluginAccessor.removePlugin(plugin);
    }
}
