/*
 * A single callback, onRejected, through which an object is told of a rejection.
 */
package com.welsatra.common.android.utils.helper;

public interface RejectionAware {
    void onRejected();
}
