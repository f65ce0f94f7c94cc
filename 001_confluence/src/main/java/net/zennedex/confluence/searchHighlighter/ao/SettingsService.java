/*
 * Contract for reading and changing the single settings record. @Transactional runs each method in
 * an Active Objects transaction, so a read followed by a save commits together.
 */
package net.zennedex.confluence.searchHighlighter.ao;

import com.atlassian.activeobjects.tx.Transactional;

@Transactional
public interface SettingsService {

    /**
     * The implementation creates a default record when none exists yet.
     */
    Settings getSettings();
    Settings[] getAllSettings();
    void setAutoCompleteEnabled(boolean autoCompleteEnabled);
    void setTypeSearches(String typeSearches);
    void setSearchResultsOrder(String searchResultsOrder);
    void setSearchArchivedSpaces(boolean searchArchivedSpaces);
    void setSpaceSearchEnabled(boolean spaceSearchEnabled);
    void setCategorySearchEnabled(boolean categorySearchEnabled);
    void setInactiveTextColor(String color);
    void setActiveTextColor(String color);

}
