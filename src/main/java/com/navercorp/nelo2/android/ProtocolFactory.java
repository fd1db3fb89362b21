/*
 * Supplies a server port and builds a Nelo2Connector from a connector factory. NeloLog passes it
 * through init to the instance.
 */
package com.navercorp.nelo2.android;

public interface ProtocolFactory {
    public int getServerPort();

    public Nelo2Connector connector(Nelo2ConnectorFactory nelo2ConnectorFactory) throws Exception;
}
