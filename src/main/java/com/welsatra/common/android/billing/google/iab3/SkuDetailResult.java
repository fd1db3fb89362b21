package com.welsatra.common.android.billing.google.iab3;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Represents the result of a in-app billing operation.
 * A result is composed of a response code (an integer) and possibly a
 * message (String). You can get those by calling
 * {@link #getResponse} and {@link #getMessage()}, respectively. You
 * can also inquire whether a result is a success or a failure by
 * calling {@link #isSuccess()} and {@link #isFailure()}.
 */
public class SkuDetailResult extends IabResult {

    /**
     * Starts empty in both constructors and is only ever added to.
     */
    private ArrayList<SkuDetails> mSkuList;

    public SkuDetailResult(int response) {
        super(response);
        mSkuList = new ArrayList<SkuDetails>();
    }

    public SkuDetailResult(int response, String message) {
        super(response, message);
        mSkuList = new ArrayList<SkuDetails>();
    }

    /**
     * Returns the live list; callers that change it change this result.
     */
    public ArrayList<SkuDetails> getSkuDetailList() {
        return mSkuList;
    }

    /**
     * Appends, not replaces: calling twice keeps the earlier entries. A bad entry throws and
     * leaves the entries before it already added.
     */
    public void setSkuDetailsFromJson(ArrayList<String> skuDetailInfo) throws JSONException {
        for (String data : skuDetailInfo) {
            mSkuList.add(new SkuDetails(data));
        }
    }

    @Override
    public String toString() {
        StringBuilder resultString = new StringBuilder();
        resultString.append("SkuDetailResult");
        // The label reads "responseCode + " because the plus sits inside the string literal.
        resultString.append(" responseCode + " + mResponse);

        for (SkuDetails details : getSkuDetailList()) {
            resultString.append("\r\n");
            resultString.append(details.toString());
        }
        return resultString.toString();
    }

}
