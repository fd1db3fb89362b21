/*
 * Builds ThriftConnector instances from the host, charset, timeout, protocol and debug settings
 * held by a Nelo2ConnectorFactory. The port comes from that factory's protocolFactory rather than
 * from this class. getServerPort returns a fixed 10006.
 */
package com.navercorp.nelo2.android;

import com.navercorp.nelo2.android.util.LogUtil;

public final class ThriftFactory implements ProtocolFactory {

    private static final String LOG_TAG = "[NELO2]";

    @Override
    public Nelo2Connector connector(Nelo2ConnectorFactory connFactory) throws Exception {
        LogUtil.printDebugLog(connFactory.debug,LOG_TAG, "[ThriftConnectorFactory] getConnector : create ThriftConnector");
        return new ThriftConnector(
                connFactory.host,
                connFactory.protocolFactory.getServerPort(),
                connFactory.charset,
                connFactory.timeout,
                connFactory.protocol,
                connFactory.debug
        );
    }

    @Override
    public int getServerPort() {
        return 10006;
    }
}
