// Stand-in for the maker's native memory helper (not served): hands out handles of direct buffers.
package com.linecorp.b612.android.utils;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The native helper returns raw pointers; here a handle (never 0) names a direct ByteBuffer held
 * until free.
 */
public class MemoryUtil {
    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, ByteBuffer> buffers = new ConcurrentHashMap<>();

    public static long alloc(int length) {
        long handle = nextHandle.getAndIncrement();
        buffers.put(handle, ByteBuffer.allocateDirect(length));
        return handle;
    }

    public static void free(long handle) {
        buffers.remove(handle);
    }
}
