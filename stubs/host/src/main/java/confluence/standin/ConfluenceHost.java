// Stand-in for Confluence: a small host that loads both plugins and serves them, everything in memory.
package confluence.standin;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.api.service.search.CQLSearchService;
import com.atlassian.confluence.content.ContentTypeManager;
import com.atlassian.confluence.content.render.xhtml.Renderer;
import com.atlassian.confluence.core.ContentPropertyManager;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginController;
import com.atlassian.plugin.PluginInformation;
import com.atlassian.plugin.event.events.PluginEnabledEvent;
import com.atlassian.sal.api.component.ComponentLocator;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.jersey.api.json.JSONConfiguration;
import com.sun.jersey.spi.container.servlet.ServletContainer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.xml.parsers.DocumentBuilderFactory;

import net.java.ao.RawEntity;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.w3c.dom.Element;

/**
 * Does Confluence's part for the two plugins: their host services, their Spring contexts, their
 * Active Objects, their REST resources, and a signed-in user taken from HTTP Basic (no password check).
 * Settings: host.address (127.0.0.1), host.port (8090), host.data (the starting content, JSON).
 */
public class ConfluenceHost {
    private final GenericApplicationContext services = new GenericApplicationContext();
    private final List<LoadedPlugin> plugins = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        ConfluenceHost host = new ConfluenceHost();
        host.loadContent(Path.of(System.getProperty("host.data", "stubs/host/content.json")));
        host.loadPlugins();
        Server server = host.start(System.getProperty("host.address", "127.0.0.1"), Integer.getInteger("host.port", 8090));
        server.join();
    }

    public ConfluenceHost() {
        PluginAccessor pluginAccessor = new PluginAccessor();
        for (Object service : List.of(new SpaceManager(), new PageManager(), new LabelManager(), new BandanaManager(),
                new UserManager(), pluginAccessor, new PluginController(pluginAccessor), new EventPublisher(),
                new TransactionTemplate(), new Renderer(), new ContentTypeManager(), new ContentPropertyManager(),
                new CQLSearchService(), new PermissionManager())) {
            services.getBeanFactory().registerSingleton(service.getClass().getName(), service);
        }
        services.refresh();
        ComponentLocator.setComponentLocator(new ComponentLocator() {
            @Override
            protected <T> T getComponentInternal(Class<T> type) {
                return services.getBean(type);
            }
        });
    }

    public <T> T service(Class<T> type) {
        return services.getBean(type);
    }

    public List<LoadedPlugin> getPlugins() {
        return plugins;
    }

    /** Spaces (with home page and team-category labels), pages under their parents, blog posts, and users with their rights. */
    public void loadContent(Path file) throws IOException {
        JsonObject content = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        SpaceManager spaceManager = service(SpaceManager.class);
        PageManager pageManager = service(PageManager.class);
        for (JsonElement element : content.getAsJsonArray("spaces")) {
            JsonObject data = element.getAsJsonObject();
            Space space = new Space(spaceManager.getAllSpaces().size() + 1L, data.get("key").getAsString(), data.get("name").getAsString());
            Page home = new Page();
            home.setTitle(data.get("homePage").getAsString());
            home.setSpace(space);
            pageManager.saveContent(home);
            space.setHomePage(home);
            spaceManager.saveSpace(space);
            data.getAsJsonArray("categories").forEach(category ->
                    service(LabelManager.class).addLabel(space.getKey(), new Label(category.getAsString(), "team")));
        }
        for (JsonElement element : content.getAsJsonArray("pages")) {
            JsonObject data = element.getAsJsonObject();
            Page page = new Page();
            page.setTitle(data.get("title").getAsString());
            page.setBodyAsString(data.get("body").getAsString());
            page.setSpace(spaceManager.getSpace(data.get("space").getAsString()));
            pageManager.getPage(page.getSpace().getKey(), data.get("parent").getAsString()).addChild(page);
            pageManager.saveContent(page);
        }
        for (JsonElement element : content.getAsJsonArray("blogPosts")) {
            JsonObject data = element.getAsJsonObject();
            BlogPost post = new BlogPost();
            post.setTitle(data.get("title").getAsString());
            post.setBodyAsString(data.get("body").getAsString());
            post.setSpace(spaceManager.getSpace(data.get("space").getAsString()));
            pageManager.saveContent(post);
        }
        for (JsonElement element : content.getAsJsonArray("users")) {
            JsonObject data = element.getAsJsonObject();
            List<String> editSpaces = new ArrayList<>();
            data.getAsJsonArray("editSpaces").forEach(space -> editSpaces.add(space.getAsString()));
            service(PermissionManager.class).addUser(data.get("name").getAsString(), data.get("admin").getAsBoolean(), editSpaces);
        }
    }

    /** Loads every atlassian-plugin.xml on the classpath, then enables the plugins. */
    public void loadPlugins() throws Exception {
        // All plugins are loaded through the host's one class loader here, unlike Confluence,
        // where each plugin bundle gets a class loader of its own.
        for (URL descriptorUrl : Collections.list(getClass().getClassLoader().getResources("atlassian-plugin.xml"))) {
            Element descriptor;
            try (InputStream in = descriptorUrl.openStream()) {
                descriptor = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            }
            String key = descriptor.getAttribute("key");
            Element info = LoadedPlugin.children(descriptor, "plugin-info").get(0);
            service(PluginAccessor.class).addPlugin(new Plugin(key, descriptor.getAttribute("name"),
                    new PluginInformation(LoadedPlugin.text(info, "description"))));

            // With the host context as parent, every host service is visible to the plugin's beans
            // whether or not the plugin imports it, unlike Confluence, where a plugin sees only
            // the host components it imports.
            GenericApplicationContext context = new GenericApplicationContext(services);
            String root = descriptorUrl.toString().substring(0, descriptorUrl.toString().length() - "atlassian-plugin.xml".length());
            Resource[] springFiles = new PathMatchingResourcePatternResolver().getResources(root + "META-INF/spring/*.xml");
            new XmlBeanDefinitionReader(context).loadBeanDefinitions(springFiles);
            context.registerBean(PluginLicenseManager.class, () -> new PluginLicenseManager(key));
            for (Element ao : LoadedPlugin.children(descriptor, "ao")) {
                ActiveObjects activeObjects = new ActiveObjects();
                activeObjects.migrate(LoadedPlugin.children(ao, "entity").stream().map(ConfluenceHost::entityClass).toArray(Class[]::new));
                context.registerBean(ActiveObjects.class, () -> activeObjects);
            }
            context.refresh();
            plugins.add(new LoadedPlugin(key, descriptor, context));
        }
        for (LoadedPlugin plugin : plugins) {
            service(EventPublisher.class).publish(new PluginEnabledEvent(service(PluginAccessor.class).getPlugin(plugin.getKey())));
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends RawEntity<?>> entityClass(Element entity) {
        try {
            return (Class<? extends RawEntity<?>>) Class.forName(entity.getTextContent().trim());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Serves the plugins on the address and port given. */
    public Server start(String address, int port) throws Exception {
        ServletContextHandler handler = new ServletContextHandler();
        addFilter(handler, "/*", (request, response, chain) -> {
            UserManager userManager = service(UserManager.class);
            String userName = basicUser((HttpServletRequest) request);
            userManager.setRemoteUser(userName);
            AuthenticatedUserThreadLocal.set(userName == null ? null : new ConfluenceUser(userName));
            try {
                chain.doFilter(request, response);
            } finally {
                userManager.setRemoteUser(null);
                AuthenticatedUserThreadLocal.set(null);
            }
        });
        addFilter(handler, "/pages/*", (request, response, chain) -> {
            // As Confluence's encoding filter does, pages are HTML in UTF-8 before the plugins' filters run.
            // The content type is answered as set, where Jetty would answer it lower-cased.
            HttpServletResponseWrapper page = new HttpServletResponseWrapper((HttpServletResponse) response) {
                private String contentType;

                @Override
                public void setContentType(String type) {
                    super.setContentType(type);
                    contentType = type;
                }

                @Override
                public String getContentType() {
                    return contentType;
                }
            };
            page.setContentType("text/html;charset=UTF-8");
            chain.doFilter(request, page);
        });
        handler.addFilter(new FilterHolder(new PluginFilters(plugins)), "/*", EnumSet.of(DispatcherType.REQUEST));
        PageViews.register(this, handler);
        SearchStandIn.register(this, handler);
        for (LoadedPlugin plugin : plugins) {
            for (Element rest : plugin.modules("rest")) {
                handler.addServlet(new ServletHolder(new ServletContainer(restResources(plugin, rest))),
                        "/rest" + rest.getAttribute("path") + "/" + rest.getAttribute("version") + "/*");
            }
        }
        Server server = new Server(new InetSocketAddress(address, port));
        server.setHandler(handler);
        server.start();
        System.out.println("Confluence stand-in serving on http://" + address + ":" + port
                + " with plugins " + service(PluginAccessor.class).getPlugins().stream().map(Plugin::getKey).sorted().toList());
        return server;
    }

    /** Adds a host filter, written as its doFilter alone. */
    public static void addFilter(ServletContextHandler handler, String path, HostFilter filter) {
        handler.addFilter(new FilterHolder(filter), path, EnumSet.of(DispatcherType.REQUEST));
    }

    public interface HostFilter extends Filter {
        @Override
        default void init(FilterConfig filterConfig) {
        }

        @Override
        default void destroy() {
        }
    }

    private static String basicUser(HttpServletRequest request) {
        String header = request.getHeader("Authorization");
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        String credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        return credentials.split(":", 2)[0];
    }

    /** The module's @Path classes, found in its packages and made through the plugin's context. */
    private static ResourceConfig restResources(LoadedPlugin plugin, Element rest) {
        DefaultResourceConfig config = new DefaultResourceConfig();
        config.getFeatures().put(JSONConfiguration.FEATURE_POJO_MAPPING, true);
        config.getFeatures().put(ResourceConfig.FEATURE_DISABLE_WADL, true);
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AnnotationTypeFilter(javax.ws.rs.Path.class));
        // Only the listed package elements are scanned, so a rest module without any serves no
        // resources, unlike Confluence, which then scans the whole plugin.
        for (Element restPackage : LoadedPlugin.children(rest, "package")) {
            for (BeanDefinition resource : scanner.findCandidateComponents(restPackage.getTextContent().trim())) {
                config.getSingletons().add(plugin.make(resource.getBeanClassName()));
            }
        }
        return config;
    }
}
