/*
 * Makes a gzip-encoded response body readable as plain bytes by swapping its entity for a
 * decompressing wrapper, leaving every other response as it was.
 */
package com.welsatra.common.android.notice.commons;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * Replaces the entity of a gzip-encoded response with a GzipDecompressingEntity.
 */
public class GzipHttpResponseHelper {

    /**
     * Returns the same response; its entity is wrapped only when Content-Encoding names gzip.
     */
    public static HttpResponse checkAndSetGzipEntity(HttpResponse response) {
        final HttpEntity entity = response.getEntity();
        // A response with no body has a null entity and is returned untouched.
        if (entity == null) {
            return response;
        }
        final Header encoding = entity.getContentEncoding();
        if (encoding == null) {
            return response;
        }
        // Content-Encoding can list several codings, e.g. "x, gzip"; any element named gzip in any
        // case triggers the wrap, and the break keeps the entity from being wrapped twice.
        for (HeaderElement element : encoding.getElements()) {
            if ("gzip".equalsIgnoreCase(element.getName())) {
                response.setEntity(new GzipDecompressingEntity(entity));
                break;
            }
        }
        return response;
    }
}
