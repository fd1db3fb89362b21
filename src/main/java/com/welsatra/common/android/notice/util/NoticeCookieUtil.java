/*
 * Builds the LANUSERINFO cookie value that setCookieNLoadUrl attaches to allowed pages. It is a
 * list of comma-separated key:value pairs for the module, app and platform versions, device model,
 * market, language, country and user id, URL-encoded as a whole.
 */
package com.welsatra.common.android.notice.util;

import com.welsatra.common.android.notice.LineNoticeConfig;

import java.net.URLEncoder;

public class NoticeCookieUtil {

    public static final String COOKIE_KEY_LANUSERINFO = "LANUSERINFO";

    private static final String KEY_MODULEVER = "moduleVer";
    private static final String KEY_APPID = "appId";
    private static final String KEY_APPVER = "appVer";
    private static final String KEY_PLATFORM = "platform";
    private static final String KEY_PLATFORMVER = "platformVer";
    private static final String KEY_DEVICE = "device";
    private static final String KEY_MARKETID = "marketId";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_USERID = "userId";


    public static String getLanUserInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append(KEY_MODULEVER).append(":").append(DeviceUtil.getModuleVer());
        sb.append(",").append(KEY_APPID).append(":").append(LineNoticeConfig.getAppId());
        // VersionUtil normalizes the app version to three parts and the platform version to two
        // before they are appended; a null from any getter is appended as the text null.
        sb.append(",").append(KEY_APPVER).append(":").append(VersionUtil.getNormalizedVersion(DeviceUtil.getAppVer(), 3));
        sb.append(",").append(KEY_PLATFORM).append(":").append("android");
        sb.append(",").append(KEY_PLATFORMVER).append(":").append(VersionUtil.getNormalizedVersion(DeviceUtil.getPlatformVer(), 2));
        sb.append(",").append(KEY_DEVICE).append(":").append(DeviceUtil.getDevice());
        sb.append(",").append(KEY_MARKETID).append(":").append(LineNoticeConfig.getMarketCode());
        sb.append(",").append(KEY_LANGUAGE).append(":").append(LineNoticeConfig.getLanguage());
        sb.append(",").append(KEY_COUNTRY).append(":").append(LineNoticeConfig.getCountry());
        sb.append(",").append(KEY_USERID).append(":").append(LineNoticeConfig.getUserId());

        // Encoding the whole string turns ':' into %3A and ',' into %2C, and escapes ';' and '='
        // too, so the value cannot break the cookie's key=value syntax.
        return getUrlEncodingString(sb.toString());
    }

    private static String getUrlEncodingString(String string) {
        return URLEncoder.encode(string);
    }
}
