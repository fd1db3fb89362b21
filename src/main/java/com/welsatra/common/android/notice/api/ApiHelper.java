/*
 * Turns the library's global configuration into request targets: each URL getter formats a path
 * template with the app id and appends it to one of four host getters, and getUserAgent packs app,
 * device and locale values plus the user hash into one header string. All methods are static and
 * read LineNoticeConfig on each call, so a change to phase, domain, server URL or app id shows up
 * in the next URL or header built. makeUserHash supplies the last User-Agent field.
 * isValidUserAgent checks a client's stored User-Agent against the current app id, and
 * LineNoticeGetter relies on that check before sending a request.
 */
package com.welsatra.common.android.notice.api;

import com.welsatra.common.android.notice.LineNoticeConfig;
import com.welsatra.common.android.notice.LineNoticeConsts;
import com.welsatra.common.android.notice.bo.SHA1;
import com.welsatra.common.android.notice.commons.SimpleHttpClient;
import com.welsatra.common.android.notice.commons.StringUtils;
import com.welsatra.common.android.notice.model.LineNoticeDomain;
import com.welsatra.common.android.notice.model.LineNoticePhase;
import com.welsatra.common.android.notice.util.DeviceUtil;
import com.welsatra.common.android.notice.util.NoticePreference;
import com.welsatra.common.android.notice.util.VersionUtil;

import org.apache.http.params.CoreProtocolPNames;

/**
 * Builds absolute URLs for the API, notice, help and terms hosts, the User-Agent string and the
 * user hash. Every host is chosen from LineNoticeConfig's phase and domain, so configure these
 * before building any URL; a server URL set in LineNoticeConfig replaces all hosts.
 */
public class ApiHelper {

    /**
     * Query parameter names; LineNoticeGetter adds isNewly, timestamp and newTerm under these
     * names.
     */
    public static final String PARAM_USERHASH = "userHash";
    public static final String PARAM_TIMESTAMP = "timestamp";
    public static final String PARAM_NEWTERM = "newTerm";
    public static final String PARAM_ISNEWLY = "isNewly";
    public static final String PARAM_LANGUAGE = "lang";
    public static final String PARAM_COUNTRY = "country";
    public static final String PARAM_APP_VER = "appVer";
    public static final String PARAM_PLATFORM_VER = "platformVer";
    public static final String PARAM_DEVICE = "device";

    /**
     * Hosts used when the configured domain is anything other than LineNoticeDomain.LINE, one per
     * phase.
     */
    public static final String DOMAIN_LAN3RD_REAL = "lan3rd.service.example";
    public static final String DOMAIN_LAN3RD_ALPHA = "lan3rd.service-alpha.example";
    public static final String DOMAIN_LAN3RD_BETA = "lan3rd.service-beta.example";
    public static final String DOMAIN_LAN3RD_SANDBOX = "sdbx-lan3rd.service-apps.example";

    /**
     * No sandbox notice host is defined, so getNoticeBoardHost uses DOMAIN_LAN3RD_SANDBOX for that
     * phase.
     */
    public static final String DOMAIN_LAN3RD_NOTICE_REAL = "notice2.service.example";
    public static final String DOMAIN_LAN3RD_NOTICE_ALPHA = "notice2.service-alpha.example";
    public static final String DOMAIN_LAN3RD_NOTICE_BETA = "notice2.service-beta.example";

    public static final String DOMAIN_LAN3RD_HELP_REAL = "help2.service.example";
    public static final String DOMAIN_LAN3RD_HELP_ALPHA = "help2.service-alpha.example";
    public static final String DOMAIN_LAN3RD_HELP_BETA = "help2.service-beta.example";
    public static final String DOMAIN_LAN3RD_HELP_SANDBOX = "sdbx-help3rd.service-apps.example";

    public static final String DOMAIN_LAN3RD_TERMS_REAL = "terms2.service.example";
    public static final String DOMAIN_LAN3RD_TERMS_ALPHA = "terms2.service-alpha.example";
    public static final String DOMAIN_LAN3RD_TERMS_BETA = "terms2.service-beta.example";
    public static final String DOMAIN_LAN3RD_TERMS_SANDBOX = "sdbx-terms3rd.service-apps.example";

    /**
     * Hosts used when LineNoticeConfig.getDomain() equals LineNoticeDomain.LINE; this family has
     * no sandbox entries because every host getter ignores the domain in SANDBOX.
     */
    public static final String DOMAIN_LINE_REAL = "lan.service.example";
    public static final String DOMAIN_LINE_ALPHA = "lan.service-alpha.example";
    public static final String DOMAIN_LINE_BETA = "lan.service-beta.example";

