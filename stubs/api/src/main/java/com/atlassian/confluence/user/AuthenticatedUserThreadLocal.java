// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.confluence.user;

/** The signed-in user of the current thread's request; none unless the host sets one. */
public class AuthenticatedUserThreadLocal {
    private static final ThreadLocal<ConfluenceUser> USER = new ThreadLocal<>();

    public static ConfluenceUser get() {
        return USER.get();
    }

    public static void set(ConfluenceUser user) {
        USER.set(user);
    }
}
