// Stand-in for Confluence: one plugin as the host loaded it.
package confluence.standin;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.support.GenericApplicationContext;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** A plugin's key, descriptor and Spring context, through which its module classes are made. */
public class LoadedPlugin {
    private final String key;
    private final Element descriptor;
    private final GenericApplicationContext context;

    LoadedPlugin(String key, Element descriptor, GenericApplicationContext context) {
        this.key = key;
        this.descriptor = descriptor;
        this.context = context;
    }

    public String getKey() {
        return key;
    }

    /** The modules of a kind (rest, servlet-filter, web-item …) in descriptor order. */
    public List<Element> modules(String kind) {
        return children(descriptor, kind);
    }

    /** Makes a module class as Confluence does: constructor autowiring from the plugin's context. */
    public <T> T make(String className) {
        try {
            @SuppressWarnings("unchecked")
            Class<T> type = (Class<T>) Class.forName(className.trim());
            return context.getAutowireCapableBeanFactory().createBean(type);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static List<Element> children(Element parent, String tag) {
        List<Element> found = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && node.getNodeName().equals(tag)) {
                found.add((Element) node);
            }
        }
        return found;
    }

    public static String text(Element parent, String tag) {
        List<Element> found = children(parent, tag);
        return found.isEmpty() ? null : found.get(0).getTextContent().trim();
    }
}
