// Stand-in for Confluence: the search REST resource, with the plugins' search modules.
package confluence.standin;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.plugins.cql.spi.fields.AbstractNumericFieldHandler;
import com.atlassian.confluence.plugins.cql.spi.v2searchhelpers.V2SearchSortWrapper;
import com.atlassian.confluence.plugins.index.api.Extractor2;
import com.atlassian.confluence.plugins.index.api.FieldDescriptor;
import com.atlassian.confluence.plugins.index.api.IntFieldDescriptor;
import com.atlassian.confluence.search.v2.HightlightParams;
import com.atlassian.confluence.search.v2.ISearch;
import com.atlassian.confluence.search.v2.Range;
import com.atlassian.confluence.search.v2.SearchDecorator;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SearchSort;
import com.atlassian.confluence.search.v2.query.BooleanQuery;
import com.atlassian.confluence.search.v2.query.IntegerRangeQuery;
import com.atlassian.confluence.search.v2.sort.FieldSort;
import com.atlassian.confluence.search.v2.sort.MultiSearchSort;
import com.atlassian.confluence.search.v2.sort.RelevanceSort;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.querylang.query.OrderDirection;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.w3c.dom.Element;

/**
 * GET /rest/api/search?cql=…: searches the host's spaces, pages and blog posts. The cql is read from the
 * query string as Jersey reads it; it may hold siteSearch ~ "…", type/space/space.category in (…) or "=",
 * comparisons on the plugins' <cql-query-field>s, joined by AND/OR with parentheses, then "order by field
 * [asc|desc]". Each <search-extractor> indexes every item on each search; every <search-decorator> decorates
 * the search before its query and sort run.
 */
public class SearchStandIn extends HttpServlet {
    private static final Pattern TOKEN = Pattern.compile("\\s*(\"[^\"]*\"|[(),~]|[<>!]?=|[<>]|[^\\s(),~<>=!\"]+)");

    private final ConfluenceHost host;
    private final List<SearchDecorator> decorators = new ArrayList<>();
    private final List<Extractor2> extractors = new ArrayList<>();
    private final Map<String, AbstractNumericFieldHandler<?>> fields = new HashMap<>();

    SearchStandIn(ConfluenceHost host) {
        this.host = host;
        for (LoadedPlugin plugin : host.getPlugins()) {
            plugin.modules("search-decorator").forEach(module -> decorators.add(plugin.make(module.getAttribute("class"))));
            plugin.modules("search-extractor").forEach(module -> extractors.add(plugin.make(module.getAttribute("class"))));
            for (Element module : plugin.modules("cql-query-field")) {
                fields.put(module.getAttribute("fieldName"), plugin.make(module.getAttribute("class")));
            }
        }
    }

    static void register(ConfluenceHost host, ServletContextHandler handler) {
        handler.addServlet(new ServletHolder(new SearchStandIn(host)), "/rest/api/search");
    }

    /** A searchable as the index holds it. */
    private static class Item {
        final String title;
        final String type;
        final Space space;
        final String url;
        final Map<String, Integer> fields = new HashMap<>();

        Item(String title, String type, Space space, String url) {
            this.title = title;
            this.type = type;
            this.space = space;
            this.url = url;
        }
    }

    /** A clause the host evaluates itself: siteSearch, type, space, space.category. */
    private static class Matching implements SearchQuery {
        final Predicate<Item> test;

