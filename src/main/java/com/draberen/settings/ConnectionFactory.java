package com.draberen.settings;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

/**
 * Request connection factory
 *
 */
public interface ConnectionFactory {

    /**
     * Open connection to URL
     *
     * @param url
     * @return non-proxied connection
     * @throws IOException
     */
    public HttpURLConnection create(URL url) throws IOException;

    /**
     * Open connection to URL
     *
     * @param url
     * @param proxy
     * @return proxied connection
     * @throws IOException
     */
    public HttpURLConnection create(URL url, Proxy proxy) throws IOException;

    /**
     * Default implementation
     */
    public static final ConnectionFactory DEFAULT = new DefaultConnectionFactory();
}
