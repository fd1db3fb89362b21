// Stand-in for the maker's notice/help server (notice API, board and help web pages; not reachable): serves from data it holds, on 127.0.0.1 only.
package com.welsatra.standin.notice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Answers for one app id the paths the notice module asks for (LineNoticeConfig.setServerUrl(
 * getBaseUrl()) points the module here): document lists (paged by nextSeq and size), single
 * documents, new counts (documents newer than the timestamp the client sends), notifications
 * newer than the client's revision, app info, the unified call of all three, the error log, and
 * HTML pages for the board, help and terms web views and the help page (/helppage/...).
 * Errors come back as {"error": {errorCode, errorMessage, timestamp}} with a 4xx status.
 */
public final class NoticeServerStandIn {

    private static final class Document {
        long seq;
        String category;
        String title;
        String body;
        long registered;
    }

    private final String appId;
    private final List<Document> documents = new ArrayList<Document>();
    private final List<JSONObject> notifications = new ArrayList<JSONObject>();
    private final List<String> errorLogs = new ArrayList<String>();
    private String appVersion = "1.0.0";
    private long lastSeq;
    private HttpServer server;

    public NoticeServerStandIn(String appId) {
        this.appId = appId;
    }

    /** Starts on a free loopback port; returns the base URL, e.g. http://127.0.0.1:40123. */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return getBaseUrl();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Adds a document to a board ("notice", "help", "terms"...); returns its id. */
    public synchronized String addDocument(String category, String title, String body, long registered) {
        Document d = new Document();
        d.seq = ++lastSeq;
        d.category = category;
        d.title = title;
        d.body = body;
        d.registered = registered;
        documents.add(d);
        return String.valueOf(d.seq);
    }

    /**
     * Adds a notification open from {@code open} to {@code close}; its revision is the next one,
     * so clients that already hold an older revision get only it.
     */
    public synchronized long addNotification(String type, String title, String body, long open, long close) throws JSONException {
        long id = ++lastSeq;
        JSONObject n = new JSONObject();
        n.put("id", id);
        n.put("revision", id);
        n.put("status", "OPENED");
        n.put("title", title);
        n.put("body", body);
        n.put("open", open);
        n.put("close", close);
        n.put("type", type);
        n.put("format", 1);
        n.put("immediately", true);
        notifications.add(n);
        return id;
    }

    public synchronized void setAppVersion(String version) {
        this.appVersion = version;
    }

