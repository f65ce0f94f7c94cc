// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.confluence.search.v2.sort;

import com.atlassian.confluence.search.v2.SearchSort;

public class RelevanceSort implements SearchSort {
    @Override
    public String getKey() {
        return "score";
    }

    @Override
    public Order getOrder() {
        return Order.DESCENDING;
    }
}
