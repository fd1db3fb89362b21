/*
 * Builds an Apache httpclient with 60-second connect and read timeouts, a chosen user agent, and
 * TLS sockets made by the platform's default SSLSocketFactory. The user agent set through
 * setUserAgent applies only to clients that newInstance() creates afterwards. Each instance owns
 * its client's connections; execute passes requests straight through, and close releases the
 * connections, logging a failure instead of throwing it.
 */
package com.welsatra.common.android.image;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * An HTTP client with the app's user agent and fixed timeouts. Each instance holds its own
 * connections and must be closed after use.
 */
public final class AndroidHttpClient {
    /**
     * 60 * 1000 = 60000 ms, used both as the connect timeout and as the socket read timeout; it
     * limits waiting for data, not the length of a whole request.
     */
    static final int SOCKET_OPERATION_TIMEOUT = 60 * 1000;

    /**
     * Static and shared by all callers; changing it affects only clients created later, never
     * those already built.
     */
    private static String defaultUserAgent = "";

    private final CloseableHttpClient client;

    private AndroidHttpClient(String userAgent) {
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(SOCKET_OPERATION_TIMEOUT)
                .setSocketTimeout(SOCKET_OPERATION_TIMEOUT)
                .build();
        // setSSLSocketFactory applies the factory below to https connections only; plain http
        // keeps the builder's default socket factory.
        client = HttpClientBuilder.create()
                .setUserAgent(userAgent)
                .setDefaultRequestConfig(config)
                .setSSLSocketFactory(new PlatformSslSocketFactory())
                .build();
    }

    /**
     * https over the platform's SSL sockets with host name checks. httpclient's own SSL factory
     * clashes with the platform's legacy org.apache.http classes.
     */
    private static final class PlatformSslSocketFactory implements LayeredConnectionSocketFactory {
        @Override
        public Socket createSocket(HttpContext context) {
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remote,
                InetSocketAddress local, HttpContext context) throws IOException {
            // A socket passed in by the connection manager is reused; otherwise a fresh one is
            // made, bound to local when local is given, and connected within connectTimeout.
            Socket plain = socket != null ? socket : createSocket(context);
            if (local != null) {
                plain.bind(local);
            }
            plain.connect(remote, connectTimeout);
            // TLS is layered using the request's host name, not the resolved address, so the
            // certificate is checked against the name the request used.
            return createLayeredSocket(plain, host.getHostName(), remote.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            // autoClose set to true makes closing the TLS socket close the underlying plain socket
            // too.
            SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
            SSLParameters parameters = ssl.getSSLParameters();
            // Turns on host name checking in the handshake; startHandshake then fails here, before
            // any data is sent, if the certificate does not match.
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            ssl.setSSLParameters(parameters);
            ssl.startHandshake();
            return ssl;
        }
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
