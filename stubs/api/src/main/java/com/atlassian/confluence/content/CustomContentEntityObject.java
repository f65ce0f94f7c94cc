// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.confluence.content;

import com.atlassian.confluence.core.ContentEntityObject;

public class CustomContentEntityObject extends ContentEntityObject {
    private final String pluginModuleKey;

    public CustomContentEntityObject(String pluginModuleKey) {
        this.pluginModuleKey = pluginModuleKey;
    }

    public String getPluginModuleKey() {
        return pluginModuleKey;
    }
}
