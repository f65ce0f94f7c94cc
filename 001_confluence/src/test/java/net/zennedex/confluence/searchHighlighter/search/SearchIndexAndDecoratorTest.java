/*
 * Checks custom ordering of search results by content type. The property extractor writes each
 * item's position in the stored order, times ten, into the vsh_type_order index field. The field
 * handler turns CQL comparisons on that field into bounded integer ranges and sorts by the field
 * before relevance. The decorators return the search untouched with no signed-in user; with one,
 * the original query becomes the only must clause.
 */
package net.zennedex.confluence.searchHighlighter.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.api.service.search.CQLSearchService;
import com.atlassian.confluence.content.ContentTypeManager;
import com.atlassian.confluence.content.CustomContentEntityObject;
import com.atlassian.confluence.core.ContentPropertyManager;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.plugins.cql.spi.v2searchhelpers.V2SearchSortWrapper;
import com.atlassian.confluence.plugins.index.api.IntFieldDescriptor;
import com.atlassian.confluence.search.v2.ISearch;
import com.atlassian.confluence.search.v2.Range;
import com.atlassian.confluence.search.v2.SearchDecorator;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SearchSort;
import com.atlassian.confluence.search.v2.query.BooleanQuery;
import com.atlassian.confluence.search.v2.sort.FieldSort;
import com.atlassian.confluence.search.v2.sort.MultiSearchSort;
import com.atlassian.confluence.search.v2.sort.RelevanceSort;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.querylang.query.OrderDirection;
import com.atlassian.sal.api.user.UserManager;

import java.lang.reflect.Proxy;
import java.util.List;

import net.zennedex.confluence.searchHighlighter.ao.Settings;
import net.zennedex.confluence.searchHighlighter.ao.SettingsServiceImpl;
import net.zennedex.confluence.searchHighlighter.ao.spaces.SpaceFilter;
import net.zennedex.confluence.searchHighlighter.decorator.PromoteArchivedSpaceSearchDecorator;

import org.junit.Test;

public class SearchIndexAndDecoratorTest {
    private final CustomContentTypeOrderFieldHandler handler = new CustomContentTypeOrderFieldHandler();

    /**
     * Each call makes its own in-memory store and saves the given comma-separated order string in
     * it.
     */
    private SettingsServiceImpl settings(String order) {
        ActiveObjects activeObjects = new ActiveObjects();
        activeObjects.migrate(Settings.class, SpaceFilter.class);
        SettingsServiceImpl settingsService = new SettingsServiceImpl(activeObjects);
        settingsService.setSearchResultsOrder(order);
        return settingsService;
    }

    @Test
    public void withoutStoredOrderNoItemCarriesTheField() {
        // An empty stored order gives no field at all, shown by a null result, for pages, blog
        // posts and spaces alike.
        CustomOrderPropertyExtractor extractor = new CustomOrderPropertyExtractor(settings(""), new ContentPropertyManager());
        for (Object searchable : List.of(new Page(), new BlogPost(), new Space(1, "ENG", "Engineering"))) {
            assertNull(extractor.extractFields(searchable));
        }
    }

    @Test
    public void indexesPositionTimesTenByContentType() {
        // With the order page, space, com.example:note, comment, each listed type gets its
        // zero-based position times ten, so comment at index 3 gets 30. Blog posts, an unlisted
        // custom type and a non-content object all get 4200.
        CustomOrderPropertyExtractor extractor = new CustomOrderPropertyExtractor(settings("page,space,com.example:note,comment"), new ContentPropertyManager());
        Object[] searchables = {new Page(), new Space(1, "ENG", "Engineering"), new CustomContentEntityObject("com.example:note"), new Comment(),
                new BlogPost(), new CustomContentEntityObject("com.example:other"), "no content"};
        int[] expected = {0, 10, 20, 30, 4200, 4200, 4200};
        for (int i = 0; i < searchables.length; i++) {
            // Only the first field is checked; it must be the integer field vsh_type_order.
            IntFieldDescriptor field = (IntFieldDescriptor) extractor.extractFields(searchables[i]).iterator().next();
            assertEquals("vsh_type_order", field.getName());
            assertEquals(expected[i], field.getIntValue());
        }
    }

    @Test
    public void fieldHandlerClampsRangesAndSortsByTheFieldThenRelevance() {
        // "< 30" becomes the range 0 inclusive to 30 exclusive, and ">= 50" becomes 50 to 99 with
        // both ends inclusive, so the open ends are filled with 0 and 99.
        assertRange(handler.build("<", "30"), 0, 30, false);
        assertRange(handler.build(">=", "50"), 50, 99, true);
        // The order comes wrapped. Expanding its sort gives a multi-sort whose first entry is
        // itself a multi-sort of the field sort followed by relevance.
        SearchSort sort = ((V2SearchSortWrapper) handler.buildOrder(OrderDirection.DESC)).getSearchSort();
        List<SearchSort> parts = ((MultiSearchSort) ((MultiSearchSort) sort.expand()).getSearchSorts().get(0)).getSearchSorts();
        FieldSort fieldSort = (FieldSort) parts.get(0);
        assertEquals("vsh_type_order", fieldSort.getFieldName());
        // The field is sorted as an integer in the requested descending direction, and relevance
        // orders items whose field values are equal.
        assertEquals(SearchSort.Type.INTEGER, fieldSort.getType());
        assertEquals(SearchSort.Order.DESCENDING, fieldSort.getOrder());
        assertEquals(RelevanceSort.class, parts.get(1).getClass());
    }

    private static void assertRange(SearchQuery query, int from, int to, boolean includeTo) {
        // The query must be the handler's own range query type; from is inclusive in both cases
        // checked.
        Range<Integer> range = ((CustomContentTypeOrderRangeQuery) query).getRange();
        assertEquals(List.of(from, to, true, includeTo), List.of(range.getFrom(), range.getTo(), range.isIncludeFrom(), range.isIncludeTo()));
    }

    @Test
    public void signedInAndAnonymousSearchesRunTheSameQueryAndSort() {
        UserManager userManager = new UserManager();
        SearchQuery query = handler.build("=", "10");
        SearchSort sort = new RelevanceSort();
        // A stub search: getQuery and getSort return the fixed query and sort, and every other
        // method returns the text ContentSearch, which is how getSearchType is answered.
        ISearch search = (ISearch) Proxy.newProxyInstance(ISearch.class.getClassLoader(), new Class<?>[] {ISearch.class},
                (proxy, method, args) -> method.getName().equals("getQuery") ? query : method.getName().equals("getSort") ? sort : "ContentSearch");
        SearchDecorator contentType = new PromoteContentTypeSearchDecorator(userManager, new ContentTypeManager());
        SearchDecorator archivedSpace = new PromoteArchivedSpaceSearchDecorator(null, userManager, new CQLSearchService(), new SpaceManager());
        // With no remote user set, each decorator returns the very same search object.
        assertSame(search, archivedSpace.decorate(contentType.decorate(search)));

        // With a signed-in user, the result is a new search whose boolean query holds the original
        // query as its only must clause and no should clauses, while the sort and search type pass
        // through unchanged.
        userManager.setRemoteUser("user");
        ISearch decorated = archivedSpace.decorate(contentType.decorate(search));
        BooleanQuery decoratedQuery = (BooleanQuery) decorated.getQuery();
        assertEquals(List.of(query), decoratedQuery.getMustQueries());
        assertEquals(List.of(), decoratedQuery.getShouldQueries());
        assertSame(sort, decorated.getSort());
        assertEquals("ContentSearch", decorated.getSearchType());
    }
}
