// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.confluence.user;

/** A user, known by name. */
public class ConfluenceUser {
    private final String name;

    public ConfluenceUser(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
