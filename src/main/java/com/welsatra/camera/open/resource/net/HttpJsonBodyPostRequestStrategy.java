/*
 * Builds an Apache HttpClient POST whose body is a JSON string encoded as UTF-8. getHttpUriRequest
 * takes the bare POST and its headers from getRequestBase, then attaches an entity built from the
 * body last passed to setJsonBody, so setJsonBody must be called first.
 */
package com.welsatra.camera.open.resource.net;

import java.nio.charset.UnsupportedCharsetException;

import jp.naver.android.common.exception.AssertException;
import jp.naver.android.common.http.HandyHttpClient;
import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public class HttpJsonBodyPostRequestStrategy implements HandyHttpClient.HttpRequestStrategy {
    public static final LogObject LOG = new LogObject("njapp");
    private String jsonBody;

    public HttpJsonBodyPostRequestStrategy() {
    }

    /**
     * Protected so subclasses can supply another entity-enclosing request or other headers; the
     * URL is logged only in debug builds.
     */
    protected HttpEntityEnclosingRequestBase getRequestBase(String url) {
        if(AppConfig.isDebug()) {
            LOG.info("HttpJsonBodyPostRequestStrategy.getRequestBase " + url);
        }

        final HttpPost post = new HttpPost(url);
        // Asks the server for a gzip-compressed reply.
        post.setHeader("Accept-Encoding", "gzip");
        post.setHeader("Content-Type", "application/json; charset=UTF-8");
        return post;
    }

    @Override
    public HttpUriRequest getHttpUriRequest(String url) {
        HttpEntityEnclosingRequestBase request = this.getRequestBase(url);
        request.setEntity(this.getHttpEntity());
        return request;
    }

    /**
     * Only stored here; the entity is rebuilt from it on each getHttpUriRequest, so a later call
     * changes every later request.
     */
    public void setJsonBody(String json) {
        if(AppConfig.isDebug()) {
            LOG.info("HttpJsonBodyPostRequestStrategy.setJsonBody " + json);
        }

        this.jsonBody = json;
    }

    private HttpEntity getHttpEntity() {
        try {
            // Encodes with UTF-8, the charset named in Content-Type.
            return new StringEntity(this.jsonBody, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            throw new AssertException(e);
        }
    }
}
