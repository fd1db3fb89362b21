package com.welsatra.common.android.billing.api.request;

import com.welsatra.common.android.billing.PurchaseInfo;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * Builds the reservation request that the shop server reads.
 */
public interface ReserveRequest {
    /**
     * @return the request to send, or null when it cannot be built (e.g. a malformed url)
     */
    HttpUriRequest getHttpRequest(String url, PurchaseInfo info);
}
