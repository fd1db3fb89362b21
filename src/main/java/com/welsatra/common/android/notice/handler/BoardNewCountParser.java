/*
 * Maps BoardNewCount to and from a JSON object holding only an integer "newCount", unwrapping a
 * "result" wrapper on input when present.
 */
package com.welsatra.common.android.notice.handler;

import com.welsatra.common.android.notice.board.model.BoardNewCount;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 전송{@link BoardNewCount} 객체를 Parsing 하기 위한 Parser Class.
 *
 */
public final class BoardNewCountParser extends NoticeJsonParser<BoardNewCount> {

	private static final String BOARD_NEW_COUNT_JSON_KEY_NEWCOUNT = "newCount";

	@Override
	public JSONObject parseToJson(BoardNewCount object) throws JSONException {
		JSONObject jsonObj = new JSONObject();

		jsonObj.put(BOARD_NEW_COUNT_JSON_KEY_NEWCOUNT, object.getNewCount());

		return jsonObj;
	}

	@Override
	public BoardNewCount parseToModel(String jsonString) throws JSONException {

		JSONObject jsonObject = new JSONObject(jsonString);
		if (jsonObject.has(JSON_KEY_RESULT)) {
			jsonObject = jsonObject.getJSONObject(JSON_KEY_RESULT);
		}

		BoardNewCount newCount = new BoardNewCount();
		// getInt throws JSONException when "newCount" is missing or not numeric, so such a reply
		// fails instead of defaulting to zero.
		newCount.setNewCount(jsonObject.getInt(BOARD_NEW_COUNT_JSON_KEY_NEWCOUNT));

		return newCount;
	}
}
