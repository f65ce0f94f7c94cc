/*
 * Connects the CQL field vsh_type_order to Confluence search: range conditions become
 * CustomContentTypeOrderRangeQuery objects over the same field name, and ordering becomes a
 * CustomContentTypeOrderSort in the requested direction. The base class receives 0 and 99 as the
 * field's bounds and uses this class to parse numbers from strings.
 */
package net.zennedex.confluence.searchHighlighter.search;

import com.atlassian.confluence.plugins.cql.spi.fields.AbstractNumericFieldHandler;
import com.atlassian.confluence.plugins.cql.spi.v2searchhelpers.V2SearchSortWrapper;
import com.atlassian.confluence.search.v2.Range;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SearchSort;
import com.atlassian.confluence.search.v2.sort.MultiSearchSort;
import com.atlassian.confluence.search.v2.sort.RelevanceSort;
import com.atlassian.querylang.query.FieldOrder;
import com.atlassian.querylang.query.OrderDirection;

import java.util.Arrays;

public class CustomContentTypeOrderFieldHandler extends AbstractNumericFieldHandler<Integer> {
    private static final String CQL_FIELD_NAME = "vsh_type_order";

    public CustomContentTypeOrderFieldHandler() {
        super(CQL_FIELD_NAME);
    }

    public FieldOrder buildOrder(OrderDirection order) {
        // Any direction other than ASC maps to descending, and so does a null direction.
        SearchSort.Order o = order == OrderDirection.ASC ? SearchSort.Order.ASCENDING : SearchSort.Order.DESCENDING;
        return new V2SearchSortWrapper(this.getSearchSort(o));
    }

    protected Integer parseNumber(String str) {
        // Input that is not a whole number, such as "1.5", makes Integer.valueOf throw
        // NumberFormatException.
        return Integer.valueOf(str);
    }

    protected SearchSort getSearchSort(SearchSort.Order order) {
        // Results with the same type order are then ranked by relevance.
        return new MultiSearchSort(Arrays.asList(new CustomContentTypeOrderSort(order), new RelevanceSort()));
    }

    protected Integer max() {
        return 99;
    }

    protected Integer min() {
        return 0;
    }

    protected SearchQuery createQuery(Integer lowerLimit, Integer upperLimit, boolean includeLowerLimit, boolean includeUpperLimit) {
        // The bounds and their inclusive flags are copied unchanged into the Range.
        return new CustomContentTypeOrderRangeQuery(CQL_FIELD_NAME, new Range(lowerLimit, upperLimit, includeLowerLimit, includeUpperLimit));
    }

    
}
