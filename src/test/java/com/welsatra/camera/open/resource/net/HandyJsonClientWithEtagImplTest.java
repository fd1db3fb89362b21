/*
 * Tests HandyJsonClientWithEtagImpl against a JDK HttpServer on a free loopback port, started
 * fresh before each test. The handler records each request body, then answers 500 on /fail, 304
 * when If-None-Match is "v2", and otherwise a gzipped {"a":1} with ETag "v2". The tests check that
 * a new body is read inflated with its new ETag, that an unchanged ETag gives null, that a
 * constructor body is posted, and that a server error or a stopped server raises.
 */
package com.welsatra.camera.open.resource.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import jp.naver.android.common.exception.InvalidStatusCodeException;
import jp.naver.android.common.exception.NetworkException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HandyJsonClientWithEtagImplTest {
    private HttpServer server;
    private String url;
    /**
     * Volatile because the server's handler thread writes it and the test thread reads it.
     */
    private volatile String receivedBody;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the real one is read back after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers 304 to the current ETag, 500 on /fail, else a gzipped body with ETag "v2".
        server.createContext("/", exchange -> {
            // The whole request body is read before answering; for a plain GET it is empty.
            try (InputStream in = exchange.getRequestBody()) {
                receivedBody = new String(readAll(in), StandardCharsets.UTF_8);
            }
            if (exchange.getRequestURI().getPath().equals("/fail")) {
                // -1 as the length sends no body.
                exchange.sendResponseHeaders(500, -1);
            } else if ("v2".equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                exchange.sendResponseHeaders(304, -1);
            } else {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                    gz.write("{\"a\":1}".getBytes(StandardCharsets.UTF_8));
                }
                exchange.getResponseHeaders().add("ETag", "v2");
                // The body is gzipped, so the client must inflate it for the test to read {"a":1}
                // as text.
                exchange.getResponseHeaders().add("Content-Encoding", "gzip");
                // The length given is the compressed size, the bytes actually written.
                exchange.sendResponseHeaders(200, zipped.size());
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(zipped.toByteArray());
                }
            }
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getsJsonWithNewEtagAndNullWhenUnchanged() throws Exception {
        HandyJsonClientWithEtagImpl client = new HandyJsonClientWithEtagImpl();
        // "v1" does not match the current ETag, so the server answers 200 with "v2".
        JsonWithEtag json = client.getJsonWithEtag(url + "/list", "v1");
        assertEquals("v2", json.etag);
        assertEquals("{\"a\":1}", new BufferedReader(json.reader).readLine());
        // cleanUp runs only after the reader has been consumed.
        client.cleanUp();

        // Sending the current ETag brings a 304, which the client returns as null.
        assertNull(new HandyJsonClientWithEtagImpl().getJsonWithEtag(url + "/list", "v2"));
    }

    @Test
    public void postsJsonBody() throws Exception {
        HandyJsonClientWithEtagImpl client = new HandyJsonClientWithEtagImpl("{\"q\":\"x\"}");
        // A null ETag sends no match header, so the answer is a full 200.
        assertEquals("v2", client.getJsonWithEtag(url + "/list", null).etag);
        client.cleanUp();
        // The handler stores the body before it answers, so it is set by the time the call
        // returns.
        assertEquals("{\"q\":\"x\"}", receivedBody);
    }

    @Test
    public void serverErrorAndNoServerRaise() {
        try {
            new HandyJsonClientWithEtagImpl().getJsonWithEtag(url + "/fail", null);
            fail();
        } catch (InvalidStatusCodeException e) {
            assertEquals(500, e.actualCode);
        }
        // With the server stopped, the connection fails and NetworkException is expected instead
        // of a status code error.
        server.stop(0);
        try {
            new HandyJsonClientWithEtagImpl().getJsonWithEtag(url + "/list", null);
            fail();
        } catch (NetworkException expected) {
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        // Reads 1 KB chunks until read returns -1 at end of stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
