// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.sal.api.component;

/** Static lookup of host components; the host, or a test, sets the locator. */
public abstract class ComponentLocator {
    private static ComponentLocator componentLocator;

    public static void setComponentLocator(ComponentLocator locator) {
        componentLocator = locator;
    }

    public static <T> T getComponent(Class<T> type) {
        return componentLocator.getComponentInternal(type);
    }

    protected abstract <T> T getComponentInternal(Class<T> type);
}
