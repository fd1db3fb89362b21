/*
 * Records the referrer's utm_campaign value. onReceive hands the work to a background task on the
 * DB I/O executor, which splits the referrer query string into decoded key/value pairs and stores
 * the campaign in the "launchlog" preference. Parsing failures are swallowed inside the task, so a
 * malformed referrer simply stores nothing.
 */
package com.welsatra.camera.open.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welsatra.camera.open.common.preference.HandyPreference;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReferrerReceiver extends BroadcastReceiver {
    public ReferrerReceiver() {
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        new HandyAsyncTaskEx(new HandyAsyncCommandEx() {
            @Override
            public boolean executeExceptionSafely() throws Exception {
                String referrer = intent.getExtras().getString("referrer");
                try {
                    Map<String, String> intentMap = getHashMapFromQuery(referrer);
                    HandyPreference launchlog = new HandyPreference(context, "launchlog", 0);
                    String utmcampaign = intentMap.get("utm_campaign");
                    // Only a present campaign is written, so a value stored earlier is kept when
                    // this referrer lacks one.
                    if (utmcampaign != null) launchlog.putString("utm_campaign", utmcampaign);
                } catch (Exception e) {
                    e.getMessage();
                }
                return true;
            }

            @Override
            public void onResult(boolean result, Exception t) {

            }
        }).executeOnExecutor(ThreadingPolicy.DB_IO_EXECUTOR);
    }

    /**
     * Splits on '&', then on the first '=', and URL-decodes both sides as UTF-8; for example,
     * "utm_source=a&utm_campaign=b%20c" gives {utm_source=a, utm_campaign=b c}. A repeated key
     * keeps its last value, and a pair without '=' throws from substring.
     */
    private Map<String, String> getHashMapFromQuery(String query) throws UnsupportedEncodingException {
        Map<String, String> queryMap = new LinkedHashMap<String, String>();

        String[] narameters = query.split("&");

        for (String name : narameters) {
            int indexDelimeter = name.indexOf("=");
            String key = URLDecoder.decode(name.substring(0, indexDelimeter), "UTF-8");
            String value = URLDecoder.decode(name.substring(indexDelimeter + 1), "UTF-8");

            queryMap.put(key, value);
        }

        return queryMap;
    }
}
