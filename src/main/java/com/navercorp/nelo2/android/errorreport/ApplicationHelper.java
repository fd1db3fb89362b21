/*
 * Passes lifecycle callback registration straight to Application; the parameter type only accepts
 * ActivityLifecycleCallbacksCompat implementations.
 */
package com.navercorp.nelo2.android.errorreport;

import android.app.Application;

public class ApplicationHelper {

    /**
     * Needs API 14; callers check Compatibility.getAPILevel() first.
     */
    public static void registerActivityLifecycleCallbacks(Application application, ActivityLifecycleCallbacksCompat callbacks) {
        application.registerActivityLifecycleCallbacks(callbacks);
    }
}
