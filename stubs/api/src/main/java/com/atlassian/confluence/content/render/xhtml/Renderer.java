// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.Page;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Renders storage format to HTML; of the macros it knows only children, listing the page's children. */
public class Renderer {
    private static final Pattern CHILDREN_MACRO = Pattern.compile(
            "<ac:structured-macro ac:name=\"children\"[^>]*?(?:/>|>(.*?)</ac:structured-macro>)", Pattern.DOTALL);

    /**
     * Unlike Confluence's renderer, only children macros are replaced; all other storage markup,
     * including other macros, comes back unconverted.
     */
    public RenderResult renderWithResult(String storage, ConversionContext conversionContext) {
        Matcher matcher = CHILDREN_MACRO.matcher(storage);
        StringBuilder html = new StringBuilder();
        while (matcher.find()) {
            String parameters = matcher.group(1) == null ? "" : matcher.group(1);
            matcher.appendReplacement(html, Matcher.quoteReplacement(
                    renderChildren(conversionContext.getEntity(), parameters.contains("<ac:parameter ac:name=\"sort\">title</ac:parameter>"))));
        }
        matcher.appendTail(html);
        return new RenderResult(html.toString());
    }

    private static String renderChildren(ContentEntityObject entity, boolean sortByTitle) {
        // An entity that is not a Page gives an empty list.
        List<Page> children = entity instanceof Page ? new ArrayList<>(((Page) entity).getChildren()) : new ArrayList<>();
        if (sortByTitle) {
            children.sort(Comparator.comparing(Page::getTitle, String.CASE_INSENSITIVE_ORDER));
        }
        StringBuilder list = new StringBuilder("<ul class=\"childpages-macro conf-macro\">");
        for (Page child : children) {
            list.append("<li><a href=\"/pages/viewpage.action?pageId=").append(child.getId()).append("\">")
                    .append(escape(child.getTitle())).append("</a></li>");
        }
        return list.append("</ul>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
