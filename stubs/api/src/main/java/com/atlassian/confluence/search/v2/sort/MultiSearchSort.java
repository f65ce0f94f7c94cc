// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.confluence.search.v2.sort;

import com.atlassian.confluence.search.v2.SearchSort;

import java.util.List;
import java.util.stream.Collectors;

/** Sorts by each of its sorts in turn, the next deciding ties of the one before. */
public class MultiSearchSort implements SearchSort {
    private final List<SearchSort> searchSorts;

    public MultiSearchSort(List<? extends SearchSort> searchSorts) {
        this.searchSorts = List.copyOf(searchSorts);
    }

    public List<SearchSort> getSearchSorts() {
        return searchSorts;
    }

    @Override
    public String getKey() {
        return searchSorts.stream().map(SearchSort::getKey).collect(Collectors.joining(","));
    }

    @Override
    public Order getOrder() {
        return searchSorts.isEmpty() ? Order.ASCENDING : searchSorts.get(0).getOrder();
    }

    @Override
    public SearchSort expand() {
        return new MultiSearchSort(searchSorts.stream().map(SearchSort::expand).collect(Collectors.toList()));
    }
}
