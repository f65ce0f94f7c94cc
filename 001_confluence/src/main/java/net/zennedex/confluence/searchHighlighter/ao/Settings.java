/*
 * Active Objects entity holding the search bar settings: the autocomplete, archived-space, space
 * and category search flags, the active and inactive text colours, two free-text fields, and a
 * one-to-many link to SpaceFilter rows. The service treats the first row as the only settings
 * record.
 */
package net.zennedex.confluence.searchHighlighter.ao;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.schema.StringLength;
import net.zennedex.confluence.searchHighlighter.ao.spaces.SpaceFilter;

public interface Settings extends Entity {

    public boolean isAutoCompleteEnabled();
    public void setAutoCompleteEnabled(boolean autoCompleteEnabled);
    /**
     * Unlimited length lets long values be stored without hitting the default string column
     * length.
     */
    @StringLength(StringLength.UNLIMITED)
    public String getTypeSearches();
    public void setTypeSearches(String typeSearches);
    public boolean isSearchArchivedSpaces();
    public void setSearchArchivedSpaces(boolean searchArchivedSpaces);
    public boolean isSpaceSearchEnabled();
    public void setSpaceSearchEnabled(boolean spaceSearchEnabled);
    public boolean isCategorySearchEnabled();
    public void setCategorySearchEnabled(boolean categorySearchEnabled);
    public String getActiveTextColor();
    public void setActiveTextColor(String activeTextColor);
    public String getInactiveTextColor();
    public void setInactiveTextColor(String inactiveTextColor);
    @StringLength(StringLength.UNLIMITED)
    public String getSearchResultsOrder();
    public void setSearchResultsOrder(String searchResultsOrder);
    /**
     * Only a getter is declared, so the linked filters are read from related rows rather than
     * assigned here.
     */
    @OneToMany public SpaceFilter[] getSpaceFilter();

}
