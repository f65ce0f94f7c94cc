// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.plugin;

public class PluginInformation {
    private final String description;

    public PluginInformation(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
