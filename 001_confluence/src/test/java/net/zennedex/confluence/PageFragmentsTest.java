/*
 * Checks the plugin's display conditions, the header panel context and the admin actions declared
 * in the plugin descriptor. The search button needs both a licence check that passes and a
 * non-blank search parameter. The colour items need a valid licence from the licence manager, the
 * header CSS uses the stored colours, and every action in atlassian-plugin.xml must map its
 * method's result to a view that exists.
 */
package net.zennedex.confluence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.opensymphony.xwork2.ActionContext;

import io.atlassian.fugue.Option;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;

import net.zennedex.confluence.pageeditorformats.actions.AdminActionHandler;
import net.zennedex.confluence.pageeditorformats.condition.FragmentEnabledCondition;
import net.zennedex.confluence.searchHighlighter.action.SettingsAction;
import net.zennedex.confluence.searchHighlighter.ao.Settings;
import net.zennedex.confluence.searchHighlighter.ao.SettingsServiceImpl;
import net.zennedex.confluence.searchHighlighter.condition.SearchButtonEnabledCondition;
import net.zennedex.confluence.searchHighlighter.contextprovider.HeaderWebPanelContextProvider;
import net.zennedex.confluence.searchHighlighter.helpers.MyVelocityHelper;
import net.zennedex.confluence.searchHighlighter.license.LicenseCheckService;
import net.zennedex.confluence.searchHighlighter.license.LicenseCheckServiceDouble;

import org.apache.struts2.ServletActionContext;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The web fragments, header panel and admin screens of the page views. */
public class PageFragmentsTest {

    /**
     * Builds the licence stub; a true second argument marks the licence as an evaluation one.
     */
    private static LicenseCheckService licence(boolean licensed, boolean evaluation) {
        return new LicenseCheckServiceDouble(licensed, evaluation);
    }

    /**
     * A proxy request whose getParameter("search") returns the given text; every other call,
     * including other parameter names, returns null.
     */
    private static HttpServletRequest request(String search) {
        return (HttpServletRequest) Proxy.newProxyInstance(PageFragmentsTest.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class},
                (proxy, method, args) -> method.getName().equals("getParameter") && "search".equals(args[0]) ? search : null);
    }

    @Test
    public void searchButtonShowsOnlyForALicensedSearch() {
        // The request is supplied through ServletActionContext, which keeps it in the thread's
        // ActionContext, so a context is installed first; the finally clears it so later tests on
        // this thread start without one.
        ActionContext.setContext(new ActionContext(new HashMap<>()));
        try {
            ServletActionContext.setRequest(request("release"));
            assertTrue(new SearchButtonEnabledCondition(licence(true, false)).shouldDisplay(Map.of()));
            // An evaluation licence counts as well as a full one; only with neither does the
            // button hide.
            assertTrue(new SearchButtonEnabledCondition(licence(false, true)).shouldDisplay(Map.of()));
            assertFalse(new SearchButtonEnabledCondition(licence(false, false)).shouldDisplay(Map.of()));
            // A blank search term hides the button even with a full licence.
            ServletActionContext.setRequest(request(" "));
            assertFalse(new SearchButtonEnabledCondition(licence(true, false)).shouldDisplay(Map.of()));
        } finally {
            ActionContext.setContext(null);
        }
    }

    @Test
    public void colourItemsShowOnlyWithAValidLicence() {
        // An anonymous manager whose getLicense returns a valid, non-evaluation licence. The plain
        // PluginLicenseManager("key") below stands for the case without a valid licence, as its
        // false assertion shows.
        PluginLicenseManager licensed = new PluginLicenseManager("key") {
            @Override
            public Option<PluginLicense> getLicense() {
                return Option.some(new PluginLicense() {
                    public boolean isValid() {
                        return true;
                    }

                    public boolean isEvaluation() {
                        return false;
                    }
                });
            }
        };
        assertTrue(new FragmentEnabledCondition(licensed).shouldDisplay(Map.of()));
        assertFalse(new FragmentEnabledCondition(new PluginLicenseManager("key")).shouldDisplay(Map.of()));
    }

    @Test
    public void headerPanelStylesTheStoredColours() {
        ActiveObjects activeObjects = new ActiveObjects();
        // Creates the Settings table so the settings service has somewhere to store the colours.
        activeObjects.migrate(Settings.class);
        SettingsServiceImpl settingsService = new SettingsServiceImpl(activeObjects);
        settingsService.setInactiveTextColor("#123456");
        settingsService.setActiveTextColor("#abcdef");
        // cssHtml must start with a style block whose vhighlight rule uses the inactive colour
        // #123456 as its background, and the active colour #abcdef must appear as a background
        // later on.
        String css = (String) new HeaderWebPanelContextProvider(settingsService).getContextMap(new HashMap<>()).get("cssHtml");
        assertTrue(css, css.startsWith("<style>vhighlight {    background-color: #123456;") && css.contains("background-color: #abcdef;"));
    }

    @Test
    public void eachAdminScreenHasTheViewOfItsResult() throws Exception {
        // Reads the plugin descriptor from the test classpath.
        Element descriptor = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(getClass().getResourceAsStream("/atlassian-plugin.xml")).getDocumentElement();
        // Maps each action class name used in the descriptor to an instance to call; the admin
        // handler is built with a licence check that says neither licensed nor evaluation.
        Map<String, Object> actions = Map.of(SettingsAction.class.getName(), new SettingsAction(),
                AdminActionHandler.class.getName(), new AdminActionHandler(new MyVelocityHelper(licence(false, false), null)));
        NodeList actionElements = descriptor.getElementsByTagName("action");
        // The descriptor must declare exactly three action elements. Since the map holds only two
        // instances, at least two actions must name the same class; otherwise made is null and the
        // call below fails.
        assertEquals(3, actionElements.getLength());
        for (int i = 0; i < actionElements.getLength(); i++) {
            Element action = (Element) actionElements.item(i);
            Object made = actions.get(action.getAttribute("class"));
            // Calls the method named in the descriptor with no arguments; its return value is the
            // result name to look up.
            Object result = made.getClass().getMethod(action.getAttribute("method")).invoke(made);
            String view = null;
            NodeList results = action.getElementsByTagName("result");
            // Finds the result element with that name; if several match, the last one wins.
            for (int j = 0; j < results.getLength(); j++) {
                if (((Element) results.item(j)).getAttribute("name").equals(result)) {
                    view = results.item(j).getTextContent().trim();
                }
            }
            assertNotNull(action.getAttribute("name") + " has no view for " + result, view);
            // The view path must also exist as a resource on the test classpath.
            assertNotNull(view, getClass().getResource(view));
        }
    }
}
