/*
 * Contract for a link that sends NeloEvents and can be checked, disposed or closed.
 */
package com.navercorp.nelo2.android;

public interface Nelo2Connector {
    public void sendMessage(NeloEvent message, boolean debug) throws Exception;
    public boolean isOpen();
    public boolean isValid();
    public void dispose();
    public void close();
}
