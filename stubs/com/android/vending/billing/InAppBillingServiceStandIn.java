// Stand-in for Google Play's in-app billing service (not available off a device): it answers unpaid; only a test's own call can add an owned purchase.
package com.android.vending.billing;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The store this stand-in plays lists each product asked for at one price and takes no payment: a buy request answers
 * BILLING_UNAVAILABLE, so every purchase ends unpaid. It owns only the purchases a test added
 * with addOwnedPurchaseForTest; consuming one removes it.
 */
public final class InAppBillingServiceStandIn implements IInAppBillingService {
    static final int RESULT_OK = 0;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    private static final InAppBillingServiceStandIn INSTANCE = new InAppBillingServiceStandIn();

    /** purchase token -> {sku, purchase json, signature} */
    private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

    private InAppBillingServiceStandIn() {
    }

    /**
     * The connection a device would get by binding the store's billing service.
     */
    public static IInAppBillingService connect(Context context) {
        return INSTANCE;
    }

    /**
     * Test hook: the store now reports this purchase as owned.
     */
    public static void addOwnedPurchaseForTest(String sku, String purchaseToken, String purchaseJson, String signature) {
        synchronized (INSTANCE.owned) {
            INSTANCE.owned.put(purchaseToken, new String[] { sku, purchaseJson, signature });
        }
    }

    public static void clearForTest() {
        synchronized (INSTANCE.owned) {
            INSTANCE.owned.clear();
        }
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only API version 3 counts as supported here, while the Play service also answers OK for
        // its later API versions.
        return apiVersion == 3 ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            // Each entry lacks the title and description the Play service sends, and every product
            // gets the same price whatever its id.
            details.add("{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\",\"price\":\"$0.99\","
                    + "\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}");
        }
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // The type and continuationToken arguments are ignored here, so in-app items and
        // subscriptions share one list, and no INAPP_CONTINUATION_TOKEN is ever set, so every
        // purchase comes back in a single page.
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        synchronized (owned) {
            for (String[] p : owned.values()) {
                skus.add(p[0]);
                data.add(p[1]);
                signatures.add(p[2]);
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        synchronized (owned) {
            return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
        }
    }
}
