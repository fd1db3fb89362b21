/*
 * Shared constants: module identity and version, platform and market strings, the unknown
 * user-hash marker, default and minimum polling and cache intervals, and board category names.
 */
package com.welsatra.common.android.notice;

import com.welsatra.common.android.notice.commons.LogObject;

public class LineNoticeConsts {
    /**
     * LOG_TAG is a compile-time constant, so reading it here before its declaration still yields
     * its value.
     */
    public static final LogObject LOG = new LogObject(LineNoticeConsts.LOG_TAG);

    public static final String MODULE_NAME = "LAN";

    public static final String LAN_MODULE_VER = "1.0.2";

    public static final String LOG_TAG = "LAN";

    public static final String PLATFORM = "android";

    public static final String MARKET_CODE_GOOGLE = "googleplay";
    public static final String PACKAGE_NAME_PLAYSTORE = "com.android.vending";
    public static final String PROPERTIES_VERSION_NAME = "version";

    public static final String USER_HASH_UNKNOWN = "unknown";
    public static final long DEFAULT_POLL_INTERVAL_MINUTE = 10;
    public static final long DEFAULT_CACHE_INTERVAL = 60;

    /**
     * LineNotice raises any polling interval at or below this value up to it, and the cache
     * interval setters raise anything below MIN_CACHE_INTERVAL.
     */
    public static final long MIN_POLL_INTERVAL_MINUTE = 1;
    public static final long MIN_CACHE_INTERVAL = 1;

    public static final String BOARD_CATEGORY_NOTICE = "notice";
    public static final String BOARD_CATEGORY_HELP = "help";
    public static final String BOARD_CATEGORY_TERMS = "terms";
}
