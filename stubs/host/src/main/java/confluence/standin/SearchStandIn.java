// Stand-in for Confluence: the search REST resource, with the plugins' search modules.
package confluence.standin;

import org.eclipse.jetty.servlet.ServletContextHandler;

public class SearchStandIn {
    static void register(ConfluenceHost host, ServletContextHandler handler) {
    }
}
