/*
 * Builds two spaces in in-memory managers: a Docs tree of Home with Guides beneath it, and a
 * top-level Setup page in Source. It also adds three users with rights in both spaces, in Source
 * only, or in Docs only. Each test calls movePage with Setup's id as a string, a target space key
 * and a parent title. It then checks the returned status and Setup's title, parent and space.
 */
package net.zennedex.confluence.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.sal.api.transaction.TransactionTemplate;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class MovePageUtilTest {
    private final SpaceManager spaceManager = new SpaceManager();
    private final PageManager pageManager = new PageManager();
    private final PermissionManager permissionManager = new PermissionManager();
    private final MovePageUtil movePageUtil = new MovePageUtil(new TransactionTemplate(), pageManager, spaceManager, permissionManager);
    private final Space docs = new Space(2, "DOC", "Docs");
    private Page home;
    private Page guides;
    private Page setup;

    @Before
    public void setUp() {
        Space source = new Space(1, "SRC", "Source");
        spaceManager.saveSpace(source);
        spaceManager.saveSpace(docs);
        home = page("Home", docs, null);
        // Needed for the dpt_toplevel case, which puts the moved page under the space's home page.
        docs.setHomePage(home);
        guides = page("Guides", docs, home);
        setup = page("Setup", source, null);
        permissionManager.addUser("editor", false, List.of("SRC", "DOC"));
        permissionManager.addUser("source editor", false, List.of("SRC"));
        permissionManager.addUser("docs editor", false, List.of("DOC"));
        // The current user is thread-local and outlives a test, so each test starts again as
        // editor.
        AuthenticatedUserThreadLocal.set(new ConfluenceUser("editor"));
    }

    private Page page(String title, Space space, Page parent) {
        Page page = new Page();
        page.setTitle(title);
        page.setSpace(space);
        pageManager.saveContent(page);
        // Each page is saved first and linked to its parent afterwards; a null parent leaves it at
        // top level.
        if (parent != null) {
            parent.addChild(page);
        }
        return page;
    }

    private void assertMoved(Page parent, String title) {
        assertEquals(title, setup.getTitle());
        assertSame(parent, setup.getParent());
        assertSame(docs, setup.getSpace());
    }

    @Test
    public void movedPageGoesUnderTheNewParentWithTheSpacePrefix() {
        assertEquals(200, movePageUtil.movePage(String.valueOf(setup.getId()), "DOC", "Guides").getStatus());
        // The new title is the target space name, " ⬝ " (U+2B1D) and the old title, giving Docs ⬝
        // Setup.
        assertMoved(guides, "Docs \u2b1d Setup");
    }

    @Test
    public void takenTitleIsPrefixedAgainAndTopLevelGoesUnderTheHomePage() {
        // Docs ⬝ Setup is already taken in DOC, so the prefix is applied once more, giving Docs ⬝
        // Docs ⬝ Setup.
        page("Docs \u2b1d Setup", docs, home);
        movePageUtil.movePage(String.valueOf(setup.getId()), "DOC", "dpt_toplevel");
        assertMoved(home, "Docs \u2b1d Docs \u2b1d Setup");
    }

    @Test
    public void onlyUsersWhoMayEditThePageAndTheNewSpaceMoveIt() {
        AuthenticatedUserThreadLocal.set(new ConfluenceUser("source editor"));
        // Rights in only one of the two spaces give 403, and the page keeps its title and space.
        assertEquals(403, movePageUtil.movePage(String.valueOf(setup.getId()), "DOC", "Guides").getStatus());
        AuthenticatedUserThreadLocal.set(new ConfluenceUser("docs editor"));
        assertEquals(403, movePageUtil.movePage(String.valueOf(setup.getId()), "DOC", "Guides").getStatus());
        assertEquals("Setup", setup.getTitle());
        assertEquals("SRC", setup.getSpace().getKey());
    }
}
