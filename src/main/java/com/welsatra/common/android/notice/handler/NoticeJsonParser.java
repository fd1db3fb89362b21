package com.welsatra.common.android.notice.handler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 전송 객체를 Parsing 하기 위한 Parser 추상 클래스.
 *
 * @param <T> JSON으로 변환할 객체
 */
public abstract class NoticeJsonParser<T> {

	/**
	 * This is the envelope key that most parsers unwrap before reading fields.
	 */
	protected static final String JSON_KEY_RESULT = "result";
	/**
	 * This is the envelope key that ErrorJsonParser reads as a literal.
	 */
	protected static final String JSON_KEY_ERROR = "error";

	/**
	 * 객체를 JSON으로 변환한다.
	 * @param object
	 * @return
	 * @throws JSONException
	 */
	public abstract JSONObject parseToJson(T object) throws JSONException;

	/**
	 * JSON 타입을 객체로 변환한다.
	 * @param jsonString
	 * @return
	 * @throws JSONException
	 */
	public abstract T parseToModel(String jsonString) throws JSONException;
}
