/*
 * Extends the shared GET strategy so each request carries a cached ETag as If-None-Match and an
 * access token as x-lct, each only when set.
 */
package com.welsatra.camera.open.resource.net;

import jp.naver.android.common.http.HttpGetRequestStrategy;

import org.apache.http.client.methods.HttpUriRequest;

public class HttpGetRequestStrategyWithEtag extends HttpGetRequestStrategy {
    /**
     * HTTP header names are case-insensitive, so this spelling matches If-None-Match.
     */
    private static final String IF_NONE_MATCH = "IF-None-Match";
    private static final String XLCT = "x-lct";
    private String etag;
    private String accessToken;

    public HttpGetRequestStrategyWithEtag(String etag) {
        this(etag, null);
    }

    public HttpGetRequestStrategyWithEtag(String etag, String accessToken) {
        this.etag = etag;
        this.accessToken = accessToken;
    }

    @Override
    public HttpUriRequest getHttpUriRequest(String url) {
        HttpUriRequest request = super.getHttpUriRequest(url);
        if (this.etag != null) {
            // addHeader appends rather than replacing any header the parent set.
            request.addHeader(IF_NONE_MATCH, this.etag);
        }

        if (this.accessToken != null) {
            request.addHeader(XLCT, this.accessToken);
        }

        return request;
    }
}
