/*
 * Keeps the search bar settings in one Settings row. getSettings returns the first stored row and
 * creates a row with defaults when the table is empty. Every setter loads the row through
 * getSettings, changes one field and saves it, so the first write of any kind also creates the
 * defaults. getAllSettings returns every row with no filtering.
 */
package net.zennedex.confluence.searchHighlighter.ao;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import javax.inject.Named;

import net.java.ao.Query;

import org.springframework.beans.factory.annotation.Autowired;

@Named
public class SettingsServiceImpl implements SettingsService {

    @ComponentImport
    private final ActiveObjects activeObjects;
    
    @Autowired
    public SettingsServiceImpl(ActiveObjects activeObjects){ this.activeObjects = activeObjects;}

    public Settings getSettings() {
        try {
            // An empty table yields a zero-length array, and reading index 0 throws
            // ArrayIndexOutOfBoundsException, which the catch below handles. When several rows
            // exist, the first one found wins.
            return activeObjects.find(Settings.class, Query.select())[0];
        } catch (NullPointerException | IndexOutOfBoundsException ex){
            // Space and category search flags are not set here, so they keep whatever value a new
            // row starts with.
            Settings settings = activeObjects.create(Settings.class);
            // Initial search bar settings
            settings.setAutoCompleteEnabled(true);
            settings.setTypeSearches("[]");
            settings.setSearchArchivedSpaces(false);
            settings.setSearchResultsOrder("");
            settings.setActiveTextColor("#ffff00");
            settings.setInactiveTextColor("#11a1dd59");
            settings.save();

            // The row is found again in the database instead of returning the created object.
            return activeObjects.find(Settings.class, Query.select())[0];
        }
    }

    /**
     * No default row is created here, so this can return an empty array.
     */
    public Settings[] getAllSettings(){
        return activeObjects.find(Settings.class, Query.select());
    }

    @Override
    public void setAutoCompleteEnabled(boolean autoCompleteEnabled) {
        // For example, calling setAutoCompleteEnabled(false) on an empty table first creates the
        // defaults with autocomplete true, then saves false.
        Settings settings = getSettings();
        settings.setAutoCompleteEnabled(autoCompleteEnabled);
        settings.save();
    }

    @Override
    public void setTypeSearches(String typeSearches) {
        Settings settings = getSettings();
        settings.setTypeSearches(typeSearches);
        settings.save();
    }

    @Override
    public void setSearchResultsOrder(String searchResultsOrder) {
        Settings settings = getSettings();
        settings.setSearchResultsOrder(searchResultsOrder);
        settings.save();
    }

    @Override
    public void setSearchArchivedSpaces(boolean searchArchivedSpaces) {
        Settings settings = getSettings();
        settings.setSearchArchivedSpaces(searchArchivedSpaces);
        settings.save();
    }

    @Override
    public void setSpaceSearchEnabled(boolean spaceSearchEnabled) {
        Settings settings = getSettings();
        settings.setSpaceSearchEnabled(spaceSearchEnabled);
        settings.save();
    }

    @Override
    public void setCategorySearchEnabled(boolean categorySearchEnabled) {
        Settings settings = getSettings();
        settings.setCategorySearchEnabled(categorySearchEnabled);
        settings.save();
    }

    @Override
    public void setInactiveTextColor(String color) {
        Settings settings = getSettings();
        settings.setInactiveTextColor(color);
        settings.save();
    }

    @Override
    public void setActiveTextColor(String color) {
        Settings settings = getSettings();
        settings.setActiveTextColor(color);
        settings.save();
    }
}
