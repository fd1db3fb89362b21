/*
 * Contract for objects that can supply an Android Context.
 */
package com.welsatra.common.android.utils.helper;

import android.content.Context;

public interface ContextAware {
    public Context getContext();
}
