// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.confluence.spaces;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/** Spaces, kept in memory by key. */
public class SpaceManager {
    private final Map<String, Space> spaces = new ConcurrentSkipListMap<>();

    public void saveSpace(Space space) {
        spaces.put(space.getKey(), space);
    }

    public List<Space> getAllSpaces() {
        return new ArrayList<>(spaces.values());
    }

    public Space getSpace(String spaceKey) {
        return spaceKey == null ? null : spaces.get(spaceKey);
    }

    public Space getSpace(long id) {
        return spaces.values().stream().filter(space -> space.getId() == id).findFirst().orElse(null);
    }

    /** Every space shows the default logo, downloaded under its key. */
    public SpaceLogo getLogoForSpace(String spaceKey) {
        return new SpaceLogo("/images/logo/default-space-logo.svg?spaceKey=" + spaceKey);
    }
}
