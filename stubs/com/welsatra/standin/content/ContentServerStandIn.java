// Stand-in for the maker's content server (API, CDN and shop page; not reachable): serves, on 127.0.0.1, sections, fonts, events, new marks, campaigns and stickers from a data folder, zipping packages on request.
package com.welsatra.standin.content;

import com.google.gson.Gson;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Paths, after "/api" or "/cdn" (either may be left out, and doubled slashes count as one):
 * stamp/v3/{overview,section/{id},recommend,auto,new,series/{id}}, frame/v5/{overview,section/{id},
 * recommend,auto}, {stamp,frame}/event/{id}, {stamp,frame}/event/purchase, {stamp,frame}/event/init/{sno},
 * shop/newmark, shop/product/v2/sections, abuse/timestamp (this clock), campaign/overview, font/v2/{overview,section/{id}},
 * stampShop/promotion/{remainCount,purchase}, sticker/overview; CDN files {stamp,frame,font,sticker,
 * campaign}/{id}/{file}, where the package zips (android_{version}.zip, {id}_{version}.zip,
 * {id}_{fileName}_{version}.zip, {modifiedDate}.zip) are built from the item's files/ folder; /shop/ is a
 * page that links the sections; /log takes log posts. JSON answers carry an ETag of their body and are
 * 304 when If-None-Match names it. The data folder holds stamp/{id}/section.json, frame/{id}/section.json,
 * font/{id}/font.json, sticker/{id}/sticker.json, sticker/categories.json, events.json, newmarks.json,
 * campaigns.json. Nothing here grants a purchase or completes a mission.
 */
public final class ContentServerStandIn {
    public static final String DATA_PROPERTY = "camera.content.data";
    public static final String DEFAULT_DATA_DIR = "stubs/com/welsatra/standin/content/data";

    private final File dataDir;
    private final Gson gson = new Gson();
    private HttpServer server;

    public ContentServerStandIn(File dataDir) {
        this.dataDir = dataDir;
    }

    /** The data folder that the property camera.content.data names, else the one beside this file. */
    public static File defaultDataDir() {
        return new File(System.getProperty(DATA_PROPERTY, DEFAULT_DATA_DIR));
    }

