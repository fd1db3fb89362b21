/*
 * Converts NotificationData, including its target rules and banner appearance, to and from one
 * JSON object. parseToJson writes the scalar fields directly, builds a "targets" array through
 * getJSONArray, stores each nonzero color as a nested {r,g,b} object, and copies the image URL map
 * into "dpi". parseToModel reverses each step: it unwraps a "result" wrapper first and rebuilds
 * targets through getTargets and toNotificationTargetFromJson. Colors pass through Android's Color
 * helpers, so only the red, green and blue channels survive, and 0 means no color. Required input
 * keys are id, revision, status, open, close, type and format, and every target needs type, value
 * and condition.
 */
package com.welsatra.common.android.notice.handler;

import android.graphics.Color;

import com.welsatra.common.android.notice.notification.model.NotificationData;
import com.welsatra.common.android.notice.notification.model.NotificationTarget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 전송{@link NotificationData} 객체를 Parsing 하기 위한 Parser Class.
 *
 */
public final class NotificationDataParser extends NoticeJsonParser<NotificationData> {

	private static final String NOTIFICATION_JSON_KEY_ID = "id";

	private static final String NOTIFICATION_JSON_KEY_REVISION = "revision";

	private static final String NOTIFICATION_JSON_KEY_STATUS = "status";

	private static final String NOTIFICATION_JSON_KEY_BODY = "body";

	private static final String NOTIFICATION_JSON_KEY_TITLE = "title";

	private static final String NOTIFICATION_JSON_KEY_CONTENTURL = "contentUrl";

	private static final String NOTIFICATION_JSON_KEY_OPEN = "open";

	private static final String NOTIFICATION_JSON_KEY_CLOSE = "close";

	private static final String NOTIFICATION_JSON_KEY_IMMEDIATELY = "immediately";

	private static final String NOTIFICATION_JSON_KEY_STARTUPONLY = "startupOnly";

	private static final String NOTIFICATION_JSON_KEY_REPEAT = "repeat";

	private static final String NOTIFICATION_JSON_KEY_TYPE = "type";

	private static final String NOTIFICATION_JSON_KEY_FORMAT = "format";

	private static final String NOTIFICATION_JSON_KEY_BTNTYPE = "btnType";

	private static final String NOTIFICATION_JSON_KEY_TARGETS = "targets";

	/**
	 * The target keys apply inside each element of the "targets" array, so this "type" never
	 * collides with the top-level "type".
	 */
	private static final String NOTIFICATION_TARGET_JSON_KEY_TYPE = "type";

	private static final String NOTIFICATION_TARGET_JSON_KEY_VALUE = "value";

	private static final String NOTIFICATION_TARGET_JSON_KEY_CONDITION = "condition";

	private static final String NOTIFICATION_JSON_KEY_LINKURL = "linkUrl";

	private static final String NOTIFICATION_JSON_KEY_MARKETAPPLINK = "marketAppLink";

	private static final String NOTIFICATION_JSON_KEY_INTERVAL = "interval";

	private static final String NOTIFICATION_JSON_KEY_VIEW = "view";

	private static final String NOTIFICATION_JSON_KEY_BG_COLOR = "bgColor";

	/**
	 * The channel keys r, g and b are reused for every color object written and read below, not
	 * only the background color.
	 */
	private static final String NOTIFICATION_JSON_KEY_BG_COLOR_R = "r";

	private static final String NOTIFICATION_JSON_KEY_BG_COLOR_G = "g";

	private static final String NOTIFICATION_JSON_KEY_BG_COLOR_B = "b";

	private static final String NOTIFICATION_JSON_KEY_BANNER_TITLE = "bannerTitle";

	private static final String NOTIFICATION_JSON_KEY_BANNER_TITLE_COLOR = "bannerTitleColor";

	private static final String NOTIFICATION_JSON_KEY_BANNER_DESCRIPTION = "bannerDescription";

