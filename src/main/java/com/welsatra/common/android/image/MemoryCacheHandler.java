/*
 * Combines cache clearing and out-of-memory handling with a settable hard-cache capacity.
 */
package com.welsatra.common.android.image;

/**
 * 메모리 자동관리 인터페이스.
 */
public interface MemoryCacheHandler extends ClearableCacher, OutOfMemoryHandler {
    public void setHardCacheCapacity(int capacity);
}
