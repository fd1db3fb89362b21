package com.welsatra.common.android.billing.api.request;

import com.welsatra.common.android.billing.ReservationResult;
import com.welsatra.common.android.billing.api.util.ApiConst;

import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Reserves a purchase on the shop server: the answer carries the status and, on success, the
 * order id the later steps use.
 */
public class ReservationAPIImpl {
    static final String PARAM_ORDER_ID = "nhnOrderId";

    public ReservationResult reservePurchase(HttpUriRequest request) {
        ReservationResult result = new ReservationResult();
        try {
            JSONObject json = BillingApiCaller.call(request);
            result.status = json.optInt(ApiConst.paramConfirmStatus, result.status);
            result.errorCode = json.optString(ApiConst.paramConfirmError);
            result.message = json.optString(ApiConst.paramConfirmMsg);
            result.nhnOrderId = json.optString(PARAM_ORDER_ID);
            // Any other keys are the shop's own data.
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!key.equals(ApiConst.paramConfirmStatus) && !key.equals(ApiConst.paramConfirmError)
                        && !key.equals(ApiConst.paramConfirmMsg) && !key.equals(PARAM_ORDER_ID)) {
                    if (result.extras == null) {
                        result.extras = new HashMap<String, String>();
                    }
                    result.extras.put(key, json.optString(key));
                }
            }
        } catch (BillingApiCaller.CallException e) {
            result.status = e.status;
            result.message = e.getMessage();
        }
        return result;
    }
}