        Matching(Predicate<Item> test) {
            this.test = test;
        }
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String cql = "";
        for (String pair : String.valueOf(request.getQueryString()).split("&")) {
            if (pair.startsWith("cql=")) {
                cql = URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8);
            }
        }
        JsonObject answer = new JsonObject();
        response.setContentType("application/json;charset=UTF-8");
        try {
            JsonArray results = new JsonArray();
            for (Item item : search(cql)) {
                JsonObject result = new JsonObject();
                result.addProperty("title", item.title);
                // Each result carries only title, entityType and url, while Confluence's search
                // results hold more fields.
                result.addProperty("entityType", item.type.equals("space") ? "space" : "content");
                result.addProperty("url", item.url);
                results.add(result);
            }
            answer.add("results", results);
        } catch (IllegalArgumentException | IllegalStateException e) {
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            answer.addProperty("message", String.valueOf(e.getMessage()));
        }
        answer.addProperty("cql", cql);
        response.getWriter().write(answer.toString());
    }

    private List<Item> search(String cql) {
        List<Item> items = new ArrayList<>();
        for (Space space : host.service(SpaceManager.class).getAllSpaces()) {
            // Spaces and contents are indexed afresh on every request, with each extractor applied
            // to each item; Confluence searches a prebuilt index.
            items.add(index(space, new Item(space.getName(), "space", space, viewUrl(space.getHomePage()))));
        }
        host.service(PageManager.class).getContents().stream().sorted(Comparator.comparing(ContentEntityObject::getId)).forEach(content ->
                items.add(index(content, new Item(content.getTitle(), content instanceof BlogPost ? "blogpost" : "page", content.getSpace(), viewUrl(content)))));

        List<String> tokens = new ArrayList<>();
        Matcher matcher = TOKEN.matcher(cql);
        while (matcher.lookingAt()) {
            tokens.add(matcher.group(1));
            matcher.region(matcher.end(), cql.length());
        }
        if (!cql.substring(matcher.regionStart()).isBlank()) {
            throw new IllegalArgumentException("Cannot parse the cql at: " + cql.substring(matcher.regionStart()));
        }
        SearchQuery query = tokens.isEmpty() || tokens.get(0).equalsIgnoreCase("order") ? BooleanQuery.builder().build() : or(tokens);
        // Without order by, results keep indexing order (spaces first, then contents by id)
        // instead of Confluence's relevance ranking.
        SearchSort sort = new RelevanceSort();
        if (at(tokens, "order")) {
            tokens.remove(0);
            next(tokens);
            // Only the plugins' cql-query-fields can be sorted on, so Confluence's own fields such
            // as title give an unknown-field error here.
            AbstractNumericFieldHandler<?> field = field(next(tokens));
            OrderDirection direction = at(tokens, "desc") ? OrderDirection.DESC : OrderDirection.ASC;
            if (at(tokens, "asc") || at(tokens, "desc")) {
                tokens.remove(0);
            }
            sort = ((V2SearchSortWrapper) field.buildOrder(direction)).getSearchSort();
        }
        if (!tokens.isEmpty()) {
            throw new IllegalArgumentException("Unexpected cql: " + String.join(" ", tokens));
        }

        // The search always starts at 0 with no limit, so every match is returned. Confluence's
        // search REST pages its results by start and limit.
        ISearch search = new ContentSearch(query, sort);
        for (SearchDecorator decorator : decorators) {
            search = decorator.decorate(search);
        }
        SearchQuery decoratedQuery = search.getQuery();
        items.removeIf(item -> !matches(decoratedQuery, item));
        items.sort(comparator(search.getSort().expand()));
        return items;
    }

    private Item index(Object searchable, Item item) {
        for (Extractor2 extractor : extractors) {
            for (FieldDescriptor field : Optional.ofNullable(extractor.extractFields(searchable)).orElse(List.of())) {
                if (field instanceof IntFieldDescriptor) {
                    // Only integer fields from the extractors are kept here. Other field
                    // descriptors are dropped.
                    item.fields.put(field.getName(), ((IntFieldDescriptor) field).getIntValue());
                }
            }
        }
        return item;
    }

    private static String viewUrl(ContentEntityObject content) {
        return "/pages/viewpage.action?pageId=" + content.getId();
    }

    private AbstractNumericFieldHandler<?> field(String name) {
        AbstractNumericFieldHandler<?> field = fields.get(name);
        if (field == null) {
            throw new IllegalArgumentException("Unknown cql field: " + name);
        }
        return field;
    }

    /** Removes and gives the next token, which must be there. */
    private static String next(List<String> tokens) {
        if (tokens.isEmpty()) {
            throw new IllegalArgumentException("The cql ends too early");
        }
        return tokens.remove(0);
    }

    private static boolean at(List<String> tokens, String word) {
        return !tokens.isEmpty() && tokens.get(0).equalsIgnoreCase(word);
    }

    private SearchQuery or(List<String> tokens) {
        List<SearchQuery> queries = new ArrayList<>(List.of(and(tokens)));
        while (at(tokens, "OR")) {
            tokens.remove(0);
            queries.add(and(tokens));
        }
        BooleanQuery.Builder builder = BooleanQuery.builder();
        queries.forEach(builder::addShould);
        return queries.size() == 1 ? queries.get(0) : builder.build();
    }

    private SearchQuery and(List<String> tokens) {
        List<SearchQuery> queries = new ArrayList<>(List.of(clause(tokens)));
        while (at(tokens, "AND")) {
            tokens.remove(0);
            queries.add(clause(tokens));
        }
        BooleanQuery.Builder builder = BooleanQuery.builder();
        queries.forEach(builder::addMust);
        return queries.size() == 1 ? queries.get(0) : builder.build();
    }

    private SearchQuery clause(List<String> tokens) {
        if (at(tokens, "(")) {
            tokens.remove(0);
            SearchQuery query = or(tokens);
            if (!next(tokens).equals(")")) {
                throw new IllegalArgumentException("A parenthesis is not closed");
            }
            return query;
        }
        String name = next(tokens);
        String operator = next(tokens);
        List<String> values = new ArrayList<>();
        if (operator.equalsIgnoreCase("in")) {
            next(tokens);
            for (String value = next(tokens); !value.equals(")"); value = next(tokens)) {
                if (!value.equals(",")) {
                    values.add(value.replace("\"", ""));
                }
            }
        } else {
            values.add(next(tokens).replace("\"", ""));
        }
        // For siteSearch, type, space and space.category the operator is not checked, so type !=
        // page acts as type = page, unlike CQL.
        switch (name) {
            case "siteSearch":
                // siteSearch matches when any one word occurs in the title, while Confluence
                // searches the content's text as well.
                List<String> words = List.of(values.get(0).replace("*", "").toLowerCase().trim().split("\\s+"));
                return new Matching(item -> words.stream().anyMatch(word -> item.title.toLowerCase().contains(word)));
            case "type":
                return new Matching(item -> values.contains(item.type));
            case "space":
                return new Matching(item -> item.space != null && values.contains(item.space.getKey()));
            case "space.category":
                return new Matching(item -> item.space != null && host.service(LabelManager.class)
                        .getLabelsByDetail(null, "team", item.space.getKey(), null).stream().anyMatch(label -> values.contains(label.getName())));
            default:
                return field(name).build(operator, values.get(0));
        }
    }

    private static boolean matches(SearchQuery query, Item item) {
        if (query instanceof Matching) {
            return ((Matching) query).test.test(item);
        }
        if (query instanceof IntegerRangeQuery) {
            Range<Integer> range = ((IntegerRangeQuery) query).getRange();
            Integer value = item.fields.get(((IntegerRangeQuery) query).getFieldName());
            return value != null && (range.isIncludeFrom() ? value >= range.getFrom() : value > range.getFrom())
                    && (range.isIncludeTo() ? value <= range.getTo() : value < range.getTo());
        }
        if (query instanceof BooleanQuery) {
            BooleanQuery bool = (BooleanQuery) query;
            return bool.getMustQueries().stream().allMatch(must -> matches(must, item))
                    && (bool.getShouldQueries().isEmpty() || bool.getShouldQueries().stream().anyMatch(should -> matches(should, item)));
        }
        // Queries of any other type, including ones a decorator adds, end in a 400 answer here
        // instead of being run.
        throw new IllegalStateException("The search cannot run a " + query.getClass().getName());
    }

    /** Field sorts compare the indexed values, items without the field last; relevance keeps the order found. */
    private static Comparator<Item> comparator(SearchSort sort) {
        if (sort instanceof MultiSearchSort) {
            return ((MultiSearchSort) sort).getSearchSorts().stream().map(SearchStandIn::comparator)
                    .reduce((first, second) -> 0, (first, second) -> first.thenComparing(second));
        }
        if (sort instanceof FieldSort) {
            Comparator<Integer> order = sort.getOrder() == SearchSort.Order.ASCENDING ? Comparator.naturalOrder() : Comparator.reverseOrder();
            return Comparator.comparing(item -> item.fields.get(((FieldSort) sort).getFieldName()), Comparator.nullsLast(order));
        }
        return (first, second) -> 0;
    }

    /** The search Confluence's search REST makes: a content search of the query and sort. */
    private static class ContentSearch implements ISearch {
        private final SearchQuery query;
        private final SearchSort sort;

        ContentSearch(SearchQuery query, SearchSort sort) {
            this.query = query;
            this.sort = sort;
        }

        @Override
        public SearchQuery getQuery() {
            return query;
        }

        @Override
        public SearchSort getSort() {
            return sort;
        }

        @Override
        public int getStartOffset() {
            return 0;
        }

        @Override
        public int getLimit() {
            return Integer.MAX_VALUE;
        }

        @Override
        public String getSearchType() {
            return "ContentSearch";
        }

        @Override
        public Optional<HightlightParams> getHighlight() {
            return Optional.empty();
        }

        @Override
        public boolean isExplain() {
            return false;
        }
    }
}
