/*
 * Exposes a form-encoded POST endpoint at /move that renames a page and moves it under a parent
 * page in another space. The handler validates the page id, then looks up the page, the target
 * space and the parent. It checks the current user's edit and create permissions, then saves the
 * new title and the move inside one transaction. getNewTitle supplies a title that no page in the
 * target space already has.
 */
package net.zennedex.confluence.rest;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.transaction.TransactionTemplate;

import javax.inject.Named;
import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;

@Named
@Path("/move")
public class MovePageUtil {

    @ComponentImport
    private final TransactionTemplate transactionTemplate;
    @ComponentImport
    private final PageManager pageManager;

    @ComponentImport
    private final SpaceManager spaceManager;

    @ComponentImport
    private final PermissionManager permissionManager;

    @Autowired
    public MovePageUtil(TransactionTemplate transactionTemplate,
                    PageManager pageManager,
                    SpaceManager spaceManager,
                    PermissionManager permissionManager) {
        this.transactionTemplate = transactionTemplate;
        this.pageManager = pageManager;
        this.spaceManager = spaceManager;
        this.permissionManager = permissionManager;
    }

    /**
     * Returns 400 for a missing or non-numeric pageId, 404 when the page, space or parent is not
     * found, 403 when a permission is lacking, and otherwise 200 with an empty body.
     */
    @POST
    @Produces({"text/plain"})
    @Consumes({"application/x-www-form-urlencoded"})
    public Response movePage(@FormParam("pageId") String pageIdString,
                             @FormParam("newSpace") String spaceKey,
                             @FormParam("newParentPage") String parentPage) {
        // The digit check keeps parseLong from receiving signs, letters or an empty value.
        if (pageIdString == null || !pageIdString.matches("\\d+")) {
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
        final Page originalPage = pageManager.getPage(Long.parseLong(pageIdString));
        // An unknown or null space key leaves newParentPage null, so the request ends with 404;
        // that also guarantees space is non-null in the permission and title steps below.
        Space space = spaceManager.getSpace(spaceKey);
        Page newParentPage = null;
        if (space != null) {
         // "dpt_toplevel" places the page directly under the space home page
         if ("dpt_toplevel".equals(parentPage)) {
             newParentPage = space.getHomePage();
         } else {
             // Any other newParentPage value is used as the title of a page in the target space.
             newParentPage = pageManager.getPage(space.getKey(), parentPage);
         }
        }
        if (originalPage == null || newParentPage == null) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        // The user must be allowed to edit the page and to create pages in the new space.
        ConfluenceUser user = AuthenticatedUserThreadLocal.get();
        if (!permissionManager.hasPermission(user, Permission.EDIT, originalPage)
                || !permissionManager.hasCreatePermission(user, space, Page.class)) {
            return Response.status(Response.Status.FORBIDDEN).build();
        }
        final String finalNewTitle = getNewTitle(space, space.getName() + " \u2b1d " + originalPage.getTitle());
        final Page finalNewParentPage = newParentPage;
        // Running both steps in one transaction commits the rename and the move together.
        transactionTemplate.execute(() -> {
            // The title is set through saveNewVersion, so it is stored as a new version of the
            // page.
            pageManager.saveNewVersion(originalPage, (ContentEntityObject entity) -> ((Page) entity).setTitle(finalNewTitle));
            pageManager.movePageAsChild(originalPage, finalNewParentPage);
            assert finalNewParentPage != null;
            finalNewParentPage.addChild(originalPage);
            return originalPage;
        });
        return Response.ok("").build();
    }

    // Prefixes the space name until the title is unique within the space
    public String getNewTitle(Space space, String title) {
        // Each recursive call adds one more space-name prefix, and the recursion stops at the
        // first title with no existing page.
        if (pageManager.getPage(space.getKey(), title) != null) {
            return getNewTitle(space, space.getName() + " \u2b1d " + title);
        } else {
            return title;
        }
    }

}
