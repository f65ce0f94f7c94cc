// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.confluence.plugins.index.api;

public class FieldDescriptor {
    public enum Store { YES, NO }

    private final String name;
    private final String value;

    /**
     * The store flag is dropped here; Confluence keeps it.
     */
    public FieldDescriptor(String name, String value, Store store) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
