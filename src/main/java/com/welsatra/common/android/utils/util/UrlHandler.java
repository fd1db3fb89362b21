/*
 * Routes a url either back to the caller or to another activity. Scheme-less and web urls are
 * refused early; intent: urls are rebuilt into the Intent they describe, and any other scheme
 * becomes a plain view Intent. The intent is started only after it resolves to some activity.
 */
package com.welsatra.common.android.utils.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.net.URISyntaxException;

import jp.naver.android.commons.lang.LogObject;

/**
 * Hands urls that a web page cannot show (app schemes, market, intent: urls) to the activity that
 * handles them. Web urls are left to the caller.
 */
public class UrlHandler {
    private static final LogObject LOG = new LogObject("UrlHandler");
    private final Activity activity;

    public UrlHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * @return true if an activity was started for url; false for empty or web urls and for urls
     *         nothing on the device handles.
     */
    public boolean startActivityForUrl(String url) {
        if (url == null || url.length() == 0) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        Intent intent;
        try {
            // An intent: url carries a whole Intent, including action, package and extras, in its
            // text, which parseUri with URI_INTENT_SCHEME rebuilds.
            intent = "intent".equalsIgnoreCase(scheme)
                    ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, uri);
        } catch (URISyntaxException e) {
            LOG.warn("bad url " + url, e);
            return false;
        }
        if ("intent".equalsIgnoreCase(scheme)) {
            // For intent: urls, the parsed Intent is limited to activities that declare the
            // browsable category, and its explicit component and selector are cleared, so only an
            // implicit match picked by the system can start.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
        }
        // A null from resolveActivity turns a url with no handler into a false return instead of
        // an ActivityNotFoundException.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        activity.startActivity(intent);
        return true;
    }
}
