// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.confluence.plugins.cql.spi.v2searchhelpers;

import com.atlassian.confluence.search.v2.SearchSort;
import com.atlassian.querylang.query.FieldOrder;

public class V2SearchSortWrapper implements FieldOrder {
    private final SearchSort searchSort;

    public V2SearchSortWrapper(SearchSort searchSort) {
        this.searchSort = searchSort;
    }

    public SearchSort getSearchSort() {
        return searchSort;
    }
}
