/*
 * Lookups by space create a filter when none exists, and the full listing drops filters whose
 * space has been removed.
 */
package net.zennedex.confluence.searchHighlighter.ao.spaces;

import com.atlassian.confluence.spaces.Space;

public interface SpaceFilterService {
    public SpaceFilter[] getAllSpaceFilters();
    public SpaceFilter getSpaceFilter(Integer id);
    public SpaceFilter getSpaceFilterBySpace(Space space);
    public SpaceFilter createSpaceFilter(Space space);
    public void deleteSpaceFilter(SpaceFilter spaceFilter);
    public void toggleSpaceFilter(Space space, boolean status);
}
