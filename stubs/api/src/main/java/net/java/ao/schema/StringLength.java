// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package net.java.ao.schema;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Missing from Active Objects 0.8.2; the schema there keeps its own column sizes. */
@Retention(RetentionPolicy.RUNTIME)
public @interface StringLength {
    int UNLIMITED = -1;

    int value();
}
