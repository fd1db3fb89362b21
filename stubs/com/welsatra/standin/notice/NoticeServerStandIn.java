// Stand-in for the maker's notice/help server (notice API, board and help web pages; not reachable): serves, on 127.0.0.1 only, the notices, notifications and help pages of a data folder or those a test adds.
package com.welsatra.standin.notice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Answers for one app id the paths the notice module asks for (LineNoticeConfig.setServerUrl(
 * getBaseUrl()) points the module here): document lists (paged by nextSeq and size), single
 * documents, new counts (documents newer than the timestamp the client sends), notifications
 * newer than the client's revision, app info, the unified call of all three, the error log, and
 * HTML pages for the board, help and terms web views and the help page (/helppage/...).
 * Errors come back as {"error": {errorCode, errorMessage, timestamp}} with a 4xx status.
 * The data folder holds app.json ({appId, version}), documents.json ([{category, title, body,
 * registered}]) and notifications.json ([{type, title, body, open, close, ...}], the other fields as
 * the notice module reads them); times are yyyy-MM-dd (UTC) or milliseconds.
 */
public final class NoticeServerStandIn {
    public static final String DEFAULT_DATA_DIR = "stubs/com/welsatra/standin/notice/data";

    private static final class Document {
        long seq;
        String category;
        String title;
        String body;
        long registered;
    }

    private final String appId;
    private final List<Document> documents = new ArrayList<Document>();
    private final List<JsonObject> notifications = new ArrayList<JsonObject>();
    private final List<String> errorLogs = new ArrayList<String>();
    private String appVersion = "1.0.0";
    private long lastSeq;
    private HttpServer server;

    public NoticeServerStandIn(String appId) {
        this.appId = appId;
    }

    /** Usage: NoticeServerStandIn [port] [dataDir]; runs until the process ends. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8766;
        File dir = new File(args.length > 1 ? args[1] : DEFAULT_DATA_DIR);
        NoticeServerStandIn server = load(dir);
        System.out.println("notice server on " + server.start(port) + "/ for app " + server.appId + " with data " + dir.getAbsolutePath());
    }

    /** A server for the app, version, documents and notifications of the data folder. */
    public static NoticeServerStandIn load(File dir) throws IOException {
        JsonObject app = read(new File(dir, "app.json")).getAsJsonObject();
        NoticeServerStandIn server = new NoticeServerStandIn(app.get("appId").getAsString());
        server.setAppVersion(app.get("version").getAsString());
        for (JsonElement each : read(new File(dir, "documents.json")).getAsJsonArray()) {
            JsonObject d = each.getAsJsonObject();
            server.addDocument(d.get("category").getAsString(), d.get("title").getAsString(),
                    d.get("body").getAsString(), time(d.get("registered")));
        }
        for (JsonElement each : read(new File(dir, "notifications.json")).getAsJsonArray()) {
            JsonObject n = each.getAsJsonObject().deepCopy();
            n.addProperty("open", time(n.get("open")));
            n.addProperty("close", time(n.get("close")));
            server.addNotification(n);
        }
        return server;
    }

    /** Starts on a free loopback port; returns the base URL, e.g. http://127.0.0.1:40123. */
    public String start() throws IOException {
        return start(0);
    }

    /** Starts on 127.0.0.1 at the port (0: a free one); returns the base URL. */
    public synchronized String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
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
    public synchronized long addNotification(String type, String title, String body, long open, long close) {
        JsonObject n = new JsonObject();
        n.addProperty("title", title);
        n.addProperty("body", body);
        n.addProperty("open", open);
        n.addProperty("close", close);
        n.addProperty("type", type);
        n.addProperty("format", 1);
        n.addProperty("immediately", true);
        return addNotification(n);
    }

