/*
 * Builds the shop server's reservation request as a form post of the purchase's key/value
 * parameters.
 */
package com.welsatra.common.android.billing.api.request;

import com.welsatra.common.android.billing.PurchaseInfo;
import com.welsatra.common.android.billing.api.util.HttpUtil;
import com.welsatra.common.android.billing.api.util.ParameterUtil;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * Sends the purchase as a form post of key/value pairs.
 */
public class ReserveRequestByParamList implements ReserveRequest {
    @Override
    public HttpUriRequest getHttpRequest(String url, PurchaseInfo info) {
        // Whatever HttpUtil.getHttpPost returns, null included, goes back unchanged, so callers
        // must handle null as ReserveRequest allows.
        return HttpUtil.getHttpPost(url, ParameterUtil.makeReservationListParam(info));
    }
}
