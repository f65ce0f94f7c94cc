// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.search.v2.SearchQuery;

import java.util.ArrayList;
import java.util.List;

public class BooleanQuery implements SearchQuery {
    private final List<SearchQuery> mustQueries;
    private final List<SearchQuery> shouldQueries;
    private final List<SearchQuery> mustNotQueries;

    private BooleanQuery(Builder builder) {
        this.mustQueries = builder.must;
        this.shouldQueries = builder.should;
        this.mustNotQueries = builder.mustNot;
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

    public List<SearchQuery> getMustNotQueries() {
        return mustNotQueries;
    }

    public static class Builder {
        private final List<SearchQuery> must = new ArrayList<>();
        private final List<SearchQuery> should = new ArrayList<>();
        private final List<SearchQuery> mustNot = new ArrayList<>();

        public Builder addMust(SearchQuery query) {
            must.add(query);
            return this;
        }

        public Builder addShould(SearchQuery query) {
            should.add(query);
            return this;
        }

        public Builder addMustNot(SearchQuery query) {
            mustNot.add(query);
            return this;
        }

        public BooleanQuery build() {
            return new BooleanQuery(this);
        }
    }
}