    public synchronized List<String> getErrorLogs() {
        return new ArrayList<String>(errorLogs);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            String[] p = path.substring(1).split("/");
            synchronized (this) {
                if (path.equals("/v1/log") && "POST".equals(ex.getRequestMethod())) {
                    errorLogs.add(readBody(ex.getRequestBody()));
                    sendJson(ex, 200, new JSONObject().put("result", new JSONObject()));
                } else if (path.startsWith("/helppage/")) {
                    sendHtml(ex, helpPage(q.get("serviceId"), q.get("lang")));
                } else if (p.length >= 3 && p[0].equals("v1")) {
                    if (!appId.equals(p[1]) || !"android".equals(p[2])) {
                        sendError(ex, 404, "APP_NOT_FOUND", "unknown app " + p[1]);
                    } else {
                        api(ex, p, q);
                    }
                } else if (p.length >= 3 && appId.equals(p[0]) && "android".equals(p[1])) {
                    page(ex, p, q);
                } else {
                    sendError(ex, 404, "NOT_FOUND", path);
                }
            }
        } catch (JSONException e) {
            sendError(ex, 500, "SERVER_ERROR", e.getMessage());
        } catch (NumberFormatException e) {
            sendError(ex, 400, "BAD_PARAMETER", e.getMessage());
        } finally {
            ex.close();
        }
    }

    /** p = v1/{app}/android[/kind/...] */
    private void api(HttpExchange ex, String[] p, Map<String, String> q) throws IOException, JSONException {
        if (p.length == 3) {
            JSONObject unified = new JSONObject();
            unified.put("notifications", new JSONObject().put("result",
                    notificationList(longParam(q, "notificationLocalRv"))));
            unified.put("noticeNewCount", new JSONObject().put("result",
                    newCount("notice", longParam(q, "noticeTimestamp"), longParam(q, "noticeNewTerm"))));
            unified.put("app", new JSONObject().put("result", appInfo()));
            sendJson(ex, 200, new JSONObject().put("result", unified));
        } else if (p[3].equals("notification")) {
            sendJson(ex, 200, new JSONObject().put("result", notificationList(longParam(q, "localRv"))));
        } else if (p[3].equals("count") && p.length == 5) {
            sendJson(ex, 200, new JSONObject().put("result",
                    newCount(p[4], longParam(q, "timestamp"), longParam(q, "newTerm"))));
        } else if (p[3].equals("app") && p.length == 5 && p[4].equals("external")) {
            sendJson(ex, 200, new JSONObject().put("result", appInfo()));
        } else if (p[3].equals("document") && p.length == 5) {
            sendJson(ex, 200, new JSONObject().put("result", documentList(p[4], q)));
        } else if (p[3].equals("document") && p.length == 6) {
            Document d = find(p[4], p[5]);
            if (d == null) {
                sendError(ex, 404, "DOCUMENT_NOT_FOUND", "no document " + p[5] + " in " + p[4]);
            } else {
                sendJson(ex, 200, new JSONObject().put("result", toJson(d, true, longParam(q, "newTerm"))));
            }
        } else {
            sendError(ex, 404, "NOT_FOUND", ex.getRequestURI().getPath());
        }
    }

    /** p = {app}/android/document/{category} | {app}/android/sp|pc | {app}/android/{terms}/sp */
    private void page(HttpExchange ex, String[] p, Map<String, String> q) throws IOException {
        List<Document> shown = new ArrayList<Document>();
        if (p.length == 4 && p[2].equals("document")) {
            String docId = q.get("documentId");
            for (Document d : newestFirst(p[3])) {
                if (docId == null || docId.equals(String.valueOf(d.seq))) {
                    shown.add(d);
                }
            }
        } else if (p.length == 3 && (p[2].equals("sp") || p[2].equals("pc"))) {
            shown.addAll(newestFirst("help"));
        } else if (p.length == 4 && p[3].equals("sp")) {
            for (Document d : newestFirst("terms")) {
                if (d.title.equals(p[2])) {
                    shown.add(d);
                }
            }
        } else {
            sendError(ex, 404, "NOT_FOUND", ex.getRequestURI().getPath());
            return;
        }
        if (shown.isEmpty()) {
            sendError(ex, 404, "NOT_FOUND", "nothing at " + ex.getRequestURI().getPath());
            return;
        }
        sendHtml(ex, html(q.get("lang"), shown));
    }

    private String helpPage(String serviceId, String lang) {
        if (!appId.equals(serviceId)) {
            return "<html><body><p>unknown service " + escape(String.valueOf(serviceId)) + "</p></body></html>";
        }
        return html(lang, newestFirst("help"));
    }

    private static String html(String lang, List<Document> docs) {
        StringBuilder sb = new StringBuilder("<html lang=\"").append(escape(lang == null ? "" : lang)).append("\"><body><ul>");
        for (Document d : docs) {
            sb.append("<li id=\"doc-").append(d.seq).append("\"><h3>").append(escape(d.title)).append("</h3><div>")
                    .append(escape(d.body)).append("</div></li>");
        }
        return sb.append("</ul></body></html>").toString();
    }

    private JSONObject documentList(String category, Map<String, String> q) throws JSONException {
        long nextSeq = longParam(q, "nextSeq");
        long size = q.containsKey("size") ? Long.parseLong(q.get("size")) : 20;
        boolean includeBody = Boolean.parseBoolean(q.get("includeBody"));
        long newTerm = longParam(q, "newTerm");
        List<Document> all = newestFirst(category);
        JSONArray page = new JSONArray();
        long lastShown = 0;
        boolean more = false;
        for (Document d : all) {
            if (nextSeq != 0 && d.seq >= nextSeq) {
                continue;
            }
            if (page.length() == size) {
                more = true;
                break;
            }
            page.put(toJson(d, includeBody, newTerm));
            lastShown = d.seq;
        }
        return new JSONObject().put("nextSeq", more ? lastShown : 0).put("count", page.length()).put("documents", page);
    }

    private JSONObject newCount(String category, long timestamp, long newTerm) throws JSONException {
        int count = 0;
        for (Document d : newestFirst(category)) {
            if (d.registered > timestamp && isNew(d, newTerm)) {
                count++;
            }
        }
        return new JSONObject().put("newCount", count);
    }

    /** newTerm is in days; 0 means every document counts as new. */
    private static boolean isNew(Document d, long newTerm) {
        return newTerm <= 0 || d.registered > System.currentTimeMillis() - TimeUnit.DAYS.toMillis(newTerm);
    }

    private JSONObject notificationList(long localRv) throws JSONException {
        JSONArray list = new JSONArray();
        long lastRv = localRv;
        for (JSONObject n : notifications) {
            long rv = n.getLong("revision");
            if (rv > localRv) {
                list.put(n);
                lastRv = Math.max(lastRv, rv);
            }
        }
        return new JSONObject().put("lastRv", lastRv).put("count", list.length())
                .put("timestamp", System.currentTimeMillis()).put("internal", false).put("notifications", list);
    }

    private JSONObject appInfo() throws JSONException {
        return new JSONObject().put("version", appVersion)
                .put("marketAppLink", "market://details?id=" + appId);
    }

    private JSONObject toJson(Document d, boolean includeBody, long newTerm) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("id", String.valueOf(d.seq));
        o.put("revision", d.seq);
        o.put("registered", d.registered);
        o.put("fmtRegistered", new java.text.SimpleDateFormat("yyyy.MM.dd", java.util.Locale.US).format(new java.util.Date(d.registered)));
        o.put("updated", d.registered);
        o.put("newBadge", newTerm > 0 && isNew(d, newTerm));
        o.put("title", d.title);
        if (includeBody) {
            o.put("body", d.body);
        }
        return o;
    }

    private Document find(String category, String id) {
        for (Document d : documents) {
            if (d.category.equals(category) && String.valueOf(d.seq).equals(id)) {
                return d;
            }
        }
        return null;
    }

    private List<Document> newestFirst(String category) {
        List<Document> out = new ArrayList<Document>();
        for (int i = documents.size() - 1; i >= 0; i--) {
            if (documents.get(i).category.equals(category)) {
                out.add(documents.get(i));
            }
        }
        return out;
    }

    private static long longParam(Map<String, String> q, String name) {
        String v = q.get(name);
        return v == null || v.isEmpty() ? 0 : Long.parseLong(v);
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> q = new LinkedHashMap<String, String>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void sendError(HttpExchange ex, int status, String code, String message) throws IOException {
        try {
            sendJson(ex, status, new JSONObject().put("error", new JSONObject().put("errorCode", code)
                    .put("errorMessage", message).put("timestamp", System.currentTimeMillis())));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void sendJson(HttpExchange ex, int status, JSONObject body) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", body.toString());
    }

    private static void sendHtml(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "text/html; charset=UTF-8", body);
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }
}
