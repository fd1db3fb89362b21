/*
 * Wraps the LineNotice library so callers can show notices, fetch notices or open the notice board
 * before the library is ready. initialize configures the library on
 * ThreadingPolicy.DB_IO_EXECUTOR. Until its onResult sets inited, each of those calls only records
 * a reserve flag and, where needed, its arguments in static fields. onResult then starts polling
 * every LAN_PULLING_INTERVAL_MINUTE minutes and replays the reserved calls in order: notices,
 * fetch, board. All of this state is static and shared across the process.
 */
package com.welsatra.common.android.utils.util;

import android.content.Context;

import com.welsatra.camera.open.common.preference.BasicPreferenceAsyncImpl;
import com.welsatra.camera.open.common.push.SNOHelper;
import com.welsatra.camera.open.settings.activity.SettingNoticeActivity;
import com.welsatra.common.android.notice.LineNotice;
import com.welsatra.common.android.notice.LineNoticeCallback;
import com.welsatra.common.android.notice.LineNoticeConfig;
import com.welsatra.common.android.notice.LineNoticeListener;
import com.welsatra.common.android.notice.model.LineNoticeDomain;
import com.welsatra.common.android.notice.model.LineNoticePhase;
import com.welsatra.common.android.notice.notification.NoticeNotificationActivity;
import com.welsatra.common.android.notice.notification.model.NotificationData;
import com.welsatra.common.android.notice.notification.model.UnifiedNotices;
import com.welsatra.common.android.notice.util.LanguageUtil;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;

import java.util.Locale;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class LANHelper {
    /**
     * Holds the argument of a showBoard call made before initialization, for replay by
     * shoBoardIfReserved.
     */
    static class ShowBoardParam {
        String boardCategoryNotice;
    }

    /**
     * Holds the arguments of a getNotice call made before initialization, for replay by
     * getNoticesIfReserved.
     */
    static class GetNoticeParam {
        boolean remoteCall;
        LineNoticeCallback<UnifiedNotices> lineNoticeCallback;
    }
    
    protected static final LogObject LOG = new LogObject("njapp");
    
    /**
     * Read by the background step of initialize, so setServerPhase only reaches the library when
     * it is called before that step runs.
     */
    private static LineNoticePhase serverPhase = LineNoticePhase.REAL;

    /**
     * Set before the showNotices call, so notices are shown at most once per process even if that
     * call throws.
     */
    private static boolean shown = false;
    private static boolean inited = false;
    private static boolean reserveShowNotice;
    private static boolean reserveGetNotice;
    private static boolean reserveShowBoard;
    
    private static ShowBoardParam showBoardParam;
    static GetNoticeParam getNoticeParam;
    
    private static final String LAN_APP_ID = "YOUR_LAN_APP_ID";
    private static final int LAN_PULLING_INTERVAL_MINUTE = 10; // 10分間隔

    /**
     * Banner and app-link events are received and ignored.
     */
    private static LineNoticeListener lanListener = new LineNoticeListener() {
        @Override
        public void onShowBanner(NotificationData notificationData) {
        }

        @Override
        public void onReceiveAppLink(String appLink) {
        }
    };

    public static void setServerPhase(LineNoticePhase phase) {
        serverPhase = phase;
    }
    
    public static LineNoticePhase getServer() {
        return serverPhase;
    }

    /**
     * Before initialization only the reservation is recorded; showNoticesIfReserved repeats this
     * call from onResult.
     */
    public static void showNoticesOnlyOnce() {
        if (!inited) {
            reserveShowNotice = true;
            return;
        }
        if (shown) {
            return;
        }
        shown = true;
        try {
            LineNotice.showNotices(true, null);
        } catch (Exception e) {
            LOG.warn(e);
        }
        LOG.debug("LANHelper - showNotices");
    }

    public static void showNoticesIfReserved() {
        if (!reserveShowNotice) {
            return;
        }
        showNoticesOnlyOnce();
    }

    /**
     * Only the latest pre-initialization call is kept: each one replaces getNoticeParam, and a
     * single fetch is replayed.
     */
    public static void getNotice(boolean force, LineNoticeCallback<UnifiedNotices> lineNoticeCallback) {
        if (!inited) {
            reserveGetNotice = true;
            getNoticeParam = new GetNoticeParam();
            getNoticeParam.remoteCall = force;
            getNoticeParam.lineNoticeCallback = lineNoticeCallback;
            return;
        } else {
            getNoticesSafely(force, lineNoticeCallback);
        }
    }

    /**
     * Exceptions from the library are logged as warnings and not rethrown.
     */
    public static void getNoticesSafely(boolean remoteCall, LineNoticeCallback<UnifiedNotices> lineNoticeCallback) {
        try {
            LineNotice.getNotices(remoteCall, lineNoticeCallback);
        } catch (Exception e) {
            LOG.warn(e);
        }
    }
    
    private static void getNoticesIfReserved() {
        if (!reserveGetNotice) {
            return;
        }
        getNoticesSafely(getNoticeParam.remoteCall, getNoticeParam.lineNoticeCallback);
    }

    /**
     * As with getNotice, a later call before initialization overwrites the reserved category.
     */
    public static void showBoard(String boardCategoryNotice) {
        if (!inited) {
            reserveShowBoard = true;
            showBoardParam = new ShowBoardParam();
            showBoardParam.boardCategoryNotice = boardCategoryNotice;
            return;
        } else {
            LineNotice.showBoard(boardCategoryNotice);
        }
    }
    
    private static void shoBoardIfReserved() {
        if (!reserveShowBoard) {
            return;
        }
        LineNotice.showBoard(showBoardParam.boardCategoryNotice);
    }

    public static void initialize(final Context context) {
        new HandyAsyncTaskEx(new HandyAsyncCommandEx() {
            @Override
            public boolean executeExceptionSafely() throws Exception {
                if (AppConfig.isDebug()) {
                    LineNoticeConfig.setDebug(false);
                }
                LineNotice.init(context);
                LineNotice.setNoticeListener(lanListener);
                // Language and country codes are derived from the locale held by
                // BasicPreferenceAsyncImpl.
                final Locale locale = BasicPreferenceAsyncImpl.instance().getLocale().locale;
                String language = LanguageUtil.getLanguageCode(locale);
                String country = LanguageUtil.getCountryCode(locale);
                LineNoticeConfig.setAppId(LAN_APP_ID);
                LineNoticeConfig.setPhase(getServer());
                LineNoticeConfig.setDomain(LineNoticeDomain.LINE3RD);
                LineNoticeConfig.setLanguage(language);
                LineNoticeConfig.setCountry(country);
                LineNoticeConfig.setMarketCode("googleplay");
                LineNoticeConfig.setNotificationActivity(NoticeNotificationActivity.class);
                LineNoticeConfig.setUserId(SNOHelper.getSNO());
                LineNoticeConfig.setBoardActivity(SettingNoticeActivity.class);
                return true;
            }

            @Override
            public void onResult(boolean status, Exception e) {
                inited = true;
                LineNotice.startNoticePolling(LAN_PULLING_INTERVAL_MINUTE);
                showNoticesIfReserved();
                getNoticesIfReserved();
                shoBoardIfReserved();
            }
        }).executeOnExecutor(ThreadingPolicy.DB_IO_EXECUTOR);
    }
}
