/*
 * Converts UnifiedNoticesData, which combines a notification list, a board new count and app info,
 * to and from one JSON object under the keys notifications, noticeNewCount and app. Each section
 * is stored as either {"result": ...} or {"error": ...}, so a single object can carry success for
 * some sections and failure for others. Each section's data goes through its own
 * NoticeJsonHandler, and each failing section goes through the shared errorHandler.
 */
package com.welsatra.common.android.notice.handler;

import com.welsatra.common.android.notice.appinfo.dto.AppInfoData;
import com.welsatra.common.android.notice.board.model.BoardNewCount;
import com.welsatra.common.android.notice.model.NoticeErrorDto;
import com.welsatra.common.android.notice.notification.model.NotificationList;
import com.welsatra.common.android.notice.notification.model.UnifiedNoticesData;

import org.json.JSONException;
import org.json.JSONObject;

public final class UnifiedNoticesDataParser extends NoticeJsonParser<UnifiedNoticesData> {

    private static final String UNIFIED_NOTICES_JSON_KEY_NOTIFICATIONS = "notifications";
    private static final String UNIFIED_NOTICES_JSON_KEY_NEWCOUNT = "noticeNewCount";
    private static final String UNIFIED_NOTICES_JSON_KEY_APPINFO = "app";

    NoticeJsonHandler<NotificationList> notificationListHandler = new NoticeJsonHandler<NotificationList>(new NotificationListParser());
    NoticeJsonHandler<BoardNewCount> newCountHandler = new NoticeJsonHandler<BoardNewCount>(new BoardNewCountParser());
    NoticeJsonHandler<AppInfoData> appInfoHandler = new NoticeJsonHandler<AppInfoData>(new AppInfoParser());

    /**
     * Shared by all three sections for their error halves.
     */
    NoticeJsonHandler<NoticeErrorDto> errorHandler = new NoticeJsonHandler<NoticeErrorDto>(new ErrorJsonParser());

    @Override
    public JSONObject parseToJson(UnifiedNoticesData model) throws JSONException {
        JSONObject json = new JSONObject();
        // A section takes the result form whenever its data field is non-null; otherwise the
        // matching error field is written, whatever its value.
        if (model.notifications != null) {
            json.put(UNIFIED_NOTICES_JSON_KEY_NOTIFICATIONS, new JSONObject().put("result", notificationListHandler.toJsonObject(model.notifications)));
        } else {
            json.put(UNIFIED_NOTICES_JSON_KEY_NOTIFICATIONS, new JSONObject().put("error", errorHandler.toJsonObject(model.notificationError)));
        }
        if (model.newCount != null) {
            json.put(UNIFIED_NOTICES_JSON_KEY_NEWCOUNT, new JSONObject().put("result", newCountHandler.toJsonObject(model.newCount)));
        } else {
            json.put(UNIFIED_NOTICES_JSON_KEY_NEWCOUNT, new JSONObject().put("error", errorHandler.toJsonObject(model.newCountError)));
        }
        if (model.appInfo != null) {
            json.put(UNIFIED_NOTICES_JSON_KEY_APPINFO, new JSONObject().put("result", appInfoHandler.toJsonObject(model.appInfo)));
        } else {
            json.put(UNIFIED_NOTICES_JSON_KEY_APPINFO, new JSONObject().put("error", errorHandler.toJsonObject(model.appInfoError)));
        }

        return json;
    }

    @Override
    public UnifiedNoticesData parseToModel(String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        // A top-level result wrapper around the whole object is stripped first.
        if (json.has("result")) {
            json = json.getJSONObject("result");
        }

        UnifiedNoticesData model = new UnifiedNoticesData();
        // Each of the three keys must be present as an object, or getJSONObject throws
        // JSONException.
        JSONObject notifications = json.getJSONObject(UNIFIED_NOTICES_JSON_KEY_NOTIFICATIONS);
        // The branch is chosen only by the presence of result: for {"result":{...}} the data field
        // is set, for {"error":{...}} or any other object the error field is set, and the opposite
        // field stays unset.
        if (notifications.has("result")) {
            // The section is passed still wrapped; NotificationListParser.parseToModel strips a
            // leading result key itself.
            model.notifications = notificationListHandler.fromJson(notifications.toString());
        } else {
            model.notificationError = errorHandler.fromJson(notifications.toString());
        }

        JSONObject newCount = json.getJSONObject(UNIFIED_NOTICES_JSON_KEY_NEWCOUNT);
        if (newCount.has("result")) {
            model.newCount = newCountHandler.fromJson(newCount.toString());
        } else {
            model.newCountError = errorHandler.fromJson(newCount.toString());
        }

        JSONObject appInfo = json.getJSONObject(UNIFIED_NOTICES_JSON_KEY_APPINFO);
        if (appInfo.has("result")) {
            model.appInfo = appInfoHandler.fromJson(appInfo.toString());
        } else {
            model.appInfoError = errorHandler.fromJson(appInfo.toString());
        }
        return model;
    }
}
