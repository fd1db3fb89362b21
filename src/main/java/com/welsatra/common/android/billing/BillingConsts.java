/*
 * Shared billing constants: the log tag, two log-registration endpoints, the app store name and
 * the purchase result URI.
 */
package com.welsatra.common.android.billing;

public class BillingConsts {
    public static final String TAG = "billing";

    public static final String URL_3RD_LOG = "https://tx.billing-log.example/register/log";
    public static final String URL_LINE_LOG = "https://billinggw.example/register/log";

    public static final String APPSTORE = "GOOGLE";

    public static final String PURCHASE_RESULT_URL = "purchaseitem://result";
}
