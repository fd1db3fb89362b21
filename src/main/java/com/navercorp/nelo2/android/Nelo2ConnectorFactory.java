/*
 * Creates and caches a single Nelo2Connector for one host, charset, timeout and protocol.
 * getConnector reuses the cached one while it reports open; otherwise it disposes it and asks the
 * ProtocolFactory for a new one, passing this factory so those settings can be read.
 */
package com.navercorp.nelo2.android;

import com.navercorp.nelo2.android.util.LogUtil;

import java.nio.charset.Charset;

public class Nelo2ConnectorFactory {
    private Nelo2Connector connector = null;

    String host;
    ProtocolFactory protocolFactory;
    Charset charset;
    int timeout;
    String protocol;

    public Nelo2ConnectorFactory(String host, ProtocolFactory protocolFactory, Charset charset, int timeout, String protocol) {
        this.host = host;
        this.protocolFactory = protocolFactory;
        this.charset = charset;
        this.timeout = timeout;
        this.protocol = protocol;
    }

    boolean debug = false;

    /**
     * Synchronized so concurrent callers cannot both replace the connector at once; only isOpen
     * decides reuse.
     */
    synchronized Nelo2Connector getConnector() throws Exception {

        if (connector != null && connector.isOpen()) {
            LogUtil.printDebugLog(debug,"[NELO2]","[Nelo2ConnectorFactory] getConnector : connector is not null");
            return connector;
        }

        if (connector != null) {
            LogUtil.printDebugLog(debug,"[NELO2]","[Nelo2ConnectorFactory] getConnector : connector is null or closed > try to dispose");
            connector.dispose();
        }

        connector = protocolFactory.connector(this);
        return connector;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
