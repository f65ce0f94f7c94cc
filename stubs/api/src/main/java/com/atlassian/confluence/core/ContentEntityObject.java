// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.confluence.core;

import com.atlassian.confluence.spaces.Space;

/** A content item: id, title, storage-format body and the space it lives in. */
public abstract class ContentEntityObject {
    private long id;
    private String title;
    private String bodyAsString = "";
    private Space space;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBodyAsString() {
        return bodyAsString;
    }

    public void setBodyAsString(String bodyAsString) {
        this.bodyAsString = bodyAsString;
    }

    public Space getSpace() {
        return space;
    }

    public void setSpace(Space space) {
        this.space = space;
    }
}
