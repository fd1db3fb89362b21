/*
 * Collects the purchases returned by one query together with its integer response code; callers
 * add each Purchase in turn and later read the live list, test success, or log the whole result as
 * text.
 */
package com.welsatra.common.android.billing.google.iab3;

import java.util.ArrayList;
import java.util.List;

public class GetPurchaseResult {

    private int responseCode;
    private ArrayList<Purchase> mPurchaseList;

    public GetPurchaseResult() {
        mPurchaseList = new ArrayList<Purchase>();
    }

    public GetPurchaseResult(int response) {
        mPurchaseList = new ArrayList<Purchase>();
        setResponseCode(response);
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public List<Purchase> getPurchaseList() {
        return mPurchaseList;
    }

    public void addPurchase(Purchase purchase) {
        mPurchaseList.add(purchase);
    }

    /**
     * Success means exactly code 0; a result built with the no-argument constructor starts at 0,
     * so it reads as successful until another code is set.
     */
    public boolean isSuccessed() {
        return (responseCode == 0);
    }

    @Override
    public String toString() {
        StringBuilder resultString = new StringBuilder();
        resultString.append("GetPurchaseResult " + "responseCode " + responseCode);

        for (Purchase purchase : getPurchaseList()) {
            resultString.append("\r\n");
            resultString.append(purchase.toString());
        }

        return resultString.toString();

    }

}
