// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;

import io.atlassian.fugue.Option;

/** Stands for the licence server: it knows its plugin's key and never has a licence for it. */
public class PluginLicenseManager {
    private final String pluginKey;

    public PluginLicenseManager(String pluginKey) {
        this.pluginKey = pluginKey;
    }

    public String getPluginKey() {
        return pluginKey;
    }

    public Option<PluginLicense> getLicense() {
        return Option.none();
    }
}
