package net.zennedex.confluence.rest;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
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

    @Autowired
    public MovePageUtil(TransactionTemplate transactionTemplate,
                    PageManager pageManager,
                    SpaceManager spaceManager) {
        this.transactionTemplate = transactionTemplate;
        this.pageManager = pageManager;
        this.spaceManager = spaceManager;
    }

    @POST
    @Produces({"text/plain"})
    @Consumes({"application/x-www-form-urlencoded"})
    public Response movePage(@FormParam("pageId") String pageIdString,
                             @FormParam("newSpace") String spaceKey,
                             @FormParam("newParentPage") String parentPage) {
        final Page originalPage = pageManager.getPage(Long.parseLong(pageIdString));
        Space space = spaceManager.getSpace(spaceKey);
        Page newParentPage = null;
        if (space != null) {
         // "dpt_toplevel" places the page directly under the space home page
         if ("dpt_toplevel".equals(parentPage)) {
             newParentPage = space.getHomePage();
         } else {
             newParentPage = pageManager.getPage(space.getKey(), parentPage);
         }
        }
        String newTitle = null;
        if (space != null && originalPage != null) {
            newTitle = getNewTitle(space, space.getName() + " \u2b1d " + originalPage.getTitle());
        }
        final String finalNewTitle = newTitle;
        final Page finalNewParentPage = newParentPage;
        transactionTemplate.execute(() -> {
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
        if (pageManager.getPage(space.getKey(), title) != null) {
            return getNewTitle(space, space.getName() + " \u2b1d " + title);
        } else {
            return title;
        }
    }

}
