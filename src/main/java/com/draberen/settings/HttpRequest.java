/*
 * Builds one HTTP request over a lazily opened HttpURLConnection. The URL and method are fixed at
 * construction. The first call that needs the connection (header, code, url, method or toString)
 * opens it through the shared factory, going through an HTTP proxy only when a host is set.
 * IOExceptions surface as unchecked HttpRequestException, and reading the status first closes any
 * pending body stream.
 */
package com.draberen.settings;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

public class HttpRequest {

    private static final String[] EMPTY_STRINGS = new String[0];

    /**
     * Static and non-final, so every request shares whatever factory this holds.
     */
    private static ConnectionFactory CONNECTION_FACTORY = ConnectionFactory.DEFAULT;

    /**
     * Null until getConnection first opens it; the same connection is reused afterwards.
     */
    private HttpURLConnection connection = null;

    private final URL requestUrl;

    private final String requestMethod;

    private boolean ignoreCloseExceptions = true;

    private boolean uncompress = false;

    private int bufferSize = 8192;

    private long totalLength = -1;

    private long uploadedBytes = 0;

    private HttpOutputStream output;

    private boolean multipart;

    private ProgressCallback progress = ProgressCallback.NO_OP;

    private String host;

    private int port;

    public static HttpRequest get(final CharSequence url) {
        return new HttpRequest(url, "GET");
    }

    /**
     * A malformed URL fails here, wrapped as HttpRequestException, before any connection exists.
     */
    public HttpRequest(final CharSequence url, final String method) {
        try {
            requestUrl = new URL(url.toString());
        } catch (MalformedURLException e) {
            throw new HttpRequestException(e);
        }

        requestMethod = method;
    }

    private Proxy createProxy() {
        return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
    }

    private HttpURLConnection openConnection() {
        try {

            HttpURLConnection connection;
            // A null host means a direct connection; otherwise host and port form the proxy
            // address.
            if (host != null)
                connection = CONNECTION_FACTORY.create(requestUrl, createProxy());
            else
                connection = CONNECTION_FACTORY.create(requestUrl);

            // An unsupported method name throws ProtocolException, which is an IOException, so the
            // catch wraps it.
            connection.setRequestMethod(requestMethod);
            return connection;
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    /**
     * Get underlying connection
     *
     * @return connection
     */
    public HttpURLConnection getConnection() {
        if (connection == null)
            connection = openConnection();
        return connection;
    }

    public int code() {
        try {
            // Closing the body first makes sure it is fully sent before the status is read.
            closeOutput();
            return getConnection().getResponseCode();
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    public boolean ok() {
      // Only 200 counts as ok; 201 or 204 give false.
      return HttpURLConnection.HTTP_OK == code();
    }

    /**
     * Set the uncompress flag
     *
     * @param uncompress
     * @return this request
     */
    public HttpRequest uncompress(final boolean uncompress) {
        this.uncompress = uncompress;
        return this;
    }

    /**
     * Set a header with the given name to the given value
     *
     * @param name
     * @param value
     * @return this request
     */
    public HttpRequest header(final String name, final String value) {
        // HttpURLConnection refuses new headers once it has connected, so headers must be set
        // before code() or ok().
        getConnection().setRequestProperty(name, value);
        return this;
    }

    /**
     * Set the 'Accept-Encoding' header to the given value
     *
     * @param acceptEncoding
     * @return this request
     */
    public HttpRequest acceptEncoding(final String acceptEncoding) {
        return header("Accept-Encoding", acceptEncoding);
    }

    /**
     * Set the 'Accept-Encoding' header to 'gzip'
     *
     * @return this request
     */
    public HttpRequest gzip() {
      return acceptEncoding("gzip");
    }

    public HttpRequest accept(final String value) {
      return header("Accept", value);
    }

    public HttpRequest progress(final ProgressCallback callback) {
        if (callback == null)
            progress = ProgressCallback.NO_OP;
        else
            progress = callback;
        return this;
    }

    protected HttpRequest closeOutput() throws IOException {
        // Resets the callback to NO_OP before closing.
        progress(null);
        if (output != null) {
            // A multipart body gets its closing boundary line, which is the boundary followed by
            // two trailing dashes.
            if (multipart)
                output.writeString("\r\n--" + "00content0boundary00" + "--\r\n");
            // By default, close errors are swallowed; otherwise they reach code() as
            // HttpRequestException.
            if (ignoreCloseExceptions)
                try {
                    output.close();
                } catch (IOException ignored) {
                    // Ignored
                }
            else
                output.close();
            // Clearing the field makes a repeat call do nothing.
            output = null;
        }
        return this;
    }

    public URL url() {
        return getConnection().getURL();
    }


    public String method() {
        return getConnection().getRequestMethod();
    }

    @Override
    public String toString() {
        return method() + ' ' + url();
    }
}