	private static final String NOTIFICATION_JSON_KEY_BANNER_DESCRIPTION_COLOR = "bannerDescriptionColor";

	private static final String NOTIFICATION_JSON_KEY_BANNER_BTN_1_TEXT = "bannerBtn1Text";

	private static final String NOTIFICATION_JSON_KEY_BANNER_BTN_1_COLOR = "bannerBtn1Color";

	private static final String NOTIFICATION_JSON_KEY_BANNER_BTN_1_URL = "bannerBtn1Url";

	private static final String NOTIFICATION_JSON_KEY_BANNER_BTN_2_TEXT = "bannerBtn2Text";

	private static final String NOTIFICATION_JSON_KEY_BANNER_BTN_2_COLOR = "bannerBtn2Color";

	private static final String NOTIFICATION_JSON_KEY_BANNER_BTN_2_URL = "bannerBtn2Url";

	private static final String NOTIFICATION_JSON_KEY_BANNER_BTN_TYPE = "bannerBtnType";

	/**
	 * Key of the nested object that carries the map from getDpiImgUrls, one string property per
	 * map key.
	 */
	private static final String NOTIFICATION_JSON_KEY_BANNER_DPI = "dpi";

	@Override
	public JSONObject parseToJson(NotificationData object) throws JSONException {

		JSONObject jsonObj = new JSONObject();

		jsonObj.put(NOTIFICATION_JSON_KEY_ID, object.getId());
		jsonObj.put(NOTIFICATION_JSON_KEY_REVISION, object.getRevision());
		jsonObj.put(NOTIFICATION_JSON_KEY_STATUS, object.getStatus());
		jsonObj.put(NOTIFICATION_JSON_KEY_BODY, object.getBody());
		jsonObj.put(NOTIFICATION_JSON_KEY_TITLE, object.getTitle());
		jsonObj.put(NOTIFICATION_JSON_KEY_CONTENTURL, object.getContentUrl());
		jsonObj.put(NOTIFICATION_JSON_KEY_OPEN, object.getOpen());
		jsonObj.put(NOTIFICATION_JSON_KEY_CLOSE, object.getClose());
		jsonObj.put(NOTIFICATION_JSON_KEY_IMMEDIATELY, object.isImmediately());
		jsonObj.put(NOTIFICATION_JSON_KEY_STARTUPONLY, object.isStartupOnly());
		jsonObj.put(NOTIFICATION_JSON_KEY_REPEAT, object.isRepeat());
		jsonObj.put(NOTIFICATION_JSON_KEY_TYPE, object.getType());
		jsonObj.put(NOTIFICATION_JSON_KEY_FORMAT, object.getFormat());
		jsonObj.put(NOTIFICATION_JSON_KEY_BTNTYPE, object.getBtnType());
		jsonObj.put(NOTIFICATION_JSON_KEY_LINKURL, object.getLinkUrl());
		jsonObj.put(NOTIFICATION_JSON_KEY_MARKETAPPLINK, object.getMarketAppLink());
		jsonObj.put(NOTIFICATION_JSON_KEY_INTERVAL, object.getInterval());

		// A null target list leaves "targets" out entirely, while an empty list writes [].
		if (object.getTargets() != null) {
			jsonObj.put(NOTIFICATION_JSON_KEY_TARGETS, getJSONArray(object));
		}

		// "view" is written only when non-null. On read, a missing key yields the empty string
		// rather than null.
		if (object.getBannerViewId() != null) {
			jsonObj.put(NOTIFICATION_JSON_KEY_VIEW, object.getBannerViewId());
		}

		// Only nonzero colors are written. For example, 0xFF336699 becomes
		// {"r":51,"g":102,"b":153}. Alpha is not stored, so 0x80336699 writes the same three
		// numbers and reads back opaque. Transparent black (0) is indistinguishable from unset,
		// but opaque black 0xFF000000 is nonzero and is written as {"r":0,"g":0,"b":0}.
		if (object.getBannerBgColor() != 0) {
			JSONObject bgColorJsonObj = new JSONObject();
			bgColorJsonObj.put(NOTIFICATION_JSON_KEY_BG_COLOR_R, Color.red(object.getBannerBgColor()));
			bgColorJsonObj.put(NOTIFICATION_JSON_KEY_BG_COLOR_G, Color.green(object.getBannerBgColor()));
			bgColorJsonObj.put(NOTIFICATION_JSON_KEY_BG_COLOR_B, Color.blue(object.getBannerBgColor()));
			jsonObj.put(NOTIFICATION_JSON_KEY_BG_COLOR, bgColorJsonObj);
		}

		jsonObj.put(NOTIFICATION_JSON_KEY_BANNER_TITLE, object.getBannerTitle());

		// The title color uses the same zero test and r/g/b split as the background color; the
		// description color and both button colors repeat the same pattern below.
		if (object.getBannerTitleColor() != 0) {
			JSONObject titleColorJsonObj = new JSONObject();
			titleColorJsonObj.put(NOTIFICATION_JSON_KEY_BG_COLOR_R, Color.red(object.getBannerTitleColor()));
			titleColorJsonObj.put(NOTIFICATION_JSON_KEY_BG_COLOR_G, Color.green(object.getBannerTitleColor()));
			titleColorJsonObj.put(NOTIFICATION_JSON_KEY_BG_COLOR_B, Color.blue(object.getBannerTitleColor()));
			jsonObj.put(NOTIFICATION_JSON_KEY_BANNER_TITLE_COLOR, titleColorJsonObj);
		}

		jsonObj.put(NOTIFICATION_JSON_KEY_BANNER_DESCRIPTION, object.getBannerDescription());

		if (object.getBannerDescriptionColor() != 0) {
			JSONObject descriptionColorJsonObj = new JSONObject();
			descriptionColorJsonObj.put(NOTIFICATION_JSON_KEY_BG_COLOR_R, Color.red(object.getBannerDescriptionColor()));
			descriptionColorJsonObj.put(NOTIFICATION_JSON_KEY_BG_COLOR_G, Color.green(object.getBannerDescriptionColor()));
			descriptionColorJsonObj.put(NOTIFICATION_JSON_KEY_BG_COLOR_B, Color.blue(object.getBannerDescriptionColor()));
			jsonObj.put(NOTIFICATION_JSON_KEY_BANNER_DESCRIPTION_COLOR, descriptionColorJsonObj);
		}

		jsonObj.put(NOTIFICATION_JSON_KEY_BANNER_BTN_1_TEXT, object.getBannerBtn1Text());

		if (object.getBannerBtn1Color() != 0) {
			JSONObject btn1ColorJsonObj = new JSONObject();
			btn1ColorJsonObj.put(NOTIFICATION_JSON_KEY_BG_COLOR_R, Color.red(object.getBannerBtn1Color()));
			btn1ColorJsonObj.put(NOTIFICATION_JSON_KEY_BG_COLOR_G, Color.green(object.getBannerBtn1Color()));
			btn1ColorJsonObj.put(NOTIFICATION_JSON_KEY_BG_COLOR_B, Color.blue(object.getBannerBtn1Color()));
			jsonObj.put(NOTIFICATION_JSON_KEY_BANNER_BTN_1_COLOR, btn1ColorJsonObj);
		}

		jsonObj.put(NOTIFICATION_JSON_KEY_BANNER_BTN_1_URL, object.getBannerBtn1Url());

		jsonObj.put(NOTIFICATION_JSON_KEY_BANNER_BTN_2_TEXT, object.getBannerBtn2Text());

		if (object.getBannerBtn2Color() != 0) {
			JSONObject btn2ColorJsonObj = new JSONObject();
			btn2ColorJsonObj.put(NOTIFICATION_JSON_KEY_BG_COLOR_R, Color.red(object.getBannerBtn2Color()));
			btn2ColorJsonObj.put(NOTIFICATION_JSON_KEY_BG_COLOR_G, Color.green(object.getBannerBtn2Color()));
			btn2ColorJsonObj.put(NOTIFICATION_JSON_KEY_BG_COLOR_B, Color.blue(object.getBannerBtn2Color()));
			jsonObj.put(NOTIFICATION_JSON_KEY_BANNER_BTN_2_COLOR, btn2ColorJsonObj);
		}

		jsonObj.put(NOTIFICATION_JSON_KEY_BANNER_BTN_2_URL, object.getBannerBtn2Url());
		jsonObj.put(NOTIFICATION_JSON_KEY_BANNER_BTN_TYPE, object.getBannerBtnType());


		// Each map entry becomes a property of the "dpi" object. A null map leaves the key out,
		// and an empty map writes {}.
		HashMap<String, String> dpiImgUrlMap = object.getDpiImgUrls();
		if (dpiImgUrlMap != null) {
			JSONObject dpiObject = new JSONObject();
			for(String key : dpiImgUrlMap.keySet()) {
				dpiObject.put(key, dpiImgUrlMap.get(key));
			}
			jsonObj.put(NOTIFICATION_JSON_KEY_BANNER_DPI, dpiObject);
		}

		return jsonObj;
	}

