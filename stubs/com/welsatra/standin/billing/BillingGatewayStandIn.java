// Stand-in for the maker's billing gateway (reserve, confirm, restore-confirm, error log; not reachable): on 127.0.0.1, pays nothing the store has not.
package com.welsatra.standin.billing;

import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.InAppBillingServiceStandIn;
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

/**
 * Paths: POST /reserve (form), POST /confirm/{orderId} (form), POST /restore (form), POST /log
 * (JSON). Answers carry status (0 = success), errorCode, msg, and nhnOrderId / returnParam /
 * products as the billing API classes read them. A reservation is always made for a complete
 * request; a confirm or restore succeeds only for a receipt whose purchase token the store
 * (InAppBillingServiceStandIn) owns, so with the store's default answers nothing is ever paid.
 * "ignoreReceipt" is not honoured.
 */
public final class BillingGatewayStandIn {
    public static final String RESERVED = "RESERVED";
    public static final String CONFIRMED = "CONFIRMED";
    static final int STATUS_RESERVATION_REJECT = 202;
    static final int STATUS_CONFIRM_FAIL = 401;

    private static final class Order {
        String userHash;
        String productId;
        String returnParam;
        String state = RESERVED;
    }

    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private final List<JSONObject> failLogs = new ArrayList<JSONObject>();
    private int lastOrder;
    private HttpServer server;

    /** Starts on a free loopback port; returns the base URL, e.g. http://127.0.0.1:40123. */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** RESERVED, CONFIRMED, or null for an order the gateway never made. */
    public synchronized String getOrderState(String orderId) {
        Order o = orders.get(orderId);
        return o == null ? null : o.state;
    }

    public synchronized List<String> getOrderIds() {
        return new ArrayList<String>(orders.keySet());
    }

    public synchronized List<JSONObject> getFailLogs() {
        return new ArrayList<JSONObject>(failLogs);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String body = readBody(ex.getRequestBody());
            JSONObject answer;
            synchronized (this) {
                if (!"POST".equals(ex.getRequestMethod())) {
                    send(ex, 405, "{}");
                    return;
                } else if (path.equals("/reserve")) {
                    answer = reserve(parseForm(body));
                } else if (path.startsWith("/confirm/")) {
                    answer = confirm(path.substring("/confirm/".length()), parseForm(body));
                } else if (path.equals("/restore")) {
                    answer = restore(parseForm(body));
                } else if (path.equals("/log")) {
                    failLogs.add(new JSONObject(body));
                    answer = new JSONObject().put("status", 0);
                } else {
                    send(ex, 404, "{}");
                    return;
                }
            }
            send(ex, 200, answer.toString());
        } catch (JSONException e) {
            send(ex, 400, "{}");
        } finally {
            ex.close();
        }
    }

    private JSONObject reserve(Map<String, String> form) throws JSONException {
        String userHash = form.get("userHash");
        String productId = form.get("productId");
        if (isEmpty(userHash) || isEmpty(productId)) {
            return fail(STATUS_RESERVATION_REJECT, "RESERVE_REJECT", "userHash and productId are required", false);
        }
        Order o = new Order();
        o.userHash = userHash;
        o.productId = productId;
        o.returnParam = form.containsKey("returnParam") ? form.get("returnParam") : "";
        String orderId = "ORD" + (++lastOrder);
        orders.put(orderId, o);
        return new JSONObject().put("status", 0).put("nhnOrderId", orderId).put("msg", "reserved");
    }

    private JSONObject confirm(String orderId, Map<String, String> form) throws JSONException {
        Order o = orders.get(orderId);
        if (o == null) {
            return fail(STATUS_CONFIRM_FAIL, "ORDER_NOT_FOUND", "no reservation " + orderId, false);
        }
        if (CONFIRMED.equals(o.state)) {
            return fail(STATUS_CONFIRM_FAIL, "ALREADY_CONFIRMED", "order " + orderId + " is already confirmed", false);
        }
        JSONObject receipt = parseReceipt(form.get("receipt"));
        if (receipt == null || !o.productId.equals(receipt.optString("productId"))) {
            return fail(STATUS_CONFIRM_FAIL, "INVALID_RECEIPT", "receipt does not match order " + orderId, false);
        }
        if (!storeOwns(receipt)) {
            return fail(STATUS_CONFIRM_FAIL, "NOT_PAID", "the store holds no purchase for this receipt", false);
        }
        o.state = CONFIRMED;
        return new JSONObject().put("status", 0).put("msg", "confirmed").put("returnParam", o.returnParam);
    }

    private JSONObject restore(Map<String, String> form) throws JSONException {
        JSONArray products = new JSONArray();
        String receipts = form.get("receipts");
        if (!isEmpty(receipts)) {
            for (String encoded : receipts.split(",")) {
                JSONObject receipt;
                try {
                    receipt = parseReceipt(URLDecoder.decode(encoded, "UTF-8"));
                } catch (IOException e) {
                    receipt = null;
                }
                JSONObject p = new JSONObject();
                p.put("productId", receipt == null ? "" : receipt.optString("productId"));
                if (receipt != null && storeOwns(receipt)) {
                    p.put("status", 0).put("originalStoreOrderNo", receipt.optString("orderId")).put("purchaseState", 0);
                } else {
                    p.put("status", STATUS_CONFIRM_FAIL).put("message", "not paid");
                }
                products.put(p);
            }
        }
        return new JSONObject().put("status", 0).put("products", products);
    }

    /** True when the store's owned purchases hold one with this receipt's token. */
    private static boolean storeOwns(JSONObject receipt) throws JSONException {
        String token = receipt.optString("purchaseToken", receipt.optString("token"));
        if (isEmpty(token)) {
            return false;
        }
        Bundle owned;
        try {
            owned = InAppBillingServiceStandIn.connect(null).getPurchases(3, null, "inapp", null);
        } catch (RemoteException e) {
            return false;
        }
        ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        for (int i = 0; data != null && i < data.size(); i++) {
            JSONObject p = new JSONObject(data.get(i));
            if (token.equals(p.optString("purchaseToken", p.optString("token")))) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject parseReceipt(String receipt) {
        if (isEmpty(receipt)) {
            return null;
        }
        try {
            return new JSONObject(receipt);
        } catch (JSONException e) {
            return null;
        }
    }

    private static JSONObject fail(int status, String code, String msg, boolean retriable) throws JSONException {
        return new JSONObject().put("status", status).put("errorCode", code).put("msg", msg).put("retriable", retriable);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }
}
