/*
 * Holds purchase setup helpers: a test switch for the billing library's debug flag, and a factory
 * for the PurchaseInfo that PurchaseHelper hands to InAppBilling.
 */
package com.welsatra.camera.open.common.billing;

import com.welsatra.camera.open.common.preference.BasicPreferenceAsyncImpl;
import com.welsatra.common.android.billing.BillingConfig;
import com.welsatra.common.android.billing.PG;
import com.welsatra.common.android.billing.PurchaseInfo;

import java.util.Locale;

public class PurchaseSetting {

    public static void testSetting(boolean useAmazingForProd, boolean regressionMode,
            boolean useTestAccount, boolean useHttpTraffic) {
        BillingConfig.setDebug(useTestAccount);
    }
    
    public static PurchaseInfo getNewPurchaseInfo(String productId, String priceString, long sectionId) {
        // The locale comes from the app's saved preference, not the device default;
        // PurchaseReserveHttpTask uses it for the location and language fields.
        Locale loc = BasicPreferenceAsyncImpl.instance().getLocale().locale;
        PurchaseInfo purchaseInfo = new PurchaseInfo();
        purchaseInfo.productId = productId;
        purchaseInfo.locale = loc;
        purchaseInfo.pg = PG.GOOGLE;
        purchaseInfo.consumable = false;
        purchaseInfo.addApiParam("appId", "L3CAMERA");
        // reservePurchase reads priceString back and adds the parsed price fields only when it is
        // non-null.
        purchaseInfo.addApiParam("priceString", priceString);
        purchaseInfo.addApiParam("sectionId", Long.toString(sectionId));
        return purchaseInfo;
    }
}
