/*
 * Converts NoticeErrorDto to and from an object with errorCode, errorMessage and timestamp.
 * parseToModel reads these fields from beneath an "error" key instead of unwrapping "result",
 * while parseToJson writes them at top level with no wrapper.
 */
package com.welsatra.common.android.notice.handler;

import com.welsatra.common.android.notice.model.NoticeErrorDto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 전송{@link NoticeErrorDto} 객체를 Parsing 하기 위한 Parser Class.
 *
 */
public final class ErrorJsonParser extends NoticeJsonParser<NoticeErrorDto> {

	private static final String ERROR_JSON_KEY_ERRORCODE = "errorCode";

	private static final String ERROR_JSON_KEY_ERRORMESSAGE = "errorMessage";

	private static final String ERROR_JSON_KEY_TIMESTAMP = "timestamp";

	@Override
	public JSONObject parseToJson(NoticeErrorDto object) throws JSONException {
		JSONObject jsonObj = new JSONObject();

		jsonObj.put(ERROR_JSON_KEY_ERRORCODE, object.getErrorCode());
		jsonObj.put(ERROR_JSON_KEY_ERRORMESSAGE, object.getErrorMessage());
		jsonObj.put(ERROR_JSON_KEY_TIMESTAMP, object.getTimestamp());

		return jsonObj;
	}

	@Override
	public NoticeErrorDto parseToModel(String jsonString) throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonString);
		// The literal matches the base-class JSON_KEY_ERROR. getJSONObject throws when "error" is
		// absent or not an object.
		jsonObject = jsonObject.getJSONObject("error");

		NoticeErrorDto errorDto = new NoticeErrorDto();
		// errorCode and timestamp throw when missing, while errorMessage defaults to the empty
		// string.
		errorDto.setErrorCode(jsonObject.getString(ERROR_JSON_KEY_ERRORCODE));
		errorDto.setErrorMessage(jsonObject.optString(ERROR_JSON_KEY_ERRORMESSAGE));
		errorDto.setTimestamp(jsonObject.getLong(ERROR_JSON_KEY_TIMESTAMP));

		return errorDto;
	}
}
