/*
 * Entity tying a Confluence space id to a flag that enables search in that space.
 */
package net.zennedex.confluence.searchHighlighter.ao.spaces;

import net.java.ao.Entity;

public interface SpaceFilter extends Entity {
    public Long getSearchSpace();
    public void setSearchSpace(Long searchSpace);
    public boolean getSearchEnabled();
    public void setSearchEnabled(boolean searchEnabled);
}
