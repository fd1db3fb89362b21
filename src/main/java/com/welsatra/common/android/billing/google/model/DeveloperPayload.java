/*
 * Plain holder for the fields that PayloadUtil.separatePayload reads back from a payload JSON;
 * these defaults remain for every field that parsing does not reach.
 */
package com.welsatra.common.android.billing.google.model;

public class DeveloperPayload {

    public String userId = "";
    public String nhnOrderId = "";
    public String confirmUrl = "";
    public String iabVersion = Integer.toString(3);
    public boolean consumable = true;

    @Override
    public String toString() {
        return "DeveloperPayload [userId=" + userId + ", nhnOrderId=" + nhnOrderId + ", confirmUrl=" + confirmUrl + ", iabVersion=" + iabVersion + ", consumable=" + consumable + "]";
    }

}
