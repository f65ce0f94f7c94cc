/*
 * Collects servlet output in memory: the UTF-8 print writer and the servlet stream are both built
 * over one byte buffer, which toString and toByteArray read back.
 */
package net.zennedex.confluence.searchHighlighter.utils;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ByteArrayPrintWriter {
	private final Logger log = LoggerFactory.getLogger(getClass());
    private ByteArrayOutputStream baos = new ByteArrayOutputStream();
    private PrintWriter pw;
    private ServletOutputStream sos = new ByteArrayServletStream(baos);

    public ByteArrayPrintWriter() {
    	try {
			// The writer buffers characters before encoding them, so its text reaches the byte
			// buffer only after flush or close.
			this.pw = new PrintWriter(new OutputStreamWriter(this.baos,"UTF-8"));
        } catch (final UnsupportedEncodingException e) {
            log.warn(e.getMessage());
        }
    }

    public PrintWriter getWriter() {
        return this.pw;
    }

    public ServletOutputStream getStream() {
        return this.sos;
    }

    @Override
    public String toString() {
        try {
            // Decodes the whole buffer as UTF-8, matching the writer's encoding.
            return this.baos.toString("UTF-8");
        } catch (final UnsupportedEncodingException e) {
            log.warn(e.getMessage());
            return e.getMessage();
        }
    }

    /**
     * Returns a copy of the bytes so far, without unflushed writer output.
     */
    public byte[] toByteArray() {
    	return this.baos.toByteArray();
    }
}
