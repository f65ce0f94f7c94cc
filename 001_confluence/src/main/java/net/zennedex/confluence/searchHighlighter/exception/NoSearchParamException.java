/*
 * Checked ApplicationException subtype whose static factory just passes its message to the
 * constructor.
 */
package net.zennedex.confluence.searchHighlighter.exception;

public class NoSearchParamException extends ApplicationException {

    public NoSearchParamException(String message) {
        super(message);
    }

    public static NoSearchParamException create(String msg) {
        return new NoSearchParamException(msg);
    }
}
