/*
 * Releases the parts of one Apache HttpClient exchange in order: closes the response stream,
 * consumes the entity, then closes the client.
 */
package com.welsatra.camera.open.resource.net;

import java.io.IOException;
import java.io.InputStream;

import jp.naver.android.common.http.HandyHttpClientImpl;
import jp.naver.android.commons.lang.LogObject;

import org.apache.http.HttpEntity;

public class NetworkHelper {
    static final LogObject LOG = new LogObject("njapp");

    public NetworkHelper() {
    }

    public static void cleanUp(InputStream stream, HttpEntity entity, HandyHttpClientImpl client) {
        if(stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // Logged rather than thrown, so the entity and the client are still released.
                LOG.warn(e);
            }
        }

        if(entity != null) {
            try {
                entity.consumeContent();
            } catch (IOException e) {
                LOG.warn(e);
            }
        }

        // Called without a null check, so callers must always pass a client.
        client.close();
    }
}
