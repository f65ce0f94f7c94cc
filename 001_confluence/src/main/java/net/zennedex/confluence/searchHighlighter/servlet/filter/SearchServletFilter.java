/*
 * Rewrites the CQL of a search request and then the JSON it returns, but only when licensed and
 * when the request carries a searchHighlighterFilter parameter. doFilter loads the stored Settings
 * and wraps the request in SearchFilterRequestWrapper, whose mutable parameter map every rewrite
 * step reads and writes through getParameter and setParameter. It records the siteSearch keywords
 * first, then narrows content types, adds an ordering, sets space and space-category clauses,
 * optionally widens keywords with asterisks, and finally URL-encodes the CQL and rebuilds the
 * query string. The response is captured, each result's url gets a search parameter holding the
 * keywords, and the edited JSON is written out.
 */
package net.zennedex.confluence.searchHighlighter.servlet.filter;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import net.zennedex.confluence.searchHighlighter.ao.Settings;
import net.zennedex.confluence.searchHighlighter.ao.SettingsService;
import net.zennedex.confluence.searchHighlighter.ao.spaces.SpaceFilter;
import net.zennedex.confluence.searchHighlighter.ao.spaces.SpaceFilterDTO;
import net.zennedex.confluence.searchHighlighter.ao.spaces.SpaceFilterService;
import net.zennedex.confluence.searchHighlighter.license.LicenseCheckService;
import net.zennedex.confluence.searchHighlighter.servlet.filter.api.ResponseWrapper;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class SearchServletFilter implements Filter {

    private static final Logger log = LoggerFactory.getLogger(SearchServletFilter.class);

    private LicenseCheckService licenseCheckService;
    private SettingsService settingsService;
    private SpaceFilterService spaceFilterService;
    private SpaceManager spaceManager;
    /**
     * Used in doFilter so that the settings lookup runs inside a transaction.
     */
    @ComponentImport
    private TransactionTemplate transactionTemplate;

    @Autowired
    public SearchServletFilter(TransactionTemplate transactionTemplate, LicenseCheckService licenseCheckService, SettingsService settingsService, SpaceManager spaceManager, SpaceFilterService spaceFilterService){
        this.licenseCheckService = licenseCheckService;
        this.settingsService = settingsService;
        this.spaceFilterService = spaceFilterService;
        this.spaceManager = spaceManager;
        this.transactionTemplate = transactionTemplate;
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {

    }

    @Override
    public void destroy() {

    }

    /**
     * Cookie name marker: populateUserSettingsFromCookies keeps cookies whose name contains it and
     * strips it to form the key, so vSH_usersettings_archivedSet yields archivedSet.
     */
    public static String VSH_COOKIE_USER_SETTINGS = "vSH_usersettings_";

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {


        // The parameter only has to be present, with any value; without it, or without a license,
        // the request passes through untouched and nothing below runs.
        if(!licenseCheckService.isLicensed() || Objects.isNull(request.getParameter("searchHighlighterFilter")))
        {
            chain.doFilter(request,response);
            return;
        }

        System.out.println("Running SearchServletFilter");

        Settings settings = transactionTemplate.execute(() -> settingsService.getSettings());

        SearchFilterRequestWrapper searchFilterRequestWrapper = new SearchFilterRequestWrapper((HttpServletRequest) request);
        // Settings ride on the wrapper so later steps, such as the ordering step, read them from
        // there.
        searchFilterRequestWrapper.setSettings(settings);

        // Taken before the asterisk expansion and the URL encoding, so the highlight keywords come
        // from the user's own siteSearch text rather than the OR chain; null when the CQL has no
        // siteSearch clause.
        String searchQuery = extractSiteSearchClauseValuesFromParameters(searchFilterRequestWrapper);

        modifyContentTypesQueryString(searchFilterRequestWrapper);

        modifyOrderByQueryString(searchFilterRequestWrapper);

        modifySpaceFiltersClause(searchFilterRequestWrapper);

        modifySpaceCategoriesClause(searchFilterRequestWrapper);

        if(settings.isAutoCompleteEnabled()) {
            expandSiteSearchParameterWithAsterisk(searchFilterRequestWrapper);
        }

        // Must come after every rewrite: from here on the cql parameter holds its URL-encoded
        // form, which the clause regexes would no longer match.
        buildQueryStringFromParameters(searchFilterRequestWrapper);

        // Captures what the downstream chain writes so the body can be parsed and changed before
        // it reaches the client.
        ResponseWrapper responseWrapper = new ResponseWrapper((HttpServletResponse)response);

        chain.doFilter(searchFilterRequestWrapper,responseWrapper);

        JsonObject json = null;

        try{
            // Decodes the captured bytes with the response charset; a body that is not a JSON
            // object, such as HTML or an array, throws here and leaves json null.
            json = new JsonParser().parse(new String(responseWrapper.getCaptureAsBytes(), response.getCharacterEncoding())).getAsJsonObject();
        }
        catch (Exception e){
            log.trace(e.getLocalizedMessage());
        }

        if(json == null){
            // Non-JSON bodies go out unchanged through the writer.
            response.getWriter().write(responseWrapper.getCaptureAsString());
            return;
        }

        List<JsonElement> jsonObjects = new ArrayList<>();

        try{
            // A JSON object without a results array is written back as the raw captured bytes.
            json.get("results").getAsJsonArray().forEach(jsonObjects::add);
        }
        catch (Exception ex){
            response.getOutputStream().write(responseWrapper.getCaptureAsBytes());
            return;
        }

        modifySearchResultsUrlKeywordQuery(jsonObjects, searchQuery);

        json.add("results", createJsonArrayFromList(jsonObjects));

        String out = json.toString();
        byte[] outBytes = out.getBytes(response.getCharacterEncoding());
        // Taken from the re-serialized bytes, since the added search parameters make the body
        // longer than what the chain produced.
        response.setContentLength(outBytes.length);

        response.getOutputStream().write(outBytes);
    }

    /**
     * Reinterprets a string whose chars each hold one byte of UTF-8 text: the chars become
     * ISO-8859-1 bytes and are decoded again as UTF-8, so the pair Ã¼ becomes ü.
     */
    private static String reencode(String item) {
        byte[] bytes = item.getBytes(StandardCharsets.ISO_8859_1);
        item = new String(bytes, StandardCharsets.UTF_8);
        return item;
    }

    /**
     * Adds search=<keywords> to each result url, e.g. /display/DEV/Home becomes
     * /display/DEV/Home?search=foo,bar; a url that fails to parse as a URI keeps its old value.
     */
    private void modifySearchResultsUrlKeywordQuery(List<JsonElement> jsonElements, String searchQuery) {
        jsonElements.stream().forEach(jsonElement -> {
            String currentUrl = jsonElement.getAsJsonObject().get("url").getAsString();
            try {
                jsonElement.getAsJsonObject().addProperty("url", appendUri(currentUrl,"search=" + searchQuery).toString());
            } catch (URISyntaxException e) {
//             Gobble error
            }
        });
    }

    /**
     * Joins to any existing query with &, so a?x=1 plus search=k gives a?x=1&search=k. Each UTF-8
     * byte of the new query becomes one char, and scheme, authority, path and fragment carry over
     * into the five-argument URI constructor.
     */
    private static URI appendUri(String uri, String appendQuery) throws URISyntaxException {

        URI oldUri = new URI(uri);

        String newQueryString = oldUri.getQuery() == null ? appendQuery : oldUri.getQuery() + "&" + appendQuery;

        return new URI(oldUri.getScheme(), oldUri.getAuthority(),
                oldUri.getPath(), new String(newQueryString.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1), oldUri.getFragment());
    }

    private JsonArray createJsonArrayFromList(List<JsonElement> list){
        JsonArray jsonArray = new JsonArray();
        list.forEach(jsonArray::add);
        return jsonArray;
    }

    /**
     * Reads the comma-separated spaceCategories parameter; blank leaves the CQL alone.
     * StringUtils.split drops empty tokens and the set merges duplicates, so ,a,,a yields just a.
     */
    private void modifySpaceCategoriesClause(SearchFilterRequestWrapper searchFilterRequestWrapper) {
        String spaceCategories = searchFilterRequestWrapper.getParameter("spaceCategories");

        if(StringUtils.isBlank(spaceCategories)) {
            return;
        }

        Set<String> spaceCategoriesSet = new HashSet<>(Arrays.asList(StringUtils.split(spaceCategories, ",")));

        if(spaceCategoriesSet.size() > 0){
            applySpaceCategoriesToCqlQuery(spaceCategoriesSet,searchFilterRequestWrapper);
        }
    }

    /**
     * Same as the category step but for spaceFilters; it runs first, so a CQL without either
     * clause ends up as space.category in (...) AND space in (...) AND the original.
     */
    private void modifySpaceFiltersClause(SearchFilterRequestWrapper searchFilterRequestWrapper) {

        Set<String> spaceFilters = new HashSet<>();

        String spaceFiltersString = searchFilterRequestWrapper.getParameter("spaceFilters");

        if(StringUtils.isBlank(spaceFiltersString)) {
            return;
        }

        spaceFilters = new HashSet<>(Arrays.asList(StringUtils.split(spaceFiltersString, ",")));

        if(spaceFilters.size() > 0){
            applySpaceFiltersToCqlQuery(spaceFilters,searchFilterRequestWrapper);
        }
    }

    /**
     * True when no stored filter points at an existing space, or when every such filter has search
     * enabled; filters whose space no longer resolves are dropped first.
     */
    private boolean isSearchAllSpaces(SearchFilterRequestWrapper requestWrapper){
        List<SpaceFilterDTO> spaceFilterDTOS = Arrays.stream(spaceFilterService.getAllSpaceFilters())
                .filter(this::doesSpaceExist)
                .map(this::createSpaceFilterDto)
                .collect(Collectors.toList());

        return spaceFilterDTOS.isEmpty()
            || spaceFilterDTOS
                .stream()
                .allMatch(SpaceFilterDTO::isSearchEnabled);
    }

    /**
     * A filter counts only if its stored key resolves to a Space that has a key.
     */
    private boolean doesSpaceExist(SpaceFilter spaceFilter) {
        Space space = spaceManager.getSpace(spaceFilter.getSearchSpace());
        return space != null && space.getKey() != null;
    }

    /**
     * Looks the space up again; in isSearchAllSpaces this runs after doesSpaceExist, so the Space
     * passed on is non-null.
     */
    private SpaceFilterDTO createSpaceFilterDto(SpaceFilter spaceFilter) {

        Space space = spaceManager.getSpace(spaceFilter.getSearchSpace());
        return new SpaceFilterDTO(space, spaceFilter.getSearchEnabled());
    }

    /**
     * Replaces the first space.category in (...) clause or prepends one joined with AND, so type =
     * page with {team} becomes space.category in ("team") AND type = page. String.replace swaps
     * every literal copy of the matched text.
     */
    private void applySpaceCategoriesToCqlQuery(Set<String> spaceFilters, SearchFilterRequestWrapper searchFilterRequestWrapper) {
        String spaceCqlClause = spaceFilterSetToCqlClause(spaceFilters);

        String cql = searchFilterRequestWrapper.getParameter("cql");

        // The list may hold only quotes, word characters, commas, whitespace and plus; other lists
        // go unmatched and a second clause is prepended. The unescaped dot matches any single
        // character.
        Pattern p = Pattern.compile("space.category in \\(([\"\\w,\\s+]*)\\)");

        Matcher m = p.matcher(cql);

        if(m.find()) {
            cql = cql.replace(m.group(), String.format("space.category in (%s)",spaceCqlClause));
        }
        else {
            cql = String.format("space.category in (%s) AND ",spaceCqlClause) + cql;
        }

        searchFilterRequestWrapper.setParameter("cql",cql);
    }

    /**
     * Same replace-or-prepend rule for space in (...): space in ("A") with {DEV, OPS} becomes
     * space in ("DEV", "OPS"), in HashSet order.
     */
    private void applySpaceFiltersToCqlQuery(Set<String> spaceFilters, SearchFilterRequestWrapper searchFilterRequestWrapper) {
        String spaceCqlClause = spaceFilterSetToCqlClause(spaceFilters);

        String cql = searchFilterRequestWrapper.getParameter("cql");

        // The literal blank after space keeps this pattern off space.category clauses.
        Pattern p = Pattern.compile("space in \\(([\"\\w,\\s+]*)\\)");

        Matcher m = p.matcher(cql);

        if(m.find()) {
            cql = cql.replace(m.group(), String.format("space in (%s)",spaceCqlClause));
        }
        else {
            cql = String.format("space in (%s) AND ",spaceCqlClause) + cql;
        }

        searchFilterRequestWrapper.setParameter("cql",cql);
    }

    /**
     * Quotes each value and joins with comma and blank, e.g. {DEV, OPS} gives "DEV", "OPS".
     */
    private String spaceFilterSetToCqlClause(Set<String> spaceFilters) {
        return spaceFilters.stream()
                .map(spaceFilter -> "\"" + spaceFilter + "\"")
                .collect(Collectors.joining(", "));
    }

    /**
     * Without a siteSearch clause applyAsteriskRuleToQuery returns null and the blank check keeps
     * the CQL as it was.
     */
    private void expandSiteSearchParameterWithAsterisk(SearchFilterRequestWrapper searchFilterRequestWrapper) {
        String cql = searchFilterRequestWrapper.getParameter("cql");

        cql = applyAsteriskRuleToQuery(cql);

        if(StringUtils.isNotBlank(cql)){
            searchFilterRequestWrapper.setParameter("cql",cql);
        }
    }

    /**
     * Takes the first siteSearch ~ "..." value, drops asterisks, splits on whitespace and turns
     * every character other than ASCII letters, digits and ä, ö, ü into a comma. So foo-bar baz*
     * gives foo,bar,baz.
     */
    private String extractSiteSearchClauseValuesFromParameters(SearchFilterRequestWrapper searchFilterRequestWrapper){
        Pattern p = Pattern.compile("siteSearch ~ \"([^\"]*)\"");
        String cql = searchFilterRequestWrapper.getParameter("cql");

        Matcher m = p.matcher(cql);

        if(m.find()) {

            String matchedQuery = m.group(1);

            matchedQuery = matchedQuery.replace("*","");

            List<String> keywords = Arrays.stream(matchedQuery.split("\\s+"))
                    .map(keyword -> keyword.replaceAll("[^a-zA-Z0-9äöü]",",").trim())
                    .collect(Collectors.toList());

            return String.join(",",keywords);

        }

        return null;
    }

    /**
     * Turns the first siteSearch clause into an OR group with each plain keyword in starred and
     * unstarred form, splitting on dots and whitespace: "foo bar.baz" becomes (siteSearch ~ "foo*"
     * OR siteSearch ~ "foo" OR siteSearch ~ "bar*" OR siteSearch ~ "bar" OR siteSearch ~ "baz*" OR
     * siteSearch ~ "baz").
     */
    private String applyAsteriskRuleToQuery(String cql) {
        Pattern p = Pattern.compile("siteSearch ~ \"([^\"]*)\"");

        Matcher m = p.matcher(cql);

        List<String> keywordsWithAsterisk = new ArrayList<>();

        if(m.find()) {
            Arrays.stream(m.group(1).split("\\.|\\s+"))
                    .filter(StringUtils::isNotBlank)
                    .map(String::trim)
                    .forEach(keyword -> {
                        // Keywords already holding an asterisk, or any char outside Basic Latin
                        // such as ü, keep only their original form.
                        if(!keyword.contains("*") && !hasSpecialCharacters(keyword)){
                            keywordsWithAsterisk.add(keyword + "*");
                        }
                        keywordsWithAsterisk.add(keyword);
                    });

            String asteriskQuery = String.format("(%s)",
                    keywordsWithAsterisk
                            .stream()
                            .map(asteriskKeyword -> String.format("siteSearch ~ \"%s\"", asteriskKeyword))
                            .collect(Collectors.joining(" OR ")));

            cql = cql.replace(m.group(), asteriskQuery);

            return cql;
        }

        return null;
    }

    /**
     * Tests UTF-16 chars, so anything from U+0080 up counts, accented Latin letters included.
     */
    private boolean hasSpecialCharacters(String keyword){
        return keyword.chars()
                .parallel()
                .anyMatch(c -> Character.UnicodeBlock.of(c) != Character.UnicodeBlock.BASIC_LATIN);
    }

    /**
     * Appends order by vsh_type_order when a result order is configured and the CQL has no order
     * by of its own, matched case-insensitively. A setting made only of commas splits to an empty
     * array and adds nothing.
     */
    private void modifyOrderByQueryString(SearchFilterRequestWrapper searchFilterRequestWrapper){

        if(StringUtils.isBlank(searchFilterRequestWrapper.getSettings().getSearchResultsOrder())){
            return;
        }

        List<String> contentTypeResultsOrder = Arrays.stream(searchFilterRequestWrapper.getSettings().getSearchResultsOrder().split(",")).collect(Collectors.toList());

        if(contentTypeResultsOrder.isEmpty()){
            return;
        }

        String cql = searchFilterRequestWrapper.getParameter("cql");

        //Exit if order is already specified
        if(cql.toLowerCase().contains("order by")){
            return;
        }

        cql += " order by vsh_type_order";

        searchFilterRequestWrapper.setParameter("cql",cql);
    }

    /**
     * Replaces every type IN (...) or type in (...) clause with one built from contentTypes, e.g.
     * page,blogpost gives type IN ("page","blogpost") in HashSet order. A CQL without such a
     * clause gets none added.
     */
    private void modifyContentTypesQueryString(SearchFilterRequestWrapper searchFilterRequestWrapper){
        String cql = searchFilterRequestWrapper.getParameter("cql");
        String contentTypesString = searchFilterRequestWrapper.getParameter("contentTypes");

        if(StringUtils.isBlank(contentTypesString)){
            return;
        }

        Set<String> contentTypes = new HashSet<>(Arrays.asList(StringUtils.split(contentTypesString, ",")));

        if(contentTypes.isEmpty()){
            return;
        }

        String contentTypesClause = String.format("type IN (%s)",
                                        contentTypes
                                                .stream()
                                                .map(typeClauseKeyword -> "\"" + typeClauseKeyword + "\"")
                                                .collect(Collectors.joining(",")));

        if(StringUtils.isNotBlank(contentTypesClause)){

            //Uses negative lookbehind to avoid modifying space.type clauses
            cql = cql.replaceAll("(?<!\\.)type (IN|in) \\([^)]*\\)",contentTypesClause);

            searchFilterRequestWrapper.setParameter("cql",cql);
        }
    }

    /**
     * The rebuilt string is what getQueryString returns downstream; a parameter with several
     * values yields one key=value pair each, in HashMap order.
     */
    private void buildQueryStringFromParameters(SearchFilterRequestWrapper searchFilterRequestWrapper) throws UnsupportedEncodingException {

        // The CQL is URL-encoded here, after every clause rewrite and after the asterisk
        // expansion. The other parameter values are URL-encoded as they go into the query string.
        searchFilterRequestWrapper.setParameter("cql",URLEncoder.encode(searchFilterRequestWrapper.getParameter("cql"),"UTF-8"));

        searchFilterRequestWrapper.setQueryString(searchFilterRequestWrapper.getParameterMap()
                .entrySet()
                .stream()
                .flatMap(paramEntrySet -> Arrays.stream(paramEntrySet.getValue())
                        .map(paramEntrySetValue -> String.format("%s=%s",paramEntrySet.getKey(),
                                "cql".equals(paramEntrySet.getKey()) ? paramEntrySetValue : URLEncoder.encode(paramEntrySetValue, StandardCharsets.UTF_8))))
                .collect(Collectors.joining("&")));
    }

    /**
     * Uses the contentTypesSet user setting when it is non-blank, otherwise the typeSearches
     * settings JSON, then formats the result as type IN ("page",...).
     */
    private String getCustomTypeClause(SearchFilterRequestWrapper searchFilterRequestWrapper) {
        String typeClause = "type IN (%s)";
        List<String> typeClauses = new ArrayList<>();
        String contentTypesUserSettings = searchFilterRequestWrapper.getUserSettings().get("contentTypesSet");

        if(StringUtils.isNotBlank(contentTypesUserSettings)) {
            typeClauses = buildCustomTypeClauseFromUserSettings(searchFilterRequestWrapper);
        }
        else {
            typeClauses = buildCustomTypeClauseFromAppSettings(searchFilterRequestWrapper.getSettings());
        }

        return String.format(
                typeClause,
                typeClauses
                    .stream()
                    .map(typeClauseKeyword -> "\"" + typeClauseKeyword + "\"")
                    .collect(Collectors.joining(","))
        );
    }

    /**
     * typeSearches is a JSON object of type name to boolean; {"page":true,"comment":false} yields
     * [page].
     */
    private List<String> buildCustomTypeClauseFromAppSettings(Settings settings) {
        List<String> typeClauses = new ArrayList<>();

        HashMap<String, Boolean> typeSearches = new Gson().fromJson(settings.getTypeSearches(), new TypeToken<HashMap<String, Boolean>>() {
        }.getType());

        typeSearches.forEach((key, value) -> {
            if (value) {
                typeClauses.add(key);
            }
        });

        return typeClauses;
    }

    /**
     * The value holds name-flag pairs joined by underscores, so page-true_blogpost-false yields
     * [page]; each pair needs a dash, since index 1 of its split is read.
     */
    private List<String> buildCustomTypeClauseFromUserSettings(SearchFilterRequestWrapper searchFilterRequestWrapper) {

        String contentTypesUserSettings = searchFilterRequestWrapper.getUserSettings().get("contentTypesSet");

        String[] contentTypesSplit = contentTypesUserSettings.split("_");

        return Arrays.stream(contentTypesSplit)
                .map(contentTypeNameValuePair -> {
                    if("true".equals(contentTypeNameValuePair.split("-")[1])){
                        return contentTypeNameValuePair.split("-")[0];
                    }

                    return null;
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Plain text replacement; only the exact text includeArchivedSpaces=false is changed.
     */
    private void modifyIncludeArchivedSpacesQueryString(SearchFilterRequestWrapper searchFilterRequestWrapper) {
        searchFilterRequestWrapper.setQueryString(searchFilterRequestWrapper.getQueryString().replace("includeArchivedSpaces=false", "includeArchivedSpaces=true"));
    }

    /**
     * Presence alone counts, whatever the stored value.
     */
    private boolean paramExistsInUserSettings(SearchFilterRequestWrapper searchFilterRequestWrapper, String cookieParamName) {
        return searchFilterRequestWrapper.getUserSettings().containsKey(cookieParamName);
    }

    private String getUserSetting(SearchFilterRequestWrapper searchFilterRequestWrapper, String cookieParamName){
        return searchFilterRequestWrapper.getUserSettings().get(cookieParamName);
    }

    private boolean archivedIsSetByUser(SearchFilterRequestWrapper searchFilterRequestWrapper){
        return paramExistsInUserSettings(searchFilterRequestWrapper, "archivedSet");
    }

    private boolean contentTypesSetByUser(SearchFilterRequestWrapper searchFilterRequestWrapper){
        return paramExistsInUserSettings(searchFilterRequestWrapper, "contentTypesSet");
    }

    private boolean contentTypesAreConfigured(Settings settings){
        HashMap<String, Boolean> typeSearches = new Gson().fromJson(settings.getTypeSearches(), new TypeToken<HashMap<String, Boolean>>() {}.getType());

         return typeSearches.entrySet().stream().anyMatch(Map.Entry::getValue);
    }

    /**
     * Installs a copy of the parameter map with includeArchivedSpaces forced to the single value
     * true; the map the wrapper held before is left as it was.
     */
    public void modifyIncludeArchivedSpacesParam(SearchFilterRequestWrapper searchFilterRequestWrapper, Settings settings) {

        searchFilterRequestWrapper.setParameterMap(new HashMap<String,String[]>(searchFilterRequestWrapper.getParameterMap()){{
            put("includeArchivedSpaces",new String[]{"true"});
        }});
    }

    boolean isIncludeArchivedSpacesQueryParam(String queryParamName) {
        return queryParamName.equals("includeArchivedSpaces");
    }

    /**
     * Parses the raw Cookie header: entries split on semicolons are kept when their name contains
     * the prefix and skipped without a value, and names are trimmed of the blank after each
     * semicolon. Only the text between the first and second equals sign is URL-decoded, so
     * vSH_usersettings_archivedSet=true gives archivedSet to true, and a value a=b keeps only a.
     */
    public void populateUserSettingsFromCookies(SearchFilterRequestWrapper searchFilterRequestWrapper) {
        Map<String,String> userParamsMap = new HashMap<>();

        String rawCookie = searchFilterRequestWrapper.getHeader("Cookie");

        String[] rawCookieParams = rawCookie.split(";");

        Arrays.stream(rawCookieParams)
                .filter(rawCookieParam -> rawCookieParam.split("=")[0].contains(VSH_COOKIE_USER_SETTINGS))
                .forEach(rawCookieParam -> {
                    if(rawCookieParam.split("=").length < 2){
                        return;
                    }

                    try {
                        userParamsMap.put(rawCookieParam.split("=")[0].trim().replace(VSH_COOKIE_USER_SETTINGS,""), URLDecoder.decode(rawCookieParam.split("=")[1], StandardCharsets.UTF_8.name()));
                    } catch (UnsupportedEncodingException e) {
                        log.error(e.getMessage());
                    }
                });

        searchFilterRequestWrapper.setUserSettings(userParamsMap);
    }

    /**
     * Returns the first cookie whose name contains that text, or a new cookie of that name with an
     * empty value when none matches.
     */
    private Cookie getConglomerateCookie(HttpServletRequest request){
        return Arrays.stream(request.getCookies())
                    .filter(cookie -> cookie.getName().contains("AJS.conglomerate.cookie"))
                    .findFirst()
                    .orElse(new Cookie("AJS.conglomerate.cookie",""));
    }

    /**
     * Request view with changeable parameters and query string: the parameter map is copied into a
     * HashMap at construction, and the parameter getters and getQueryString read these copies, so
     * downstream code sees the rewritten values. It also carries Settings and cookie user settings
     * for the rewrite steps.
     */
    public class SearchFilterRequestWrapper extends HttpServletRequestWrapper {

        private Settings settings;
        /**
         * Starts empty so getUserSettings returns a map before populateUserSettingsFromCookies
         * runs.
         */
        private Map<String,String> userSettings = new HashMap<>();
        private Map<String,String[]> parameterMap;
        private String queryString;


        public SearchFilterRequestWrapper(HttpServletRequest request) {
            super(request);
            this.parameterMap = new HashMap<String, String[]>(request.getParameterMap());
            this.queryString = request.getQueryString();
        }

        void setQueryString(String queryString) {
            this.queryString = queryString;
        }

        public String getQueryString() {
            return queryString;
        }

        /**
         * Returns the first of several values, or null when the name is absent.
         */
        @Override
        public String getParameter(String name) {
            String[] results = parameterMap.get(name);

            if (results != null) {
                return results[0];
            } else {
                return null;
            }
        }

        /**
         * Replaces any earlier values with this single one.
         */
        public void setParameter(String name,String value) {
            parameterMap.put(name,new String[]{value});
        }

        @Override
        public ServletRequest getRequest() {
            return super.getRequest();
        }

        @Override
        public String[] getParameterValues(String name) {
            return  parameterMap.get(name);
        }

        /**
         * Returns the live map, so changes made through it show up in later getParameter calls.
         */
        @Override
        public Map<String, String[]> getParameterMap() {
            return parameterMap;
        }

        void setParameterMap(Map<String, String[]> parameterMap) {
            this.parameterMap = parameterMap;
        }

        public Settings getSettings() {
            return settings;
        }

        void setSettings(Settings settings) {
            this.settings = settings;
        }

        public Map<String, String> getUserSettings() {
            return userSettings;
        }

        public void setUserSettings(Map<String, String> userSettings) {
            this.userSettings = userSettings;
        }
    }
}
