// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.confluence.search.v2;

import java.util.Optional;

public interface ISearch {
    SearchQuery getQuery();

    SearchSort getSort();

    int getStartOffset();

    int getLimit();

    String getSearchType();

    Optional<HightlightParams> getHighlight();

    boolean isExplain();
}
