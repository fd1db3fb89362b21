/*
 * Converts AppInfoData to and from a flat JSON object, logging the JSON at debug level in both
 * directions. parseToJson writes the version, code and market link fields plus an optional
 * "extras" entry. parseToModel accepts that object bare or wrapped under the base-class "result"
 * key, requires "version", and defaults the other text fields to the empty string.
 */
package com.welsatra.common.android.notice.handler;

import com.welsatra.common.android.notice.LineNoticeConsts;
import com.welsatra.common.android.notice.appinfo.dto.AppInfoData;
import com.welsatra.common.android.notice.commons.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 전송{@link AppInfoData} 객체를 Parsing 하기 위한 Parser Class.
 *
 */
public final class AppInfoParser extends NoticeJsonParser<AppInfoData> {

	private static final String APPINFO_JSON_KEY_VERSION = "version";

	private static final String APPINFO_JSON_KEY_VERSIONCODE = "versionCode";

	private static final String APPINFO_JSON_KEY_MARKETAPPLINK = "marketAppLink";

	private static final String APPINFO_JSON_KEY_MARKETBROWSERLINK = "marketBrowserLink";

	private static final String APPINFO_JSON_KEY_MARKETSHORTURL = "marketShortUrl";

	private static final String APPINFO_JSON_KEY_EXTRAS = "extras";

	@Override
	public JSONObject parseToJson(AppInfoData object) throws JSONException {
		JSONObject jsonObj = new JSONObject();

		jsonObj.put(APPINFO_JSON_KEY_VERSION, object.version);
		jsonObj.put(APPINFO_JSON_KEY_VERSIONCODE, object.versionCode);
		jsonObj.put(APPINFO_JSON_KEY_MARKETAPPLINK, object.marketAppLink);
		jsonObj.put(APPINFO_JSON_KEY_MARKETBROWSERLINK, object.marketBrowserLink);
		jsonObj.put(APPINFO_JSON_KEY_MARKETSHORTURL, object.marketShortUrl);
		if (object.getExtras() != null) {
			// Extras are stored as a JSON string value rather than a nested object. For example, a
			// map {a=1} is written as the text {"a":"1"} under "extras", and parseToModel undoes
			// this by parsing that text again.
			jsonObj.put(APPINFO_JSON_KEY_EXTRAS, new JSONObject(object.getExtras()).toString());
		}

		LineNoticeConsts.LOG.debug("parseToJson:" + jsonObj.toString());

		return jsonObj;
	}

	@Override
	public AppInfoData parseToModel(String jsonString) throws JSONException {
		LineNoticeConsts.LOG.debug("parseToModel:" + jsonString);
		JSONObject jsonObject = new JSONObject(jsonString);
		// A "result" wrapper is unwrapped; if its value is not an object, getJSONObject throws
		// JSONException.
		if (jsonObject.has(JSON_KEY_RESULT)) {
			jsonObject = jsonObject.getJSONObject(JSON_KEY_RESULT);
		}

		AppInfoData appInfo = new AppInfoData();

		// getString throws when "version" is absent, so this is the only mandatory key here.
		appInfo.version = jsonObject.getString(APPINFO_JSON_KEY_VERSION);
		appInfo.versionCode = jsonObject.optString(APPINFO_JSON_KEY_VERSIONCODE);
		appInfo.marketAppLink = jsonObject.optString(APPINFO_JSON_KEY_MARKETAPPLINK);
		appInfo.marketBrowserLink = jsonObject.optString(APPINFO_JSON_KEY_MARKETBROWSERLINK);
		appInfo.marketShortUrl = jsonObject.optString(APPINFO_JSON_KEY_MARKETSHORTURL);

		String appInfoExtra = jsonObject.optString(APPINFO_JSON_KEY_EXTRAS);
		// An empty or missing value leaves extras unset. Each value is read with getString, so
		// numeric extras come back as text.
		if (StringUtils.isNotEmpty(appInfoExtra)) {
			JSONObject extraJsonObject = new JSONObject(appInfoExtra);
			Iterator<?> it = extraJsonObject.keys();

			Map<String, String> map = new HashMap<String, String>();
			while(it.hasNext()) {
				String key = (String)it.next();
				map.put(key, extraJsonObject.getString(key));
			}
			appInfo.setExtras(map);
		}

		return appInfo;
	}
}
