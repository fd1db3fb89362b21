/*
 * Builds a POST through the shared POST strategy and, for each value that is set, replaces its
 * body with a JSON string and adds an ETag as If-None-Match and an access token as x-lct.
 */
package com.welsatra.camera.open.resource.net;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import jp.naver.android.common.http.HttpPostRequestStrategy;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public class HttpPostRequestStrategyWithEtag extends HttpPostRequestStrategy {
    static final String IF_NONE_MATCH = "IF-None-Match";
    private static final String XLCT = "x-lct";

    private String etag;
    private String accessToken;
    private String json;

    public HttpPostRequestStrategyWithEtag(String json, String etag) {
        this.json = json;
        this.etag = etag;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public HttpUriRequest getHttpUriRequest(String url) {
        // An empty list goes to setParams before the parent builds the request, and the result is
        // cast, so the parent must return an entity-enclosing request.
        super.setParams(new ArrayList<>(2));
        HttpEntityEnclosingRequestBase request = (HttpEntityEnclosingRequestBase)super.getHttpUriRequest(url);

        if(this.json != null) {
            try {
                // The JSON entity replaces any entity the parent set; if encoding fails, the trace
                // is printed and the request is returned without the JSON body or its headers.
                request.setEntity(new StringEntity(json.toString()));
                request.setHeader("Accept", "application/json");
                request.setHeader("Content-type", "application/json");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if(this.etag != null) {
            request.addHeader(IF_NONE_MATCH, this.etag);

        }
        if(this.accessToken != null) {
            request.addHeader(XLCT, this.accessToken);

        }
        return request;
    }
}
