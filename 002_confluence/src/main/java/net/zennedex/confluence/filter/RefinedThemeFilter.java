/*
 * Servlet filter that, while the plugin license is valid, captures HTML responses and page-tree
 * requests and deletes the text leading up to the ⬝ separator before writing the result to the
 * real response. JSON search requests, other content types and an invalid or absent license pass
 * through untouched. A NoSuchElementException from the license lookup also falls back to an
 * unwrapped pass-through.
 */
package net.zennedex.confluence.filter;

import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.NoSuchElementException;

import javax.inject.Inject;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.zennedex.confluence.filter.utils.ResponseWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RefinedThemeFilter implements Filter {
    @ComponentImport
    private final PluginLicenseManager pluginLicenseManager;
    Logger log = LoggerFactory.getLogger(this.getClass());
    private FilterConfig filterConfig;

    @Inject
    public RefinedThemeFilter(PluginLicenseManager pluginLicenseManager) {
        this.pluginLicenseManager = pluginLicenseManager;
    }

    public void init(FilterConfig filterConfig) throws ServletException {
        this.filterConfig = filterConfig;
    }
    
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        log.trace("doFilter");

        String url = ((HttpServletRequest)request).getRequestURL().toString();

        // Checked first, so search results skip both the wrapper and the license lookup.
        if(url.contains("/json/search.action")) {
            chain.doFilter(request, response);
            return;
        }

        ResponseWrapper wrappedResponse = new ResponseWrapper((HttpServletResponse) response);

        boolean isViewport = false;

        // Page-tree URLs get the HTML content type on the wrapper and are flagged, so the check
        // below accepts them whatever type downstream code sets.
        if(url.contains("pagetree")) {
            wrappedResponse.setContentType("text/html;charset=UTF-8");
            isViewport = true;
        }

        // Reads as (type non-null and equal to the HTML type) or isViewport, because && binds
        // tighter than ||.
        if (wrappedResponse.getContentType() != null && wrappedResponse.getContentType().equals("text/html;charset=UTF-8") || isViewport) {
            try {
                log.trace("Check licence");
                if (pluginLicenseManager.getLicense() != null &&
                        pluginLicenseManager.getLicense().get() != null &&
                        ((PluginLicense) pluginLicenseManager.getLicense().get()).isValid()) {
                    log.trace("ReplaceRefined");
                    chain.doFilter(request, wrappedResponse);
                    PrintWriter respStream = response.getWriter();

                    String out = wrappedResponse.toString();

                    if(out.contains("⬝"))
                    {
                        // Removes runs of characters other than '>', '^' and '"' that end in
                        // whitespace and a separator, plus a stray ¬ and C1 control characters
                        // followed by whitespace; for example "<a>01 ⬝ Home</a>" becomes "<a>
                        // Home</a>".
                        out = out.replaceAll("[^>^\"]*\\s+(?:â¬|⬝)|¬|[\\u0080-\\u009f]\\s+", "");
                        log.trace("zenneDex was here");
                    }
                    respStream.write(out);

                    return;
                }
            } catch (NoSuchElementException e) {
                chain.doFilter(request, response);
                return;
            }
        }

        chain.doFilter(request, response);
    }

    public void destroy() {
        this.filterConfig = null;
    }
}
