package com.welsatra.common.android.image;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

import java.io.IOException;

/**
 * An HTTP client with the app's user agent and fixed timeouts. Each instance holds its own
 * connections and must be closed after use.
 */
public final class AndroidHttpClient {
    static final int SOCKET_OPERATION_TIMEOUT = 60 * 1000;

    private static String defaultUserAgent = "";

    private final CloseableHttpClient client;

    private AndroidHttpClient(String userAgent) {
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(SOCKET_OPERATION_TIMEOUT)
                .setSocketTimeout(SOCKET_OPERATION_TIMEOUT)
                .build();
        client = HttpClientBuilder.create()
                .setUserAgent(userAgent)
                .setDefaultRequestConfig(config)
                .build();
    }

    /**
     * Sets the user agent that newInstance() uses.
     */
    public static void setUserAgent(String userAgent) {
        defaultUserAgent = userAgent;
    }

    public static AndroidHttpClient newInstance() {
        return newInstance(defaultUserAgent);
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return client.execute(request);
    }

    public void close() {
        try {
            client.close();
        } catch (IOException e) {
            ImageLogger.warn(e);
        }
    }
}
