// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.confluence.setup.bandana;

import com.atlassian.bandana.BandanaContext;

/** The global context: every instance stands for the same one. */
public class ConfluenceBandanaContext implements BandanaContext {
    @Override
    public boolean equals(Object other) {
        return other instanceof ConfluenceBandanaContext;
    }

    @Override
    public int hashCode() {
        return ConfluenceBandanaContext.class.hashCode();
    }
}
