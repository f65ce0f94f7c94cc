/*
 * An integer range query on a named index field that adds nothing to IntegerRangeQuery.
 */
package net.zennedex.confluence.searchHighlighter.search;

import com.atlassian.confluence.search.v2.Range;
import com.atlassian.confluence.search.v2.query.IntegerRangeQuery;

public class CustomContentTypeOrderRangeQuery extends IntegerRangeQuery {

    public CustomContentTypeOrderRangeQuery(String fieldName, Range<Integer> range) {
        super(fieldName, range);
    }
}
