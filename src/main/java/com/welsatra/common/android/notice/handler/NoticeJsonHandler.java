package com.welsatra.common.android.notice.handler;

import com.welsatra.common.android.notice.commons.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 전송 객체로, 객체를 JSON으로 변환하거나 JSON을 객체로 변환하는 Handler Class.
 *
 * @param <T> JSON으로 변환할 객체
 */
public class NoticeJsonHandler<T> {

	/**
	 * This is null when the no-argument constructor was used. Every conversion then fails until a
	 * parser is supplied.
	 */
	private NoticeJsonParser<T> parser;

	public NoticeJsonHandler() {}

	public NoticeJsonHandler(NoticeJsonParser<T> parser) {
		this.parser = parser;
	}

	/**
	 * 객체를 JSON String으로 변환한다.
	 *
	 * @param object An object to parse into JSON.
	 * @return A {@link String} representation of an {@link Object}.
	 * @throws JSONException
	 */
	public String toJson(T object) throws JSONException {
		return toJsonObject(object).toString();
	}

	/**
	 * 객체를 {@link JSONObject}로 변환한다.
	 *
	 * @param object An object to parse into JSON.
	 * @return A {@link JSONObject}, or null if the object is null.
	 * @throws JSONException
	 */
	public JSONObject toJsonObject(T object) throws JSONException {
		// Null input yields null without calling the parser.
		if (object == null) {
			return null;
		}
		return parser.parseToJson(object);
	}

	/**
	 * Server에서 전송해 주는 JSON Stream으로부터 객체를 변환한다.
	 *
	 * @param jsonInputStream A stream containing JSON to parse into an {@link Object}.
	 * @return An {@link Object} representation of the provided JSON.
	 * @throws JSONException
	 */
	public T fromJson(InputStream jsonInputStream) throws JSONException {
		// Read failures are swallowed by getStringFromInputStream. A truncated stream therefore
		// surfaces as a JSONException or as null, not as an IOException.
		return fromJson(getStringFromInputStream(jsonInputStream));
	}

	/**
	 * Server에서 전송해 주는 JSON String로부터 객체를 변환한다.
	 *
	 * @param jsonString A String containing JSON to parse into an {@link Object}.
	 * @return An {@link Object} representation of the provided JSON.
	 * @throws JSONException
	 */
	public T fromJson(String jsonString) throws JSONException {
		// Null or empty input yields null instead of reaching the parser.
		if (StringUtils.isEmpty(jsonString)) {
			return null;
		}

		return parser.parseToModel(jsonString);
	}


    /**
     * JSON을 표현한 Stream을  String으로 변환(BufferedReader를 이용)
     * @param is
     * @return
     */
    private String getStringFromInputStream(InputStream is) {

    	BufferedReader br = null;
    	StringBuilder responseSb = new StringBuilder();

		try {

			// The reader uses the platform default charset. The stream is not closed here, so
			// closing it stays with the caller.
			br = new BufferedReader(new InputStreamReader(is));
			String line;
			while((line =br.readLine()) != null) {
				// readLine drops line breaks. This is harmless for valid JSON, because raw
				// newlines may only appear as whitespace between tokens.
				responseSb.append(line);
			}

		} catch (IOException e) {
			// read errors are ignored; whatever was read so far is returned
		}

		return responseSb.toString();
    }
}
