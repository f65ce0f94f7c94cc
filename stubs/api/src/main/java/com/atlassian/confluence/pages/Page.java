// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

import java.util.ArrayList;
import java.util.List;

public class Page extends ContentEntityObject {
    private Page parent;
    private final List<Page> children = new ArrayList<>();

    public Page getParent() {
        return parent;
    }

    public List<Page> getChildren() {
        return children;
    }

    /** Makes the page a child of this one, leaving its former parent. */
    public void addChild(Page child) {
        if (child.parent != null) {
            child.parent.children.remove(child);
        }
        child.parent = this;
        children.add(child);
    }
}