    /** Adds a notification with the given fields, OPENED unless they say otherwise; returns its id. */
    public synchronized long addNotification(JsonObject fields) {
        long id = ++lastSeq;
        JsonObject n = new JsonObject();
        n.addProperty("id", id);
        n.addProperty("revision", id);
        n.addProperty("status", "OPENED");
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            n.add(field.getKey(), field.getValue());
        }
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
                    sendJson(ex, 200, result(new JsonObject()));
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
        } catch (NumberFormatException e) {
            sendError(ex, 400, "BAD_PARAMETER", e.getMessage());
        } finally {
            ex.close();
        }
    }

    /** p = v1/{app}/android[/kind/...] */
    private void api(HttpExchange ex, String[] p, Map<String, String> q) throws IOException {
        if (p.length == 3) {
            JsonObject unified = new JsonObject();
            unified.add("notifications", result(notificationList(longParam(q, "notificationLocalRv"))));
            unified.add("noticeNewCount", result(newCount("notice", longParam(q, "noticeTimestamp"), longParam(q, "noticeNewTerm"))));
            unified.add("app", result(appInfo()));
            sendJson(ex, 200, result(unified));
        } else if (p[3].equals("notification")) {
            sendJson(ex, 200, result(notificationList(longParam(q, "localRv"))));
        } else if (p[3].equals("count") && p.length == 5) {
            sendJson(ex, 200, result(newCount(p[4], longParam(q, "timestamp"), longParam(q, "newTerm"))));
        } else if (p[3].equals("app") && p.length == 5 && p[4].equals("external")) {
            sendJson(ex, 200, result(appInfo()));
        } else if (p[3].equals("document") && p.length == 5) {
            sendJson(ex, 200, result(documentList(p[4], q)));
        } else if (p[3].equals("document") && p.length == 6) {
            Document d = find(p[4], p[5]);
            if (d == null) {
                sendError(ex, 404, "DOCUMENT_NOT_FOUND", "no document " + p[5] + " in " + p[4]);
            } else {
                sendJson(ex, 200, result(toJson(d, true, longParam(q, "newTerm"))));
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

    private JsonObject documentList(String category, Map<String, String> q) {
        long nextSeq = longParam(q, "nextSeq");
        long size = q.containsKey("size") ? Long.parseLong(q.get("size")) : 20;
        boolean includeBody = Boolean.parseBoolean(q.get("includeBody"));
        long newTerm = longParam(q, "newTerm");
        List<Document> all = newestFirst(category);
        JsonArray page = new JsonArray();
        long lastShown = 0;
        boolean more = false;
        for (Document d : all) {
            if (nextSeq != 0 && d.seq >= nextSeq) {
                continue;
            }
            if (page.size() == size) {
                more = true;
                break;
            }
            page.add(toJson(d, includeBody, newTerm));
            lastShown = d.seq;
        }
        JsonObject list = new JsonObject();
        list.addProperty("nextSeq", more ? lastShown : 0);
        list.addProperty("count", page.size());
        list.add("documents", page);
        return list;
    }

    private JsonObject newCount(String category, long timestamp, long newTerm) {
        int count = 0;
        for (Document d : newestFirst(category)) {
            if (d.registered > timestamp && isNew(d, newTerm)) {
                count++;
            }
        }
        JsonObject newCount = new JsonObject();
        newCount.addProperty("newCount", count);
        return newCount;
    }

    /** newTerm is in days; 0 means every document counts as new. */
    private static boolean isNew(Document d, long newTerm) {
        return newTerm <= 0 || d.registered > System.currentTimeMillis() - TimeUnit.DAYS.toMillis(newTerm);
    }

    private JsonObject notificationList(long localRv) {
        JsonArray list = new JsonArray();
        long lastRv = localRv;
        for (JsonObject n : notifications) {
            long rv = n.get("revision").getAsLong();
            if (rv > localRv) {
                list.add(n);
                lastRv = Math.max(lastRv, rv);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("lastRv", lastRv);
        result.addProperty("count", list.size());
        result.addProperty("timestamp", System.currentTimeMillis());
        result.addProperty("internal", false);
        result.add("notifications", list);
        return result;
    }

    private JsonObject appInfo() {
        JsonObject info = new JsonObject();
        info.addProperty("version", appVersion);
        info.addProperty("marketAppLink", "market://details?id=" + appId);
        return info;
    }

    private JsonObject toJson(Document d, boolean includeBody, long newTerm) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(d.seq));
        o.addProperty("revision", d.seq);
        o.addProperty("registered", d.registered);
        o.addProperty("fmtRegistered", new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(new java.util.Date(d.registered)));
        o.addProperty("updated", d.registered);
        o.addProperty("newBadge", newTerm > 0 && isNew(d, newTerm));
        o.addProperty("title", d.title);
        if (includeBody) {
            o.addProperty("body", d.body);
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

    private static JsonElement read(File file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** A time of the data folder: milliseconds, or a yyyy-MM-dd day (UTC). */
    private static long time(JsonElement value) throws IOException {
        if (value.getAsJsonPrimitive().isNumber()) {
            return value.getAsLong();
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return day.parse(value.getAsString()).getTime();
        } catch (ParseException e) {
            throw new IOException("not a yyyy-MM-dd day: " + value, e);
        }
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

    private static JsonObject result(JsonElement result) {
        JsonObject container = new JsonObject();
        container.add("result", result);
        return container;
    }

    private static void sendError(HttpExchange ex, int status, String code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("errorCode", code);
        error.addProperty("errorMessage", message);
        error.addProperty("timestamp", System.currentTimeMillis());
        JsonObject container = new JsonObject();
        container.add("error", error);
        sendJson(ex, status, container);
    }

    private static void sendJson(HttpExchange ex, int status, JsonObject body) throws IOException {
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
