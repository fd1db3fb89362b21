/*
 * Turns purchase fields into a developer payload JSON string and parses such a string back into a
 * DeveloperPayload; both methods share the key constants below, so renaming a key changes both
 * directions at once.
 */
package com.welsatra.common.android.billing.google.util;

import com.welsatra.common.android.billing.commons.BillingLog;
import com.welsatra.common.android.billing.google.GoogleConfig;
import com.welsatra.common.android.billing.google.model.DeveloperPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class PayloadUtil {

    private final static BillingLog log = new BillingLog("billing_plugin_google");

    private final static String PAYLOAD_API_VERSION = "ver";
    private final static String PAYLOAD_USERID = "userId";
    private final static String PAYLOAD_ORDERID = "orderId";
    private final static String PAYLOAD_URL = "url";
    private final static String PAYLOAD_IAB_VERSION = "iabVer";
    private static final String PAYLOAD_CONSUME = "consume";

    /**
     * Written under "ver" by makePayload; separatePayload never reads "ver" but uses this value,
     * as the string "2", when "iabVer" is missing.
     */
    private final static int PAYLOAD_VERSION = 2;

    public static String makePayload(String userId, String nhnOrderId, String confirmUrl, String iabVersion, boolean consumable) {
        JSONObject developerPayload = new JSONObject();
        try {
            developerPayload.put(PAYLOAD_API_VERSION, PAYLOAD_VERSION);
            developerPayload.put(PAYLOAD_USERID, userId);
            developerPayload.put(PAYLOAD_ORDERID, nhnOrderId);
            developerPayload.put(PAYLOAD_URL, confirmUrl);
            developerPayload.put(PAYLOAD_IAB_VERSION, iabVersion);
            developerPayload.put(PAYLOAD_CONSUME, consumable);
        } catch (JSONException e) {
            log.error("makePayload JSONException");
        }

        return developerPayload.toString();
    }

    public static DeveloperPayload separatePayload(String payload) {
        DeveloperPayload developerPayload = new DeveloperPayload();
        JSONObject payloadObject;
        try {
            payloadObject = new JSONObject(payload);
            // Required keys use getString, so a missing userId, orderId or url throws and skips
            // every later field; iabVersion then stays "3" and consumable stays true.
            developerPayload.userId = payloadObject.getString(PAYLOAD_USERID);
            developerPayload.nhnOrderId = payloadObject.getString(PAYLOAD_ORDERID);
            developerPayload.confirmUrl = payloadObject.getString(PAYLOAD_URL);
            developerPayload.confirmUrl = payloadObject.getString(PAYLOAD_URL);
            // Optional keys: a payload without "iabVer" gets "2", and one without "consume" takes
            // the GoogleConfig default.
            developerPayload.iabVersion = payloadObject.optString(PAYLOAD_IAB_VERSION, String.valueOf(PAYLOAD_VERSION));
            developerPayload.consumable = payloadObject.optBoolean(PAYLOAD_CONSUME, GoogleConfig.defaultConsumeByGetPurchases);

        } catch (JSONException e) {
            log.debug("payload : " + payload);
            log.error("separatePayload JSONException");
        }

        return developerPayload;
    }

}
