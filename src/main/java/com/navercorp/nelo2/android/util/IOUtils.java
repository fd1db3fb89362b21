/*
 * Closes any Closeable and swallows every Exception it throws, so cleanup code can call it without
 * a try block of its own.
 */
package com.navercorp.nelo2.android.util;

import java.io.Closeable;

public class IOUtils {

    /**
     * Closes without throwing; null is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            // nothing to do when closing fails
        }
    }
}
