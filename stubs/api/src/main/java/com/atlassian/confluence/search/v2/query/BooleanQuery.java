// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.search.v2.SearchQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only must and should queries, unlike Confluence's BooleanQuery, which also takes must-not
 * queries.
 */
public class BooleanQuery implements SearchQuery {
    private final List<SearchQuery> mustQueries;
    private final List<SearchQuery> shouldQueries;

    private BooleanQuery(Builder builder) {
        this.mustQueries = builder.must;
        this.shouldQueries = builder.should;
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<SearchQuery> getMustQueries() {
        return mustQueries;
    }

    public List<SearchQuery> getShouldQueries() {
        return shouldQueries;
    }

    public static class Builder {
        private final List<SearchQuery> must = new ArrayList<>();
        private final List<SearchQuery> should = new ArrayList<>();

        public Builder addMust(SearchQuery query) {
            must.add(query);
            return this;
        }

        public Builder addShould(SearchQuery query) {
            should.add(query);
            return this;
        }

        public BooleanQuery build() {
            return new BooleanQuery(this);
        }
    }
}