    public static final String DOMAIN_LINE_NOTICE_REAL = "notice.service.example";
    public static final String DOMAIN_LINE_NOTICE_ALPHA = "notice.service-alpha.example";
    public static final String DOMAIN_LINE_NOTICE_BETA = "notice.service-beta.example";

    public static final String DOMAIN_LINE_HELP_REAL = "help.service.example";
    public static final String DOMAIN_LINE_HELP_ALPHA = "help.service-alpha.example";
    public static final String DOMAIN_LINE_HELP_BETA = "help.service-beta.example";

    public static final String DOMAIN_LINE_TERMS_REAL = "terms.service.example";
    public static final String DOMAIN_LINE_TERMS_ALPHA = "terms.service-alpha.example";
    public static final String DOMAIN_LINE_TERMS_BETA = "terms.service-beta.example";

    /**
     * Every host getter prefixes this, so all built URLs are HTTPS unless a server URL is set.
     */
    public static final String PROTOCOL_HTTPS = "https://";

    /**
     * Web page path templates filled by String.format with the app id as the first %s; a null
     * argument is written as the text null rather than failing.
     */
    public static final String NOTIFICATION_URL = "/v1/%s/android/notification";
    public static final String BOARD_WEB_URL = "/%s/android/document/%s";
    public static final String BOARD_WEB_HELP_PC_URL = "/%s/android/pc";
    public static final String BOARD_WEB_HELP_MOBILE_URL = "/%s/android/sp";
    public static final String BOARD_WEB_TERMS_URL = "/%s/android/%s/sp";

    /**
     * API paths appended to getHost(). ERROR_LOG_URL has no placeholder and is appended
     * unformatted. Example: app id abc and board notice give /v1/abc/android/count/notice.
     */
    public static final String BOARD_COUNT_URL = "/v1/%s/android/count/%s";
    public static final String BOARD_DOCUMENT_LIST_URL = "/v1/%s/android/document/%s";
    public static final String BOARD_DOCUMENT_CONTENT_URL = "/v1/%s/android/document/%s/%s";
    public static final String APPINFO_URL = "/v1/%s/android/app/external";
    public static final String UNIFIED_URL = "/v1/%s/android";
    public static final String ERROR_LOG_URL = "/v1/log";
    
    public static String getNotificationUrl() {
        return getHost() + String.format(NOTIFICATION_URL, LineNoticeConfig.getAppId());
    }
    
    /**
     * Uses the notice board host, not the API host, so board pages and board API calls resolve to
     * different hosts in the same phase unless a server URL is set.
     */
    public static String getBoardWebUrl(String documentId) {
        return getNoticeBoardHost() + String.format(BOARD_WEB_URL, LineNoticeConfig.getAppId(), documentId);
    }

    /**
     * isPc chooses between the /pc and /sp help paths; both use the same help host.
     */
    public static String getBoardWebHelpUrl(boolean isPc) {
        if (isPc) {
            return getHelpHost() + String.format(BOARD_WEB_HELP_PC_URL, LineNoticeConfig.getAppId());
        } else {
            return getHelpHost() + String.format(BOARD_WEB_HELP_MOBILE_URL, LineNoticeConfig.getAppId());
        }
    }

    /**
     * termsType lands between android and /sp, so terms type tos with app id abc yields
     * /abc/android/tos/sp on the terms host.
     */
    public static String getBoardWebTermsUrl(String termsType) {
        return getTermsHost() + String.format(BOARD_WEB_TERMS_URL, LineNoticeConfig.getAppId(), termsType);
    }
    
    public static String getBoardCountUrl(String boardId) {
        return getHost() + String.format(BOARD_COUNT_URL, LineNoticeConfig.getAppId(), boardId);
    }
    
    public static String getBoardDocumentListUrl(String boardId) {
        return getHost() + String.format(BOARD_DOCUMENT_LIST_URL, LineNoticeConfig.getAppId(), boardId);
    }
    
    /**
     * Example: board b1 and document d9 with app id abc give getHost() +
     * /v1/abc/android/document/b1/d9.
     */
    public static String getBoardDocumentContentUrl(String boardId, String docId) {
        return getHost() + String.format(BOARD_DOCUMENT_CONTENT_URL, LineNoticeConfig.getAppId(), boardId, docId);
    }
    
