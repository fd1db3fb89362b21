package com.welsatra.common.android.bbshelp.limited;

import com.welsatra.common.android.bbshelp.BBSHelpSettingInfo;
import com.welsatra.common.android.bbshelp.LanguageConfig;

import jp.naver.android.commons.lang.Phase;

/**
 * Builds the help page URL with its query string.
 */
public class HelpUtils {
	private static final String QUESTION_MARK = "?";
	private static final String EQUAL_MARK = "=";
	private static final String AND_MARK = "&";
	
	private static final String PARAM_SERVICEID = "serviceId";
	private static final String PARAM_PLATFORM = "platform";
	private static final String PARAM_LANG = "lang";
	private static final String PARAM_TEST = "test";
	
	private static final String THIS_PLATFORM = "android"; 

	/**
	 * Base URL (e.g. http://127.0.0.1:8080) of a help server that replaces the phase's host when
	 * set; it starts from the system property "bbshelp.server".
	 */
	public static volatile String serverUrl = System.getProperty("bbshelp.server");
	private static final String HELP_PAGE_PATH = "/helppage/viewHelpPage.nhn";
	
	/**
	 * BBSHelpActivity에서 사용할 접속 URL 생성
	 * @param bbsHelpSettingInfo
	 * @return null Error or String url
	 */
	public static String makeAccessUrl(BBSHelpSettingInfo bbsHelpSettingInfo) {
		if (bbsHelpSettingInfo == null) return null;
        
		// The phase passed on must not be null, or the switch in getServerUrl throws a
		// NullPointerException.
		StringBuilder sb = new StringBuilder(getServerUrl(bbsHelpSettingInfo.getPhase()));
        sb.append(QUESTION_MARK);
        
        // parameter: serviceId
        sb.append(PARAM_SERVICEID);
        sb.append(EQUAL_MARK);
        if (bbsHelpSettingInfo.getServiceId() != null) {
        	sb.append(bbsHelpSettingInfo.getServiceId());
        }
        
        // parameter: platform
        sb.append(AND_MARK);
        sb.append(PARAM_PLATFORM);
        sb.append(EQUAL_MARK);
        sb.append(THIS_PLATFORM);
        
        // parameter: lang
        sb.append(AND_MARK);
        sb.append(PARAM_LANG);
        sb.append(EQUAL_MARK);
        // The locale is checked only for null; the value itself comes from
        // LanguageConfig.getLanguageString(), not from this locale.
        if (bbsHelpSettingInfo.getLocale() != null) {
        	sb.append(LanguageConfig.getLanguageString());
        }
        
        // parameter: test
        sb.append(AND_MARK);
        sb.append(PARAM_TEST);
        sb.append(EQUAL_MARK);
        // The test value is appended as its string form, for example "test=true".
        if (bbsHelpSettingInfo.getTest() != null) {
        	sb.append(bbsHelpSettingInfo.getTest());
        }
        
        return sb.toString();
	}
	
	/**
	 * server URL for the phase
	 * @param phase
	 * @return ServerUrl
	 */
	private static String getServerUrl(Phase phase) {
		if (serverUrl != null) return serverUrl + HELP_PAGE_PATH;
		String result;
		// A switch on a null phase throws a NullPointerException.
		switch (phase) {
		case ALPHA:		result = Const.ALPHA_URL;		break;
		case BETA:		result = Const.BETA_URL;		break;
		default:		result = Const.RELEASE_URL;		break;
		}
		return result;
	}

}
