/*
 * Validates a serial for a section by posting a JSON body to the API server and checking its
 * signed reply. The body holds the type, the section id, the device SNO length and a request
 * token. The SNO, its two halves and a timestamp are fixed in the constructor, so all requests
 * from one instance share that timestamp. The reply check uses the same timestamp. If the check
 * passes, the section's meta row is marked valid through the type's DAO.
 */
package com.welsatra.camera.open.resource.bo;

import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.common.push.SNOHelper;
import com.welsatra.camera.open.resource.api.GsonHelper;
import com.welsatra.camera.open.resource.helper.ServerTypeHelper;
import com.welsatra.camera.open.resource.model.ResultContainer;
import com.welsatra.camera.open.resource.net.HttpJsonBodyPostRequestStrategy;
import com.welsatra.camera.open.resource.net.NetworkHelper;
import com.welsatra.common.android.image.HandyProfiler;
import com.welsatra.common.android.utils.model.BaseModel;
import com.welsatra.common.android.utils.util.SecurityUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.zip.GZIPInputStream;

import jp.naver.android.common.exception.InvalidResponseException;
import jp.naver.android.common.exception.InvalidStatusCodeException;
import jp.naver.android.common.http.HandyHttpClientImpl;
import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

import lombok.SneakyThrows;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class MustItemBoImpl implements MustItemBo {

	static final LogObject LOG = new LogObject("njapp");

	private final String sno;
	private final String snoFrontPart;
	private final String snoBackPart;
	private final String timestamp;
	String baseUrl = "/serial/validate";
	private boolean virtuallyValidated;
	private String serial;

	String getUrl() {
		return new StringBuilder(128).append(ServerTypeHelper.getApiServer())
				.append(baseUrl).toString();
	}

	public MustItemBoImpl() {
		this(false);
	}

	public MustItemBoImpl(boolean virtuallyValidated) {
		super();
		this.virtuallyValidated = virtuallyValidated;

		final Date now = new Date();
		sno = SNOHelper.getSNO();
		// The SNO is split at length / 2; for a 7-character SNO, the front gets the first 3 and
		// the back gets the last 4.
		snoFrontPart = sno.substring(0, sno.length() / 2);
		snoBackPart = sno.substring(sno.length() / 2, sno.length());
		// Milliseconds since the epoch; both the token and the reply check use this one value.
		timestamp = Long.toString(now.getTime());
	}

	public static class SerialJsonBody {

		ResourceType type;
		long sectionId;
		int snoLength;
		String requestToken;
	}

	@Override
	@SneakyThrows
	public boolean isSerialValid(ResourceType type, long sectionId,
			String serial) {

		// Must be set before buildRequestToken and checkResult, which both read the serial from
		// this field.
		this.serial = serial;

		SerialJsonBody body = new SerialJsonBody();

		body.type = type;
		body.sectionId = sectionId;
		body.snoLength = sno.length();
		body.requestToken = buildRequestToken();

		HttpJsonBodyPostRequestStrategy post = new HttpJsonBodyPostRequestStrategy();
		post.setJsonBody(new Gson().toJson(body));
		HandyHttpClientImpl client = new HandyHttpClientImpl();
		client.setHttpReqeustStategy(post);
		HandyProfiler timer = new HandyProfiler(LOG);
		HttpEntity entity = null;
		InputStream contentIs = null;
		try {

			HttpResponse httpResponse = client.getHttpResponse(getUrl());
			entity = httpResponse.getEntity();

			// A gzip Content-Encoding header, in any letter case, wraps the body in a
			// GZIPInputStream before parsing.
			Header firstHeader = httpResponse.getFirstHeader("Content-Encoding");
			if (firstHeader != null
					&& firstHeader.getValue().equalsIgnoreCase("gzip")) {
				contentIs = new GZIPInputStream(entity.getContent());
			} else {
				contentIs = entity.getContent();
			}

			Gson gson = GsonHelper.buildDateParsableGson();
			// The TypeToken keeps the generic type ResultContainer<ResponseResult>, which erasure
			// would otherwise lose for Gson.
			Type jsonType = new TypeToken<ResultContainer<ResponseResult>>() {
			}.getType();
			ResultContainer<ResponseResult> container = gson.fromJson(
					new InputStreamReader(contentIs), jsonType);

			if (AppConfig.isDebug()) {
				LOG.info("isSerialValid result => " + container.result);
			}
			return checkResult(body, container.result);
		} catch (IOException e) {
			LOG.warn(e);
			// @SneakyThrows lets this checked exception leave the method without a throws clause.
			throw new InvalidResponseException(e);
		} catch (InvalidStatusCodeException e) {
			LOG.warn(e);
			throw e;
		} finally {
			if (AppConfig.isDebug()) {
				timer.tockWithDebug(String.format("isSerialValid "));
			}
			// Runs on every path, including the successful return, to close the stream, entity and
			// client.
			NetworkHelper.cleanUp(contentIs, entity, client);
		}
	}

	private boolean checkResult(SerialJsonBody body, ResponseResult result) {
		// An instance built with virtuallyValidated true commits the section as valid without
		// reading the response.
		if (virtuallyValidated) {
			commitValidatedInDB(body);
			return true;
		}

		if (!result.validation) {
			return false;
		}

		// Passes only if the decrypted server signature equals the digest of serial, "_" and this
		// instance's timestamp; for serial ABC and timestamp 1000 that is the digest of
		// "ABC_1000".
		final String serverSignatureText = SecurityUtil.decrypt(result.signature);
		final String localSignatureText = SecurityUtil.digest(serial + "_" + timestamp);

		final boolean resultValidated = localSignatureText.equals(serverSignatureText);
		if (resultValidated) {
			commitValidatedInDB(body);
		}
		return resultValidated;
	}

	void commitValidatedInDB(SerialJsonBody body) {
		body.type.getSectionMetaDao().updateMustItemValidate(body.sectionId, true);
	}

	static class ResponseResult extends BaseModel {

		boolean validation;
		String signature;

	}

	private String buildRequestToken() {
		// Token layout: the MD5 of (front half + encrypted text + back half), followed by that
		// same string; for SNO "abcd" the middle part sits between "ab" and "cd".
		final String encryptedSerialSNOTimestamp = SecurityUtil.encrypt(sno
				+ "_" + serial + "_" + timestamp);
		final String snoTokenPart = snoFrontPart + encryptedSerialSNOTimestamp
				+ snoBackPart;

		return SecurityUtil.getMD5(snoTokenPart) + snoTokenPart;
	}

	@Override
	public void setItemValid(ResourceType type, long sectionId, boolean b) {
		// Sets the flag directly, with no server call.
		type.getSectionMetaDao().updateMustItemValidate(sectionId, b);
	}

}
