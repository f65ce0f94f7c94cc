// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.confluence.spaces;

import com.atlassian.confluence.pages.Page;

public class Space {
    private long id;
    private String key;
    private String name;
    private Page homePage;

    public Space(long id, String key, String name) {
        this.id = id;
        this.key = key;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public Page getHomePage() {
        return homePage;
    }

    public void setHomePage(Page homePage) {
        this.homePage = homePage;
    }
}
