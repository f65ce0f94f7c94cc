/*
 * Adapts a ByteArrayOutputStream to the ServletOutputStream type by passing each byte straight to
 * it.
 */
package net.zennedex.confluence.searchHighlighter.utils;

import java.io.ByteArrayOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

/**
 * Servlet output stream that writes into the byte buffer it is given.
 */
class ByteArrayServletStream extends ServletOutputStream {
    private final ByteArrayOutputStream baos;

    ByteArrayServletStream(ByteArrayOutputStream baos) {
        this.baos = baos;
    }

    @Override
    public void write(int b) {
        baos.write(b);
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void setWriteListener(WriteListener writeListener) {
    }
}
