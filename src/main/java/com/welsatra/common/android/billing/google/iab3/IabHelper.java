/*
 * Wraps the version 3 in-app billing service for the "inapp" item type. startSetup must succeed
 * first: it connects, checks version support and sets mSetupDone, which every query, purchase and
 * consume call checks through checkSetupDone. A purchase happens in two steps: launchPurchaseFlow
 * gets a buy intent, stores the request code and listener and starts the store screen, and
 * handleActivityResult later matches the activity result against them and parses the purchase.
 * Inventory and consume calls come in blocking forms that return or throw, and in Async forms that
 * run the blocking form on a new thread and post the outcome to the main looper.
 */
package com.welsatra.common.android.billing.google.iab3;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingServiceStandIn;
import com.welsatra.common.android.billing.commons.BillingLog;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Talks to the store's in-app billing service (version 3) for one-time products: setup, product
 * details, the purchase flow, owned purchases and consumption. The async calls run on a worker
 * thread and report on the main thread.
 */
public class IabHelper {
    /**
     * Codes that the billing service itself puts in RESPONSE_CODE; only 0 is success, which
     * IabResult.isSuccess tests.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    /**
     * Codes this helper creates for local failures. They are negative, so they stay apart from the
     * service codes 0 to 8 above, and getResponseDesc prints them as e.g. "-1001:Unknown IAB
     * Helper Error".
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;

    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Key names of the service's Bundle and Intent extras; lookups find nothing unless they match
     * the service's names exactly.
     */
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    private static final BillingLog log = new BillingLog("iab3");

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /**
     * Gets a non-null info only together with a success result; every failure, whether reported by
     * launchPurchaseFlow or by handleActivityResult, passes null.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * Called on the main thread. inv is never null, and when a later page fails it can still hold
     * the purchases read from earlier pages.
     */
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, GetPurchaseResult inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(SimplePurchase purchase, IabResult result);
    }

    private Context mContext;
    private IInAppBillingService mService;
    /**
     * Set only by a successful startSetup and cleared by dispose; checkSetupDone throws while it
     * is false.
     */
    private boolean mSetupDone = false;
    /**
     * Once true, startSetup throws, and nothing resets it, so a disposed helper cannot be set up
     * again.
     */
    private boolean mDisposed = false;
    /**
     * Bound to the main looper, so async listeners run on the UI thread no matter which thread
     * started the call.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Request code and listener of the single pending purchase flow. A second launch before the
     * first result overwrites both, and handleActivityResult clears the listener so each result is
     * delivered once.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context) {
        // Keeps the application context when there is one, so a helper built from an Activity does
        // not keep that Activity alive.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public boolean isSetupDone() {
        return mSetupDone;
    }

    /**
     * Connects to the billing service and checks that it supports version 3. The listener, which
     * may be null, gets the outcome.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        if (mDisposed) {
            throw new IllegalStateException("IabHelper was disposed of.");
        }
        IabResult result;
        // A null from connect means there is no billing service; setup then ends with code 3 and
        // mSetupDone stays false.
        mService = InAppBillingServiceStandIn.connect(mContext);
        if (mService == null) {
            result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        } else {
            try {
                // Any reply other than 0, e.g. 3 when billing is off, becomes the result code
                // unchanged and leaves mSetupDone false.
                int response = isBillingSupported(API_VERSION);
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    mSetupDone = true;
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
                } else {
                    result = new IabResult(response, "Error checking for billing v3 support.");
                }
            } catch (RemoteException e) {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
            }
        }
        log.debug("startSetup " + result);
        // There is no thread switch here: the listener runs on the caller's thread before
        // startSetup returns.
        if (listener != null) {
            listener.onIabSetupFinished(result);
        }
    }

    /**
     * Dropping the purchase listener makes handleActivityResult ignore any result that arrives
     * after this call.
     */
    public void dispose() {
        mSetupDone = false;
        mDisposed = true;
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * Has no setup check of its own and needs mService from startSetup, which calls it before
     * mSetupDone becomes true.
     */
    public int isBillingSupported(int apiVersion) throws RemoteException {
        return mService.isBillingSupported(apiVersion, mContext.getPackageName(), ITEM_TYPE_INAPP);
    }

    /**
     * Starts the store's purchase screen for sku; its answer comes to handleActivityResult. If the
     * store refuses at once, the listener is told here.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        IabResult result;
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
                    ITEM_TYPE_INAPP, extraData);
            int response = getResponseCodeFromBundle(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(response, "Unable to buy item");
            } else {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
                // These are stored only once the store screen is about to start, so a refused
                // purchase leaves an earlier pending flow's state as it was.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                // The result reaches the activity's onActivityResult, which must hand it to
                // handleActivityResult. The empty fill-in Intent and zero flags leave the pending
                // intent as the store built it.
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
        } catch (IntentSender.SendIntentException e) {
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        log.debug("launchPurchaseFlow " + sku + " " + result);
        if (listener != null) {
            listener.onIabPurchaseFinished(result, null);
        }
    }

    /**
     * Reads the store's answer to launchPurchaseFlow.
     * @return true if the result belonged to the purchase flow
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or results that arrive when no flow is pending, return
        // false so the caller can handle them itself.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before any callback, so each flow reports at most once, even if the listener
        // throws or starts a new flow.
        mPurchaseListener = null;
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // An intent without extras gives BAD_RESPONSE (-1002) here; with RESULT_OK it then reaches
        // the "Problem purchashing item" branch carrying -1002.
        int responseCode = getResponseCodeFromIntent(data);
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        // Branches on both codes. RESULT_OK with response 0 parses the purchase, RESULT_OK with
        // any other response passes that code on, RESULT_CANCELED becomes USER_CANCELED (1)
        // whatever the response, and any other resultCode becomes -1006.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || dataSignature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            // Malformed purchase JSON is reported as BAD_RESPONSE (-1002) with a null purchase
            // instead of being thrown.
            try {
                Purchase purchase = new Purchase(purchaseData, dataSignature);
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchashing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * Details of the given products; the result's response code is not 0 when the store failed.
     */
    public SkuDetailResult querySkuDetails(ArrayList<String> skuList) {
        checkSetupDone("querySkuDetails");
        Bundle query = new Bundle();
        query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skuList);
        try {
            Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
            int response = getResponseCodeFromBundle(details);
            // An OK reply without DETAILS_LIST becomes BAD_RESPONSE (-1002), so every success
            // result carries a details list. A reply that is not OK keeps its own code, e.g. 4 for
            // item unavailable.
            if (response != BILLING_RESPONSE_RESULT_OK || !details.containsKey(RESPONSE_GET_SKU_DETAILS_LIST)) {
                return new SkuDetailResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response,
                        "getSkuDetails failed");
            }
            SkuDetailResult result = new SkuDetailResult(BILLING_RESPONSE_RESULT_OK);
            // A JSONException from this parse lands in the catch below and replaces the whole
            // result, so no partial list is returned.
            result.setSkuDetailsFromJson(details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST));
            return result;
        } catch (RemoteException e) {
            return new SkuDetailResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while querying sku details.");
        } catch (JSONException e) {
            return new SkuDetailResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while querying sku details.");
        }
    }

    /**
     * All products the user owns and has not consumed, page by page.
     */
    public GetPurchaseResult queryInventory() throws IabException {
        checkSetupDone("queryInventory");
        // Starts as success and is changed only to a service error code, so purchases added from
        // earlier pages stay in a failed result.
        GetPurchaseResult result = new GetPurchaseResult(BILLING_RESPONSE_RESULT_OK);
        // Null asks for the first page. Each reply's INAPP_CONTINUATION_TOKEN asks for the next
        // one, and a null or empty token ends the loop.
        String continueToken = null;
        try {
            do {
                Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
                int response = getResponseCodeFromBundle(owned);
                // A service error returns normally with its code, while missing lists, remote
                // errors and bad JSON throw IabException; callers must handle both outcomes.
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    result.setResponseCode(response);
                    return result;
                }
                ArrayList<String> purchaseDataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
                ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
                if (purchaseDataList == null || signatureList == null) {
                    throw new IabException(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
                }
                // The two lists are paired by index: the purchase JSON at i is stored with the
                // signature at i.
                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    result.addPurchase(new Purchase(purchaseDataList.get(i), signatureList.get(i)));
                }
                continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
            } while (continueToken != null && continueToken.length() > 0);
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
        return result;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // Setup is checked on the caller's thread, so a helper that is not set up throws at once
        // and the listener is never called.
        checkSetupDone("queryInventory");
        // Each call starts its own thread; nothing queues or cancels these threads.
        new Thread(new Runnable() {
            public void run() {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                GetPurchaseResult inv;
                try {
                    inv = queryInventory();
                    if (!inv.isSuccessed()) {
                        result = new IabResult(inv.getResponseCode(), "Error refreshing inventory.");
                    }
                } catch (IabException e) {
                    // An exception becomes a result and an empty inventory carrying the same code,
                    // so the listener never receives a null inv.
                    result = e.getResult();
                    inv = new GetPurchaseResult(result.getResponse());
                }
                final IabResult finalResult = result;
                final GetPurchaseResult finalInv = inv;
                // With a null listener the query still runs, but its outcome is dropped.
                if (listener != null) {
                    mMainHandler.post(new Runnable() {
                        public void run() {
                            listener.onQueryInventoryFinished(finalResult, finalInv);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Consumes a purchase so it can be bought again.
     * @return the store's response code (0, or e.g. ITEM_NOT_OWNED)
     */
    public int consume(SimplePurchase purchase) throws IabException {
        checkSetupDone("consume");
        // Checked before any remote call: a null or empty token throws BAD_RESPONSE with the sku
        // in the message.
        if (purchase.mToken == null || purchase.mToken.length() == 0) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "PurchaseInfo is missing token for sku: " + purchase.mSku);
        }
        try {
            // The service's code is returned as it is; a non-zero value, e.g. 8 when the item is
            // not owned, is not turned into an exception.
            return mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.mToken);
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase, e);
        }
    }

    public void consumeAsync(final SimplePurchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        new Thread(new Runnable() {
            public void run() {
                IabResult result;
                try {
                    int response = consume(purchase);
                    // Every code, not only 0, becomes the result, so listeners must test
                    // isSuccess; the message names the sku in both cases.
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Successful consume of sku " + purchase.mSku : "Error consuming sku " + purchase.mSku);
                } catch (IabException e) {
                    result = e.getResult();
                }
                final IabResult finalResult = result;
                if (listener != null) {
                    mMainHandler.post(new Runnable() {
                        public void run() {
                            listener.onConsumeFinished(purchase, finalResult);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Gives short labels to 0 through 8, where 2 has no constant above. Every other code,
     * including this helper's negative ones, falls to the default, e.g. -1005 gives "-1005:Unknown
     * IAB Helper Error".
     */
    public static String getResponseDesc(int code) {
        switch (code) {
            case 0: return "0:OK";
            case 1: return "1:User Canceled";
            case 2: return "2:Unknown";
            case 3: return "3:Billing Unavailable";
            case 4: return "4:Item unavailable";
            case 5: return "5:Developer Error";
            case 6: return "6:Error";
            case 7: return "7:Item Already Owned";
            case 8: return "8:Item not owned";
            default: return code + ":Unknown IAB Helper Error";
        }
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * A missing RESPONSE_CODE counts as OK (0). The code may arrive as an Integer or a Long, and a
     * Long such as 6L is narrowed to 6; any other type gives UNKNOWN_ERROR (-1008).
     */
    static int getResponseCodeFromBundle(Bundle b) {
        Object o = b.get(RESPONSE_CODE);
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (o instanceof Integer) {
            return (Integer) o;
        } else if (o instanceof Long) {
            return (int) ((Long) o).longValue();
        }
        return IABHELPER_UNKNOWN_ERROR;
    }

    static int getResponseCodeFromIntent(Intent i) {
        // An intent with no extras at all gives BAD_RESPONSE (-1002), not the OK that a bundle
        // lacking only RESPONSE_CODE would give.
        return i.getExtras() == null ? IABHELPER_BAD_RESPONSE : getResponseCodeFromBundle(i.getExtras());
    }
}
