// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.confluence.labels;

public class Label {
    private final String name;
    private final String namespace;

    public Label(String name, String namespace) {
        this.name = name;
        this.namespace = namespace;
    }

    public String getName() {
        return name;
    }

    public String getNamespace() {
        return namespace;
    }
}
