// Stand-in for Confluence: page views, admin actions and web fragments of the plugins.
package confluence.standin;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.Renderer;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.plugin.web.Condition;
import com.atlassian.plugin.web.ContextProvider;
import com.atlassian.webresource.api.QueryParams;
import com.atlassian.webresource.spi.condition.UrlReadingCondition;
import com.opensymphony.xwork2.ActionContext;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.ServletActionContext;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.log.NullLogChute;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.w3c.dom.Element;

/**
 * Serves /pages/viewpage.action?pageId=N: the page's title and its body rendered from storage format, the
 * plugins' xhtml-macros run in place; the head links the web-resources and holds the web-panels, and the
 * web-items are listed as links, each only where its conditions pass. Serves each xwork action at
 * /plugins/{namespace}/{action}.action, its result's view rendered with Velocity.
 */
public class PageViews {
    private static final Pattern MACRO_TAG = Pattern.compile("<(/?)ac:structured-macro(?:[^>]*?ac:name=\"([^\"]*)\")?[^>]*?(/?)>");
    private static final Pattern PARAMETER = Pattern.compile("<ac:parameter ac:name=\"([^\"]*)\">(.*?)</ac:parameter>", Pattern.DOTALL);
    private static final String BODY = "<ac:rich-text-body>";

    static void register(ConfluenceHost host, ServletContextHandler handler) {
        VelocityEngine velocity = new VelocityEngine();
        velocity.setProperty("resource.loader", "class");
        velocity.setProperty("class.resource.loader.class", ClasspathResourceLoader.class.getName());
        velocity.setProperty("runtime.log.logsystem.class", NullLogChute.class.getName());
        velocity.init();
        handler.addServlet(new ServletHolder(new View((request, response) -> viewPage(host, velocity, request, response))),
                "/pages/viewpage.action");
        for (LoadedPlugin plugin : host.getPlugins()) {
            for (Element xwork : plugin.modules("xwork")) {
                for (Element actionPackage : LoadedPlugin.children(xwork, "package")) {
                    for (Element action : LoadedPlugin.children(actionPackage, "action")) {
                        handler.addServlet(new ServletHolder(new View((request, response) -> runAction(host, velocity, plugin, action, response))),
                                "/plugins" + actionPackage.getAttribute("namespace") + "/" + action.getAttribute("name") + ".action");
                    }
                }
            }
        }
    }