	@Override
	public NotificationData parseToModel(String jsonString) throws JSONException {

		JSONObject jsonObject = new JSONObject(jsonString);
		// A "result" wrapper is unwrapped when present; if its value is not an object,
		// getJSONObject throws JSONException.
		if (jsonObject.has(JSON_KEY_RESULT)) {
			jsonObject = jsonObject.getJSONObject(JSON_KEY_RESULT);
		}

		NotificationData message = new NotificationData();
		// getLong, getString and getInt throw JSONException for a missing or unconvertible key, so
		// id, revision, status, open, close, type and format must all be present.
		message.setId(jsonObject.getLong(NOTIFICATION_JSON_KEY_ID));
		message.setRevision(jsonObject.getLong(NOTIFICATION_JSON_KEY_REVISION));
		message.setStatus(jsonObject.getString(NOTIFICATION_JSON_KEY_STATUS));
		// For absent keys the opt reads fall back instead of throwing: optString gives the empty
		// string, optBoolean gives false and optInt gives 0.
		message.setBody(jsonObject.optString(NOTIFICATION_JSON_KEY_BODY));
		message.setTitle(jsonObject.optString(NOTIFICATION_JSON_KEY_TITLE));
		message.setContentUrl(jsonObject.optString(NOTIFICATION_JSON_KEY_CONTENTURL));
		message.setOpen(jsonObject.getLong(NOTIFICATION_JSON_KEY_OPEN));
		message.setClose(jsonObject.getLong(NOTIFICATION_JSON_KEY_CLOSE));
		message.setImmediately(jsonObject.optBoolean(NOTIFICATION_JSON_KEY_IMMEDIATELY));
		message.setStartupOnly(jsonObject.optBoolean(NOTIFICATION_JSON_KEY_STARTUPONLY));
		message.setRepeat(jsonObject.optBoolean(NOTIFICATION_JSON_KEY_REPEAT));
		message.setType(jsonObject.getString(NOTIFICATION_JSON_KEY_TYPE));
		message.setFormat(jsonObject.getInt(NOTIFICATION_JSON_KEY_FORMAT));
		message.setBtnType(jsonObject.optInt(NOTIFICATION_JSON_KEY_BTNTYPE));
		message.setLinkUrl(jsonObject.optString(NOTIFICATION_JSON_KEY_LINKURL));
		message.setMarketAppLink(jsonObject.optString(NOTIFICATION_JSON_KEY_MARKETAPPLINK));
		message.setInterval(jsonObject.optInt(NOTIFICATION_JSON_KEY_INTERVAL));

		// optJSONArray returns null when "targets" is missing or not an array, so the target list
		// is left unset instead of failing the parse.
		JSONArray array = jsonObject.optJSONArray(NOTIFICATION_JSON_KEY_TARGETS);
		if (array != null) {
			message.setTargets(getTargets(array, message));
		}

		message.setBannerViewId(jsonObject.optString(NOTIFICATION_JSON_KEY_VIEW));

		// optJSONObject returns null when the color is missing, which leaves it unset. When the
		// color is present, all three channels are required and getInt throws for a missing one.
		// Color.rgb sets alpha to 255, so {"r":51,"g":102,"b":153} becomes 0xFF336699.
		JSONObject bgColorObj = jsonObject.optJSONObject(NOTIFICATION_JSON_KEY_BG_COLOR);
		if (bgColorObj != null) {
			message.setBannerBgColor(Color.rgb(bgColorObj.getInt(NOTIFICATION_JSON_KEY_BG_COLOR_R), bgColorObj.getInt(NOTIFICATION_JSON_KEY_BG_COLOR_G), bgColorObj.getInt(NOTIFICATION_JSON_KEY_BG_COLOR_B)));
		}

		message.setBannerTitle(jsonObject.optString(NOTIFICATION_JSON_KEY_BANNER_TITLE));

		// Same pattern as the background color: the title color is set only when its object is
		// present, and all three channels must be given.
		JSONObject titleColorObj = jsonObject.optJSONObject(NOTIFICATION_JSON_KEY_BANNER_TITLE_COLOR);
		if (titleColorObj != null) {
			message.setBannerTitleColor(Color.rgb(titleColorObj.getInt(NOTIFICATION_JSON_KEY_BG_COLOR_R), titleColorObj.getInt(NOTIFICATION_JSON_KEY_BG_COLOR_G), titleColorObj.getInt(NOTIFICATION_JSON_KEY_BG_COLOR_B)));
		}

		message.setBannerDescription(jsonObject.optString(NOTIFICATION_JSON_KEY_BANNER_DESCRIPTION));

		// Same pattern again for the description color; a missing object keeps the model's
		// default.
		JSONObject descriptionColorObj = jsonObject.optJSONObject(NOTIFICATION_JSON_KEY_BANNER_DESCRIPTION_COLOR);
		if (descriptionColorObj != null) {
			message.setBannerDescriptionColor(Color.rgb(descriptionColorObj.getInt(NOTIFICATION_JSON_KEY_BG_COLOR_R), descriptionColorObj.getInt(NOTIFICATION_JSON_KEY_BG_COLOR_G), descriptionColorObj.getInt(NOTIFICATION_JSON_KEY_BG_COLOR_B)));
		}

		message.setBannerBtn1Text(jsonObject.optString(NOTIFICATION_JSON_KEY_BANNER_BTN_1_TEXT));

		// The first button's color follows the same r/g/b rule, with every channel required once
		// the object exists.
		JSONObject btn1ColorObj = jsonObject.optJSONObject(NOTIFICATION_JSON_KEY_BANNER_BTN_1_COLOR);
		if (btn1ColorObj != null) {
			message.setBannerBtn1Color(Color.rgb(btn1ColorObj.getInt(NOTIFICATION_JSON_KEY_BG_COLOR_R), btn1ColorObj.getInt(NOTIFICATION_JSON_KEY_BG_COLOR_G), btn1ColorObj.getInt(NOTIFICATION_JSON_KEY_BG_COLOR_B)));
		}

		message.setBannerBtn1Url(jsonObject.optString(NOTIFICATION_JSON_KEY_BANNER_BTN_1_URL));

		message.setBannerBtn2Text(jsonObject.optString(NOTIFICATION_JSON_KEY_BANNER_BTN_2_TEXT));

		// The second button's color follows the same r/g/b rule, with every channel required once
		// the object exists.
		JSONObject btn2ColorObj = jsonObject.optJSONObject(NOTIFICATION_JSON_KEY_BANNER_BTN_2_COLOR);
		if (btn2ColorObj != null) {
			message.setBannerBtn2Color(Color.rgb(btn2ColorObj.getInt(NOTIFICATION_JSON_KEY_BG_COLOR_R), btn2ColorObj.getInt(NOTIFICATION_JSON_KEY_BG_COLOR_G), btn2ColorObj.getInt(NOTIFICATION_JSON_KEY_BG_COLOR_B)));
		}

		message.setBannerBtn2Url(jsonObject.optString(NOTIFICATION_JSON_KEY_BANNER_BTN_2_URL));

		message.setBannerBtnType(jsonObject.optInt(NOTIFICATION_JSON_KEY_BANNER_BTN_TYPE));

		// A missing "dpi" object leaves the map unset. Each value is read with getString, so
		// non-string values arrive as their text form.
		JSONObject dpiObject = jsonObject.optJSONObject(NOTIFICATION_JSON_KEY_BANNER_DPI);
		if (dpiObject != null) {
			HashMap<String, String> dpiImgUrlMap = new HashMap<String, String>();
			Iterator<String> it = dpiObject.keys();
			while(it.hasNext()) {
				String key = it.next();
				dpiImgUrlMap.put(key, dpiObject.getString(key));
			}
			message.setDpiImgUrls(dpiImgUrlMap);
		}

		return message;
	}

