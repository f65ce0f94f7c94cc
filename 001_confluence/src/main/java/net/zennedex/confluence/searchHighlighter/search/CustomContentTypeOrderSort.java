/*
 * A sort on the integer index field vsh_type_order that carries only a direction, with constants
 * for each direction. expand replaces it with a field sort on that key, followed by relevance for
 * ties.
 */
package net.zennedex.confluence.searchHighlighter.search;

import com.atlassian.confluence.search.v2.SearchSort;
import com.atlassian.confluence.search.v2.sort.FieldSort;
import com.atlassian.confluence.search.v2.sort.MultiSearchSort;
import com.atlassian.confluence.search.v2.sort.RelevanceSort;

import java.util.Arrays;

public class CustomContentTypeOrderSort implements SearchSort {
    public static final String KEY = "vsh_type_order";
    public static final CustomContentTypeOrderSort DESCENDING = new CustomContentTypeOrderSort(SearchSort.Order.DESCENDING);
    public static final CustomContentTypeOrderSort ASCENDING = new CustomContentTypeOrderSort(SearchSort.Order.ASCENDING);
    /**
     * DEFAULT is the same instance as ASCENDING, so by default lower stored values come first.
     */
    public static final CustomContentTypeOrderSort DEFAULT = ASCENDING;
    private static final SearchSort.Type TYPE = SearchSort.Type.INTEGER;
    private final SearchSort.Order order;

    public SearchSort expand() {
        // The field sort reads the key as an integer and uses this sort's own direction.
        // RelevanceSort then breaks ties between equal values.
        return new MultiSearchSort(Arrays.asList(new FieldSort(KEY, TYPE, this.getOrder()), new RelevanceSort()));
    }

    public CustomContentTypeOrderSort(SearchSort.Order order) {
        this.order = order;
    }

    public SearchSort.Type getType() {
        return TYPE;
    }

    public String getKey() {
        return KEY;
    }

    public SearchSort.Order getOrder() {
        return this.order;
    }
}
