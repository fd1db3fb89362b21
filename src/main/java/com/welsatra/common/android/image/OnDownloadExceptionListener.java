/*
 * Callback interface that receives an Exception through its single onException method.
 */
package com.welsatra.common.android.image;

public interface OnDownloadExceptionListener {
    void onException(Exception e);
}
