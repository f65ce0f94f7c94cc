// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.plugin;

public class PluginParseException extends RuntimeException {
    public PluginParseException(String message) {
        super(message);
    }
}
