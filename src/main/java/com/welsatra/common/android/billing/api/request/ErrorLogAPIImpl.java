package com.welsatra.common.android.billing.api.request;

import com.welsatra.common.android.billing.api.util.HttpUtil;
import com.welsatra.common.android.billing.api.util.ParameterUtil;
import com.welsatra.common.android.billing.log.PurchaseFailInfo;

import org.apache.http.client.methods.HttpPost;

import java.util.List;

/**
 * Posts failed purchases to the billing log server as one JSON body.
 */
public class ErrorLogAPIImpl {

    /**
     * @return true if the server answered
     */
    public boolean sendFailLog(String url, String bundleId, List<PurchaseFailInfo> failInfoList) {
        HttpPost post = HttpUtil.getHttpPost(url, ParameterUtil.makeErrorLogJSonParam(bundleId, failInfoList).toString());
        if (post == null) {
            return false;
        }
        try {
            BillingApiCaller.call(post);
            return true;
        } catch (BillingApiCaller.CallException e) {
            HttpUtil.log.warn("sendFailLog " + e.getMessage());
            return false;
        }
    }
}
