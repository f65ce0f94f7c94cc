/*
 * JAX-RS resource under /settings that serves the search highlighter's settings to clients and
 * lets Confluence administrators change them. Reads merge the stored Settings record, the stored
 * space filters and live Confluence spaces and labels into one SettingsDto. Writes go through
 * SettingsService or SpaceFilterService. Most methods first check the license (401 with
 * NO_LICENSE), and the write methods then check for an administrator (403), in that order. Lists
 * and maps are stored as strings: the result order as comma-joined text and the type searches as
 * JSON, which getSettings parses back.
 */
package net.zennedex.confluence.searchHighlighter.restpoint;

import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import net.zennedex.confluence.searchHighlighter.ao.Settings;
import net.zennedex.confluence.searchHighlighter.ao.SettingsService;
import net.zennedex.confluence.searchHighlighter.ao.spaces.SpaceFilter;
import net.zennedex.confluence.searchHighlighter.ao.spaces.SpaceFilterDTO;
import net.zennedex.confluence.searchHighlighter.ao.spaces.SpaceFilterService;
import net.zennedex.confluence.searchHighlighter.license.LicenseCheckService;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/settings")
public class SettingsAPI {

    /**
     * Not static, so each resource instance gets its own logger, named after the runtime class.
     */
    Logger log = LoggerFactory.getLogger(this.getClass());

    private final SettingsService settingsService;
    private final SpaceFilterService spaceFilterService;
    private final LicenseCheckService licenseCheckService;

    /**
     * Sent as the body of every 401 the license checks return.
     */
    public static final String NO_LICENSE = "You have no license!";

    /**
     * Marks the host application's components for the Spring scanner to import into the plugin.
     * The constructor receives them alongside the plugin's own services.
     */
    @ComponentImport
    private final SpaceManager spaceManager;

    @ComponentImport
    private final LabelManager labelManager;

    @ComponentImport
    private final PermissionManager permissionManager;

    @Inject
    public SettingsAPI(SettingsService settingsService,
                       SpaceFilterService spaceFilterService,
                       LicenseCheckService licenseCheckService,
                       LabelManager labelManager,
                       SpaceManager spaceManager,
                       PermissionManager permissionManager) {
        this.settingsService = settingsService;
        this.spaceFilterService = spaceFilterService;
        this.licenseCheckService = licenseCheckService;
        this.spaceManager = spaceManager;
        this.labelManager = labelManager;
        this.permissionManager = permissionManager;
    }

    /**
     * Checks the user bound to the current request thread, so it gives a correct answer only
     * during request handling.
     */
    private boolean isAdmin() {
        return permissionManager.isConfluenceAdministrator(AuthenticatedUserThreadLocal.get());
    }