    public static String getAppInfoUrl() {
        return getHost() + String.format(APPINFO_URL, LineNoticeConfig.getAppId());
    }

    public static String getUnifiedApiUrl() {
        return getHost() + String.format(UNIFIED_URL, LineNoticeConfig.getAppId());
    }
    
    /**
     * The only URL built without the app id.
     */
    public static String getErrorLogUrl() {
        return getHost() + ERROR_LOG_URL;
    }

    public static String getHost() {
        if (LineNoticeConfig.getServerUrl() != null) return LineNoticeConfig.getServerUrl();
        String host;
        LineNoticePhase phase = LineNoticeConfig.getPhase();
        // Switching on a null phase throws NullPointerException, so the phase must be set before
        // any URL is built; phases other than ALPHA, BETA and SANDBOX take the real hosts.
        switch (phase) {
        case ALPHA:
            host = LineNoticeConfig.getDomain() == LineNoticeDomain.LINE ? DOMAIN_LINE_ALPHA : DOMAIN_LAN3RD_ALPHA;
            break;
        case BETA:
            host = LineNoticeConfig.getDomain() == LineNoticeDomain.LINE ? DOMAIN_LINE_BETA : DOMAIN_LAN3RD_BETA;
            break;
        case SANDBOX:
            // SANDBOX ignores the domain and uses the LAN3RD sandbox host.
            host = DOMAIN_LAN3RD_SANDBOX;
            break;
        default:
            host = LineNoticeConfig.getDomain() == LineNoticeDomain.LINE ? DOMAIN_LINE_REAL : DOMAIN_LAN3RD_REAL;
            break;
        }

        return PROTOCOL_HTTPS + host;
    }

    public static String getNoticeBoardHost() {
        if (LineNoticeConfig.getServerUrl() != null) return LineNoticeConfig.getServerUrl();
        String host;
        LineNoticePhase phase = LineNoticeConfig.getPhase();
        switch (phase) {
        case ALPHA:
            host = LineNoticeConfig.getDomain() == LineNoticeDomain.LINE ? DOMAIN_LINE_NOTICE_ALPHA : DOMAIN_LAN3RD_NOTICE_ALPHA;
            break;
        case BETA:
            host = LineNoticeConfig.getDomain() == LineNoticeDomain.LINE ? DOMAIN_LINE_NOTICE_BETA : DOMAIN_LAN3RD_NOTICE_BETA;
            break;
        case SANDBOX:
            host = DOMAIN_LAN3RD_SANDBOX;
            break;
        default:
            host = LineNoticeConfig.getDomain() == LineNoticeDomain.LINE ? DOMAIN_LINE_NOTICE_REAL : DOMAIN_LAN3RD_NOTICE_REAL;
            break;
        }

        return PROTOCOL_HTTPS + host;
    }

    public static String getHelpHost() {
        if (LineNoticeConfig.getServerUrl() != null) return LineNoticeConfig.getServerUrl();
        String host;
        LineNoticePhase phase = LineNoticeConfig.getPhase();
        switch (phase) {
        case ALPHA:
            host = LineNoticeConfig.getDomain() == LineNoticeDomain.LINE ? DOMAIN_LINE_HELP_ALPHA : DOMAIN_LAN3RD_HELP_ALPHA;
            break;
        case BETA:
            host = LineNoticeConfig.getDomain() == LineNoticeDomain.LINE ? DOMAIN_LINE_HELP_BETA : DOMAIN_LAN3RD_HELP_BETA;
            break;
        case SANDBOX:
            // SANDBOX uses the separate help sandbox host whatever the domain.
            host = DOMAIN_LAN3RD_HELP_SANDBOX;
            break;
        default:
            host = LineNoticeConfig.getDomain() == LineNoticeDomain.LINE ? DOMAIN_LINE_HELP_REAL : DOMAIN_LAN3RD_HELP_REAL;
            break;
        }

        return PROTOCOL_HTTPS + host;
    }

