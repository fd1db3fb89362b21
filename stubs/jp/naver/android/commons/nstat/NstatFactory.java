// Stand-in for the analytics service (usage statistics, not rebuilt): records each event locally.
package jp.naver.android.commons.nstat;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.naver.android.commons.AppConfig;

public final class NstatFactory {
    private static final String TAG = "nstat";
    private static final int MAX_EVENTS = 100;
    private static final List<String> events = new ArrayList<>();
    private static String appId;
    private static int version;

    private NstatFactory() {
    }

    public static void init(Context context, String appId, int version) {
        NstatFactory.appId = appId;
        NstatFactory.version = version;
    }

    public static void init(Context context, String pageType, String appId, String appIdForUa, int version) {
        init(context, appId, version);
    }

    public static void appStart() {
        record("appstart", "", null);
    }

    public static void click(String areaCode, String behavior) {
        click(areaCode, behavior, null);
    }

    public static void click(String areaCode, String behavior, String param) {
        record(areaCode, behavior, param);
    }

    /** Keeps the last MAX_EVENTS events in memory and logs each one. */
    private static synchronized void record(String areaCode, String behavior, String param) {
        String event = String.format("%s v%d %s [%s] %s.%s%s", appId, version, AppConfig.getNstatPhase(),
                System.currentTimeMillis(), areaCode, behavior, param == null ? "" : " " + param);
        events.add(event);
        while (events.size() > MAX_EVENTS) {
            events.remove(0);
        }
        Log.d(TAG, event);
    }
}
