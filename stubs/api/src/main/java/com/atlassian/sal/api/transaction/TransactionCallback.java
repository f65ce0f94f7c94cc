// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.sal.api.transaction;

public interface TransactionCallback<T> {
    T doInTransaction();
}
