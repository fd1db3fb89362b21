/*
 * Reads values out of signed purchase JSON: getNonce pulls one number, and getRestoreProducts
 * turns the "orders" array into RestoreProduct entries; both log JSON errors instead of throwing
 * and return what they have so far.
 */
package com.welsatra.common.android.billing.google.util;

import com.welsatra.common.android.billing.commons.BillingLog;
import com.welsatra.common.android.billing.restore.model.RestoreProduct;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptAnalysis {

    private final static BillingLog log = new BillingLog("billing_plugin_google");

    public static long getNonce(String data) {
        long nonce = 0L;
        try {
            JSONObject object = new JSONObject(data);
            // optLong yields 0 when "nonce" is missing, and a parse failure also leaves 0, so a 0
            // result cannot tell a zero nonce from bad data.
            nonce = object.optLong("nonce");
        } catch (JSONException e) {
            log.error("getNonce JSONException", e);
        }
        return nonce;
    }

    public static ArrayList<RestoreProduct> getRestoreProducts(String signedData) {
        log.debug("receiptToRestoreProducts");
        ArrayList<RestoreProduct> restoreProductLsit = new ArrayList<RestoreProduct>();
        if (signedData == null) {
            log.error("signedData is null");
            return restoreProductLsit;
        } else {
            try {
                JSONObject json = new JSONObject(signedData);
                JSONArray orders = json.optJSONArray("orders");
                // A missing or non-array "orders" value gives zero iterations and an empty list.
                int numOrders = orders == null ? 0 : orders.length();

                for (int i = 0; i < numOrders; i++) {
                    JSONObject order;
                    try {
                        order = orders.getJSONObject(i);
                        RestoreProduct restoreProduct = new RestoreProduct();
                        // Every entry gets status 0; only purchaseState and productId come from
                        // the order.
                        restoreProduct.status = 0;
                        restoreProduct.purchaseState = order.getInt("purchaseState");
                        restoreProduct.productId = order.getString("productId");
                        restoreProductLsit.add(restoreProduct);
                    } catch (JSONException e) {
                        log.error("JSON exception: ", e);
                        break;
                    }
                }
            } catch (JSONException e) {
                log.error("verifyPurchase JSONException1", e);
            }
        }
        return restoreProductLsit;

    }
}
