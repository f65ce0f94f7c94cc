// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.sal.api.user;

import java.util.Objects;

public class UserKey {
    private final String userKey;

    public UserKey(String userKey) {
        this.userKey = userKey;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof UserKey && Objects.equals(userKey, ((UserKey) other).userKey);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(userKey);
    }
}
