// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.confluence.search.v2;

public class Range<T> {
    private final T from;
    private final T to;
    private final boolean includeFrom;
    private final boolean includeTo;

    public Range(T from, T to, boolean includeFrom, boolean includeTo) {
        this.from = from;
        this.to = to;
        this.includeFrom = includeFrom;
        this.includeTo = includeTo;
    }

    public T getFrom() {
        return from;
    }

    public T getTo() {
        return to;
    }

    public boolean isIncludeFrom() {
        return includeFrom;
    }

    public boolean isIncludeTo() {
        return includeTo;
    }
}
