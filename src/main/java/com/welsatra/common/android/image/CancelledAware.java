/*
 * Lets a task report cancellation so readers and downloaders can stop early.
 */
package com.welsatra.common.android.image;

public interface CancelledAware {
    boolean cancelled();
}
