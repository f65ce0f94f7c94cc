/*
 * Builds lists that pair Confluence spaces with their stored search flags. Both list methods first
 * look up the filter of every space known to SpaceManager and then read all stored filters. They
 * keep only filters whose space key still resolves to a space that has a key, and wrap each one in
 * a SpaceFilterDTO with its searchEnabled flag. getAllSpaces passes SpaceManager's result straight
 * through.
 */
package net.zennedex.confluence.searchHighlighter.helpers;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

import javax.inject.Named;

import net.zennedex.confluence.searchHighlighter.ao.SettingsService;
import net.zennedex.confluence.searchHighlighter.ao.spaces.SpaceFilterDTO;
import net.zennedex.confluence.searchHighlighter.ao.spaces.SpaceFilterService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@Named
@Transactional
public class SpaceFilterHelper {

    Logger log = LoggerFactory.getLogger(this.getClass().getName());

    @ComponentImport
    private final SpaceManager spaceManager;

    private final SpaceFilterService spaceFilterService;

    private final SettingsService settingsService;

    @Autowired
    public SpaceFilterHelper(SpaceManager spaceManager, SpaceFilterService spaceFilterService, SettingsService settingsService){
        this.spaceManager=spaceManager;
        this.spaceFilterService = spaceFilterService;
        this.settingsService = settingsService;
    }

    public Collection<Space>  getAllSpaces(){
        return spaceManager.getAllSpaces();
    }

    public  Collection<SpaceFilterDTO> getActiveSpaces() {

	// Look up the filter of every space before reading all filters
	for (Space space : spaceManager.getAllSpaces()) {
	    // The returned filter is discarded, so this loop matters only for what the lookup does
	    // inside the service before getAllSpaceFilters runs.
	    spaceFilterService.getSpaceFilterBySpace(space);
	}

	return Arrays.stream(spaceFilterService.getAllSpaceFilters())
		.filter(spaceFilter -> {
		    // A filter whose key matches no space is dropped here, so the map step never gets a
		    // null space.
		    Space space = spaceManager.getSpace(spaceFilter.getSearchSpace());
		    return (space != null && space.getKey() != null);
		})
		.map(spaceFilter -> {
		    // The space is looked up a second time; the filter step already ensured it is
		    // non-null, which the assert restates.
		    Space space = spaceManager.getSpace(spaceFilter.getSearchSpace());

		    assert space != null;
		    return new SpaceFilterDTO(space, spaceFilter.getSearchEnabled());
		})
		.collect(Collectors.toList());
    }

    /**
     * Builds its result by the same steps as getActiveSpaces, including the per-space lookup loop.
     */
    public Collection<SpaceFilterDTO> getArchivedSpaces() {
	for (Space space : spaceManager.getAllSpaces()) {
	    spaceFilterService.getSpaceFilterBySpace(space);
	}

	return Arrays.stream(spaceFilterService.getAllSpaceFilters())
		.filter(spaceFilter -> {
		    Space space = spaceManager.getSpace(spaceFilter.getSearchSpace());
		    return (space != null && space.getKey() != null);
		})
		.map(spaceFilter -> {
		    Space space = spaceManager.getSpace(spaceFilter.getSearchSpace());
		    assert space != null;
		    return new SpaceFilterDTO(space, spaceFilter.getSearchEnabled());
		})
		.collect(Collectors.toList());
    }
}
