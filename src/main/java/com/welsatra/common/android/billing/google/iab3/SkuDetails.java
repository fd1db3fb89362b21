/*
 * Parses one product details JSON string into read-only fields, and keeps the raw JSON for
 * toString.
 */
package com.welsatra.common.android.billing.google.iab3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's listing in the store: id, title and localised price.
 */
public class SkuDetails {
    private final String mJson;
    private final String mSku;
    private final String mType;
    private final String mPrice;
    private final long mPriceAmountMicros;
    private final String mPriceCurrencyCode;
    private final String mTitle;
    private final String mDescription;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mJson = jsonSkuDetails;
        // Only malformed JSON throws; a missing key reads as "" for the string fields and 0 for
        // price_amount_micros, never null.
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.optString("productId");
        mType = o.optString("type");
        // mPrice is the store's formatted display text. mPriceAmountMicros holds the amount times
        // 1,000,000, e.g. 990000 for 0.99, and is read together with mPriceCurrencyCode.
        mPrice = o.optString("price");
        mPriceAmountMicros = o.optLong("price_amount_micros");
        mPriceCurrencyCode = o.optString("price_currency_code");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
    }

    public String getSku() {
        return mSku;
    }

    public String getType() {
        return mType;
    }

    public String getPrice() {
        return mPrice;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