    private static void viewPage(ConfluenceHost host, VelocityEngine velocity, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String pageId = request.getParameter("pageId");
        Page page = pageId == null || !pageId.matches("\\d+") ? null : host.service(PageManager.class).getPage(Long.parseLong(pageId));
        if (page == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        ActionContext.setContext(new ActionContext(new HashMap<>()));
        ServletActionContext.setRequest(request);
        try {
            Map<String, Object> context = new HashMap<>(Map.of("page", page));
            Map<String, Macro> macros = new HashMap<>();
            StringBuilder head = new StringBuilder();
            StringBuilder items = new StringBuilder();
            for (LoadedPlugin plugin : host.getPlugins()) {
                for (Element macro : plugin.modules("xhtml-macro")) {
                    macros.put(macro.getAttribute("name"), plugin.make(macro.getAttribute("class")));
                }
                // Every web-resource whose conditions pass is linked, one tag per file, while
                // Confluence links only the resources a page requires and serves them batched.
                for (Element resource : plugin.modules("web-resource")) {
                    if (shows(plugin, resource, context)) {
                        for (Element file : LoadedPlugin.children(resource, "resource")) {
                            String url = "/download/resources/" + plugin.getKey() + ":" + resource.getAttribute("key") + "/" + file.getAttribute("name");
                            head.append(url.endsWith(".js") ? "<script src=\"" + url + "\"></script>" : "<link rel=\"stylesheet\" href=\"" + url + "\">");
                        }
                    }
                }
                for (Element panel : plugin.modules("web-panel")) {
                    if (shows(plugin, panel, context)) {
                        Element provider = LoadedPlugin.children(panel, "context-provider").stream().findFirst().orElse(null);
                        Map<String, Object> panelContext = context;
                        if (provider != null) {
                            ContextProvider contextProvider = plugin.make(provider.getAttribute("class"));
                            // The context provider gets an empty map instead of the module's
                            // <param> values, which Confluence passes to init.
                            contextProvider.init(Map.of());
                            panelContext = contextProvider.getContextMap(context);
                        }
                        head.append(render(velocity, LoadedPlugin.children(panel, "resource").get(0).getAttribute("location"), panelContext));
                    }
                }
                // Every web-item is listed whatever its section, with the link and label used as
                // the elements' plain text; Confluence resolves the label's i18n key.
                for (Element item : plugin.modules("web-item")) {
                    if (shows(plugin, item, context)) {
                        items.append("<li><a id=\"").append(item.getAttribute("key")).append("\" href=\"").append(LoadedPlugin.text(item, "link"))
                                .append("\">").append(escape(LoadedPlugin.text(item, "label"))).append("</a></li>");
                    }
                }
            }
            ConversionContext conversionContext = new ConversionContext(page);
            String body = host.service(Renderer.class).renderWithResult(runMacros(page.getBodyAsString(), macros, conversionContext), conversionContext).getRender();
            response.getWriter().write("<!DOCTYPE html><html><head><title>" + escape(page.getTitle()) + "</title>" + head + "</head><body>"
                    + "<ul class=\"web-items\">" + items + "</ul><h1>" + escape(page.getTitle()) + "</h1><div class=\"wiki-content\">" + body
                    + "</div></body></html>");
        } finally {
            ActionContext.setContext(null);
        }
    }

    /** Whether each condition of the module passes, the condition made through the module's plugin. */
    private static boolean shows(LoadedPlugin plugin, Element module, Map<String, Object> context) {
        for (Element element : LoadedPlugin.children(module, "condition")) {
            // Each condition is inited with an empty map instead of its <param> values. Neither an
            // invert attribute nor a nested <conditions> group is read here, though Confluence
            // honours both.
            Object condition = plugin.make(element.getAttribute("class"));
            if (condition instanceof UrlReadingCondition) {
                ((UrlReadingCondition) condition).init(Map.of());
                // Confluence first lets a URL-reading condition write its query params through
                // addToUrl and then reads them back, but here shouldDisplay always sees empty
                // params.
                if (!((UrlReadingCondition) condition).shouldDisplay(new QueryParams() { })) {
                    return false;
                }
            } else {
                ((Condition) condition).init(Map.of());
                if (!((Condition) condition).shouldDisplay(context)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Replaces each ac:structured-macro named by a plugin's xhtml-macro with what the macro makes of it. */
    private static String runMacros(String storage, Map<String, Macro> macros, ConversionContext conversionContext) throws Exception {
        Matcher tag = MACRO_TAG.matcher(storage);
        StringBuilder html = new StringBuilder();
        int copied = 0;
        while (tag.find()) {
            Macro macro = tag.group(1).isEmpty() ? macros.get(tag.group(2)) : null;
            if (macro == null) {
                continue;
            }
            int start = tag.start();
            int innerStart = tag.end();
            int innerEnd = innerStart;
            for (int depth = tag.group(3).isEmpty() ? 1 : 0; depth > 0 && tag.find(); innerEnd = tag.start()) {
                depth += !tag.group(1).isEmpty() ? -1 : tag.group(3).isEmpty() ? 1 : 0;
            }
            String inner = storage.substring(innerStart, innerEnd);
            int bodyStart = inner.indexOf(BODY);
            Map<String, String> parameters = new HashMap<>();
            Matcher parameter = PARAMETER.matcher(bodyStart < 0 ? inner : inner.substring(0, bodyStart));
            while (parameter.find()) {
                parameters.put(parameter.group(1), parameter.group(2));
            }
            // The macro gets its body as raw storage format and its parameter values as raw XML
            // text. Confluence unescapes parameters and, for rich-text bodies, passes rendered
            // XHTML with any nested macros already run.
            String body = bodyStart < 0 ? "" : inner.substring(bodyStart + BODY.length(), inner.lastIndexOf("</ac:rich-text-body>"));
            html.append(storage, copied, start).append(macro.execute(parameters, body, conversionContext));
            copied = tag.end();
        }
        return html.append(storage.substring(copied)).toString();
    }

    /** Makes the action through its plugin, calls the method the descriptor names, and renders its result's view. */
    private static void runAction(ConfluenceHost host, VelocityEngine velocity, LoadedPlugin plugin, Element action, HttpServletResponse response) throws Exception {
        // No request parameters are set on the action and no interceptors run before its method,
        // unlike an xwork action in Confluence.
        Object made = plugin.make(action.getAttribute("class"));
        String method = action.getAttribute("method").isEmpty() ? "execute" : action.getAttribute("method");
        Object result = made.getClass().getMethod(method).invoke(made);
        Element view = LoadedPlugin.children(action, "result").stream().filter(element -> element.getAttribute("name").equals(result))
                .findFirst().orElseThrow(() -> new ServletException("No result " + result + " for " + action.getAttribute("name")));
        Map<String, Object> context = new HashMap<>(Map.of("action", made));
        for (LoadedPlugin each : host.getPlugins()) {
            for (Element item : each.modules("velocity-context-item")) {
                context.put(item.getAttribute("context-key"), each.make(item.getAttribute("class")));
            }
        }
        response.setContentType("text/html;charset=UTF-8");
        response.getWriter().write(render(velocity, view.getTextContent().trim(), context));
    }

    private static String render(VelocityEngine velocity, String template, Map<String, Object> context) {
        StringWriter out = new StringWriter();
        velocity.mergeTemplate(template, "UTF-8", new VelocityContext(context), out);
        return out.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    interface Handler {
        void handle(HttpServletRequest request, HttpServletResponse response) throws Exception;
    }

    /** A servlet answering GET and POST through its handler. */
    private static class View extends HttpServlet {
        private final Handler handler;

        View(Handler handler) {
            this.handler = handler;
        }

        @Override
        protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException {
            try {
                handler.handle(request, response);
            } catch (ServletException e) {
                throw e;
            } catch (Exception e) {
                throw new ServletException(e);
            }
        }
    }
}
