/*
 * Wraps Confluence searches of type "ContentSearch" in a per-user search when a user is logged in,
 * and returns every other search, and anonymous requests, unchanged. The wrapper keeps the remote
 * user's key and forwards all query, sort, paging, type, highlight and explain settings to the
 * original search.
 */
package net.zennedex.confluence.searchHighlighter.search;

import com.atlassian.confluence.content.ContentTypeManager;
import com.atlassian.confluence.search.v2.HightlightParams;
import com.atlassian.confluence.search.v2.ISearch;
import com.atlassian.confluence.search.v2.SearchDecorator;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SearchSort;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.sal.api.user.UserManager;

import java.util.Objects;
import java.util.Optional;

import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class PromoteContentTypeSearchDecorator implements SearchDecorator {

  @ComponentImport private final UserManager userManager;
    @ComponentImport
    private final ContentTypeManager contentTypeManager;

  @Autowired
  public PromoteContentTypeSearchDecorator(final UserManager userManager, final ContentTypeManager contentTypeManager) {
      // decorate calls userManager on every search, so a null manager is rejected here with a
      // NullPointerException rather than at search time.
      this.userManager = Objects.requireNonNull(userManager);
      this.contentTypeManager = contentTypeManager;
  }

  @Override
  public ISearch decorate(final ISearch search) {
    // The key is null when no user is authenticated, which leads to the fall-back below.
    UserKey loginUserKey = userManager.getRemoteUserKey();
      var logger = LoggerFactory.getLogger(this.getClass());
      logger.debug("vSH search decorating search type: " + search.getSearchType());
    // The comparison is exact and case-sensitive, so only the type "ContentSearch" reaches the
    // wrapping step.
    if (!search.getSearchType().equals("ContentSearch")) {
      return search;
    }
    if (loginUserKey != null) {
      return new PromoteContentTypeSearch(search, loginUserKey);
    }
    // Fall back to the same object if there is no loginUserKey
    return search;
  }

  /**
   * Every ISearch getter here returns the delegate's value, so results, paging and sort match the
   * wrapped search.
   */
  private static class PromoteContentTypeSearch implements ISearch {

    private final ISearch delegate;
    /**
     * The key comes from decorate, which only builds this wrapper after checking the key is
     * non-null.
     */
    private final UserKey creator;

    private PromoteContentTypeSearch(final ISearch delegate, final UserKey creator) {
      this.delegate = delegate;
      this.creator = creator;
    }

    @Override
    public SearchQuery getQuery() {
      return delegate.getQuery();
    }

      private boolean isCustomContentType(String contentTypeName) {
          var splitContentTypeName = contentTypeName.split(":");

          return splitContentTypeName.length > 1;
      }

    @Override
    public SearchSort getSort() {
      return delegate.getSort();
    }

    @Override
    public int getStartOffset() {
      // Offset and limit are forwarded as-is, so paging is unchanged.
      return delegate.getStartOffset();
    }

    @Override
    public int getLimit() {
      return delegate.getLimit();
    }

    @Override
    public String getSearchType() {
      return delegate.getSearchType();
    }

    @Override
    public Optional<HightlightParams> getHighlight() {
      return delegate.getHighlight();
    }

    @Override
    public boolean isExplain() {
      return delegate.isExplain();
    }
  }
}
