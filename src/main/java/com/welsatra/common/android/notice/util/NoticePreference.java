/*
 * Persists notice state in one private SharedPreferences file, reached through LineNoticeConfig's
 * context. Typed load and save helpers wrap single-key reads and synchronous commits. The cache
 * helpers pair each cached value with a timestamp key written at save time. getValidPrefAppInfo
 * and getValidPrefNewCount return the cached app info or new-document count only while that
 * timestamp is within the configured interval in minutes; otherwise they return null so callers
 * fetch again. Every call throws a RuntimeException if no context has been configured.
 */
package com.welsatra.common.android.notice.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.welsatra.common.android.notice.LineNoticeConfig;
import com.welsatra.common.android.notice.appinfo.AppInfoConfig;
import com.welsatra.common.android.notice.appinfo.dto.AppInfoData;
import com.welsatra.common.android.notice.board.BoardConfig;
import com.welsatra.common.android.notice.board.model.BoardNewCount;
import com.welsatra.common.android.notice.commons.StringUtils;
import com.welsatra.common.android.notice.handler.AppInfoParser;
import com.welsatra.common.android.notice.handler.NoticeJsonHandler;

import org.json.JSONException;

public class NoticePreference {

    private static final String LINE_NOTICE_PREFS = "line_notice_pref";
    public static final String LOCAL_TIMESTAMP = "notice_local_timestamp";
    public static final String SERVER_TIMESTAMP = "notice_server_timestamp";
    public static final String NOTI_LAST_REVISION = "notice_last_revision";

    // white list
    public static final String WHITE_LIST = "white_list";

    /** AppInfo */
    public static final String APPINFO = "app_info";
    public static final String APPINFO_TIMESTAMP = "appInfo_timestamp";

    /** Board */
    public static final String BOARD_REQUEST_TIMESTAMP = "board_request_timestamp_";
    /**
     * These keys are prefixes with the board id appended, e.g. NEW_DOCUMENT_COUNT + "7" gives
     * "new_document_count_7", so each board keeps its own count and timestamp.
     */
    public static final String NEW_DOCUMENT_COUNT = "new_document_count_";
    public static final String NEWCOUNT_TIMESTAMP = "new_count_timestamp_";

    /** Info **/
    public static final String PREF_USER_ID = "pref_user_id";
    public static final String PREF_USER_HASH = "pref_user_hash";
    public static final String PREF_LANG = "pref_lang";
    public static final String PREF_COUNTRY = "pref_country";
    public static final String PREF_DEFAULT_LANG = "pref_def_lang";

    public static boolean loadBoolean(String key, boolean defValue) {

        return getSharedPreferences().getBoolean(key, defValue);
    }

    public static String loadString(String key) {
        return loadString(key, null);
    }

    public static String loadString(String key, String defValue) {

        return getSharedPreferences().getString(key, defValue);
    }


    public static long loadLong(String key, long defValue) {

        return getSharedPreferences().getLong(key, defValue);
    }

    public static int loadInt(String key, int defValue) {

        return getSharedPreferences().getInt(key, defValue);
    }

    public static void remove(String key) {
        SharedPreferences prefs = getSharedPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        // commit() writes synchronously and blocks the calling thread. Each helper opens its own
        // editor, so a multi-key update such as updateBoardNewCount is two separate writes, not
        // one atomic change.
        editor.commit();
    }

    public static void saveBoolean(String key, boolean value) {
        SharedPreferences prefs = getSharedPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }


    public static void saveString(String key, String value) {
        SharedPreferences prefs = getSharedPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }


    public static void saveLong(String key, long value) {
        SharedPreferences prefs = getSharedPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void saveInt(String key, int value) {
        SharedPreferences prefs = getSharedPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    private static SharedPreferences getSharedPreferences() {
        Context context = LineNoticeConfig.getContext();

        if (context == null) {
            throw new RuntimeException("getSharedPreferences context is null");
        }

        return context.getSharedPreferences(LINE_NOTICE_PREFS, Context.MODE_PRIVATE);
    }

    public static void clear() {
        SharedPreferences prefs = getSharedPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    /** PrefAppInfo */
    public static AppInfoData getValidPrefAppInfo(boolean checkTimeStamp) {

        // The empty default makes a missing key and a stored empty string both mean no cache.
        String appInfoStr = loadString(NoticePreference.APPINFO, "");

        if (StringUtils.isEmpty(appInfoStr)) {
            return null;
        }

        if (checkTimeStamp) {
            // A missing timestamp reads as 0, far in the past, so with checkTimeStamp true such an
            // entry counts as expired.
            if(!NoticeUtils.isValidCacheTime(NoticePreference.loadLong(NoticePreference.APPINFO_TIMESTAMP, 0), AppInfoConfig.getCacheInterval())) {
                return null;
            }
        }

        NoticeJsonHandler<AppInfoData> handler = new NoticeJsonHandler<AppInfoData>(new AppInfoParser());
        AppInfoData appInfo = null;
        try {
            // A parse failure is swallowed and yields null, the same result as having no cache.
            appInfo = handler.fromJson(appInfoStr);
        } catch (JSONException e) {
        }

        return appInfo;

    }

    /** PrefBoardNewCount */
    public static BoardNewCount getValidPrefNewCount(String boardId, boolean checkTimeStamp) {

        // The -1 default marks a missing count, and any negative stored value is also treated as
        // absent.
        int newCount = loadInt(NEW_DOCUMENT_COUNT + boardId, -1);

        if (newCount < 0) {
            return null;
        }

        if (checkTimeStamp) {
            if(!NoticeUtils.isValidCacheTime(NoticePreference.loadLong(NoticePreference.NEWCOUNT_TIMESTAMP + boardId, 0), BoardConfig.getNewCountCacheInterval())) {
                return null;
            }
        }

        BoardNewCount newCountInfo = new BoardNewCount();
        newCountInfo.setNewCount(newCount);

        return newCountInfo;

    }

    /** AppInfo */
    public static void updateAppInfo(AppInfoData appInfo) {

        NoticeJsonHandler<AppInfoData> handler = new NoticeJsonHandler<AppInfoData>(new AppInfoParser());

        try {
            saveString(APPINFO, handler.toJson(appInfo));
        } catch (JSONException e) {
        }

        // The timestamp is recorded after the write, so freshness is measured from the save time.
        saveLong(APPINFO_TIMESTAMP, System.currentTimeMillis());
    }

    /** BoardNewCount */
    public static void updateBoardNewCount(String boardId, BoardNewCount newCountInfo) {

        saveInt(NEW_DOCUMENT_COUNT + boardId, newCountInfo.getNewCount());
        saveLong(NEWCOUNT_TIMESTAMP + boardId, System.currentTimeMillis());
    }

}
