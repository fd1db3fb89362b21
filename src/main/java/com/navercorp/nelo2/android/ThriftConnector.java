/*
 * Sends log events to a server over a Thrift framed binary transport that the constructor opens
 * right away. sendMessage turns each NeloEvent into a ThriftNeloEvent (header values, body bytes,
 * custom fields as byte buffers and an optional native dump) and blocks for the server's
 * acknowledgment; any non-OK status or error comes back to the caller as a TTransportException. A
 * transport failure drops the client, protocol and transport, so isValid and isOpen then report
 * false. close does not close at once: it schedules dispose on a daemon timer after a delay taken
 * from the timeout, and the closed flag lets that timer task dispose at most once.
 */
package com.navercorp.nelo2.android;

import android.text.TextUtils;

import com.navercorp.nelo2.android.util.LogUtil;
import com.navercorp.nelo2.thrift.EventStatus;
import com.navercorp.nelo2.thrift.ThriftNeloEvent;
import com.navercorp.nelo2.thrift.ThriftNeloEventServer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

public class ThriftConnector implements Nelo2Connector {

    private static final String LOG_TAG = "[NELO2] ThriftConnector";

    TSocket tSocket = null;
    TTransport transport = null;
    TBinaryProtocol thriftProtocol = null;
    ThriftNeloEventServer.Client thriftClient = null;
    /**
     * Set to true only by the first scheduled close task that runs; once true, close returns
     * early.
     */
    AtomicBoolean closed = new AtomicBoolean(false);
    private boolean debug = false;
    private Timer timer = null;
    private TimerTask closer = null;
    /**
     * Delay in milliseconds before a scheduled close disposes the connection; the constructor
     * replaces it with the timeout capped at maxTimeOut.
     */
    private int waitClosedTime = 30000;
    private int maxTimeOut = 180000;

    /**
     * The same timeout is the socket timeout and, after capping, the close delay: 5000 gives a
     * 5000 ms delay, while 200000 is capped to 180000. If transport.open() throws, the exception
     * propagates and no timer is created.
     */
    public ThriftConnector(String server_ip, int server_port, Charset charset, int timeout, String protocol, boolean debug) throws Exception {
        this.debug = debug;
        LogUtil.printDebugLog(debug,LOG_TAG, "[ThriftConnector] host : " + server_ip + " / port : " + server_port);
        tSocket = new TSocket(server_ip, server_port,timeout);
        transport = new TFramedTransport(tSocket);
        thriftProtocol = new TBinaryProtocol(transport);
        thriftClient = new ThriftNeloEventServer.Client(thriftProtocol);
        transport.open();
        // A daemon timer, so a pending close task does not keep the process alive.
        timer = new Timer(true);
        closed.set(false);
        if (timeout > maxTimeOut) {
            waitClosedTime = maxTimeOut;
        } else {
            waitClosedTime = timeout;
        }
    }

    /**
     * Uses the platform default charset, not the constructor's charset; a null msg makes getBytes
     * throw, and the catch leaves the result null.
     */
    private ByteBuffer toByteBuffer(String msg) {
        ByteBuffer buf = null;
        try {
            buf = ByteBuffer.wrap(msg.getBytes());
        } catch (Exception ex) {
            String logMessage = "[toByteBuffer] error occur : " + ex;
        }
        return buf;
    }

    private String toMessage(String value) {
        return toMessage(value,false);
    }

    /**
     * Null or empty input yields null. With url_encode the value is UTF-8 URL-encoded, and if
     * encoding fails the unencoded value is returned.
     */
    private String toMessage(String value, boolean url_encode) {
        if (TextUtils.isEmpty(value)) return null;
        if (url_encode) {
            try {
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                String logMessage = "[toMessage] error occur : " + e.getMessage();
            }
        }
        return value;
    }

    /**
     * Entries with an empty key are dropped, while an empty value is sent as "-" so the field
     * still appears on the event.
     */
    private void setCustomMessage(ThriftNeloEvent evt, String key, String value) {
        if (TextUtils.isEmpty(key))
            return;

        if (TextUtils.isEmpty(value))
            value = "-";

        value = toMessage(value);

        evt.putToFields(key, toByteBuffer(value));
    }

