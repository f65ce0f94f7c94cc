// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.sal.api.transaction;

/** Runs the callback at once; the in-memory stores need no transaction. */
public class TransactionTemplate {
    public <T> T execute(TransactionCallback<T> callback) {
        return callback.doInTransaction();
    }
}
