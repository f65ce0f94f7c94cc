// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.confluence.content.render.xhtml.macro.annotation;

public enum Format {
    Storage, View
}
