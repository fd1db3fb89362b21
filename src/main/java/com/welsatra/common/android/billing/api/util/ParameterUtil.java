/*
 * Turns billing models into request bodies: reservation parameters as a form list or JSON object,
 * purchase and restore confirmation form lists, and a JSON error-log payload built from purchase
 * failure records. The appstore code is always "GOOGLE", and test config flags can add extra
 * confirm fields. Each public builder logs what it built at debug level.
 */
package com.welsatra.common.android.billing.api.util;

import com.welsatra.common.android.billing.PurchaseInfo;
import com.welsatra.common.android.billing.commons.BillingLog;
import com.welsatra.common.android.billing.commons.LanguageTagBuilder;
import com.welsatra.common.android.billing.commons.StringUtils;
import com.welsatra.common.android.billing.log.PurchaseFailInfo;
import com.welsatra.common.android.billing.model.ConfirmInfo;
import com.welsatra.common.android.billing.restore.model.RestoreReceipt;
import com.welsatra.common.android.billing.test.BillingTestConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParameterUtil {

	public static BillingLog log = new BillingLog("billing");

	// purchase reservation
	private static final String RESERVE_USER_HASH = "userHash";
	private static final String RESERVE_PRODUCT_ID = "productId";
	private static final String RESERVE_APPSTORE_CODE = "appStoreCode";
	private static final String RESERVE_APPSTORE_LOCATION = "location";
	private static final String RESERVE_PG_CODE = "pgCode";
	private static final String RESERVE_LANGUAGE = "language";
	private static final String RESERVE_RETURN_PARAM = "returnParam";
	private static final String RESERVE_RECEIVER = "receiverUserHash";
	private static final String RESERVE_REDIRECT_URL = "redirectUrl";
	
	
	@Deprecated
	public static ArrayList<NameValuePair> makeReservationListParam(
			PurchaseInfo pi) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(RESERVE_USER_HASH, pi.userHash));
		params.add(new BasicNameValuePair(RESERVE_PRODUCT_ID, pi.productId));
		params.add(new BasicNameValuePair(RESERVE_APPSTORE_CODE,
				"GOOGLE"));
		params.add(new BasicNameValuePair(RESERVE_APPSTORE_LOCATION,
				pi.appstoreLocation));
		params.add(new BasicNameValuePair(RESERVE_PG_CODE, pi.pg.toString()));
		params.add(new BasicNameValuePair(RESERVE_LANGUAGE, LanguageTagBuilder.build(pi.locale)));

		// returnParam, receiverUser and redirectUrl must be non-null, since length() is called on
		// each; an empty string leaves that field out of the request.
		if (pi.returnParam.length() > 0) {
			params.add(new BasicNameValuePair(RESERVE_RETURN_PARAM,
					pi.returnParam));
		}

		if (pi.receiverUser.length() > 0) {
			params.add(new BasicNameValuePair(RESERVE_RECEIVER, pi.receiverUser));
		}

		if (pi.redirectUrl.length() > 0) {
			params.add(new BasicNameValuePair(RESERVE_REDIRECT_URL,
					pi.redirectUrl));
		}

		// Extra API parameters are appended after the fixed ones, and a key that repeats a fixed
		// one adds a second pair rather than replacing it.
		setAddtionalListParam(params, pi.apiParam);
		log.debug("makeReservationListParam : " + params);
		return params;
	}

	@Deprecated
	public static JSONObject makeReservationJSonParam(PurchaseInfo pi) {
		
		JSONObject param = new JSONObject();	
		try {
			param.put(RESERVE_USER_HASH, pi.userHash);
			param.put(RESERVE_PRODUCT_ID, pi.productId);
			param.put(RESERVE_APPSTORE_CODE, "GOOGLE");
			param.put(RESERVE_APPSTORE_LOCATION, pi.appstoreLocation);
			param.put(RESERVE_PG_CODE, pi.pg.toString());
			param.put(RESERVE_LANGUAGE, LanguageTagBuilder.build(pi.locale));
			
			if (pi.returnParam.length() > 0) {
				param.put(RESERVE_RETURN_PARAM, pi.returnParam);
			}

			if (pi.receiverUser.length() > 0) {
				param.put(RESERVE_RECEIVER, pi.receiverUser);
			}

			if (pi.redirectUrl.length() > 0) {
				param.put(RESERVE_REDIRECT_URL, pi.redirectUrl);
			}	
			
			// Unlike the list form, JSONObject.put replaces an existing key, so an apiParam entry
			// named like a fixed field overrides it.
			for (String key : pi.apiParam.keySet()) {
				param.put(key, pi.apiParam.get(key));
			}				
		} catch (JSONException e) {
			
		}
		
		log.debug("makeReservationJSonParam : " + param.toString());
		return param;
	}
	
	
	// purchase confirm
	public static ArrayList<NameValuePair> makePurchaseConfirmListParam(
			ConfirmInfo ci) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// The userHash field is filled from ci.userId.
		params.add(new BasicNameValuePair(RESERVE_USER_HASH, ci.userId));
		params.add(new BasicNameValuePair(RESERVE_APPSTORE_CODE,
				"GOOGLE"));
		params.add(new BasicNameValuePair("receipt", ci.signedData));
		params.add(new BasicNameValuePair("signature", ci.signature));
		params.add(new BasicNameValuePair(RESERVE_PG_CODE, ci.pg.toString()));		
		params.add(new BasicNameValuePair("iabVersion", ci.iabVersion));
		
		// Test switches: virtualPurchase adds ignoreReceipt=true, and a non-empty seller is sent
		// as is.
		if (BillingTestConfig.virtualPurchase) {
			params.add(new BasicNameValuePair("ignoreReceipt", "true"));
		}
		
		if (StringUtils.isNotEmpty(BillingTestConfig.seller)) {
			params.add(new BasicNameValuePair("seller", BillingTestConfig.seller));
		}
		
		log.debug("makeConfirmListParam param : " + params);
		return params;
	}

	private static void setAddtionalListParam(ArrayList<NameValuePair> params,
			Map<String, String> paramMap) {
		// paramMap must be non-null, and pairs follow the map's own key order.
		for (String key : paramMap.keySet()) {
			params.add(new BasicNameValuePair(key, paramMap.get(key)));
		}
	}
	
	public static ArrayList<NameValuePair> makeRestoreConfirmListParam(RestoreReceipt rr) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(RESERVE_APPSTORE_CODE,
				"GOOGLE"));
		// Receipts are URL-encoded before being joined with commas, so a comma inside a receipt
		// becomes %2C and cannot split it; signatures are joined raw.
		params.add(new BasicNameValuePair("receipts", makeListToString(rr.receipts, true)));
		params.add(new BasicNameValuePair("signatures", makeListToString(rr.signatures, false)));
		params.add(new BasicNameValuePair("iabVersion", rr.iabVersion));
		log.debug("makeRestoreConfirmListParam param : " + params);
		return params;		
	}
	
	/**
	 * Joins values with commas, e.g. ["a b", "c"] with encode true gives "a+b,c", and an empty
	 * list gives an empty string.
	 */
	private static String makeListToString(List<String> param, boolean encode) {
		String ret = "";
		
		for (String value : param) {
			// Checks the text built so far rather than the position, so leading empty values add
			// no comma: ["", "x"] gives "x".
			if (StringUtils.isNotEmpty(ret)) {
				ret += ",";
			}
			
			if (encode) {
				try {
					// UTF-8 is always supported by the platform, so the catch does not run in
					// practice.
					ret += URLEncoder.encode(value, "UTF-8");
				} catch (UnsupportedEncodingException e) {
				}
			} else {
				ret += value;
			}
		}
		
		return ret;
	}
	
	
	//error log
	public static JSONObject makeErrorLogJSonParam(String bundleId, List<PurchaseFailInfo> list) {
				
		// Payload shape: bundleId, appStoreCode and a purchaseLogs array holding one object per
		// failure record.
		JSONObject jsonObj = new JSONObject();
		
		try {
			jsonObj.put("bundleId", bundleId);
			jsonObj.put(RESERVE_APPSTORE_CODE, "GOOGLE");
			jsonObj.put("purchaseLogs", makeFailInfoToJson(list));
						
		} catch(JSONException e) {
			log.error("makeErrorLogJSonParam", e);
		}
				
		log.debug("makeErrorLogJSonParam : " + jsonObj.toString());
		
		return jsonObj;		
	}
	
	private static JSONArray makeFailInfoToJson(List<PurchaseFailInfo> list) {
		
		JSONArray jsonArray = new JSONArray();
		
		try {
			// A null list or a failing record ends the loop and is logged, and records added
			// before it are kept, so a null list yields an empty array.
			for (PurchaseFailInfo info : list) {
				JSONObject json = new JSONObject();
				json.put("userHash", info.userHash);
				json.put("orderId", info.orderId);
				json.put("receipt", info.receipt);
				json.put("productId", info.productId);
				json.put("issueTime", info.issueTime);
				json.put("statusCode", info.statusCode);
				json.put("statusMsg", info.statusMsg);
				json.put("confirmUrl", info.confirmUrl);
				json.put("pgCode", info.pgCode);
				json.put("iabVersion", info.iabVersion);
				
				// extras is nested as a JSON object only when it is non-empty; otherwise the key
				// is omitted.
				if (info.extras != null && info.extras.size() > 0) {
					JSONObject extras = new JSONObject(info.extras);
										
					json.put("extras", extras);
				}

				jsonArray.put(json);
			}
		} catch (Exception e) {
			log.error("makeFailInfoToJson", e);
		}
		
				
		return jsonArray;
	}
	
	/**
	 * Puts each map entry in its own one-key object, e.g. {a=1, b=2} gives [{"a":"1"},{"b":"2"}],
	 * with order following the map's key order.
	 */
	private static JSONArray makeExtraInfoToJSon(Map<String,String> map) {
		JSONArray array = new JSONArray();
		
		try {
			for(String key : map.keySet()) {
				JSONObject item = new JSONObject();
				item.put(key, map.get(key));
				array.put(item);
			}			
		} catch (Exception e) {
			log.error("makeExtraInfoToJSon", e);
		}
		
		return array;
	}
}
