/*
 * Opens a url in a view intent from any kind of Context.
 */
package com.welsatra.common.android.utils.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class WebBrowserHelper {

    /**
     * Opens url in the browser the user picks.
     */
    public static void startWebBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a Context that is not an Activity, such as an application
        // context, needs FLAG_ACTIVITY_NEW_TASK, so the flag is added only then.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // If nothing on the device handles the url, startActivity throws ActivityNotFoundException
        // to the caller.
        context.startActivity(intent);
    }
}
