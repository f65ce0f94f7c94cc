/*
 * In-memory response sink: a PrintWriter and a ServletOutputStream both feed one shared byte
 * buffer, which toString decodes as UTF-8 and toByteArray copies out.
 */
package net.zennedex.confluence.filter.utils;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ByteArrayPrintWriter {
    private final Logger log = LoggerFactory.getLogger(getClass());
    private final ByteArrayOutputStream baos;
    private PrintWriter pw;
    private final ServletOutputStream sos;


    public ByteArrayPrintWriter() {
        baos = new ByteArrayOutputStream();
        sos = new ByteArrayServletStream(baos);
        try {
            // The writer does not auto-flush, so text written through it reaches the buffer only
            // once it is flushed; flush before reading the buffer.
            pw = new PrintWriter(new OutputStreamWriter(this.baos,"UTF-8"));
        } catch (UnsupportedEncodingException e) {
            log.warn(e.getMessage());
        }
    }


    public PrintWriter getWriter() {
        return pw;
    }

    public ServletOutputStream getStream() {
        return sos;
    }

    @Override
    public String toString() {
        try {
            return baos.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            log.warn(e.getMessage());
            // UTF-8 is a charset every Java platform must support, so this fallback is not
            // expected to run.
            return "";
        }
    }

    byte[] toByteArray() {
        return baos.toByteArray();
    }

}
