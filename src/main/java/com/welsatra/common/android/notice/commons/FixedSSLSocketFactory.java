/*
 * Layered socket factory for HTTPS that forwards every operation to Apache's default
 * SSLSocketFactory and changes only the layered createSocket path. Before an existing socket is
 * wrapped, the requested host name is written into that socket's InetAddress. getInstance hands
 * out one lazily created shared instance, while other code may still construct its own.
 */
package com.welsatra.common.android.notice.commons;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpParams;

public class FixedSSLSocketFactory implements LayeredSocketFactory {

    /**
     * Created on the first getInstance call; volatile so other threads see the written reference.
     */
    private static volatile FixedSSLSocketFactory singleton = null;

    protected final SSLSocketFactory delegate = org.apache.http.conn.ssl.SSLSocketFactory.
            getSocketFactory();

    public static FixedSSLSocketFactory getInstance() {
        if (singleton == null) {
            singleton = new FixedSSLSocketFactory();
        }
        return singleton;
    }

    @Override
    public Socket connectSocket(Socket socket, String host, int port, InetAddress localAddress,
            int localPort,
            HttpParams params) throws IOException {
        return this.delegate.connectSocket(socket, host, port, localAddress, localPort, params);
    }

    @Override
    public Socket createSocket() throws IOException {
        return this.delegate.createSocket();
    }

    /**
     * Used when TLS is layered over an already connected socket; the host name is injected first
     * so the address object the delegate works with reports the requested name.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws
    IOException {
        injectHostname(socket, host);
        return this.delegate.createSocket(socket, host, port, autoClose);
    }

    @Override
    public boolean isSecure(Socket socket) throws IllegalArgumentException {
        return this.delegate.isSecure(socket);
    }

    /**
     * Writes the requested host name into the socket's InetAddress via reflection.
     */
    protected void injectHostname(Socket socket, String host) {
        // Reflection on the private hostName field can fail on runtimes that lack it; any
        // exception is swallowed and the socket is used with its address unchanged.
        try {
            Field field = InetAddress.class.getDeclaredField("hostName");
            field.setAccessible(true);
            field.set(socket.getInetAddress(), host);
        } catch (Exception ignored) {
            //ignore
        }
    }
}
