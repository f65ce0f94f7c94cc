/*
 * Drives SearchServletFilter.doFilter with hand-built proxy requests and responses and a lambda
 * chain that records what reaches it. Settings live in a SettingsServiceImpl over a fresh
 * ActiveObjects in each test, and the filter reads them when it rewrites. The chain pulls the cql
 * value out of the query string of the request it receives and writes a canned body. The tests
 * then compare that CQL and the captured body with expected strings. Requests without the
 * searchHighlighterFilter parameter, or with it but without a licence, must reach the chain as the
 * very same objects.
 */
package net.zennedex.confluence.searchHighlighter.servlet.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.sal.api.transaction.TransactionTemplate;

import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.zennedex.confluence.searchHighlighter.ao.Settings;
import net.zennedex.confluence.searchHighlighter.ao.SettingsServiceImpl;
import net.zennedex.confluence.searchHighlighter.ao.spaces.SpaceFilter;
import net.zennedex.confluence.searchHighlighter.license.LicenseCheckServiceDouble;
import net.zennedex.confluence.searchHighlighter.servlet.filter.api.ResponseWrapper;

import org.junit.Before;
import org.junit.Test;

public class SearchServletFilterRewriteTest {
    private SettingsServiceImpl settingsService;
    /**
     * Set by the chain lambdas; JUnit builds a new test instance for each method, so these start
     * null in every test.
     */
    private ServletRequest passedRequest;
    private ServletResponse passedResponse;
    /**
     * Stays null when the forwarded query string holds no cql= pair.
     */
    private String passedCql;

    @Before
    public void setUp() {
        // Each ActiveObjects made here opens its own numbered in-memory database, so settings from
        // one test never reach another.
        ActiveObjects activeObjects = new ActiveObjects();
        // The tables must exist before SettingsServiceImpl reads or writes them.
        activeObjects.migrate(Settings.class, SpaceFilter.class);
        settingsService = new SettingsServiceImpl(activeObjects);
    }

    @Test
    public void searchPassesThroughUnchangedWithoutMarkerOrWithoutLicence() throws Exception {
        Map<String, String> marked = Map.of("cql", "siteSearch ~ \"x\"", "searchHighlighterFilter", "true");
        // The licensed run sends no marker and the unlicensed run sends one, so each pass covers
        // one of the two pass-through conditions.
        for (boolean licensed : new boolean[] {true, false}) {
            HttpServletRequest request = request(licensed ? Map.of("cql", "siteSearch ~ \"x\"") : marked);
            ResponseWrapper response = response();
            filter(licensed).doFilter(request, response, (req, res) -> {
                passedRequest = req;
                passedResponse = res;
            });
            // assertSame means the filter must forward the original objects, not wrappers or
            // copies.
            assertSame(request, passedRequest);
            assertSame(response, passedResponse);
        }
    }

    @Test
    public void rewritesCqlInFrontAndMarksResultUrls() throws Exception {
        // Expected rewrite: the phrase "rel notes" turns, word by word, into a prefix match (rel*)
        // and an exact match (rel) joined by OR. The contentTypes, spaceFilters and
        // spaceCategories parameters become type, space and space.category clauses, with the new
        // type clause replacing type IN ("space"). A stored order adds order by vsh_type_order.
        settingsService.setSearchResultsOrder("page,blogpost");
        String out = run(Map.of("cql", "type IN (\"space\") AND siteSearch ~ \"rel notes\"", "contentTypes", "page",
                "spaceFilters", "ENG", "spaceCategories", "team"), "{\"results\":[{\"url\":\"/pages/viewpage.action?pageId=3\"}]}");
        assertEquals("space.category in (\"team\") AND space in (\"ENG\") AND type IN (\"page\") AND (siteSearch ~ \"rel*\""
                + " OR siteSearch ~ \"rel\" OR siteSearch ~ \"notes*\" OR siteSearch ~ \"notes\") order by vsh_type_order", passedCql);
        // Result URLs gain the searched words, appended with & as search=rel,notes.
        assertEquals("{\"results\":[{\"url\":\"/pages/viewpage.action?pageId=3&search=rel,notes\"}]}", out);
    }

    @Test
    public void replacesExistingClausesKeepsExistingOrderAndWritesNonJsonThrough() throws Exception {
        // The incoming clauses must be swapped for the parameter values in place, in their
        // original order. The explicit order by title must win over the stored order, and a body
        // that is not JSON must come back unchanged.
        settingsService.setSearchResultsOrder("page,blogpost");
        String out = run(Map.of("cql", "type in (\"space\") AND space in (\"MKT\") AND space.category in (\"old\") order by title",
                "contentTypes", "page", "spaceFilters", "ENG", "spaceCategories", "team"), "not json");
        assertEquals("type IN (\"page\") AND space in (\"ENG\") AND space.category in (\"team\") order by title", passedCql);
        assertEquals("not json", out);
    }

    @Test
    public void withoutStoredOrderOrAutocompleteCqlStays() throws Exception {
        // With autocomplete off and no stored order, siteSearch ~ "rel" must not be expanded to
        // rel* and must not gain an order by clause.
        settingsService.setAutoCompleteEnabled(false);
        run(Map.of("cql", "siteSearch ~ \"rel\""), "{}");
        assertEquals("siteSearch ~ \"rel\"", passedCql);
    }

    private String run(Map<String, String> parameters, String body) throws Exception {
        // Map.of gives an immutable map, so the marker goes into a HashMap copy.
        Map<String, String> marked = new HashMap<>(parameters);
        marked.put("searchHighlighterFilter", "true");
        ResponseWrapper response = response();
        filter(true).doFilter(request(marked), response, (req, res) -> {
            // Relies on the filter handing on a request whose getQueryString carries the cql. The
            // proxy request itself answers null there, which would make split throw
            // NullPointerException.
            for (String pair : ((HttpServletRequest) req).getQueryString().split("&")) {
                if (pair.startsWith("cql=")) {
                    // substring(4) drops "cql=", and the value is URL-decoded as UTF-8 so the
                    // assertions see plain CQL.
                    passedCql = URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8);
                }
            }
            // The body goes out through getWriter, so the returned capture is whatever the
            // filter's response collected after any URL marking.
            res.getWriter().write(body);
        });
        return response.getCaptureAsString();
    }

    private SearchServletFilter filter(boolean licensed) {
        // The fifth constructor argument is passed as null.
        return new SearchServletFilter(new TransactionTemplate(), new LicenseCheckServiceDouble(licensed), settingsService, new SpaceManager(), null);
    }

    /**
     * Only getParameter and getParameterMap are answered, with each value stored as a one-element
     * array in the map. Every other method gives null, so a proxied method with a primitive return
     * type would throw NullPointerException.
     */
    private static HttpServletRequest request(Map<String, String> parameters) {
        Map<String, String[]> parameterMap = new HashMap<>();
        parameters.forEach((name, value) -> parameterMap.put(name, new String[] {value}));
        return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class},
                (proxy, method, args) -> method.getName().equals("getParameter") ? parameters.get(args[0])
                        : method.getName().equals("getParameterMap") ? parameterMap : null);
    }

    /** Captures what the filter writes; the response under it answers UTF-8 as its encoding. */
    private static ResponseWrapper response() {
        return new ResponseWrapper((HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(),
                new Class<?>[] {HttpServletResponse.class}, (proxy, method, args) -> method.getName().equals("getCharacterEncoding") ? "UTF-8" : null));
    }
}
