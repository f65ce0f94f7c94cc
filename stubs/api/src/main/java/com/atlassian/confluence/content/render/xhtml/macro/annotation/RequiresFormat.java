// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.confluence.content.render.xhtml.macro.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RequiresFormat {
    Format value();
}
