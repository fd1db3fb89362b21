/*
 * Wraps an HTTP entity whose body is gzip-compressed and exposes the decompressed bytes instead. A
 * single decompressing stream is created lazily and shared by later getContent and consumeContent
 * calls.
 */
package com.welsatra.common.android.notice.commons;

import com.welsatra.common.android.notice.LineNoticeConsts;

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
        // Copied to a local so the null check and the close act on the same stream.
        final GZIPInputStream gzipIn_ = this.gzipIn;
        if (gzipIn_ != null) {
            try {
                gzipIn_.close();
            } catch (final Exception e) {
                LineNoticeConsts.LOG.verbose(e);
            }
        }
        // Close failures are only logged, so the wrapped entity is still consumed.
        this.wrappedEntity.consumeContent();
    }

    @Override
    public InputStream getContent() throws IOException {
        if (this.gzipIn != null) {
            return this.gzipIn;
        }

        final InputStream wrappedin = this.wrappedEntity.getContent();
        // GZIPInputStream reads the gzip header here, so a body that is not gzip fails with an
        // IOException on this call.
        this.gzipIn = new GZIPInputStream(wrappedin);

        return this.gzipIn;
    }

    @Override
    public long getContentLength() {
        // -1 marks the length as unknown, because the wrapped entity's length counts compressed
        // bytes.
        return -1;
    }

}
