/*
 * Asks the API server which products are available to this device and copies the reply's promotion
 * data into the local promotion table. A request is sent only when both a device id and an
 * encrypted return parameter exist. Free products and completed event ids are stored before the
 * reply's returnParam is checked. The available product list is returned only if that check
 * passes. The result is null on any failure, an empty array when a verified reply lists no
 * products, and the ids otherwise.
 */
package com.welsatra.camera.open.common.billing;

import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.resource.dao.PromotionDao;
import com.welsatra.camera.open.resource.helper.ServerTypeHelper;
import com.welsatra.common.android.billing.api.util.HttpUtil;
import com.welsatra.common.android.image.AndroidHttpClient;

import jp.naver.android.common.http.HandyHttpClientImpl;
import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAvailableProductHttpTask {

	private static final LogObject LOG = BillingFacade.LOG;

	public static final String SUB_URL = "/shop/availableProduct";

	public String[] execute(String deviceId) {
		String apiServerAddress = ServerTypeHelper.getApiServer();
		String availableProductApi = apiServerAddress + SUB_URL;
		SecureReturnParam secureParam = new SecureReturnParam(deviceId);
		String encrtptedReturnParam = secureParam.getEncryptedReturnParam();

		if (deviceId != null && encrtptedReturnParam != null) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("deviceId", deviceId);
				if (encrtptedReturnParam != null) {
					jsonObject.put("returnParam", encrtptedReturnParam);
				}
			} catch (JSONException e) {
				LOG.error("GetAvailableProduct", e);
				return null;
			}

			try {
				LOG.debug("GetAvailableProduct request json=" + jsonObject);
				JSONObject jsonResponse = executeInternal(availableProductApi, jsonObject);
				JSONObject jsonResult = jsonResponse.optJSONObject("result");

				if (jsonResult != null) {
					PromotionDao promotionDao = DBContainer.instance().promotionDao;
					// The table is emptied before the inserts, so it reflects only the latest
					// reply. If an insert or getLong throws, the rows written so far stay in the
					// table and null is returned.
					promotionDao.delete();

					JSONArray freeProductArray = jsonResult.optJSONArray("availableFreeProducts");
					if (freeProductArray != null) {
						for (int i = 0; i < freeProductArray.length(); i++) {
							promotionDao.insertFreeProduct(freeProductArray.optString(i));
						}
					}
					JSONArray completedArray = jsonResult.optJSONArray("completeEvents");
					if (completedArray != null) {
						for (int i = 0; i < completedArray.length(); i++) {
							promotionDao.insertCompleted(completedArray.getLong(i));
						}
					}

					LOG.debug("GetAvailableProduct result json=" + jsonResult);
					String encrtptedReturnParam2 = jsonResult.optString("returnParam", "");
					// A mismatch falls through to return null, but the promotion rows written
					// above remain.
					if (secureParam.isCorrectReturnParam(encrtptedReturnParam2)) {
						JSONArray jsonArray = jsonResult.optJSONArray("availableProducts");
						if (jsonArray != null) {
							String[] availableProducts = new String[jsonArray.length()];
							for (int i = 0; i < availableProducts.length; i++) {
								availableProducts[i] = jsonArray.optString(i);
							}
							return availableProducts;
						} else {
							return new String[] {};
						}
					} else {
						if (AppConfig.isDebug()) {
							LOG.error("GetAvailableProduct decryption fail.");
						}
					}
				} else {
					ServerErrorHelper.buildException(jsonResponse.optJSONObject("error"));
				}
			} catch (Exception e) {
				if (AppConfig.isDebug()) {
					LOG.error("GetAvailableProduct", e);
				}
			}
		} else {
			LOG.error("GetAvailableProduct This device doesn't support billing. " + deviceId + ", " + encrtptedReturnParam);
		}
		return null;
	}

	//getting AvailableProduct
	protected JSONObject executeInternal(String api, JSONObject jsonObject) throws Exception {
		// Posts the JSON text and parses the whole body. A reply with no entity becomes
		// ClientProtocolException and non-JSON text becomes JSONException, and execute catches
		// both.
		HttpPost httpPost = HttpUtil.getHttpPost(api, jsonObject.toString());

		AndroidHttpClient httpClient = AndroidHttpClient.newInstance(HandyHttpClientImpl.userAgent);
		HttpResponse httpResponse = httpClient.execute(httpPost);
		HttpEntity entity = httpResponse.getEntity();
		if (entity != null) {
			String strResult = EntityUtils.toString(entity);
			JSONObject jsonObject2 = new JSONObject(strResult);

			return jsonObject2;
		}
		throw new ClientProtocolException("Response entity is null");
	}
}
