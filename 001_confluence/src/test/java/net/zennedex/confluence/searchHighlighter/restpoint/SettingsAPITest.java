/*
 * Exercises SettingsAPI over an in-memory Active Objects store, a space manager holding
 * Engineering (id 1, key ENG) and Sales (id 2, key SAL), label and permission stubs, and a
 * signed-in administrator. Tests read their results back through getSettings, so writes and reads
 * go through the same services. JUnit builds a new instance per test, so the store, spaces and
 * users start fresh. The signed-in user is a thread-local that setUp resets to admin.
 */
package net.zennedex.confluence.searchHighlighter.restpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ws.rs.core.Response;

import net.java.ao.Query;
import net.zennedex.confluence.pageeditorformats.api.AppAPIs;
import net.zennedex.confluence.searchHighlighter.ao.Settings;
import net.zennedex.confluence.searchHighlighter.ao.SettingsServiceImpl;
import net.zennedex.confluence.searchHighlighter.ao.spaces.SpaceFilter;
import net.zennedex.confluence.searchHighlighter.ao.spaces.SpaceFilterDTO;
import net.zennedex.confluence.searchHighlighter.ao.spaces.SpaceFilterServiceImpl;
import net.zennedex.confluence.searchHighlighter.license.LicenseCheckServiceDouble;

import org.junit.Before;
import org.junit.Test;

public class SettingsAPITest {
    private final ActiveObjects ao = new ActiveObjects();
    private final SpaceManager spaceManager = new SpaceManager();
    private final LabelManager labelManager = new LabelManager();
    private final PermissionManager permissionManager = new PermissionManager();
    private SettingsAPI settingsAPI;

    @Before
    public void setUp() {
        // The tables must exist before any service reads or writes settings or space filters.
        ao.migrate(Settings.class, SpaceFilter.class);
        spaceManager.saveSpace(new Space(1, "ENG", "Engineering"));
        spaceManager.saveSpace(new Space(2, "SAL", "Sales"));
        permissionManager.addUser("admin", true, List.of());
        // user is not an administrator; the list names the two spaces set up above.
        permissionManager.addUser("user", false, List.of("ENG", "SAL"));
        AuthenticatedUserThreadLocal.set(new ConfluenceUser("admin"));
        settingsAPI = settingsAPI(true);
    }

    /**
     * Wires the API to real settings and space-filter services over the shared store, so calls
     * made through different instances see the same data; only the licence answer varies.
     */
    private SettingsAPI settingsAPI(boolean licensed) {
        return new SettingsAPI(new SettingsServiceImpl(ao), new SpaceFilterServiceImpl(ao, spaceManager),
                new LicenseCheckServiceDouble(licensed), labelManager, spaceManager, permissionManager);
    }

    /**
     * Reads the settings with a null first argument and the given current space key, and fails the
     * test unless the status is 200.
     */
    private SettingsDto settings(String currentSpaceKey) {
        Response response = settingsAPI.getSettings(null, currentSpaceKey);
        assertEquals(200, response.getStatus());
        return (SettingsDto) response.getEntity();
    }

    private static void assertAnswer(int status, Object entity, Response response) {
        assertEquals(status, response.getStatus());
        assertEquals(entity, response.getEntity());
    }

