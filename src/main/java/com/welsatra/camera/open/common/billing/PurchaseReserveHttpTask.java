/*
 * Acts as the billing library's shop API handler for a purchase. When reservePurchase is called,
 * it records the productId and adds the parsed price, currency and device country data to the
 * purchase parameters. It then builds the reservation JSON and sends it with reserveToServer from
 * CommonReserveHttpTask. After billing completes, isCorrectReturnParam checks the returned
 * parameter and attaches an error when it does not match, and PurchaseHelper reads productId from
 * this object when reporting the result.
 */
package com.welsatra.camera.open.common.billing;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.welsatra.camera.open.common.helper.SimHelper;
import com.welsatra.camera.open.common.util.TelephonyManagerHelper;
import com.welsatra.common.android.billing.BillingError;
import com.welsatra.common.android.billing.BillingResult;
import com.welsatra.common.android.billing.BillingShopApiHandler;
import com.welsatra.common.android.billing.PurchaseInfo;
import com.welsatra.common.android.billing.ReservationResult;
import com.welsatra.common.android.billing.commons.LanguageTagBuilder;

import java.util.Locale;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseReserveHttpTask extends CommonReserveHttpTask implements BillingShopApiHandler {

    private static final LogObject LOG = BillingFacade.LOG;
    
    String productId;
    
    public PurchaseReserveHttpTask(Context context, String httpReserveUrl) {
        super(context, httpReserveUrl);
    }

    @Override
    public ReservationResult reservePurchase(PurchaseInfo purchaseInfo) {
        // Stored first, because PurchaseHelper later reports this value as the purchased
        // productId.
        this.productId = purchaseInfo.productId;
        
        String mRawPriceString = purchaseInfo.apiParam.get("priceString");
        
        // Price fields are added only when getNewPurchaseInfo supplied a priceString; otherwise
        // the JSON carries just the base fields and the other apiParam entries.
        if(mRawPriceString != null)
        {
            PurchaseReserveHttpTask task = this;
            PriceDetail detail = BillingFacade.instance().getMarketPriceGetter().getNonNullPriceFromCache(task.productId);
            if (AppConfig.isDebug()) {
                String priceDetil = String.format("market detail available : %s, amount : %s\n detail : %s", detail.isPriceDetailAvailable(), detail.getAmount(), detail);
                LOG.info(priceDetil);
            }
            
            // The parser uses country hints taken from the device; priceCorrect is "false"
            // whenever the parser reported an exception while reading the string.
            PriceParser priceParser = PriceParserUtil.get(context, mRawPriceString);
            
            purchaseInfo.addApiParam("currency", priceParser.getCurrencyCode());
            purchaseInfo.addApiParam("price", priceParser.getAmount().toString());
            purchaseInfo.addApiParam("priceCorrect", Boolean.toString(!priceParser.hasExpceptionRaised()));
            purchaseInfo.addApiParam("priceInfo", getPriceInfo(context));
            
            // Cached market price data is sent next to the parsed price only when the cache has
            // details for this productId.
            if (detail.isPriceDetailAvailable()) {
                purchaseInfo.addApiParam("defaultPrice", detail.getAmount());
                purchaseInfo.addApiParam("defaultCurrency", detail.getCurrencyCode());
            }
        }
        
        
        JSONObject jsonParam = makeReservationJSonParam(purchaseInfo);
        return reserveToServer(jsonParam);
    }
    
    // 서버 예약 요청에 사용할 JSON 파라메터를 만듦.
    public JSONObject makeReservationJSonParam(PurchaseInfo purchaseInfo) {
        JSONObject json = new JSONObject();
        try {
            json.put("userHash", purchaseInfo.userHash);
            json.put("productId", purchaseInfo.productId);
            json.put("appStoreCode", "GOOGLE");
            json.put("location", getLocation(purchaseInfo.locale));
            json.put("pgCode", purchaseInfo.pg.toString());
            json.put("language", LanguageTagBuilder.build(purchaseInfo.locale));

            // returnParam and redirectUrl are left out when empty rather than sent as empty
            // strings.
            if (purchaseInfo.returnParam.length() > 0) {
                json.put("returnParam", purchaseInfo.returnParam);
            }
            if (purchaseInfo.redirectUrl.length() > 0) {
                json.put("redirectUrl", purchaseInfo.redirectUrl);
            }

            // 추가 API 파라메터를 모두 포함함.
            for (String key : purchaseInfo.apiParam.keySet()) {
                json.put(key, purchaseInfo.apiParam.get(key));
            }
        } catch (JSONException e) {
            // ignore.
        }
        LOG.debug("makeReservationJSonParam : " + json.toString());
        return json;
    }

    // 결재가 정상 처리 되었는지를 최종적으로 확인한다.
    public boolean isCorrectReturnParam(BillingResult result) {
        boolean isCorrect = isCorrectReturnParam(result.returnParam);
        if (!isCorrect) {
            if (result.error == null) {
                // An error already set by billing is kept; only a missing one gets this
                // authentication failure, which PurchaseListenerAsyncCommand then reports.
                result.error = new BillingError(4, 93);
                result.error.statusMessage = "Authenticate Fail.";
            }
        }

        return isCorrect;
    }

    private static String getPriceInfo(Context context) {
        final TelephonyManager telephonyManager = TelephonyManagerHelper.INSTANCE
                .getTelephonyManager(context);
        StringBuilder sb = new StringBuilder();
        // For example, SIM "kr", network "jp" and locale ko_KR give country:kr;jp,locale:ko_KR. A
        // network country equal to the SIM one is left out, and an empty SIM country with network
        // "jp" gives country:;jp,locale:ko_KR.
        sb.append("country:");
        String simCountry = SimHelper.getCountryIso();
        if (!TextUtils.isEmpty(simCountry)) {
            sb.append(simCountry);
        }
        String networkConutry = telephonyManager.getNetworkCountryIso();
        if (!TextUtils.isEmpty(networkConutry) && (networkConutry.equals(simCountry) == false)) {
            sb.append(";");
            sb.append(networkConutry);
        }
        sb.append(",locale:");
        sb.append(Locale.getDefault().toString());
        return sb.toString();
    }

    private static String getLocation(Locale locale) {
        // A null locale yields an empty location instead of throwing.
        if (locale == null) {
            return "";
        }

        return locale.getCountry();
    }
}
