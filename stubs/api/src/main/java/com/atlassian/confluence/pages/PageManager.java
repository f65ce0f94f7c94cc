// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.Modification;
import com.atlassian.confluence.spaces.Space;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/** Pages and blog posts, kept in memory by id. */
public class PageManager {
    private final Map<Long, ContentEntityObject> contents = new ConcurrentHashMap<>();

    public void saveContent(ContentEntityObject content) {
        if (content.getId() == 0) {
            content.setId(contents.size() + 1L);
        }
        contents.put(content.getId(), content);
    }

    public List<ContentEntityObject> getContents() {
        return new ArrayList<>(contents.values());
    }

    public Page getPage(long id) {
        ContentEntityObject content = contents.get(id);
        return content instanceof Page ? (Page) content : null;
    }

    public Page getPage(String spaceKey, String title) {
        return getPages(spaceKey).stream().filter(page -> Objects.equals(page.getTitle(), title)).findFirst().orElse(null);
    }

    public List<Page> getPages(String spaceKey) {
        return contents.values().stream()
                .filter(content -> content instanceof Page && content.getSpace() != null && content.getSpace().getKey().equals(spaceKey))
                .map(Page.class::cast)
                .collect(Collectors.toList());
    }

    /**
     * Applies the change and saves the same object, keeping no earlier version, unlike Confluence,
     * which stores the previous content as a historical version.
     */
    public void saveNewVersion(ContentEntityObject current, Modification<ContentEntityObject> modification) {
        modification.modify(current);
        saveContent(current);
    }

    /** Moves the page, with its descendants, under the new parent and into the parent's space. */
    public void movePageAsChild(Page page, Page newParent) {
        newParent.addChild(page);
        moveToSpace(page, newParent.getSpace());
    }

    private void moveToSpace(Page page, Space space) {
        page.setSpace(space);
        page.getChildren().forEach(child -> moveToSpace(child, space));
    }
}
