/*
 * Converts a NotificationList to and from JSON, writing and reading the lastRv, count, timestamp,
 * internal and notifications keys. Each notification item is handed to a NoticeJsonHandler built
 * on NotificationDataParser, so this parser handles only the outer object and the array.
 * parseToModel also accepts input wrapped in a top-level result object, while parseToJson writes
 * no such wrapper.
 */
package com.welsatra.common.android.notice.handler;

import com.welsatra.common.android.notice.notification.model.NotificationData;
import com.welsatra.common.android.notice.notification.model.NotificationList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * NotificationList를 JSON 문자열로 변환해주는 클래스.
 * 
 */

public final class NotificationListParser extends NoticeJsonParser<NotificationList> {

	private static final String NOTIFICATION_LIST_JSON_KEY_LASTRV = "lastRv";
	private static final String NOTIFICATION_LIST_JSON_KEY_COUNT = "count";
	private static final String NOTIFICATION_LIST_JSON_KEY_TIMESTAMP = "timestamp";
	private static final String NOTIFICATION_LIST_JSON_KEY_INTERNAL = "internal";
	private static final String NOTIFICATION_LIST_JSON_KEY_NOTIFICATIONS = "notifications";

	/**
	 * One handler per parser instance, used in both directions for every notification element.
	 */
	NoticeJsonHandler<NotificationData> notificationDataHandler = new NoticeJsonHandler<NotificationData>(
			new NotificationDataParser());

	@Override
	public JSONObject parseToJson(NotificationList model) throws JSONException {
		JSONObject json = new JSONObject();
		json.put(NOTIFICATION_LIST_JSON_KEY_LASTRV, model.getLastRv());
		json.put(NOTIFICATION_LIST_JSON_KEY_COUNT, model.getCount());
		json.put(NOTIFICATION_LIST_JSON_KEY_TIMESTAMP, model.getTimestamp());
		json.put(NOTIFICATION_LIST_JSON_KEY_INTERNAL, model.isInternal());
		// With a null list the notifications key is left out entirely, rather than written as an
		// empty array or null.
		if (model.getNotifications() != null) {
			json.put(NOTIFICATION_LIST_JSON_KEY_NOTIFICATIONS, getJSONArray(model));
		}
		return json;
	}

	@Override
	public NotificationList parseToModel(String data) throws JSONException {
		JSONObject json = new JSONObject(data);
		// Unwraps a server-style envelope: for {"result":{"lastRv":5,...}} the fields are read
		// from the inner object, and unwrapped input is read as is.
		if (json.has("result")) {
			json = json.getJSONObject("result");
		}
		NotificationList model = new NotificationList();
		// lastRv, count and timestamp are required; if any is missing or not numeric, getLong or
		// getInt throws JSONException and no model is returned.
		model.setLastRv(json.getLong(NOTIFICATION_LIST_JSON_KEY_LASTRV));
		model.setCount(json.getInt(NOTIFICATION_LIST_JSON_KEY_COUNT));
		model.setTimestamp(json.getLong(NOTIFICATION_LIST_JSON_KEY_TIMESTAMP));
		// internal is optional and reads as false when absent.
		model.setInternal(json.optBoolean(NOTIFICATION_LIST_JSON_KEY_INTERNAL));
		JSONArray notificationsObjts = json.optJSONArray(NOTIFICATION_LIST_JSON_KEY_NOTIFICATIONS);
		// Without a notifications array the model's list setter is never called.
		if (notificationsObjts != null) {
			model.setNotifications(getNotifications(notificationsObjts));
		}

		return model;
	}

	private JSONArray getJSONArray(NotificationList model) throws JSONException {
		List<JSONObject> array = new ArrayList<JSONObject>();
		for (NotificationData data : model.getNotifications()) {
			array.add(toJsonFromNotificationData(data));
		}

		return new JSONArray(array);
	}

	private JSONObject toJsonFromNotificationData(NotificationData data) throws JSONException {
		return notificationDataHandler.toJsonObject(data);
	}

	private List<NotificationData> getNotifications(JSONArray notificationsArry) throws JSONException {
		List<NotificationData> notifications = new ArrayList<NotificationData>();
		for (int i = 0; i < notificationsArry.length(); i++) {
			// Each element must be a JSON object, or the cast throws ClassCastException; it is
			// turned back into a string because the handler's fromJson takes text.
			NotificationData data = toNotificationDataFromJson(((JSONObject) notificationsArry.get(i)).toString());
			notifications.add(data);
		}
		return notifications;
	}

	private NotificationData toNotificationDataFromJson(String json) throws JSONException {
		return notificationDataHandler.fromJson(json);
	}
}
