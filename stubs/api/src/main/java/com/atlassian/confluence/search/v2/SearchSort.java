// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.confluence.search.v2;

public interface SearchSort {
    enum Order { ASCENDING, DESCENDING }

    enum Type { STRING, INTEGER, LONG }

    String getKey();

    Order getOrder();

    /** The plain sorts that this one stands for. */
    default SearchSort expand() {
        return this;
    }
}
