/*
 * Adds an Accept-Encoding: gzip header to outgoing HTTP requests through one shared interceptor,
 * and leaves alone any request that already carries an Accept-Encoding header.
 */
package com.welsatra.common.android.billing.commons;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Asks the server for a gzip body on every request that does not already name an encoding.
 */
public class GzipHttpRequestInterceptor implements HttpRequestInterceptor {
    /**
     * Holds no state, so this single instance can be registered on any number of clients.
     */
    private static final GzipHttpRequestInterceptor INSTANCE = new GzipHttpRequestInterceptor();

    public static GzipHttpRequestInterceptor getInstance() {
        return INSTANCE;
    }

    @Override
    public void process(HttpRequest request, HttpContext context) {
        if (!request.containsHeader("Accept-Encoding")) {
            request.addHeader("Accept-Encoding", "gzip");
        }
    }
}
