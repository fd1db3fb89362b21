/*
 * Converts DocumentList to and from a JSON object with "nextSeq", "count" and a "documents" array,
 * delegating each array entry to DocumentContentParser. Writing emits the array only when the
 * document list is non-null. Reading unwraps a "result" wrapper, requires "count" and "documents",
 * and defaults "nextSeq" to 0.
 */
package com.welsatra.common.android.notice.handler;

import com.welsatra.common.android.notice.board.model.DocumentContent;
import com.welsatra.common.android.notice.board.model.DocumentList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 전송{@link DocumentList} 객체를 Parsing 하기 위한 Parser Class.
 *
 */
public final class DocumentListParser extends NoticeJsonParser<DocumentList> {

	private static final String DOCUMENT_LIST_JSON_KEY_NEXTSEQ = "nextSeq";

	private static final String DOCUMENT_LIST_JSON_KEY_COUNT = "count";

	private static final String DOCUMENT_LIST_JSON_KEY_DOCUMENTS = "documents";

	/**
	 * Used in both directions. toJsonObject turns one DocumentContent into an object and returns
	 * null for a null entry; fromJson rebuilds one from text and returns null for an empty string.
	 */
	NoticeJsonHandler<DocumentContent> contentHandler = new NoticeJsonHandler<DocumentContent>(new DocumentContentParser());

	@Override
	public JSONObject parseToJson(DocumentList object) throws JSONException {
		JSONObject jsonObj = new JSONObject();

		jsonObj.put(DOCUMENT_LIST_JSON_KEY_NEXTSEQ, object.getNextSeq());
		jsonObj.put(DOCUMENT_LIST_JSON_KEY_COUNT, object.getCount());

		if (object.getDocuments() != null) {
			jsonObj.put(DOCUMENT_LIST_JSON_KEY_DOCUMENTS, getJSONArray(object));
		}

		return jsonObj;
	}

	@Override
	public DocumentList parseToModel(String jsonString) throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonString);
		if (jsonObject.has(JSON_KEY_RESULT)) {
			jsonObject = jsonObject.getJSONObject(JSON_KEY_RESULT);
		}

		DocumentList documentList = new DocumentList();

		// optLong gives 0 when "nextSeq" is missing, while getInt throws for a missing "count".
		documentList.setNextSeq(jsonObject.optLong(DOCUMENT_LIST_JSON_KEY_NEXTSEQ));
		documentList.setCount(jsonObject.getInt(DOCUMENT_LIST_JSON_KEY_COUNT));

		// getJSONArray throws JSONException if "documents" is missing or not an array, so an empty
		// list has to arrive as [].
		JSONArray array = jsonObject.getJSONArray(DOCUMENT_LIST_JSON_KEY_DOCUMENTS);
		if (array != null) {
			documentList.setDocuments(getDocuments(array));
		}

		return documentList;
	}


	/**
	 * 일련의 저장글 정보를 JSON String으로 변환
	 * @param documentList
	 * @return
	 * @throws JSONException
	 */
	private JSONArray getJSONArray(DocumentList documentList) throws JSONException {
		// Documents keep their list order in the array, and an empty list yields [].
		List<JSONObject> lst = new ArrayList<JSONObject>();
		for (DocumentContent documentContent : documentList.getDocuments() ) {
			lst.add(toJsonFromDocumentContent(documentContent));
		}

		return new JSONArray(lst);
	}

	/**
	 * 저장글 객체를 JSON String으로 변환
	 * @param documentContent
	 * @return
	 * @throws JSONException
	 */
	private JSONObject toJsonFromDocumentContent(DocumentContent documentContent) throws JSONException {
		return contentHandler.toJsonObject(documentContent);
	}

	/**
	 * 복수개의 JSON 타입의 저장글 정보를 객체 List로 변환
	 * @param jsonArray
	 * @return
	 * @throws JSONException
	 */
	private List<DocumentContent> getDocuments(JSONArray jsonArray) throws JSONException {
		List<DocumentContent> result = new ArrayList<DocumentContent>();
		for (int idx = 0; idx < jsonArray.length(); idx++) {
			// Each entry must be a JSON object. It is turned back into text so the content handler
			// can parse it, which means DocumentContentParser also unwraps an entry that carries
			// its own "result" key.
			result.add(toDocumentContentFromJson(((JSONObject) jsonArray.get(idx)).toString()));
		}

		return result;
	}

	/**
	 * JSON 타입의 저장글 정보를 객체로 변환
	 * @param jsonString
	 * @return
	 * @throws JSONException
	 */
	private DocumentContent toDocumentContentFromJson(String jsonString) throws JSONException {
		return contentHandler.fromJson(jsonString);
	}

}
