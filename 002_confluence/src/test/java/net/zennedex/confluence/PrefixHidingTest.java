/*
 * Checks MacroWrapperMacro rendering a children macro through the in-memory Renderer, then
 * IsLicensedCondition, then two servlet filters run over canned pages. Pages and their children
 * are built in memory. The filters run inside a helper that feeds them proxy requests and
 * responses and returns what reached the response writer. Depending on URL and licence, each
 * expected output is either the input with the prefix removed or the input unchanged.
 */
package net.zennedex.confluence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.Renderer;
import com.atlassian.confluence.pages.Page;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.webresource.api.QueryParams;

import io.atlassian.fugue.Option;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.zennedex.confluence.condition.IsLicensedCondition;
import net.zennedex.confluence.filter.HideFilter;
import net.zennedex.confluence.filter.RefinedThemeFilter;
import net.zennedex.confluence.license.LicenseCheckService;
import net.zennedex.confluence.macro.MacroWrapperMacro;

import org.jsoup.Jsoup;
import org.junit.Test;

/** Hiding the "<space name> ⬝ " prefixes: the wrapper macro, the page filter and the licensed web-resource. */
public class PrefixHidingTest {
    /**
     * Storage-format children macro; %s receives the parameter markup, and an empty string gives
     * the macro's defaults.
     */
    private static final String CHILDREN = "<ac:structured-macro ac:name=\"children\">%s</ac:structured-macro>";
    /**
     * The prefix appears both in the title and in a link, so a full strip removes it twice.
     */
    private static final String PAGE = "<html><head><title>Marketing ⬝ Roadmap</title></head>"
            + "<body><a href=\"/pages/viewpage.action?pageId=8\">Marketing ⬝ Roadmap</a></body></html>";

    private static List<String> wrapped(String parameters) throws Exception {
        Page parent = new Page();
        // Children are added in this order, and the unsorted render keeps it.
        for (String title : List.of("Marketing ⬝ Roadmap", "Brand guide", "Marketing ⬝ Agenda")) {
            Page child = new Page();
            child.setTitle(title);
            parent.addChild(child);
        }
        String html = new MacroWrapperMacro(new Renderer()).execute(Map.of(), String.format(CHILDREN, parameters), new ConversionContext(parent));
        // Only the link texts of list items are compared, in document order.
        return Jsoup.parse(html).select("li > a").eachText();
    }

    @Test
    public void wrapperShowsChildrenWithoutPrefixesResortedByTitle() throws Exception {
        // The Renderer sorts by full title, giving Brand guide, Marketing ⬝ Agenda, Marketing ⬝
        // Roadmap. Getting Agenda, Brand guide, Roadmap therefore means the wrapper strips the
        // prefixes and then sorts again.
        assertEquals(List.of("Agenda", "Brand guide", "Roadmap"), wrapped("<ac:parameter ac:name=\"sort\">title</ac:parameter>"));
        assertEquals(List.of("Roadmap", "Brand guide", "Agenda"), wrapped(""));
        // A body without a children macro must return this message as the macro's output rather
        // than throw.
        assertEquals("DPT wrapper macro: Unsupported content",
                new MacroWrapperMacro(new Renderer()).execute(Map.of(), "<p>Notes</p>", new ConversionContext(new Page())));
    }

    private static LicenseCheckService licence(boolean licensed) {
        // Fixed answers: the licence state as given, never evaluation, and no licence object.
        return new LicenseCheckService() {
            public boolean isLicensed() {
                return licensed;
            }

            public boolean isEvaluation() {
                return false;
            }

            public PluginLicense getLicense() {
                return null;
            }
        };
    }

    @Test
    public void webResourceShowsOnlyWhenLicensed() {
        // The QueryParams are empty, so the result is expected to follow isLicensed alone.
        assertTrue(new IsLicensedCondition(licence(true)).shouldDisplay(new QueryParams() { }));
        assertFalse(new IsLicensedCondition(licence(false)).shouldDisplay(new QueryParams() { }));
    }

    private static String filter(PluginLicenseManager licenseManager, String url) throws Exception {
        return filter(new RefinedThemeFilter(licenseManager), url, PAGE);
    }

    private static String filter(Filter filter, String url, String page) throws Exception {
        StringWriter out = new StringWriter();
        // Every method of this request returns the URL as a StringBuffer, which suits
        // getRequestURL. A call to a method with another return type would throw
        // ClassCastException.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(PrefixHidingTest.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> new StringBuffer(url));
        // Each getWriter call gives a new PrintWriter over the same StringWriter, so all writes
        // collect in out. Every other method returns the content-type string.
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(PrefixHidingTest.class.getClassLoader(),
                new Class<?>[] {HttpServletResponse.class},
                (proxy, method, args) -> method.getName().equals("getWriter") ? new PrintWriter(out, true) : "text/html;charset=UTF-8");
        // The chain writes the page to whatever response the filter passes on, so out ends up
        // holding the filter's final output.
        filter.doFilter(request, response, (chainRequest, chainResponse) -> chainResponse.getWriter().write(page));
        return out.toString();
    }

    @Test
    public void filterStripsPrefixesOfLicensedPagesOnly() throws Exception {
        // getLicense is overridden to give a valid, non-evaluation licence. The plain
        // PluginLicenseManager("key") further down must count as unlicensed.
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
        // Only the text "Marketing ⬝" is removed, which leaves " Roadmap" with its leading space
        // in both the title and the link.
        assertEquals(PAGE.replace("Marketing ⬝", ""), filter(licensed, "http://127.0.0.1/pages/viewpage.action"));
        // Search JSON URLs are left alone even when the add-on is licensed.
        assertEquals(PAGE, filter(licensed, "http://127.0.0.1/json/search.action"));
        assertEquals(PAGE, filter(new PluginLicenseManager("key"), "http://127.0.0.1/pages/viewpage.action"));
        // The accented characters must come back unchanged, and the prefix is stripped from the
        // body even though the title carries none.
        String other = "<title>Crème brûlée | Docs</title><p>Marketing ⬝ Roadmap</p>";
        assertEquals(other.replace("Marketing ⬝", ""), filter(new RefinedThemeFilter(licensed), "http://127.0.0.1/pages/viewpage.action", other));
    }

    @Test
    public void hideFilterKeepsTheTextAfterTheLastSeparator() throws Exception {
        // HideFilter must keep only the trimmed text after the last separator, so a paragraph
        // holding just the separator ends up empty. Jsoup's pretty printer puts the newline
        // between the two paragraphs.
        String html = filter(new HideFilter(), "http://127.0.0.1/pages/viewpage.action", "<p>Marketing ⬝ Roadmap</p><p>⬝</p>");
        assertEquals("<p>Roadmap</p>\n<p></p>", Jsoup.parse(html).body().html());
    }
}
