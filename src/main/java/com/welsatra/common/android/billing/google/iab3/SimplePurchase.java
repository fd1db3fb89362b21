/*
 * An immutable pair of product id and purchase token that IabHelper.consume reads through its
 * public fields; a null or empty token makes consume throw.
 */
package com.welsatra.common.android.billing.google.iab3;

/**
 * The two things needed to consume a purchase: its product id and purchase token.
 */
public class SimplePurchase {
    public final String mSku;
    public final String mToken;

    public SimplePurchase(String sku, String token) {
        this.mSku = sku;
        this.mToken = token;
    }

    @Override
    public String toString() {
        return "SimplePurchase [sku=" + mSku + ", token=" + mToken + "]";
    }
}
