/*
 * Checked exception base for the plugin's errors; the no-argument factory uses the fixed message
 * Error.
 */
package net.zennedex.confluence.searchHighlighter.exception;

public class ApplicationException extends Exception {

    public ApplicationException(String message) {
        super(message);
    }

    public static ApplicationException create(String msg) {
        return new ApplicationException(msg);
    }

    public static ApplicationException create() {
        return new ApplicationException("Error");
    }

}
