/*
 * Extends the shared confirmation data with the product id, purchase token and consumable flag, so
 * one object holds what a purchase confirmation needs; PurchaseDbData stores it alongside a step
 * and a time.
 */
package com.welsatra.common.android.billing.google.model;

import com.welsatra.common.android.billing.PG;
import com.welsatra.common.android.billing.model.ConfirmInfo;

public class ConfirmInfoGoogleV3 extends ConfirmInfo {

    /**
     * Starts false and no constructor sets it, so only a direct assignment by a caller changes it.
     */
    public boolean virtualConfirm = false;

    public String productId;

    public String purchaseToken;

    public boolean consumable;


    public ConfirmInfoGoogleV3(String url, String nhnOrderId, String userId, String signedData, String signature, PG pg, String iabVersion, String productId, String purchaseToken,
            boolean consumable) {
        super(url, nhnOrderId, userId, signedData, signature, pg, iabVersion);
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.consumable = consumable;
    }


    public void toJson() {

    }


    @Override
    public String toString() {
        return "ConfirmInfoGoogleV3 [productId=" + productId + ", purchaseToken=" + purchaseToken + ", consumable=" + consumable + ", url=" + url + ", nhnOrderId=" + nhnOrderId + ", userId="
                + userId + ", signedData=" + signedData + ", signature=" + signature + ", pg=" + pg + ", iabVersion=" + iabVersion + "]";
    }

}