    @GET
    @Path("/get")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getSettings(@Context HttpServletRequest request, @QueryParam("currentSpaceKey") String spaceKey) {
        // The license check comes before any settings read, so an unlicensed instance reveals
        // nothing but the NO_LICENSE text.
        if (!licenseCheckService.isLicensed()) {
            return Response.ok(NO_LICENSE).status(401).build();
        }

        Settings settings = settingsService.getSettings();
        // The type searches are stored as a JSON object string, the one written by updateSearches.
        // Gson returns null for a null or empty source, which the next lines replace with an empty
        // map.
        HashMap<String, Boolean> typeSearches = new Gson().fromJson(settings.getTypeSearches(), new TypeToken<HashMap<String, Boolean>>() {
        }.getType());
        // Splits the comma-joined order written by updateSearchOrder, so "pages,blogs" becomes
        // ["pages","blogs"]. A blank value gives an empty list. An entry that itself contains a
        // comma would come back as two entries.
        List<String> contentTypeResultsOrder = StringUtils.isBlank(settings.getSearchResultsOrder()) ? new ArrayList<>() : Arrays.stream(settings.getSearchResultsOrder().split(",")).collect(Collectors.toList());

        SettingsDto settingsDto = new SettingsDto(settings);
        settingsDto.setSearches(typeSearches == null ? new HashMap<>() : typeSearches);
        setSpaceFilters(settingsDto);
        settingsDto.setSearchOrder(contentTypeResultsOrder);
        // Derived from the stored filters before the current-space override below. No filters, or
        // all of them enabled, means every space is searched. One disabled filter among [A on, B
        // off] makes it false.
        settingsDto.setSearchAllSpaces(settingsDto.getSpaceFilters().isEmpty() || settingsDto.getSpaceFilters().stream().allMatch(SpaceFilterDTO::isSearchEnabled));

        // With space search on and a key that resolves, the filter list is replaced by a single
        // enabled filter for the current space, so clients see only that space. An unknown key
        // leaves the stored filters in place.
        if(settingsDto.isSpaceSearchEnabled() && spaceKey != null && spaceManager.getSpace(spaceKey) != null){
            Space currentSpace = spaceManager.getSpace(spaceKey);
            SpaceFilterDTO currentSpaceFilterDto = new SpaceFilterDTO(currentSpace, true);
            currentSpaceFilterDto.setLogoUrl(spaceManager.getLogoForSpace(currentSpace.getKey()).getDownloadPath());
            settingsDto.setSpaceFilters(Collections.singletonList(currentSpaceFilterDto));
        }

        // Unlike the space branch, this only needs a non-null key; the label lookup does not check
        // that the space exists. spaceCategories keeps its null default when no label comes back.
        if(settingsDto.isCategorySearchEnabled() && spaceKey != null){
            List<Label> labels = labelManager.getLabelsByDetail("", "team", spaceKey, "");
            if(!labels.isEmpty()){
                settingsDto.setSpaceCategories(labels.stream().map(Label::getName).collect(Collectors.toList()));
            }
        }

        return Response.ok(settingsDto).status(200).build();
    }

    /**
     * Stored filters whose space no longer resolves, or resolves without a key, are dropped before
     * mapping, so createSpaceFilterDto only sees spaces that exist.
     */
    private void setSpaceFilters(SettingsDto settingsDto) {
        settingsDto.setSpaceFilters(
                Arrays.stream(spaceFilterService.getAllSpaceFilters())
                        .filter(this::doesSpaceExist)
                        .map(this::createSpaceFilterDto)
                        .collect(Collectors.toList())
        );
    }

    /**
     * Looks the space up again by key (doesSpaceExist already did once) and copies the stored
     * enabled flag together with the space's logo download path.
     */
    private SpaceFilterDTO createSpaceFilterDto(SpaceFilter spaceFilter) {
        Space space = spaceManager.getSpace(spaceFilter.getSearchSpace());
        SpaceFilterDTO spaceFilterDTO = new SpaceFilterDTO(space, spaceFilter.getSearchEnabled());
        setSpaceLogoUrl(spaceFilterDTO);
        return spaceFilterDTO;
    }

    private boolean doesSpaceExist(SpaceFilter spaceFilter) {
        Space space = spaceManager.getSpace(spaceFilter.getSearchSpace());
        return space != null && space.getKey() != null;
    }

    private void setSpaceLogoUrl(SpaceFilterDTO spaceFilterDTO) {
        spaceFilterDTO.setLogoUrl(spaceManager.getLogoForSpace(spaceFilterDTO.getKey()).getDownloadPath());
    }

    @GET
    @Path("/colors")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getColors() {
        if (!licenseCheckService.isLicensed()) {
            return Response.ok(NO_LICENSE).status(401).build();
        }

        // Each entry pairs a display label with one stored color. The settings are read once per
        // entry.
        Object[] colors = new Object[]{
                new Object() {
                    public String name = "All results";
                    public String value = settingsService.getSettings().getInactiveTextColor();
                },
                new Object() {
                    public String name = "Highlighted result";
                    public String value = settingsService.getSettings().getActiveTextColor();
                }
        };

        return Response.ok(Arrays.stream(colors).collect(Collectors.toList())).status(200).build();
    }

