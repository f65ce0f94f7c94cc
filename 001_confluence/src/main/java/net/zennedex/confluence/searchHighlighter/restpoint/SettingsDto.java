/*
 * Response body for GET /settings/get. The constructor copies the six scalar values (autocomplete,
 * both colors, the archived, space and category flags) from the stored Settings. The caller then
 * fills in the lists, the map and the derived searchAllSpaces flag after the constructor runs.
 * Under XmlAccessType.FIELD, JAXB binds the fields themselves rather than the getters, so the
 * field names decide the property names.
 */
package net.zennedex.confluence.searchHighlighter.restpoint;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import net.zennedex.confluence.searchHighlighter.ao.Settings;
import net.zennedex.confluence.searchHighlighter.ao.spaces.SpaceFilterDTO;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class SettingsDto {
    private boolean isAutoCompleteEnabled;
    private String activeTextColor;
    private String inactiveTextColor;
    private boolean searchArchivedSpaces;
    /**
     * Stays null unless the label lookup for the current space returns at least one label.
     */
    private List<String> spaceCategories;
    private String currentSpace;
    private String currentSpaceName;
    private boolean spaceSearchEnabled;
    private boolean categorySearchEnabled;
    /**
     * Parsed from the stored comma-joined text; empty, never null, once getSettings has run.
     */
    private List<String> searchOrder;
    /**
     * Type name to enabled flag, parsed from stored JSON; getSettings puts an empty map in place
     * of null.
     */
    private HashMap<String, Boolean> searches;
    /**
     * Either the stored filters whose spaces still exist, or one enabled filter for the current
     * space when space search is on.
     */
    private Collection<SpaceFilterDTO> spaceFilters;
    /**
     * True when there are no stored filters or all of them are enabled, computed before the
     * current-space override.
     */
    private boolean isSearchAllSpaces;

    /**
     * Only scalar values are copied here, so every collection field stays null until the caller
     * sets it.
     */
    public SettingsDto(Settings settings){
        this.isAutoCompleteEnabled = settings.isAutoCompleteEnabled();
        this.activeTextColor = settings.getActiveTextColor();
        this.inactiveTextColor = settings.getInactiveTextColor();
        this.searchArchivedSpaces = settings.isSearchArchivedSpaces();
        this.spaceSearchEnabled = settings.isSpaceSearchEnabled();
        this.categorySearchEnabled = settings.isCategorySearchEnabled();
    }

    public boolean isAutoCompleteEnabled() {
        return isAutoCompleteEnabled;
    }

    public void setAutoCompleteEnabled(boolean autoCompleteEnabled) {
        isAutoCompleteEnabled = autoCompleteEnabled;
    }

    public String getActiveTextColor() {
        return activeTextColor;
    }

    public void setActiveTextColor(String activeTextColor) {
        this.activeTextColor = activeTextColor;
    }

    public String getInactiveTextColor() {
        return inactiveTextColor;
    }

    public void setInactiveTextColor(String inactiveTextColor) {
        this.inactiveTextColor = inactiveTextColor;
    }

    public boolean isSpaceSearchEnabled() {
        return spaceSearchEnabled;
    }

    public void setSpaceSearchEnabled(boolean spaceSearchEnabled) {
        this.spaceSearchEnabled = spaceSearchEnabled;
    }

    public boolean isCategorySearchEnabled() {
        return categorySearchEnabled;
    }

    public void setCategorySearchEnabled(boolean categorySearchEnabled) {
        this.categorySearchEnabled = categorySearchEnabled;
    }

    public List<String> getSearchOrder() {
        return searchOrder;
    }

    public void setSearchOrder(List<String> searchOrder) {
        this.searchOrder = searchOrder;
    }

    public HashMap<String, Boolean> getSearches() {
        return searches;
    }

    public void setSearches(HashMap<String, Boolean> searches) {
        this.searches = searches;
    }

    public Collection<SpaceFilterDTO> getSpaceFilters() {
        return spaceFilters;
    }

    public void setSpaceFilters(Collection<SpaceFilterDTO> spaceFilters) {
        this.spaceFilters = spaceFilters;
    }

    public boolean isSearchAllSpaces() {
        return isSearchAllSpaces;
    }

    public void setSearchAllSpaces(boolean searchAllSpaces) {
        isSearchAllSpaces = searchAllSpaces;
    }

    public boolean isSearchArchivedSpaces() {
        return searchArchivedSpaces;
    }

    public List<String> getSpaceCategories() {
        return spaceCategories;
    }

    public String getCurrentSpace() {
        return currentSpace;
    }

    public String getCurrentSpaceName() {
        return currentSpaceName;
    }

    public void setSearchArchivedSpaces(boolean searchArchivedSpaces) {
        this.searchArchivedSpaces = searchArchivedSpaces;
    }

    public void setSpaceCategories(List<String> spaceCategories) {
        this.spaceCategories = spaceCategories;
    }

    public void setCurrentSpace(String currentSpace) {
        this.currentSpace = currentSpace;
    }

    public void setCurrentSpaceName(String currentSpaceName) {
        this.currentSpaceName = currentSpaceName;
    }
}
