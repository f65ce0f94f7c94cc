/*
 * Confluence macro whose body must hold a children macro in storage format: execute renders that
 * body, parses the HTML with Jsoup, strips the text up to the last ⬝ from each child-page link
 * and, when the body asks for a title sort, re-sorts the child-page lists by link text. Prefix
 * removal runs before sorting, so pages are ordered by their remaining names. Any other body
 * yields a fixed message instead of rendered output.
 */
package net.zennedex.confluence.macro;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.Renderer;
import com.atlassian.confluence.content.render.xhtml.macro.annotation.Format;
import com.atlassian.confluence.content.render.xhtml.macro.annotation.RequiresFormat;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Comparator;
import java.util.Map;

import javax.inject.Named;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.springframework.beans.factory.annotation.Autowired;

@Named
public class MacroWrapperMacro implements Macro {
    @ComponentImport
    private final Renderer renderer;

    @Autowired
    public MacroWrapperMacro(Renderer renderer) {
        this.renderer = renderer;
    }

    @RequiresFormat(Format.Storage)
    public String execute(Map<String, String> map, String unrenderedNestedMacro, ConversionContext conversionContext) throws MacroExecutionException {

        // A plain substring test on the raw storage markup; any attribute order or spacing other
        // than this exact text counts as unsupported.
        if (!unrenderedNestedMacro.contains("<ac:structured-macro ac:name=\"children\"")) {
            return "DPT wrapper macro: Unsupported content";
        }

        String renderedNestedMacro = renderer.renderWithResult(unrenderedNestedMacro, conversionContext).getRender();
        Document doc = Jsoup.parse(renderedNestedMacro);

        removePrefixFromPageNames(doc);
        reorderLinks(doc, unrenderedNestedMacro);

        return doc.body().html();
    }

    private void reorderLinks(Document doc, String unrenderedNestedMacro) {

        if (!unrenderedNestedMacro.contains("<ac:parameter ac:name=\"sort\">title</ac:parameter>")) {
            return;
        }

        Elements ulElements = doc.select(".childpages-macro.conf-macro");

        for (Element ulElement : ulElements) {
            reorderLiElementsInUl(ulElement);
        }
    }

    private void reorderLiElementsInUl(Element ulElement) {
        if (ulElement == null) {
            return;
        }

        Elements liElements = ulElement.children();
        // Sorts by the text of each item's first child, ignoring case; for example "beta" and
        // "Alpha" end up as Alpha, then beta.
        liElements.sort(new Comparator<Element>() {
            @Override
            public int compare(Element o1, Element o2) {
                return o1.child(0).text().compareToIgnoreCase(o2.child(0).text());
            }
        });

        // appendChild moves each attached item to the end of the list, so appending in sorted
        // order rebuilds the list in that order; nested child-page lists directly under an item
        // are sorted first.
        for (Element liElement : liElements) {
            liElement.select("> .childpages-macro").forEach(this::reorderLiElementsInUl);
            ulElement.appendChild(liElement);
        }
    }

    private void removePrefixFromPageNames(Document document) {
        document.select(".childpages-macro > li > a")
                .forEach(anchorNode -> replacePrefix(anchorNode));
    }

    private void replacePrefix(Element e) {
        // Example: "01 ⬝ Intro" has the separator at index 3, so the text becomes the substring
        // from index 5, "Intro".
        int indexOfChar = e.text().lastIndexOf('⬝');
        if (indexOfChar == -1) {
            return;
        }
        // Skip the separator and the character following it, if there is one
        e.text(e.text().substring(Math.min(indexOfChar + 2, e.text().length())));
    }

    @Override
    public BodyType getBodyType() {
        return Macro.BodyType.RICH_TEXT;
    }

    @Override
    public OutputType getOutputType() {
        return Macro.OutputType.BLOCK;
    }
}
