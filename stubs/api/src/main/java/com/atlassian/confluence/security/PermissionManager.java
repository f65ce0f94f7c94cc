// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.confluence.security;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Administrators may do everything; any other user may edit and create content in the spaces granted to them. */
public class PermissionManager {
    private final Set<String> administrators = ConcurrentHashMap.newKeySet();
    private final Map<String, Set<String>> editableSpaces = new ConcurrentHashMap<>();

    public void addUser(String name, boolean administrator, Collection<String> editableSpaceKeys) {
        if (administrator) {
            administrators.add(name);
        }
        editableSpaces.put(name, Set.copyOf(editableSpaceKeys));
    }

    public boolean isConfluenceAdministrator(ConfluenceUser user) {
        return user != null && administrators.contains(user.getName());
    }

    /** EDIT on a page or blog post: the user may edit its space. */
    public boolean hasPermission(ConfluenceUser user, Permission permission, Object target) {
        // The permission asked for is ignored, so every check is for edit rights, unlike
        // Confluence, which checks the one given.
        return target instanceof ContentEntityObject && mayEdit(user, ((ContentEntityObject) target).getSpace());
    }

    public boolean hasCreatePermission(ConfluenceUser user, Object container, Class<?> typeToCreate) {
        return container instanceof Space && mayEdit(user, (Space) container);
    }

    private boolean mayEdit(ConfluenceUser user, Space space) {
        return isConfluenceAdministrator(user)
                || user != null && space != null && editableSpaces.getOrDefault(user.getName(), Set.of()).contains(space.getKey());
    }
}