    /**
     * Reads a field declared on the object's own class by name, bypassing access checks; fields
     * declared on a superclass are not found.
     */
    private static Object field(Object object, String name) throws ReflectiveOperationException {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /**
     * Indexes space filters by space key. Collectors.toMap throws when two filters share a key, so
     * a duplicate filter also fails the test.
     */
    private static Map<String, SpaceFilterDTO> byKey(Collection<?> filters) {
        return filters.stream().map(SpaceFilterDTO.class::cast).collect(Collectors.toMap(SpaceFilterDTO::getKey, filter -> filter));
    }

    @Test
    public void unlicensedCallsAreRefused() {
        // An unlicensed call is refused with the text "You have no license!". SettingsAPI answers
        // 401, while AppAPIs answers 402 for the same case.
        assertAnswer(401, "You have no license!", settingsAPI(false).getSettings(null, null));
        assertAnswer(402, "You have no license!", new AppAPIs(new LicenseCheckServiceDouble(false)).getFontColors());
    }

    @Test
    public void onlyAdministratorsChangeSettings() {
        // Writes by a non-administrator are refused with 403, and so is a call made with no
        // signed-in user at all.
        AuthenticatedUserThreadLocal.set(new ConfluenceUser("user"));
        assertEquals(403, settingsAPI.updateColors("#ff0000", "#00ff00").getStatus());
        assertEquals(403, settingsAPI.toggleSpaceSearch("2", "false").getStatus());
        assertEquals(403, settingsAPI.toggleAutocompleteSearch("false").getStatus());
        AuthenticatedUserThreadLocal.set(null);
        assertEquals(403, settingsAPI.toggleSearchArchivedSpaces("true").getStatus());
        // Reading still works with no user, and it shows that none of the refused writes changed
        // the defaults.
        SettingsDto settings = settings(null);
        assertEquals("#ffff00", settings.getActiveTextColor());
        assertTrue(settings.isAutoCompleteEnabled() && settings.getSpaceFilters().isEmpty() && !settings.isSearchArchivedSpaces());
    }

    @Test
    public void settingsStartWithDefaults() {
        // Defaults with nothing stored: autocomplete on, all spaces searched, active colour
        // #ffff00 and inactive colour #11a1dd59, every narrowing switch off, and no searches,
        // order or space filters.
        SettingsDto settings = settings(null);
        assertTrue(settings.isAutoCompleteEnabled() && settings.isSearchAllSpaces());
        assertEquals(Arrays.asList("#ffff00", "#11a1dd59"), Arrays.asList(settings.getActiveTextColor(), settings.getInactiveTextColor()));
        assertFalse(settings.isSearchArchivedSpaces() || settings.isSpaceSearchEnabled() || settings.isCategorySearchEnabled());
        assertTrue(settings.getSearches().isEmpty() && settings.getSearchOrder().isEmpty() && settings.getSpaceFilters().isEmpty());
    }

    @Test
    public void colorsAreStoredAndRead() throws ReflectiveOperationException {
        // The first argument comes back as the "Highlighted result" entry and the second as "All
        // results", which getColors lists first; here red is the highlighted colour and green is
        // the colour for all results.
        assertAnswer(200, "Colors updated", settingsAPI.updateColors("#ff0000", "#00ff00"));
        List<?> colors = (List<?>) settingsAPI.getColors().getEntity();
        assertEquals(Arrays.asList("All results", "#00ff00", "Highlighted result", "#ff0000"), Arrays.asList(
                field(colors.get(0), "name"), field(colors.get(0), "value"), field(colors.get(1), "name"), field(colors.get(1), "value")));
    }

    @Test
    public void autocompleteSwitches() {
        // Only the first argument is set and the nulls in the rest are accepted, but a call with
        // every argument null is refused with 400.
        assertAnswer(200, "Settings updated", settingsAPI.updateAutocomplete("false", null, null, null, null, null, null));
        assertFalse(settings(null).isAutoCompleteEnabled());
        assertAnswer(400, "Something went wrong", settingsAPI.updateAutocomplete(null, null, null, null, null, null, null));
        // The single-argument toggle turns autocomplete back on.
        assertAnswer(200, "Autocomplete will be activated.", settingsAPI.toggleAutocompleteSearch("true"));
        assertTrue(settings(null).isAutoCompleteEnabled());
    }

    @Test
    public void searchesAndOrderAreStored() {
        UpdateSearchesRequestDataModel searches = new UpdateSearchesRequestDataModel();
        // The searches map a content type name to whether that type is searched; the stored map
        // must compare equal to the one sent.
        searches.searches = new HashMap<>(Map.of("page", true, "blogpost", false));
        assertEquals(200, settingsAPI.updateSearches(searches).getStatus());
        UpdateSearchOrderRequestDataModel order = new UpdateSearchOrderRequestDataModel();
        order.order = Arrays.asList("page", "comment");
        assertEquals(200, settingsAPI.updateSearchOrder(order).getStatus());
        assertEquals(searches.searches, settings(null).getSearches());
        assertEquals(order.order, settings(null).getSearchOrder());
        // A request whose order list was never set is refused with 400.
        assertAnswer(400, "DTO sent to REST resource is null for some reason",
                settingsAPI.updateSearchOrder(new UpdateSearchOrderRequestDataModel()));
    }

    @Test
    public void spaceSwitchStoresTheSpaceFilter() {
        // A non-numeric space id such as "abc" is refused with 400, with the rejected text
        // appended to the message.
        assertAnswer(400, "Something went wrong! abc", settingsAPI.toggleSpaceSearch("abc", "false"));
        // Switching Sales off answers with the space name and stores one disabled filter row;
        // switching it back on leaves no disabled row.
        assertAnswer(200, "Sales will not be searched.", settingsAPI.toggleSpaceSearch("2", "false"));
        assertFalse(byKey(settings(null).getSpaceFilters()).get("SAL").isSearchEnabled());
        assertEquals(1, storedDisabledFilters());
        assertAnswer(200, "Sales will be searched.", settingsAPI.toggleSpaceSearch("2", "true"));
        assertTrue(byKey(settings(null).getSpaceFilters()).get("SAL").isSearchEnabled());
        assertEquals(0, storedDisabledFilters());
    }

    /** Read from the table itself: Active Objects 0.8.2 also shows values set on an entity but never saved. */
    private int storedDisabledFilters() {
        return ao.find(SpaceFilter.class, Query.select().where("SEARCH_ENABLED = ?", false)).length;
    }

    @Test
    public void spaceFiltersCarryTheirSpacesAndLogos() throws ReflectiveOperationException {
        settingsAPI.toggleSpaceSearch("1", "true");
        settingsAPI.toggleSpaceSearch("2", "false");
        // Stores a filter directly for a space the space manager does not hold (id 3, key OLD);
        // getSettings leaves it out, so only ENG and SAL come back.
        new SpaceFilterServiceImpl(ao, spaceManager).createSpaceFilter(new Space(3, "OLD", "Removed"));
        SettingsDto settings = settings(null);
        Map<String, SpaceFilterDTO> filters = byKey(settings.getSpaceFilters());
        assertEquals(Set.of("ENG", "SAL"), filters.keySet());
        SpaceFilterDTO sales = filters.get("SAL");
        // The Sales DTO carries its id, its name, the disabled switch and the download path of the
        // space logo taken from the space manager.
        assertEquals(Arrays.asList(2L, "Sales", false, spaceManager.getLogoForSpace("SAL").getDownloadPath()),
                Arrays.asList(field(sales, "id"), field(sales, "name"), sales.isSearchEnabled(), field(sales, "logoUrl")));
        assertTrue(filters.get("ENG").isSearchEnabled());
        // Once a space has been switched off, searchAllSpaces is false.
        assertFalse(settings.isSearchAllSpaces());
        // getActiveSpaces returns the same filters, the disabled Sales filter included.
        Map<String, SpaceFilterDTO> stored = byKey((Collection<?>) settingsAPI.getActiveSpaces().getEntity());
        assertEquals(filters.keySet(), stored.keySet());
        assertFalse(stored.get("SAL").isSearchEnabled());
    }

    @Test
    public void currentSpaceAndTeamCategoriesNarrowTheSearch() throws ReflectiveOperationException {
        // Turns on archived-space search, space-only results and category-only results. The
        // one-argument toggleSpaceSearch is the space-only switch, unlike the two-argument
        // per-space one.
        assertAnswer(200, "Archived spaces will be searched.", settingsAPI.toggleSearchArchivedSpaces("true"));
        assertAnswer(200, "Search results will only display space results.", settingsAPI.toggleSpaceSearch("true"));
        assertAnswer(200, "Search results will only display space category results.", settingsAPI.toggleCategorySearch("true"));
        settingsAPI.toggleSpaceSearch("2", "false");
        // Only labels in the team namespace of the current space count as categories: ENG yields
        // engineering and not draft, and the Sales label is left out.
        labelManager.addLabel("ENG", new Label("engineering", "team"));
        labelManager.addLabel("ENG", new Label("draft", "global"));
        labelManager.addLabel("SAL", new Label("sales", "team"));
        SettingsDto settings = settings("ENG");
        assertTrue(settings.isSearchArchivedSpaces());
        SpaceFilterDTO current = byKey(settings.getSpaceFilters()).get("ENG");
        // With ENG passed as the current space, exactly one filter comes back, the one for ENG,
        // with its logo path.
        assertEquals(1, settings.getSpaceFilters().size());
        assertEquals(spaceManager.getLogoForSpace("ENG").getDownloadPath(), field(current, "logoUrl"));
        assertEquals(List.of("engineering"), settings.getSpaceCategories());
    }
}
