// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.confluence.content.render.xhtml;

public class RenderResult {
    private final String render;

    public RenderResult(String render) {
        this.render = render;
    }

    public String getRender() {
        return render;
    }
}
