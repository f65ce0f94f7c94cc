// Stand-in for Confluence: page views, admin actions and web fragments of the plugins.
package confluence.standin;

import org.eclipse.jetty.servlet.ServletContextHandler;

public class PageViews {
    static void register(ConfluenceHost host, ServletContextHandler handler) {
    }
}
