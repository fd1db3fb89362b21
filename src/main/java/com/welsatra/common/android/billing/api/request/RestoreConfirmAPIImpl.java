/*
 * Posts the restore receipt to the shop server as form parameters and turns the JSON reply into a
 * RestoreConfirmResult. Each failure (a url that gives no post, a failed call or a malformed
 * product) ends up in the returned result's status and message, never as an exception.
 */
package com.welsatra.common.android.billing.api.request;

import com.welsatra.common.android.billing.api.result.RestoreConfirmResult;
import com.welsatra.common.android.billing.api.util.ApiConst;
import com.welsatra.common.android.billing.api.util.HttpUtil;
import com.welsatra.common.android.billing.api.util.ParameterUtil;
import com.welsatra.common.android.billing.restore.model.RestoreProduct;
import com.welsatra.common.android.billing.restore.model.RestoreReceipt;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Sends the store receipts of earlier purchases to the shop server, which answers with the
 * products they restore.
 */
public class RestoreConfirmAPIImpl {

    public RestoreConfirmResult confirmRestore(String url, RestoreReceipt receipt) {
        RestoreConfirmResult result = new RestoreConfirmResult();
        HttpPost post = HttpUtil.getHttpPost(url, ParameterUtil.makeRestoreConfirmListParam(receipt));
        // With no post only the message is set; status keeps whatever RestoreConfirmResult starts
        // with.
        if (post == null) {
            result.message = "invalid restore url";
            return result;
        }
        try {
            JSONObject json = BillingApiCaller.call(post);
            // The current status is the fallback, so a missing or non-numeric status field keeps
            // the default.
            result.status = json.optInt(ApiConst.paramConfirmStatus, result.status);
            // optString gives an empty string, not null, for any missing key.
            result.errorCode = json.optString(ApiConst.paramConfirmError);
            result.message = json.optString(ApiConst.paramConfirmMsg);
            result.returnParam = json.optString(ApiConst.paramConfirmReturn);
            result.level = json.optString(ApiConst.paramConfirmLevel);
            result.retry = json.optBoolean(ApiConst.paramConfirmRetry, false);
            result.products = new ArrayList<RestoreProduct>();
            JSONArray products = json.optJSONArray(ApiConst.paramConfirmProducts);
            // A missing products array leaves an empty, non-null list.
            for (int i = 0; products != null && i < products.length(); i++) {
                // A non-object element throws JSONException; products added before it stay in the
                // list.
                JSONObject p = products.getJSONObject(i);
                RestoreProduct product = new RestoreProduct();
                product.status = p.optInt("status");
                product.productId = p.optString("productId");
                product.originalStoreOrderNo = p.optString("originalStoreOrderNo");
                product.purchaseState = p.optInt("purchaseState");
                product.message = p.optString("message");
                result.products.add(product);
            }
        } catch (BillingApiCaller.CallException e) {
            // The call failed before any field was read, so only status and message carry
            // information.
            result.status = e.status;
            result.message = e.getMessage();
        } catch (org.json.JSONException e) {
            // Fields and products read before the bad element keep their values.
            result.status = com.welsatra.common.android.billing.BillingError.STATUS_SERVER;
            result.message = "invalid products: " + e.getMessage();
        }
        return result;
    }
}
