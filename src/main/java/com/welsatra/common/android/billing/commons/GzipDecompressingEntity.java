/*
 * Wraps a gzip-compressed HTTP entity so readers see decompressed bytes. getContent creates one
 * GZIPInputStream over the wrapped content on its first call and returns that same stream
 * afterwards. consumeContent closes that stream before releasing the wrapped entity.
 */
package com.welsatra.common.android.billing.commons;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

public class GzipDecompressingEntity extends HttpEntityWrapper {

    private volatile GZIPInputStream gzipIn;

    public GzipDecompressingEntity(final HttpEntity entity) {
        super(entity);
    }

    @Override
    public void consumeContent() throws IOException {
        // A failed close is ignored so the wrapped entity is still consumed.
        if(gzipIn != null) {
            try {
                gzipIn.close();
            } catch(final Exception ignored) {
            }
        }
        //noinspection deprecation
        super.consumeContent();
    }

    @Override
    public InputStream getContent() throws IOException {
        // Reusing the stream matters because the wrapped content can usually be read only once.
        if(gzipIn != null) {
            return gzipIn;
        }
        gzipIn = new GZIPInputStream(super.getContent());
        return gzipIn;
    }

    @Override
    public long getContentLength() {
        // The decompressed size is unknown, and -1 is HttpClient's value for an unknown length.
        return -1;
    }

}
