/*
 * Both read methods poll the task before delegating and return -1 once it reports cancellation; a
 * null task never cuts reads short. skip() keeps asking the wrapped stream until the full count is
 * skipped, and falls back to single-byte reads when the wrapped stream makes no progress.
 */
package com.welsatra.common.android.image;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that reports the end of the stream once the given task has been cancelled.
 */
public class CancelableFlushedInputStream extends FilterInputStream {
    private CancelledAware task;

    public CancelableFlushedInputStream(InputStream inputStream, CancelledAware task) {
        super(inputStream);
        this.task = task;
    }

    @Override
    public int read() throws IOException {
        if (task != null && task.cancelled()) {
            if (ImageLogger.canDebug()) {
                ImageLogger.debug(String.format("stop read() since task(%s) is cancelled.", task));
            }
            return -1;
        }
        return super.read();
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        if (task != null && task.cancelled()) {
            if (ImageLogger.canDebug()) {
                ImageLogger.debug(String.format("stop read() since task(%s) is cancelled.", task));
            }
            return -1;
        }
        return super.read(buffer, byteOffset, byteCount);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long skip(final long n) throws IOException {
        long skippedTotal = 0;
        // For n of zero or less the loop never runs and 0 is returned.
        while (skippedTotal < n) {
            long skipped = in.skip(n - skippedTotal);
            if (skipped == 0) {
                // the underlying stream refused to skip, so consume a single byte instead
                if (read() < 0) {
                    return skippedTotal;
                }
                skipped = 1;
            }
            skippedTotal += skipped;
        }
        return skippedTotal;
    }

}
