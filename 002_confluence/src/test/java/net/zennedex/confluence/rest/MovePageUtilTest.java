package net.zennedex.confluence.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.sal.api.transaction.TransactionTemplate;

import org.junit.Before;
import org.junit.Test;

public class MovePageUtilTest {
    private final SpaceManager spaceManager = new SpaceManager();
    private final PageManager pageManager = new PageManager();
    private final MovePageUtil movePageUtil = new MovePageUtil(new TransactionTemplate(), pageManager, spaceManager);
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
        docs.setHomePage(home);
        guides = page("Guides", docs, home);
        setup = page("Setup", source, null);
    }

    private Page page(String title, Space space, Page parent) {
        Page page = new Page();
        page.setTitle(title);
        page.setSpace(space);
        pageManager.saveContent(page);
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
        assertMoved(guides, "Docs \u2b1d Setup");
    }

    @Test
    public void takenTitleIsPrefixedAgainAndTopLevelGoesUnderTheHomePage() {
        page("Docs \u2b1d Setup", docs, home);
        movePageUtil.movePage(String.valueOf(setup.getId()), "DOC", "dpt_toplevel");
        assertMoved(home, "Docs \u2b1d Docs \u2b1d Setup");
    }
}