    /** Starts on 127.0.0.1 at the port (0: a free one); returns the port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Usage: ContentServerStandIn [port] [dataDir]; runs until the process ends. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File dir = args.length > 1 ? new File(args[1]) : defaultDataDir();
        int started = new ContentServerStandIn(dir).start(port);
        System.out.println("content server on http://127.0.0.1:" + started + "/ with data " + dir.getAbsolutePath());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            boolean cdn = path.startsWith("/cdn/");
            if (cdn || path.startsWith("/api/")) {
                path = path.substring(4);
            }
            String[] p = path.substring(1).split("/");
            if (p[0].equals("log")) {
                send(ex, 200, "text/plain", new byte[0], null);
            } else if (p[0].equals("shop") && p.length == 1) {
                send(ex, 200, "text/html; charset=utf-8", shopPage().getBytes(StandardCharsets.UTF_8), null);
            } else if (p.length >= 3 && isFilePath(p)) {
                sendFile(ex, p);
            } else {
                JsonElement answer = api(p, ex.getRequestURI().getQuery(), body);
                if (answer == null) {
                    send(ex, 404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8), null);
                } else {
                    sendJson(ex, answer);
                }
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        } finally {
            ex.close();
        }
    }

    private static boolean isFilePath(String[] p) {
        String last = p[p.length - 1];
        return p[1].matches("\\d+") && (last.endsWith(".zip") || last.endsWith(".png"));
    }

    // ---- API

    private JsonElement api(String[] p, String query, byte[] body) {
        String type = p[0];
        String second = p.length > 1 ? p[1] : "";
        if ((type.equals("stamp") && second.equals("v3")) || (type.equals("frame") && second.equals("v5"))) {
            return sections(type, p.length > 2 ? p[2] : "", p.length > 3 ? p[3] : null);
        }
        if ((type.equals("stamp") || type.equals("frame")) && second.equals("event") && p.length > 2) {
            return event(type, p[2], body);
        }
        switch (path(p, 2)) {
            case "shop/newmark":
                return result("items", readArray("newmarks.json"));
            case "shop/product":
                return restore(json(body));
            case "abuse/timestamp":
                return result(new com.google.gson.JsonPrimitive(System.currentTimeMillis()));
            case "campaign/overview":
                return result("campaigns", readArray("campaigns.json"));
            case "font/v2":
                if (p.length == 3 && p[2].equals("overview")) {
                    return result("fonts", items("font", "font.json"));
                }
                if (p.length == 4 && p[2].equals("section")) {
                    JsonObject font = item("font", p[3], "font.json");
                    return font == null ? error("SectionNotFound", "no font " + p[3]) : result(font);
                }
                return null;
            case "stampShop/promotion":
                if (p.length == 3 && p[2].equals("remainCount")) {
                    JsonObject event = findEvent(json(body).get("eventId").getAsLong());
                    return event == null ? error("SectionNotFound", "no event") : result("remainCount", event.get("remainCount"));
                }
                return error("NotAccessibleSection", "promotions are not granted here");
            case "sticker/overview":
                JsonObject overview = new JsonObject();
                overview.add("stickers", items("sticker", "sticker.json"));
                overview.add("categories", readArray("sticker/categories.json"));
                return result(overview);
            default:
                return null;
        }
    }

    private JsonElement sections(String type, String what, String id) {
        switch (what) {
            case "overview": {
                JsonArray list = new JsonArray();
                for (JsonElement each : items(type, "section.json")) {
                    JsonObject section = each.getAsJsonObject();
                    JsonObject overview = new JsonObject();
                    overview.add("id", section.get("id"));
                    overview.add("updated", section.get("updated"));
                    overview.add("downloadType", section.get("downloadType"));
                    list.add(overview);
                }
                return result("sections", list);
            }
            case "section": {
                JsonObject section = id == null ? null : item(type, id, "section.json");
                return section == null ? error("SectionNotFound", "no section " + id) : result(section);
            }
            case "recommend":
                return result("sections", select(type, "recommended", null));
            case "auto":
                return result("sections", select(type, "downloadType", "AUTO"));
            case "new": {
                JsonArray list = new JsonArray();
                for (JsonElement each : items(type, "section.json")) {
                    JsonElement date = each.getAsJsonObject().get("newMarkDateTimestamp");
                    if (date != null && date.getAsLong() > System.currentTimeMillis()) {
                        list.add(each);
                    }
                }
                return result("sectionSummaries", list);
            }
            case "series": {
                JsonObject series = new JsonObject();
                series.addProperty("sectionId", Long.parseLong(id));
                series.add("series", new JsonArray());
                return result(series);
            }
            default:
                return null;
        }
    }

    private JsonArray select(String type, String field, String value) {
        JsonArray list = new JsonArray();
        for (JsonElement each : items(type, "section.json")) {
            JsonElement got = each.getAsJsonObject().get(field);
            if (got != null && (value == null ? got.getAsBoolean() : value.equals(got.getAsString()))) {
                list.add(each);
            }
        }
        return list;
    }

    /** GET {type}/event/{id}, POST {type}/event/purchase, GET {type}/event/init/{sno}. */
    private JsonElement event(String type, String what, byte[] body) {
        if (what.equals("init")) {
            return result(new JsonObject());
        }
        if (what.equals("purchase")) {
            return error("NotAccessibleSection", "missions are not completed here");
        }
        JsonObject event = what.matches("\\d+") ? findEvent(Long.parseLong(what)) : null;
        if (event == null || !type.equals(event.get("resourceType").getAsString())) {
            return error("SectionNotFound", "no " + type + " event " + what);
        }
        return result(event);
    }

    private JsonObject findEvent(long eventId) {
        for (JsonElement each : readArray("events.json")) {
            if (each.getAsJsonObject().get("eventId").getAsLong() == eventId) {
                return each.getAsJsonObject();
            }
        }
        return null;
    }

    /** The sections whose product ids the request names (the store's purchases). */
    private JsonElement restore(JsonObject request) {
        List<String> ids = new ArrayList<>();
        JsonElement asked = request.get("productIds");
        if (asked != null && asked.isJsonArray()) {
            for (JsonElement each : asked.getAsJsonArray()) {
                ids.add(each.getAsString());
            }
        }
        JsonObject found = new JsonObject();
        for (String type : new String[]{"stamp", "frame"}) {
            JsonArray list = new JsonArray();
            for (JsonElement each : items(type, "section.json")) {
                JsonElement productId = each.getAsJsonObject().get("productId");
                if (productId != null && ids.contains(productId.getAsString())) {
                    list.add(each);
                }
            }
            found.add(type + "s", list);
        }
        return result(found);
    }

    private String shopPage() {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Shop</title></head><body>");
        for (String type : new String[]{"stamp", "frame"}) {
            html.append("<h2>").append(type).append("</h2><ul>");
            for (JsonElement each : items(type, "section.json")) {
                JsonObject section = each.getAsJsonObject();
                html.append("<li><a href=\"linecamera://").append(type).append("/detail/").append(section.get("id").getAsLong())
                        .append("\">").append(escape(section.get("name").getAsString())).append("</a> ")
                        .append(section.get("saleType").getAsString()).append("</li>");
            }
            html.append("</ul><a href=\"linecamera://my/").append(type).append("\">my ").append(type).append("s</a>");
        }
        return html.append("</body></html>").toString();
    }