    public static String getTermsHost() {
        if (LineNoticeConfig.getServerUrl() != null) return LineNoticeConfig.getServerUrl();
        String host;
        LineNoticePhase phase = LineNoticeConfig.getPhase();
        switch (phase) {
        case ALPHA:
            host = LineNoticeConfig.getDomain() == LineNoticeDomain.LINE ? DOMAIN_LINE_TERMS_ALPHA : DOMAIN_LAN3RD_TERMS_ALPHA;
            break;
        case BETA:
            host = LineNoticeConfig.getDomain() == LineNoticeDomain.LINE ? DOMAIN_LINE_TERMS_BETA : DOMAIN_LAN3RD_TERMS_BETA;
            break;
        case SANDBOX:
            // SANDBOX uses the separate terms sandbox host whatever the domain.
            host = DOMAIN_LAN3RD_TERMS_SANDBOX;
            break;
        default:
            host = LineNoticeConfig.getDomain() == LineNoticeDomain.LINE ? DOMAIN_LINE_TERMS_REAL : DOMAIN_LAN3RD_TERMS_REAL;
            break;
        }

        return PROTOCOL_HTTPS + host;
    }

    /**
     * Get user-agent
     * 
     * @return user-agent
     */
    public static String getUserAgent() {

        // LAN/Version (APPID; APPVER; OS; OSVER; DEVICE; MARKETCODE; LANGUAGE;
        // COUNTRY; USERHASH)
        StringBuilder userAgent = new StringBuilder();
        // Any exception stops the building and is swallowed, leaving a truncated string; a string
        // cut before the app id then fails isValidUserAgent, which makes LineNoticeGetter retry.
        try {
            userAgent.append("LAN");
            userAgent.append("/");
            userAgent.append(DeviceUtil.getModuleVer());
            userAgent.append(" (");
            userAgent.append(LineNoticeConfig.getAppId());
            userAgent.append("; ");
            // App and platform versions pass through VersionUtil.getNormalizedVersion with 3
            // before being written, so the header carries that result rather than the raw value.
            userAgent.append(VersionUtil.getNormalizedVersion(DeviceUtil.getAppVer(), 3));
            userAgent.append("; ");
            userAgent.append("android");
            userAgent.append("; ");
            userAgent.append(VersionUtil.getNormalizedVersion(DeviceUtil.getPlatformVer(), 3));
            userAgent.append("; ");
            userAgent.append(DeviceUtil.getDevice());
            userAgent.append("; ");
            userAgent.append(LineNoticeConfig.getMarketCode());
            userAgent.append("; ");
            userAgent.append(LineNoticeConfig.getLanguage());
            userAgent.append("; ");
            userAgent.append(LineNoticeConfig.getCountry());
            userAgent.append("; ");
            // makeUserHash returns unknown when no hash can be derived, so this field is never
            // empty.
            userAgent.append(makeUserHash());
            userAgent.append(")");

        } catch (Exception ignored) {
        }

        // With every call succeeding the result has the form LAN/module-version (appId; appVer;
        // android; osVer; device; marketCode; language; country; userHash).
        return userAgent.toString();
    }

    /**
     * Verify user-agent
     * 
     * @param httpClient
     * @return true if user-agent is valid
     */
    public static boolean isValidUserAgent(SimpleHttpClient httpClient) {
        // A null client counts as invalid, which makes getSimpleHttpClient discard the attempt and
        // try again.
        if (httpClient == null) {
            return false;
        }

        // Reads back the User-Agent the client stored under the HttpClient core parameter, so the
        // check covers what will actually be sent.
        Object object = httpClient.getHttpParams().getParameter(CoreProtocolPNames.USER_AGENT);
        if (object == null) {
            LineNoticeConsts.LOG.debug("isValidUserAgent param null");

            return false;
        }

        String header = object.toString();
        // The only content check is that the current app id appears somewhere in the header.
        if (StringUtils.isEmpty(header) || !header.contains(LineNoticeConfig.getAppId())) {
            LineNoticeConsts.LOG.debug("isValidUserAgent false");

            return false;
        }

        return true;
    }

    /**
     * Make userhash
     * 
     * @return userhash
     */
    public static String makeUserHash() {
        String appid = LineNoticeConfig.getAppId();
        String userId = LineNoticeConfig.getUserId();
        String userHash = "";

        // Without a user id, falls back to the hash stored in preferences under pref_user_hash.
        // With one, it hashes the user id followed by the app id, so user u1 and app abc hash the
        // text u1abc.
        if (StringUtils.isEmpty(userId)) {
            userHash = NoticePreference.loadString("pref_user_hash", "");
        } else {
            userHash = SHA1.getSHA1(userId + appid);
            // A null digest becomes an empty string so the check below maps both cases to unknown.
            if (userHash == null) {
                userHash = "";
            }
        }

        // An empty result from either branch becomes unknown, so callers never receive an empty or
        // null hash.
        if (StringUtils.isEmpty(userHash)) {
            return "unknown";
        }

        return userHash;
    }
}
