/*
 * Pairs a confirmation record with an integer purchase step and a long time value, with no checks
 * on either; all fields are public and mutable.
 */
package com.welsatra.common.android.billing.google.model;

public class PurchaseDbData {

    public ConfirmInfoGoogleV3 ci;
    public int purchaseStep;
    public long time;

    public PurchaseDbData(ConfirmInfoGoogleV3 ci, int purchaseStep, long time) {
        this.ci = ci;
        this.purchaseStep = purchaseStep;
        this.time = time;
    }


    @Override
    public String toString() {
        return "PurchaseDbData [ci=" + ci + ", purchaseStep=" + purchaseStep + ", time=" + time + "]";
    }
}
