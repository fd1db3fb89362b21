/*
 * Sends a reservation request as a JSON POST and turns the server's reply into a
 * ReservationResultEx. reserveToServer(JSONObject) adds the device id, a store code and an
 * encrypted return parameter to the body, then hands the HTTP work to the request overload. When
 * the reply carries force-enabled products and its timestamp checks out, it decrypts those product
 * ids in place. The last result and the SecureReturnParam that produced it are kept in fields, so
 * subclasses can later verify a returned value with isCorrectReturnParam. Network and parse
 * failures come back as a numeric status with a message rather than as exceptions.
 */
package com.welsatra.camera.open.common.billing;

import android.content.Context;

import com.welsatra.camera.open.common.constant.ErrorCode;
import com.welsatra.camera.open.common.push.SNOHelper;
import com.welsatra.camera.open.resource.exception.ClientInvalidTimeException;
import com.welsatra.common.android.billing.ReservationResult;
import com.welsatra.common.android.billing.api.util.HttpUtil;
import com.welsatra.common.android.image.AndroidHttpClient;
import com.welsatra.common.android.utils.util.SecurityUtil;
import com.navercorp.nelo2.android.NeloLog;

import java.net.UnknownHostException;

import jp.naver.android.common.http.HandyHttpClientImpl;
import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonReserveHttpTask {

	private static final LogObject LOG = BillingFacade.LOG;

	//HTTP config
	private int retryMax = 3;
	/**
	 * Incremented on each UnknownHostException retry, so with retryMax 3 a request gets up to
	 * three retries before it ends with status 91.
	 */
	private int retryCount = 0;

	protected final Context context;
	protected final String reservationUrl;

	//result
	protected ReservationResultEx reservationResult;
	/**
	 * Set only after a request was actually sent. While it is null, isCorrectReturnParam accepts
	 * any value.
	 */
	private SecureReturnParam secureReturnParam;

	public CommonReserveHttpTask(Context context, String reservationUrl) {
		this.context = context;
		this.reservationUrl = reservationUrl;
	}

	/**
	 * Returns false only when a stored SecureReturnParam rejects the value. Before any request has
	 * been sent there is nothing to compare against, so it returns true.
	 */
	protected final boolean isCorrectReturnParam(String checkingEncrtptedReturnParam) {
		if (secureReturnParam != null) {
			if (!secureReturnParam.isCorrectReturnParam(checkingEncrtptedReturnParam)) {
				LOG.warn("returnParam check failed. " + checkingEncrtptedReturnParam + ", " + secureReturnParam);
				return false;
			}
		}
		return true;
	}

	protected ReservationResultEx reserveToServer(JSONObject jsonObject) {
		if (AppConfig.isDebug()) {
			LOG.info(String.format("CommonReserveHttpTask.reserveToServer (%s, %s)", reservationUrl, jsonObject));
		}

		// Without a device id or an encrypted return parameter, no request is sent and status 99
		// is returned.
		String deviceId = SNOHelper.getSNO();
		SecureReturnParam secureParam = new SecureReturnParam(deviceId);
		String encrtptedReturnParam = secureParam.getEncryptedReturnParam();
		if (deviceId != null && encrtptedReturnParam != null) {
			try {
				jsonObject.put("deviceId", deviceId);
				jsonObject.put("appStoreCode", "GOOGLE");

				if (encrtptedReturnParam != null) {
					jsonObject.put("returnParam", encrtptedReturnParam);
				}
			} catch (JSONException e) {
				LOG.error("CommonReserveTask ", e);
				ReservationResultEx result = new ReservationResultEx();
				result.status = 99;
				result.message = "JSON error";
				return result;
			}

			LOG.debug("CommonReserveTask request json=" + jsonObject);

			ReservationResultEx result = reserveToServer(HttpUtil.getHttpPost(reservationUrl, jsonObject.toString()));

			if (result.getForceEnabledProducts() != null) {
				// Product ids are decrypted only when the echoed returnParam passes the timestamp
				// check. Otherwise they stay exactly as received.
				if (secureParam.isCorrectTimestamp(result.returnParam)) {
					LOG.debug("CommonReserveTask returnParam correct");

					for (int i = 0; i < result.getForceEnabledProducts().length; i++) {
						result.getForceEnabledProducts()[i] = SecurityUtil.decrypt(result.getForceEnabledProducts()[i]);
						LOG.debug("CommonReserveTask forceEnabledProducts " + i + ":" + result.getForceEnabledProducts()[i]);
					}
				}
			}
			// Both fields are set only on this path, which pairs the result with the parameter
			// that produced it.
			this.reservationResult = result;
			this.secureReturnParam = secureParam;
			return result;

		} else {
			LOG.error("CommonReserveTask This device doesn't support billing. " + deviceId + ", " + encrtptedReturnParam);
			ReservationResultEx result = new ReservationResultEx();
			result.status = 99;
			result.message = "Device not support.";
			return result;
		}
	}
	
    /**
     * Fills result from the "result" object. A missing "status" throws JSONException, which the
     * caller maps to status 92. Without a "result" object, the "error" object goes to
     * ServerErrorHelper.buildException, and any exception it raises reaches the caller's catch
     * blocks.
     */
    private static void getReservationResultFromJson(JSONObject jsonObject, ReservationResultEx result) throws Exception {
        JSONObject jsonResult = jsonObject.optJSONObject("result");
        if (jsonResult != null) {
            LOG.debug("CommonReserveTask reserve jsonResult json=" + jsonResult);

            result.status = jsonResult.getInt("status");
            result.nonce = jsonResult.optLong("nonce");
            result.nhnOrderId = jsonResult.optString("orderId", "");
            result.confirmUrl = jsonResult.optString("billingGatewayPayConfirmUrl", "");
            result.returnParam = jsonResult.optString("returnParam", "");
            JSONArray forceEnabledProductJsonArray = jsonResult.optJSONArray("forceEnabledProduct");
            // returnParam cannot be null here, because optString falls back to an empty string, so
            // the array is copied whenever it is non-empty.
            if (result.returnParam != null && forceEnabledProductJsonArray != null && forceEnabledProductJsonArray.length() > 0) {
                result.setForceEnabledProducts(new String[forceEnabledProductJsonArray.length()]);
                for (int i = 0; i < result.getForceEnabledProducts().length; i++) {
                    result.getForceEnabledProducts()[i] = forceEnabledProductJsonArray.optString(i);
                }
            }
        } else {
            ServerErrorHelper.buildException(jsonObject.optJSONObject("error"));
        }    	
    }
    
	protected ReservationResultEx reserveToServer(HttpRequestBase httpTask) {
		ReservationResultEx result = new ReservationResultEx();

		AndroidHttpClient httpClient = AndroidHttpClient.newInstance(HandyHttpClientImpl.userAgent);
		try {
			HttpResponse httpResponse = null;
			httpResponse = httpClient.execute(httpTask);

			HttpEntity entity = httpResponse.getEntity();
			if (entity != null) {
				String strResult = EntityUtils.toString(entity);

				JSONObject jsonObject = new JSONObject(strResult);
				getReservationResultFromJson(jsonObject, result);
			} else {
				result.status = 92;
				result.message = "response Entity error";
			}
		} catch (UnknownHostException e) {
			// Only unknown-host failures are retried. The retry recurses with the same request
			// object, and the nested result is returned unchanged.
			if (retryCount < retryMax) {
				retryCount++;
				return reserveToServer(httpTask);
			} else {
				result.status = 91;
				result.message = "UnknownHostException";
			}
        } catch (ClientInvalidTimeException e) {
            // 4097 equals 0x1001, the value that BillingFacade.showBillingError treats as the
            // invalid-time case.
            result.status = 4097;
            result.message = e.toString();
			NeloLog.warn(e, ErrorCode.RESERVE_FAILED.toString(), "exception");

		} catch (Exception e) {
			result.status = 92;
			result.message = e.toString();
			NeloLog.warn(e, ErrorCode.RESERVE_FAILED.toString(), "exception");
		}
		return result;
	}

	//Reservaion result
	protected static class ReservationResultEx extends ReservationResult {
		/**
		 * Adds the server nonce and the echoed returnParam to the library result. Of the two, only
		 * nonce appears in toString.
		 */
		long nonce;
		String returnParam;

		@Override
		public String toString() {
			return "ReservationResultEx [status=" + status + ", message="
					+ message + ", errorCode=" + errorCode + ", nhnOrderId="
					+ nhnOrderId + ", extras=" + extras + ", nonce=" + nonce
					+ "]";
		}

		/**
		 * Holds the product ids, which reserveToServer decrypts in place when the timestamp check
		 * passes. The getter returns this live array, and that loop relies on it.
		 */
		private String[] forceEnabledProducts;

		public String[] getForceEnabledProducts() {
			return forceEnabledProducts;
		}

		public void setForceEnabledProducts(String[] forceEnabledProducts) {
			this.forceEnabledProducts = forceEnabledProducts;
		}
	}
}
