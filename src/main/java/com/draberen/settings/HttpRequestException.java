package com.draberen.settings;

import java.io.IOException;

/**
 * Request exception
 */
public class HttpRequestException extends RuntimeException {

    /**
     * Accepts only an IOException as cause. This keeps the casts below from ever failing.
     */
    public HttpRequestException(IOException cause) {
        super(cause);
    }

    public IOException getIOException() {
        return (IOException) super.getCause();
    }

    /**
     * Get {@link IOException} that triggered this request exception
     *
     * @return {@link IOException}
     */
    @Override
    public Throwable getCause() {
        // Narrows the cause to IOException, so callers can get the original I/O error.
        return getIOException();
    }
}
