/*
 * Decorates Confluence v2 searches so that a logged-in user's search runs through a wrapper, while
 * anonymous searches pass through untouched. decorate asks the user manager for the current remote
 * user and, if there is one, wraps the incoming ISearch in the inner class. The wrapper forwards
 * every property to the original search except the query, which it rebuilds around the original.
 */
package net.zennedex.confluence.searchHighlighter.decorator;

import com.atlassian.confluence.api.service.search.CQLSearchService;
import com.atlassian.confluence.search.v2.HightlightParams;
import com.atlassian.confluence.search.v2.ISearch;
import com.atlassian.confluence.search.v2.SearchDecorator;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SearchSort;
import com.atlassian.confluence.search.v2.query.BooleanQuery;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.sal.api.user.UserManager;

import java.util.Optional;

import net.zennedex.confluence.searchHighlighter.ao.SettingsService;

import org.springframework.beans.factory.annotation.Autowired;

public class PromoteArchivedSpaceSearchDecorator implements SearchDecorator {

    private SettingsService settingsService;

    @ComponentImport
    private UserManager userManager;
    @ComponentImport
    private SpaceManager spaceManager;
    @ComponentImport
    private CQLSearchService cqlSearchService;

    /**
     * The settings, space and CQL services are stored here, but only the user manager is read.
     */
    @Autowired
    public PromoteArchivedSpaceSearchDecorator(SettingsService settingsService, UserManager userManager, CQLSearchService searchService, SpaceManager spaceManager) {
        this.settingsService = settingsService;
        this.userManager = userManager;
        this.cqlSearchService = searchService;
        this.spaceManager = spaceManager;
    }

    @Override
    public ISearch decorate(ISearch iSearch) {

    	// The remote user key is null when no user is logged in for the current request; then the
    	// original ISearch is returned as is, so no wrapping happens.
    	final UserKey loginUserKey = userManager.getRemoteUserKey();
    	if (loginUserKey != null) {
    		return new PromoteArchivedSpaceSearch(iSearch, loginUserKey);
    	} else {
    		return iSearch;
    	}

    }

    /**
     * A non-static inner class, so each instance is tied to the decorator that created it. Sort,
     * offset, limit, search type, highlighting and explain are forwarded unchanged, so paging and
     * result handling behave as in the original search.
     */
    private class PromoteArchivedSpaceSearch implements ISearch {
        private final ISearch delegate;
        private final UserKey creator;

        private PromoteArchivedSpaceSearch(ISearch delegate, UserKey creator) {
            this.delegate = delegate;
            this.creator = creator;
        }

        @Override
        public SearchQuery getQuery() {
        		// Wraps the original query as a required clause of a boolean query
        	    return BooleanQuery.builder()
                        .addMust(delegate.getQuery())
                        .build();
        }

        @Override
        public SearchSort getSort() {
            return delegate.getSort();
        }

        @Override
        public int getStartOffset() {
            return delegate.getStartOffset();
        }

        @Override
        public int getLimit() {
            return delegate.getLimit();
        }

        @Override
        public String getSearchType() {
            return delegate.getSearchType();
        }

        @Override
        public Optional<HightlightParams> getHighlight() {
            return delegate.getHighlight();
        }

        /**
         * Forwarded like the other settings, so an explain request on the original search still
         * applies to the wrapped one.
         */
        @Override
        public boolean isExplain() {
            return delegate.isExplain();
        }
    }
}
