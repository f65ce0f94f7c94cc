// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.sal.api.user;

/** The signed-in user of the current thread's request; none unless the host sets one. */
public class UserManager {
    private final ThreadLocal<UserKey> remoteUser = new ThreadLocal<>();

    public void setRemoteUser(String userName) {
        remoteUser.set(userName == null ? null : new UserKey(userName));
    }

    public UserKey getRemoteUserKey() {
        return remoteUser.get();
    }
}
