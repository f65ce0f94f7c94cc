/*
 * Manages the per-space search filters stored with Active Objects. It looks up a filter by the
 * space's id in the SEARCH_SPACE column and creates an enabled filter when none exists. The
 * listing checks each filter against SpaceManager and deletes those whose space is gone. Toggling
 * updates a filter or creates one and then applies the requested status.
 */
package net.zennedex.confluence.searchHighlighter.ao.spaces;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Named;

import net.java.ao.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@Named
public class SpaceFilterServiceImpl implements SpaceFilterService {

    /**
     * Used only for the warning logged when a filter is created.
     */
    Logger log = LoggerFactory.getLogger(this.getClass().getName());

    @ComponentImport
    private final ActiveObjects activeObjects;
    @ComponentImport
    private final SpaceManager spaceManager;

    @Autowired
    public SpaceFilterServiceImpl(ActiveObjects activeObjects,
                                  SpaceManager spaceManager){
        this.activeObjects = activeObjects;
        this.spaceManager = spaceManager;
    }

    /**
     * Filters whose space is gone are deleted and left out of the returned array.
     */
    public SpaceFilter[] getAllSpaceFilters(){
        // Without a query, find returns every stored filter row.
        SpaceFilter[] spaceFilters = activeObjects.find(SpaceFilter.class);
        List<SpaceFilter> kept = new ArrayList<>();
        // Delete filters whose space no longer exists
        for (SpaceFilter spaceFilter : spaceFilters) {
            if (spaceManager.getSpace(spaceFilter.getSearchSpace()) == null){
                deleteSpaceFilter(spaceFilter);
            } else {
                kept.add(spaceFilter);
            }
        }
        // A zero-length array lets toArray allocate one of the right size.
        return kept.toArray(new SpaceFilter[0]);
    }

    public SpaceFilter getSpaceFilter(Integer id) {
        return activeObjects.get(SpaceFilter.class, id);
    }

    public SpaceFilter getSpaceFilterBySpace(Space space) {
        try {
            // SEARCH_SPACE is the column backing getSearchSpace. When no row matches, index 0
            // throws and a new enabled filter is created instead.
            return activeObjects.find(SpaceFilter.class, Query.select().where("SEARCH_SPACE = ?", space.getId()))[0];
        } catch (NullPointerException | IndexOutOfBoundsException ex){
            return createSpaceFilter(space);
        }
    }

    public SpaceFilter createSpaceFilter(Space space) {
        // Logged at warn level each time a space gets its first filter.
        log.warn(space.getName() + " has not been stored yet");
        SpaceFilter spaceFilter = activeObjects.create(SpaceFilter.class);
        spaceFilter.setSearchSpace(space.getId());
        // New filters start enabled, so a space is searched until it is turned off.
        spaceFilter.setSearchEnabled(true);
        spaceFilter.save();
        return spaceFilter;
    }

    public void deleteSpaceFilter(SpaceFilter spaceFilter) {
        activeObjects.delete(spaceFilter);
    }

	@Override
	public void toggleSpaceFilter(Space space, boolean status) {
		try {
            // This repeats the lookup from getSpaceFilterBySpace so the found filter can be
            // updated in place.
            SpaceFilter spaceFilter = activeObjects.find(SpaceFilter.class, Query.select().where("SEARCH_SPACE = ?", space.getId()))[0];
            spaceFilter.setSearchEnabled(status);
            spaceFilter.save();
        } catch (NullPointerException | IndexOutOfBoundsException ex){
            // createSpaceFilter saves the filter enabled, so the status is saved again here.
            SpaceFilter spaceFilter = createSpaceFilter(space);
            // For example, toggleSpaceFilter(space, false) with no stored row saves true on
            // creation, then saves false here.
            spaceFilter.setSearchEnabled(status);
            spaceFilter.save();
        }
	}
}
