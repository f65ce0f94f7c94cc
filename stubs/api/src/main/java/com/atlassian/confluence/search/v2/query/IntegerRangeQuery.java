// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.search.v2.Range;
import com.atlassian.confluence.search.v2.SearchQuery;

public class IntegerRangeQuery implements SearchQuery {
    private final String fieldName;
    private final Range<Integer> range;

    public IntegerRangeQuery(String fieldName, Range<Integer> range) {
        this.fieldName = fieldName;
        this.range = range;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Range<Integer> getRange() {
        return range;
    }
}
