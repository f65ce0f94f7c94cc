package net.zennedex.confluence.pageeditorformats.locator;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.DefaultUserAccessor;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.sal.api.component.ComponentLocator;

/**
 * static lookups of Confluence components.
 */
public class AppLocator {

    /**
     * getter for user accessor.
     * @return the default user accessor.
     */
    public static DefaultUserAccessor getDefaultUserAccessor() {
        // Every getter looks the component up on each call; nothing is cached in this class.
        return ComponentLocator.getComponent(DefaultUserAccessor.class);
    }
    /**
     * getter for permission manager.
     * @return the previously mentioned permission manager.
     */
    public static PermissionManager getPermissionManager() {
        // Used by the REST save endpoints to restrict changes to Confluence administrators.
        return ComponentLocator.getComponent(PermissionManager.class);
    }
    /**
     *
     * @return the previously stated user accessor.
     */
    public static UserAccessor getUserAccessor() {
        // Looked up by the UserAccessor interface, unlike getDefaultUserAccessor, which asks for
        // the concrete class.
        return ComponentLocator.getComponent(UserAccessor.class);
    }
    /**
     *
     * @return the page manager.
     */
    public static PageManager getPageManager() {
        return ComponentLocator.getComponent(PageManager.class);
    }
    /**
     *
     * @return the Bandana manager.
     */
    public static BandanaManager getBandanaManager() {
        return ComponentLocator.getComponent(BandanaManager.class);
    }
}
