package com.welsatra.common.android.image;

/**
 * 메모리 사용량을 초과했을 때 발생하는 콜백.
 */
public interface OnMemoryCapacityOverListener {
    /**
     * Called when eviction cannot bring the cache back within capacity.
     */
    public void onMemoryCapacityOver();
}
