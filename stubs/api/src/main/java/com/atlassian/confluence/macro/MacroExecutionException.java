// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.confluence.macro;

public class MacroExecutionException extends Exception {
    public MacroExecutionException(String message) {
        super(message);
    }
}
