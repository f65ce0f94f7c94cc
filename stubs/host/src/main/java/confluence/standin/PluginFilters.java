// Stand-in for Confluence: runs the plugins' <servlet-filter> modules on their url-patterns.
package confluence.standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/** Each plugin filter whose url-pattern matches the request runs, in descriptor order, before the host's servlet. */
public class PluginFilters implements ConfluenceHost.HostFilter {
    private final List<Filter> filters = new ArrayList<>();
    private final List<List<String>> patterns = new ArrayList<>();

    public PluginFilters(List<LoadedPlugin> plugins) throws ServletException {
        for (LoadedPlugin plugin : plugins) {
            // Filters run here in descriptor order, while Confluence orders them by each module's
            // location and weight attributes, which are not read.
            for (Element module : plugin.modules("servlet-filter")) {
                Filter filter = plugin.make(module.getAttribute("class"));
                filter.init(null);
                filters.add(filter);
                patterns.add(LoadedPlugin.children(module, "url-pattern").stream().map(Element::getTextContent).map(String::trim).toList());
            }
        }
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        String path = ((HttpServletRequest) request).getRequestURI();
        List<Filter> matching = new ArrayList<>();
        for (int i = 0; i < filters.size(); i++) {
            if (patterns.get(i).stream().anyMatch(pattern -> matches(pattern, path))) {
                matching.add(filters.get(i));
            }
        }
        Iterator<Filter> next = matching.iterator();
        new FilterChain() {
            @Override
            public void doFilter(ServletRequest request, ServletResponse response) throws IOException, ServletException {
                if (next.hasNext()) {
                    next.next().doFilter(request, response, this);
                } else {
                    chain.doFilter(request, response);
                }
            }
        }.doFilter(request, response);
    }

    static boolean matches(String pattern, String path) {
        if (pattern.endsWith("/*")) {
            return path.startsWith(pattern.substring(0, pattern.length() - 1)) || path.equals(pattern.substring(0, pattern.length() - 2));
        }
        if (pattern.startsWith("*.")) {
            return path.endsWith(pattern.substring(1));
        }
        return path.equals(pattern);
    }
}
