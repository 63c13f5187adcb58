/*
 * Buffered stream for request bodies that can also write strings. Each string is encoded with an
 * encoder for the charset named at construction, and the resulting bytes go through the buffered
 * write.
 */
package com.draberen.settings;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

/**
 * Output stream for HTTP requests
 */
public class HttpOutputStream extends BufferedOutputStream {

    private CharsetEncoder encoder;

    public HttpOutputStream writeString(final String string) throws IOException {
        // encode returns a buffer ready to read from 0 to limit, but its backing array can be
        // longer, so only limit bytes are written. Text the charset cannot map throws
        // CharacterCodingException.
        ByteBuffer bytes = encoder.encode(CharBuffer.wrap(string));
        super.write(bytes.array(), 0, bytes.limit());
        return this;
    }

    protected HttpOutputStream(final OutputStream stream, final String charset, final int bufferSize) {
        super(stream, bufferSize);
        encoder = Charset.forName(charset).newEncoder();
     }
}
