/*
 * Result callback that keeps the Context it was built with; its onResult does nothing with the
 * result.
 */
package com.welsatra.camera.open.common.gtm;

import android.content.Context;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

@SuppressWarnings("rawtypes")
final class GTMHelperClosure implements ResultCallback {
    final Context context;
    
    GTMHelperClosure(Context context) {
        this.context = context;
    }

    @Override
    public void onResult(Result result) {
    }
}
