/*
 * Contract for a cache of JSON bodies and their ETags, keyed by request URL.
 */
package com.welsatra.camera.open.resource.net;

public interface JsonWithEtagCacher {
    JsonWithEtag getCache(String url);

    void putCache(String url, JsonWithEtag etag);

    void removeCache(String url);

    void clear();

    void commitCache(String beforeUrl, String afterUrl, String etag);
}
