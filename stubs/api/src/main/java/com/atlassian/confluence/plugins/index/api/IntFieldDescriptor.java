// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.confluence.plugins.index.api;

public class IntFieldDescriptor extends FieldDescriptor {
    private final int intValue;

    public IntFieldDescriptor(String name, int value, Store store) {
        super(name, String.valueOf(value), store);
        this.intValue = value;
    }

    public int getIntValue() {
        return intValue;
    }
}