	/**
	 * 일련의 알림 대상 정보를 JSON Array로 변환
	 * @param notificationData
	 * @return
	 * @throws JSONException
	 */
	private JSONArray getJSONArray(NotificationData notificationData) throws JSONException {
		// Targets keep their list order in the array.
		List<JSONObject> lst = new ArrayList<JSONObject>();
		for (NotificationTarget target : notificationData.getTargets()) {
			lst.add(toJsonFromNotificationTarget(target));
		}

		return new JSONArray(lst);
	}

	/**
	 * 알림 대상 객체를 JSON String으로 변환
	 * @param notificationTarget
	 * @return
	 * @throws JSONException
	 */
	private JSONObject toJsonFromNotificationTarget(NotificationTarget notificationTarget) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		// The type is written as its toString() text, and toNotificationTargetFromJson reads it
		// back as a string.
		jsonObject.put(NOTIFICATION_TARGET_JSON_KEY_TYPE, notificationTarget.getType().toString());
		jsonObject.put(NOTIFICATION_TARGET_JSON_KEY_VALUE, notificationTarget.getValue());
		jsonObject.put(NOTIFICATION_TARGET_JSON_KEY_CONDITION, notificationTarget.getCondition());

		return jsonObject;
	}

	/**
	 * 복수개의 JSON 타입의 알림 대상 정보를 객체 List로 변환
	 * @param jsonArray
	 * @param parent
	 * @return
	 * @throws JSONException
	 */
	private List<NotificationTarget> getTargets(JSONArray jsonArray, NotificationData parent) throws JSONException {
		List<NotificationTarget> result = new ArrayList<NotificationTarget>();
		for (int idx = 0; idx < jsonArray.length(); idx++) {
			// Each element must be a JSON object. Elements are converted to text and reparsed one
			// at a time, and the first element missing a required key throws and abandons the
			// whole list.
			result.add(toNotificationTargetFromJson(((JSONObject) jsonArray.get(idx)).toString(), parent));
		}

		return result;
	}

	/**
	 * JSON 타입의 알림 대상 정보를 객체로 변환
	 * @param jsonString
	 * @param parent
	 * @return
	 * @throws JSONException
	 */
	private NotificationTarget toNotificationTargetFromJson(String jsonString, NotificationData parent) throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonString);

		NotificationTarget target = new NotificationTarget();
		// getString throws JSONException if type, value or condition is missing, so all three keys
		// are mandatory for every target.
		target.setType(jsonObject.getString(NOTIFICATION_TARGET_JSON_KEY_TYPE));
		target.setValue(jsonObject.getString(NOTIFICATION_TARGET_JSON_KEY_VALUE));
		target.setCondition(jsonObject.getString(NOTIFICATION_TARGET_JSON_KEY_CONDITION));

		return target;
	}
}
