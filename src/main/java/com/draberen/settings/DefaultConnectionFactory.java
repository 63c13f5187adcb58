/*
 * Opens connections straight from the URL, with or without a proxy, and casts them to
 * HttpURLConnection, so a non-HTTP URL fails with ClassCastException.
 */
package com.draberen.settings;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

final class DefaultConnectionFactory implements ConnectionFactory
{

    @Override
    public HttpURLConnection create(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }

    @Override
    public HttpURLConnection create(URL url, Proxy proxy) throws IOException {
      return (HttpURLConnection) url.openConnection(proxy);
    }

}
