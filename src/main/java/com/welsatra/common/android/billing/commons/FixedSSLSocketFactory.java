/*
 * Socket factory for the https scheme that passes every call to HttpClient's default
 * SSLSocketFactory. The one addition is in layering a TLS socket over an existing socket: before
 * delegating, it writes the requested host name into the private hostName field of the socket's
 * remote InetAddress by reflection. getInstance keeps one lazily created shared instance, but the
 * public constructor still allows others.
 */
package com.welsatra.common.android.billing.commons;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpParams;

public class FixedSSLSocketFactory implements LayeredSocketFactory {

    protected final SSLSocketFactory delegate;

    private static volatile FixedSSLSocketFactory singleton;

    /**
     * Lazily creates the shared instance on first call and returns that same object afterwards.
     */
    public static FixedSSLSocketFactory getInstance() {
        if(singleton == null) {
            singleton = new FixedSSLSocketFactory();
        }
        return singleton;
    }

    public FixedSSLSocketFactory() {
        delegate = SSLSocketFactory.getSocketFactory();
    }

    @Override
    public Socket connectSocket(final Socket sock, final String host,
            final int port, final InetAddress localAddress, final int localPort,
            final HttpParams params)
            throws IOException {
        return delegate.connectSocket(sock, host, port, localAddress, localPort, params);
    }

    @Override
    public Socket createSocket() throws IOException {
        return delegate.createSocket();
    }

    @Override
    public Socket createSocket(final Socket socket, final String host,
            final int port, final boolean autoClose)
            throws IOException {

        // Must run before delegation so the address already carries the host when the SSL layer is
        // built.
        injectHostname(socket, host);
        return delegate.createSocket(socket, host, port, autoClose);
    }

    @Override
    public boolean isSecure(final Socket sock) throws IllegalArgumentException {
        return delegate.isSecure(sock);
    }

    /**
     * Once hostName is set, InetAddress.getHostName on that address returns host without doing a
     * lookup. Any reflection failure, such as the field being absent on this runtime, is
     * swallowed, and the socket is used unchanged.
     */
    protected void injectHostname(final Socket socket, final String host) {
        try {
            Field field = InetAddress.class.getDeclaredField("hostName");
            field.setAccessible(true);
            field.set(socket.getInetAddress(), host);
        } catch (final Exception ignored) {
        }
    }

}