    private ThriftNeloEvent neloEventToThriftNeloEvent(NeloEvent neloEvent) {
        ThriftNeloEvent evt = new ThriftNeloEvent();
        evt.setProjectName(neloEvent.getProjectName());
        evt.setProjectVersion(neloEvent.getProjectVersion());
        evt.setHost(neloEvent.getHost());
        evt.setLogSource(neloEvent.getLogSource());
        evt.setLogType(neloEvent.getLogType());
        // The body is encoded with the platform default charset. A null body throws
        // NullPointerException, which sendMessage's generic catch rethrows as TTransportException.
        evt.setBody(neloEvent.getBody().getBytes());
        evt.setSendTime(neloEvent.getSendTime());

        Map<String, String> fields = neloEvent.getFields();

        // getFields() must not return null, or the resulting NullPointerException reaches
        // sendMessage's generic catch.
        for (Map.Entry<String, String> field : fields.entrySet()) {
            setCustomMessage(evt, field.getKey(), field.getValue());
        }

        if(neloEvent.getNdkDump() != null) {
            // Added after the custom fields, so it replaces any custom field also named "DmpData".
            evt.putToFields("DmpData", ByteBuffer.wrap(neloEvent.getNdkDump()));
        }

        return evt;
    }

    @Override
    public void sendMessage(NeloEvent evt, boolean isDebugMessage) throws TTransportException {
        try {
            LogUtil.printDebugLog(debug,LOG_TAG, "[ThriftConnector] sendMessage start");
            ThriftNeloEvent thriftNeloEvent = neloEventToThriftNeloEvent(evt);
            EventStatus retVal = thriftClient.ackedAppend(thriftNeloEvent);
            if (retVal != EventStatus.OK) {
                if(retVal == EventStatus.DENY) {
                    if (isDebugMessage != true) {
                        String logMessage = "[ThriftConnector] sendMessage ("+ System.currentTimeMillis() + ") send failed..  Deny message : " + retVal.toString();
                    }
                    // Both failure statuses are thrown inside the try, so the TTransportException
                    // catch below also tears down the connection for a denied or failed append.
                    throw new TTransportException("[ThriftConnector] sendMessage Send failed..   throw TTransportException : Deny Message ");
                } else {
                    if (isDebugMessage != true) {
                        String logMessage = "[ThriftConnector] sendMessage ("+ System.currentTimeMillis() + ") send failed..  Error occur : " + retVal.toString();
                    }
                    throw new TTransportException("[ThriftConnector] sendMessage Send failed..   throw TTransportException : Error occur");
                }
            } else {
                LogUtil.printDebugLog(debug,LOG_TAG, "[ThriftConnector] sendMessage ("+ System.currentTimeMillis() + ") send succeed..");
            }
        } catch (TTransportException te) {
            if (isDebugMessage != true) {
                String logMessage = "[ThriftConnector] sendMessage ("+ System.currentTimeMillis() + ") send failed..   TTransportException : " + te.getMessage();
            }
            // Clearing these makes isValid and isOpen return false, so the caller needs a new
            // connector; the timer is left running.
            if (thriftClient != null) {
                thriftClient = null;
            }
            if (thriftProtocol != null) {
                thriftProtocol = null;
            }
            if (transport != null) {
                transport.close();
                transport = null;
            }
            throw new TTransportException("[ThriftConnector] sendMessage Send failed..   throw TTransportException : " + te.getMessage());
        } catch (Exception e) {
            String logMessage = "[ThriftConnector] sendMessage ("+ System.currentTimeMillis() + ") send failed..   Exception : " + e.toString() + " / message : " + e.getMessage();
            throw new TTransportException("[ThriftConnector] sendMessage Send failed..   throw TTransportException : " + e.toString(), e);
        }
    }

    @Override
    public boolean isValid() {
        // Unlike isOpen, this read is not synchronized.
        return transport != null && transport.isOpen();
    }

    @Override
    public synchronized void dispose() {
        if(transport != null) {
            transport.close();
            transport = null;
        }

        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public synchronized boolean isOpen() {
        return (transport != null && transport.isOpen());
    }

    @Override
    public synchronized void close() {
        try {
            if (closed.get() == true || timer == null) {
                LogUtil.printDebugLog(debug,LOG_TAG, "[ThriftConnector] close ("+ System.currentTimeMillis() + ") called close  : already Closed");
                return;
            }
            LogUtil.printDebugLog(debug,LOG_TAG, "[ThriftConnector] close ("+ System.currentTimeMillis() + ") called close");

            if (closer != null) {
                closer.cancel();
                closer = null;
            }

            closer = new TimerTask() {
                @Override
                public void run() {
                    try {
                        if (closed.compareAndSet(false, true)) {
                            LogUtil.printDebugLog(debug,LOG_TAG, "[ThriftConnector] TimerTask run : dispose()");
                            dispose();
                        }
                    } catch (Exception e) {
                        String logMessage = "[ThriftConnector] Close thrift transport error occur : " + e.getMessage();
                    }
                }
            };
            timer.schedule(closer, waitClosedTime);
        } catch (Exception e) {
            String logMessage = "[ThriftConnector] close occur error : " + e.toString() + " / " + e.getMessage();
            dispose();
        }
    }
}
