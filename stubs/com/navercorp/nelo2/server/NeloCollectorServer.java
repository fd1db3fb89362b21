// Stand-in for the maker's NELO2 log collector server (not rebuilt): takes framed binary Thrift ackedAppend calls on 127.0.0.1 and keeps the events in memory; its main prints them.
package com.navercorp.nelo2.server;

import com.navercorp.nelo2.thrift.EventStatus;
import com.navercorp.nelo2.thrift.ThriftNeloEvent;
import com.navercorp.nelo2.thrift.ThriftNeloEventServer;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TTransportException;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Listens on the loopback address only (port 0 picks a free port). An event without project name
 * or version is answered DENY and not kept; every other event is kept and answered OK.
 */
public class NeloCollectorServer implements TProcessor {

    private final BlockingQueue<ThriftNeloEvent> events = new LinkedBlockingQueue<ThriftNeloEvent>();
    private final TServerSocket serverSocket;
    private final TServer server;

    public NeloCollectorServer(int port) throws TTransportException {
        serverSocket = new TServerSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        server = new TThreadPoolServer(new TThreadPoolServer.Args(serverSocket).processor(this)
                .transportFactory(new TFramedTransport.Factory()).protocolFactory(new TBinaryProtocol.Factory())
                .executorService(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "nelo-collector-worker");
                    t.setDaemon(true);
                    return t;
                })));
        Thread serving = new Thread(server::serve, "nelo-collector");
        serving.setDaemon(true);
        serving.start();
    }

    /** Usage: NeloCollectorServer [port], by default the reporter's (ThriftFactory's); prints each event it takes until the process ends. */
    public static void main(String[] args) throws Exception {
        NeloCollectorServer collector = new NeloCollectorServer(args.length > 0 ? Integer.parseInt(args[0]) : 10006);
        System.out.println("log collector on 127.0.0.1:" + collector.getPort());
        while (true) {
            ThriftNeloEvent event = collector.take(Long.MAX_VALUE);
            Map<String, String> fields = new TreeMap<String, String>();
            if (event.fields != null) {
                for (Map.Entry<String, ByteBuffer> field : event.fields.entrySet()) {
                    fields.put(field.getKey(), text(field.getValue()));
                }
            }
            System.out.println("event " + event.projectName + " " + event.projectVersion + " " + fields + "\n  " + text(event.body).replace("\n", "\n  "));
        }
    }

    private static String text(ByteBuffer bytes) {
        if (bytes == null) {
            return "";
        }
        byte[] text = new byte[bytes.remaining()];
        bytes.duplicate().get(text);
        return new String(text, StandardCharsets.UTF_8);
    }

    public int getPort() {
        return serverSocket.getServerSocket().getLocalPort();
    }

    /** Waits up to timeoutMillis for the next kept event; null when none came. */
    public ThriftNeloEvent take(long timeoutMillis) throws InterruptedException {
        return events.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    /** The kept events not taken yet. */
    public List<ThriftNeloEvent> received() {
        return new ArrayList<ThriftNeloEvent>(events);
    }

    public void stop() {
        server.stop();
        serverSocket.close();
    }

    @Override
    public void process(TProtocol in, TProtocol out) throws TException {
        TMessage call = in.readMessageBegin();
        ThriftNeloEvent event = null;
        in.readStructBegin();
        for (TField field = in.readFieldBegin(); field.type != TType.STOP; field = in.readFieldBegin()) {
            if (field.id == ThriftNeloEventServer.EVENT_FIELD.id && field.type == TType.STRUCT) {
                event = new ThriftNeloEvent();
                event.read(in);
            } else {
                TProtocolUtil.skip(in, field.type);
            }
            in.readFieldEnd();
        }
        in.readStructEnd();
        in.readMessageEnd();

        if (!ThriftNeloEventServer.ACKED_APPEND.equals(call.name) || event == null) {
            out.writeMessageBegin(new TMessage(call.name, TMessageType.EXCEPTION, call.seqid));
            new TApplicationException(TApplicationException.UNKNOWN_METHOD, "unknown call: " + call.name).write(out);
        } else {
            EventStatus status = EventStatus.OK;
            if (event.projectName == null || event.projectVersion == null) {
                status = EventStatus.DENY;
            } else {
                events.add(event);
            }
            out.writeMessageBegin(new TMessage(call.name, TMessageType.REPLY, call.seqid));
            out.writeStructBegin(ThriftNeloEventServer.RESULT_DESC);
            out.writeFieldBegin(ThriftNeloEventServer.SUCCESS_FIELD);
            out.writeI32(status.getValue());
            out.writeFieldEnd();
            out.writeFieldStop();
            out.writeStructEnd();
        }
        out.writeMessageEnd();
        out.getTransport().flush();
    }
}
