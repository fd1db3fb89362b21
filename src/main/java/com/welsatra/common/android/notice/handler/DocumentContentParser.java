/*
 * Converts DocumentContent to and from a JSON object of eight fields; DocumentListParser also uses
 * it, through a NoticeJsonHandler, for each entry of a list. On input, a "result" wrapper is
 * unwrapped first. After that, id, revision, registered, fmtRegistered and updated are required,
 * while newBadge, title and body may be absent.
 */
package com.welsatra.common.android.notice.handler;

import com.welsatra.common.android.notice.board.model.DocumentContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 전송{@link DocumentContent} 객체를 Parsing 하기 위한 Parser Class.
 *
 */
public final class DocumentContentParser extends NoticeJsonParser<DocumentContent> {

	private static final String DOCUMENT_CONTENT_JSON_KEY_ID = "id";

	private static final String DOCUMENT_CONTENT_JSON_KEY_REVISION = "revision";

	private static final String DOCUMENT_CONTENT_JSON_KEY_REGISTERED = "registered";

	private static final String DOCUMENT_CONTENT_JSON_KEY_FMT_REGISTERED = "fmtRegistered";

	private static final String DOCUMENT_CONTENT_JSON_KEY_UPDATED = "updated";

	private static final String DOCUMENT_CONTENT_JSON_KEY_NEWBADGE = "newBadge";

	private static final String DOCUMENT_CONTENT_JSON_KEY_TITLE = "title";

	private static final String DOCUMENT_CONTENT_JSON_KEY_BODY = "body";

	@Override
	public JSONObject parseToJson(DocumentContent object) throws JSONException {
		JSONObject jsonObj = new JSONObject();

		jsonObj.put(DOCUMENT_CONTENT_JSON_KEY_ID, object.getId());
		jsonObj.put(DOCUMENT_CONTENT_JSON_KEY_REVISION, object.getRevision());
		jsonObj.put(DOCUMENT_CONTENT_JSON_KEY_REGISTERED, object.getRegistered());
		jsonObj.put(DOCUMENT_CONTENT_JSON_KEY_FMT_REGISTERED, object.getFmtRegistered());
		jsonObj.put(DOCUMENT_CONTENT_JSON_KEY_UPDATED, object.getUpdated());
		// newBadge is written as a JSON boolean, which optBoolean reads back unchanged.
		jsonObj.put(DOCUMENT_CONTENT_JSON_KEY_NEWBADGE, object.isNewBadge());
		jsonObj.put(DOCUMENT_CONTENT_JSON_KEY_TITLE, object.getTitle());
		jsonObj.put(DOCUMENT_CONTENT_JSON_KEY_BODY, object.getBody());

		return jsonObj;
	}

	@Override
	public DocumentContent parseToModel(String jsonString) throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonString);
		if (jsonObject.has(JSON_KEY_RESULT)) {
			jsonObject = jsonObject.getJSONObject(JSON_KEY_RESULT);
		}

		DocumentContent content = new DocumentContent();

		// Each get call throws JSONException when its key is missing, so one absent required field
		// rejects the whole document. revision, registered and updated must be numbers, or numeric
		// strings, that fit in a long.
		content.setId(jsonObject.getString(DOCUMENT_CONTENT_JSON_KEY_ID));
		content.setRevision(jsonObject.getLong(DOCUMENT_CONTENT_JSON_KEY_REVISION));
		content.setRegistered(jsonObject.getLong(DOCUMENT_CONTENT_JSON_KEY_REGISTERED));
		content.setFmtRegistered(jsonObject.getString(DOCUMENT_CONTENT_JSON_KEY_FMT_REGISTERED));
		content.setUpdated(jsonObject.getLong(DOCUMENT_CONTENT_JSON_KEY_UPDATED));
		// The opt reads never throw for a missing key: newBadge becomes false, and title and body
		// become the empty string, not null.
		content.setNewBadge(jsonObject.optBoolean(DOCUMENT_CONTENT_JSON_KEY_NEWBADGE));
		content.setTitle(jsonObject.optString(DOCUMENT_CONTENT_JSON_KEY_TITLE));
		content.setBody(jsonObject.optString(DOCUMENT_CONTENT_JSON_KEY_BODY));

		return content;
	}
}
