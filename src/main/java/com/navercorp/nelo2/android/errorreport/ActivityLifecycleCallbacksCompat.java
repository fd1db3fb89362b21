package com.navercorp.nelo2.android.errorreport;

import android.app.Application;

/**
 * The activity lifecycle callbacks that ApplicationHelper registers on API 14 and above.
 */
public interface ActivityLifecycleCallbacksCompat extends Application.ActivityLifecycleCallbacks {
}
