/*
 * ApplicationException subtype built from a message, either directly or through its static create
 * factory.
 */
package net.zennedex.confluence.searchHighlighter.exception;

public class NotLicensedException extends ApplicationException {
    public NotLicensedException( String message) {
        super(message);
    }

    public static NotLicensedException create(String msg) {
        return new NotLicensedException(msg);
    }
}
