package net.zennedex.confluence.filter.utils;

import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Captures the response body: the writer and the output stream both write into one in-memory
 * buffer instead of the wrapped response.
 */
public class ResponseWrapper extends HttpServletResponseWrapper {
    private final ByteArrayPrintWriter capture = new ByteArrayPrintWriter();

    public ResponseWrapper(HttpServletResponse response) {
        super(response);
    }

    @Override
    public PrintWriter getWriter() {
        return capture.getWriter();
    }

    @Override
    public ServletOutputStream getOutputStream() {
        return capture.getStream();
    }

    public byte[] getCaptureAsBytes() {
        // Flushing first moves text still held in the writer into the buffer; without it the bytes
        // could miss the latest writes.
        capture.getWriter().flush();
        return capture.toByteArray();
    }

    public String getCaptureAsString() {
        capture.getWriter().flush();
        return capture.toString();
    }

    @Override
    public String toString() {
        return getCaptureAsString();
    }
}
