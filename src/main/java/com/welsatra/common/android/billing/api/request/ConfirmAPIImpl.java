package com.welsatra.common.android.billing.api.request;

import com.welsatra.common.android.billing.api.util.ApiConst;
import com.welsatra.common.android.billing.api.util.HttpUtil;
import com.welsatra.common.android.billing.api.util.ParameterUtil;
import com.welsatra.common.android.billing.model.ConfirmInfo;
import com.welsatra.common.android.billing.model.ConfirmResult;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

/**
 * Asks the shop server to confirm a paid order (receipt and signature) so the item is granted.
 * A request that gets no usable answer keeps retry set, so the caller may try again.
 */
public class ConfirmAPIImpl {

    public ConfirmResult confirmPurchase(ConfirmInfo ci) {
        ConfirmResult result = new ConfirmResult(ci.nhnOrderId);
        HttpPost post = HttpUtil.getHttpPost(ci.url, ParameterUtil.makePurchaseConfirmListParam(ci));
        if (post == null) {
            result.message = "invalid confirm url";
            result.retry = false;
            return result;
        }
        try {
            JSONObject json = BillingApiCaller.call(post);
            result.status = json.optInt(ApiConst.paramConfirmStatus, result.status);
            result.errorCode = json.optString(ApiConst.paramConfirmError);
            result.message = json.optString(ApiConst.paramConfirmMsg);
            result.returnParam = json.optString(ApiConst.paramConfirmReturn);
            result.level = json.optString(ApiConst.paramConfirmLevel);
            result.retry = json.optBoolean(ApiConst.paramConfirmRetry, false);
        } catch (BillingApiCaller.CallException e) {
            result.status = e.status;
            result.message = e.getMessage();
        }
        return result;
    }
}
