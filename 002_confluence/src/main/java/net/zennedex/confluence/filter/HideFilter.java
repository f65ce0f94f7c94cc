/*
 * Servlet filter that lets the rest of the chain write into a ResponseWrapper, then parses the
 * captured text as HTML with Jsoup. Leaf elements holding the ⬝ separator keep only the text after
 * their last separator, and the rebuilt document is written to the real response.
 */
package net.zennedex.confluence.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import net.zennedex.confluence.filter.utils.ResponseWrapper;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HideFilter implements Filter {
    Logger log = LoggerFactory.getLogger(this.getClass());
    private FilterConfig filterConfig;

    public void init(FilterConfig filterConfig) throws ServletException {
        this.filterConfig = filterConfig;
    }

    public void destroy() {
        this.filterConfig = null;
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        log.trace("doFilter");
        ResponseWrapper wrappedResponse = new ResponseWrapper((HttpServletResponse) response);

        log.trace("Content Type: " + wrappedResponse.getContentType());
        log.trace("Encoding Type: " + wrappedResponse.getCharacterEncoding());
        // The capture is read only after this returns; the type and encoding logged above are read
        // before downstream code runs.
        chain.doFilter(request, wrappedResponse);
        String out = wrappedResponse.getCaptureAsString();
        Document document = Jsoup.parse(out);
        document.select(":contains(⬝)").forEach(el -> {
            // Setting text replaces all of an element's content, so only elements without child
            // elements are rewritten; matching ancestors are skipped.
            if(el.children().size() < 1) {
                // Example: "01 ⬝ Intro" splits into "01 " and " Intro", and trimming the last part
                // gives "Intro".
                String[] splitByDot = el.text().split("⬝");
                // split drops trailing empty parts, so text ending in ⬝ keeps the last part before
                // it, and text of ⬝ alone gives no part and becomes empty.
                el.text(splitByDot.length == 0 ? "" : splitByDot[splitByDot.length - 1].trim());
            }
        });
        response.getWriter().write(document.html());
    }
}
