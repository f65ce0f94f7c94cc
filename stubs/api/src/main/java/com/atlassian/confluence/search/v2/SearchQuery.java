// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.confluence.search.v2;

/** A query of the search; the search stand-in evaluates the kinds it knows. */
public interface SearchQuery {
}