    @POST
    @Path("/colors")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.TEXT_PLAIN)
    public Response updateColors(@FormParam("activeColor") String activeColor,
                                 @FormParam("inactiveColor") String inactiveColor) {
        if (!licenseCheckService.isLicensed()) {
            return Response.ok(NO_LICENSE).status(401).build();
        }
        // Admin is checked only after the license, so an unlicensed instance answers 401 even to
        // non-admins.
        if (!isAdmin()) {
            return Response.status(Response.Status.FORBIDDEN).build();
        }
        try {
            // The two colors are saved in two separate calls. If the second one throws, the
            // inactive color is already saved while the response reports 400.
            settingsService.setInactiveTextColor(inactiveColor);
            settingsService.setActiveTextColor(activeColor);
            return Response.ok("Colors updated").status(200).build();
        } catch (Exception ex) {
            log.error(ex.getMessage());
            return Response.ok("Something went wrong").status(400).build();
        }
    }

    @POST
    @Path("/autocomplete")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.TEXT_PLAIN)
    public Response updateAutocomplete(@FormParam("enableAutocomplete") String enableAutocomplete,
                                       @FormParam("spaces") String spaces,
                                       @FormParam("users") String users,
                                       @FormParam("pages") String pages,
                                       @FormParam("blogs") String blogs,
                                       @FormParam("comments") String comments,
                                       @FormParam("attachments") String attachments) {
        if (!licenseCheckService.isLicensed()) {
            return Response.ok(NO_LICENSE).status(401).build();
        }
        if (!isAdmin()) {
            return Response.status(Response.Status.FORBIDDEN).build();
        }
        // A missing enableAutocomplete field throws a NullPointerException here, which becomes a
        // 400. Only the exact text "true" turns autocomplete on.
        try {
            settingsService.setAutoCompleteEnabled(enableAutocomplete.equals("true"));
            return Response.ok("Settings updated").status(200).build();
        } catch (Exception ex) {
            log.error(ex.getMessage());
            return Response.ok("Something went wrong").status(400).build();
        }
    }

    @GET
    @Path("/spaces")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getActiveSpaces() {
        // Maps every stored filter without the existence filter or logo lookup used by
        // getSettings. The assert runs only when JVM assertions are enabled.
        return Response.ok(Arrays.stream(spaceFilterService.getAllSpaceFilters()).map(spaceFilter -> {
            Space space = spaceManager.getSpace(spaceFilter.getSearchSpace());
            assert space != null;
            return new SpaceFilterDTO(space, spaceFilter.getSearchEnabled());
        }).collect(Collectors.toList())).status(200).build();
    }

    @POST
    @Path("/searches")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public Response updateSearches(UpdateSearchesRequestDataModel model) {
        if (!licenseCheckService.isLicensed()) {
            return Response.ok(NO_LICENSE).status(401).build();
        }
        if (!isAdmin()) {
            return Response.status(Response.Status.FORBIDDEN).build();
        }
        try {
            // The whole map is replaced by its JSON form. A null model throws inside the try and
            // gives 400. A null searches map is stored as the JSON "null", which getSettings reads
            // back as an empty map.
            settingsService.setTypeSearches(new Gson().toJson(model.searches));
        } catch (Exception exception) {
            return Response.ok("Something went wrong! ").status(400).build();
        }
        return Response.ok().build();
    }

    @POST
    @Path("/order")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public Response updateSearchOrder(UpdateSearchOrderRequestDataModel model) {
        if (!licenseCheckService.isLicensed()) {
            return Response.ok(NO_LICENSE).status(401).build();
        }
        if (!isAdmin()) {
            return Response.status(Response.Status.FORBIDDEN).build();
        }
        try {
            // The null check sits inside the try, so both a missing body and a missing order list
            // return the same 400 status as a storage failure.
            if (model == null || model.order == null) {
                return Response.ok("DTO sent to REST resource is null for some reason").status(400).build();
            }

            // Stores ["pages","blogs"] as "pages,blogs", the format getSettings splits on.
            settingsService.setSearchResultsOrder(String.join(",", model.order));
        } catch (Exception exception) {
            log.error(exception.getMessage());
            return Response.ok("Something went wrong!").status(400).build();
        }
        return Response.ok().build();
    }

    @POST
    @Path("/space/{spaceId}/{option}")
    @Produces(MediaType.TEXT_PLAIN)
    public Response toggleSpaceSearch(
            @PathParam("spaceId") String spaceIdText,
            @PathParam("option") String option) {
        if (!licenseCheckService.isLicensed()) {
            return Response.ok(NO_LICENSE).status(401).build();
        }
        if (!isAdmin()) {
            return Response.status(Response.Status.FORBIDDEN).build();
        }
        try {
            // A non-numeric id makes parseLong throw a NumberFormatException, which is caught
            // below and echoed back with the id text in a 400.
            long spaceId = Long.parseLong(spaceIdText);
            Space space = spaceManager.getSpace(spaceId);
            assert space != null;
            // Only the exact text "true" enables the filter. "TRUE", "1" or any other value
            // disables it.
            spaceFilterService.toggleSpaceFilter(space, option.equals("true"));
            return Response.ok(space.getName() + " will " + (option.equals("true") ? "" : "not ") + "be searched.").status(200).build();
        } catch (Exception exception) {
            return Response.ok("Something went wrong! " + spaceIdText).status(400).build();
        }
    }

    @POST
    @Path("/archivedSpaces/{option}")
    @Produces(MediaType.TEXT_PLAIN)
    public Response toggleSearchArchivedSpaces(
            @PathParam("option") String option) {
        if (!licenseCheckService.isLicensed()) {
            return Response.ok(NO_LICENSE).status(401).build();
        }
        if (!isAdmin()) {
            return Response.status(Response.Status.FORBIDDEN).build();
        }
        try {
            // As in the other toggles, any option other than the exact text "true" stores false.
            boolean doSearch = (option.equals("true"));
            settingsService.setSearchArchivedSpaces(doSearch);
            return Response.ok("Archived spaces will " + (doSearch ? "" : "not ") + "be searched.").status(200).build();
        } catch (Exception ex) {
            return Response.ok("Something went wrong!").status(401).build();
        }
    }

    @POST
    @Path("/spaceSearch/{option}")
    @Produces(MediaType.TEXT_PLAIN)
    public Response toggleSpaceSearch(
            @PathParam("option") String option) {
        if (!licenseCheckService.isLicensed()) {
            return Response.ok(NO_LICENSE).status(401).build();
        }
        if (!isAdmin()) {
            return Response.status(Response.Status.FORBIDDEN).build();
        }
        try {
            // The flag stored here is what makes getSettings narrow its filters to the current
            // space.
            boolean doSearch = (option.equals("true"));
            settingsService.setSpaceSearchEnabled(doSearch);
            return Response.ok("Search results will only display space results.").status(200).build();
        } catch (Exception ex) {
            return Response.ok("Something went wrong!").status(401).build();
        }
    }

    @POST
    @Path("/categorySearch/{option}")
    @Produces(MediaType.TEXT_PLAIN)
    public Response toggleCategorySearch(
            @PathParam("option") String option) {
        if (!licenseCheckService.isLicensed()) {
            return Response.ok(NO_LICENSE).status(401).build();
        }
        if (!isAdmin()) {
            return Response.status(Response.Status.FORBIDDEN).build();
        }
        try {
            // The flag stored here is what makes getSettings look up labels for the current space
            // key.
            boolean doSearch = (option.equals("true"));
            settingsService.setCategorySearchEnabled(doSearch);
            return Response.ok("Search results will only display space category results.").status(200).build();
        } catch (Exception ex) {
            return Response.ok("Something went wrong!").status(401).build();
        }
    }

    @POST
    @Path("/freetext/{option}")
    @Produces(MediaType.TEXT_PLAIN)
    public Response toggleAutocompleteSearch(
            @PathParam("option") String option) {
        if (!licenseCheckService.isLicensed()) {
            return Response.ok(NO_LICENSE).status(401).build();
        }
        if (!isAdmin()) {
            return Response.status(Response.Status.FORBIDDEN).build();
        }
        try {
            // Writes the same setting as updateAutocomplete, but takes the flag from the path
            // instead of a form field.
            boolean doSearch = (option.equals("true"));
            settingsService.setAutoCompleteEnabled(doSearch);
            return Response.ok("Autocomplete will " + (doSearch ? "" : "not ") + "be activated.").status(200).build();
        } catch (Exception ex) {
            return Response.ok("Something went wrong!").status(401).build();
        }
    }


}