    // ---- CDN

    private void sendFile(HttpExchange ex, String[] p) throws IOException {
        File itemDir = new File(new File(dataDir, p[0]), p[1]);
        String name = String.join("/", Arrays.copyOfRange(p, 2, p.length));
        File files = new File(itemDir, "files");
        if (name.equals(zipName(p[0], p[1], itemDir)) && files.isDirectory()) {
            send(ex, 200, "application/zip", zip(files), null);
            return;
        }
        for (File file : new File[]{new File(files, name), new File(itemDir, name)}) {
            if (file.isFile() && !file.getName().endsWith(".json")) {
                send(ex, 200, "image/png", Files.readAllBytes(file.toPath()), null);
                return;
            }
        }
        send(ex, 404, "text/plain", ("no file " + name).getBytes(StandardCharsets.UTF_8), null);
    }

    /** The package name that the app asks for, from the item's data; null when there is none. */
    private String zipName(String type, String id, File itemDir) {
        switch (type) {
            case "stamp": {
                JsonObject s = readObject(new File(itemDir, "section.json"));
                return s == null ? null : "android_" + s.get("version").getAsInt() + ".zip";
            }
            case "frame": {
                JsonObject s = readObject(new File(itemDir, "section.json"));
                return s == null ? null : id + "_" + s.get("version").getAsInt() + ".zip";
            }
            case "font": {
                JsonObject f = readObject(new File(itemDir, "font.json"));
                return f == null ? null : id + "_" + f.get("fileName").getAsString() + "_" + f.get("version").getAsInt() + ".zip";
            }
            case "sticker": {
                JsonObject s = readObject(new File(itemDir, "sticker.json"));
                return s == null ? null : s.get("modifiedDate").getAsLong() + ".zip";
            }
            default:
                return null;
        }
    }

    /** The folder's files, names relative to it, in name order. */
    static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addToZip(zip, dir, "");
        }
        return bytes.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                addToZip(zip, child, prefix + child.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + child.getName()));
                zip.write(Files.readAllBytes(child.toPath()));
                zip.closeEntry();
            }
        }
    }

    // ---- data

    /** The item files {type}/{id}/{file} of the data folder, by id. */
    private JsonArray items(String type, String file) {
        JsonArray list = new JsonArray();
        File[] dirs = new File(dataDir, type).listFiles(File::isDirectory);
        if (dirs == null) {
            return list;
        }
        Arrays.sort(dirs, (a, b) -> Long.compare(Long.parseLong(a.getName()), Long.parseLong(b.getName())));
        for (File dir : dirs) {
            JsonObject item = readObject(new File(dir, file));
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    private JsonObject item(String type, String id, String file) {
        return id.matches("\\d+") ? readObject(new File(new File(new File(dataDir, type), id), file)) : null;
    }

    private JsonArray readArray(String name) {
        File file = new File(dataDir, name);
        return file.isFile() ? read(file).getAsJsonArray() : new JsonArray();
    }

    private static JsonObject readObject(File file) {
        return file.isFile() ? read(file).getAsJsonObject() : null;
    }

    private static JsonElement read(File file) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("can not read " + file, e);
        }
    }

    private static JsonObject json(byte[] body) {
        JsonElement parsed = body.length == 0 ? null : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        return parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
    }

    private static String path(String[] p, int parts) {
        return String.join("/", Arrays.copyOf(p, Math.min(parts, p.length)));
    }

    private static JsonObject result(JsonElement result) {
        JsonObject container = new JsonObject();
        container.add("result", result);
        return container;
    }

    private static JsonObject result(String field, JsonElement value) {
        JsonObject result = new JsonObject();
        result.add(field, value);
        return result(result);
    }

    private static JsonObject error(String code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject container = new JsonObject();
        container.add("error", error);
        return container;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- HTTP

    private void sendJson(HttpExchange ex, JsonElement answer) throws IOException {
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        String etag = "\"" + sha1(bytes) + "\"";
        if (etag.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
            ex.getResponseHeaders().add("ETag", etag);
            ex.sendResponseHeaders(304, -1);
            return;
        }
        send(ex, 200, "application/json; charset=utf-8", bytes, etag);
    }

    private static void send(HttpExchange ex, int code, String contentType, byte[] bytes, String etag) throws IOException {
        ex.getResponseHeaders().add("Content-Type", contentType);
        if (etag != null) {
            ex.getResponseHeaders().add("ETag", etag);
        }
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static String sha1(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
