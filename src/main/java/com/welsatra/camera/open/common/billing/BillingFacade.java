/*
 * A single shared instance sets up the billing library once, then forwards price, purchase,
 * restore and abuse-check requests to helper objects that init creates. Most public methods return
 * early, or return false, until init has run. queryMarketPrice and getMarketPriceGetter have no
 * such guard, so they need init first. The preferences file named by PREF_NAME also holds the
 * timestamps that IntervalChecker writes, and clear wipes it together with the abuse-check state.
 * Error dialogs are built from a status code and a message, taken either from an Intent or passed
 * in directly.
 */
package com.welsatra.camera.open.common.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.camera.open.resource.model.attribute.MarketPriceAware;
import com.welsatra.common.android.billing.BillingConfig;
import com.welsatra.common.android.billing.InAppBilling;
import com.welsatra.common.android.billing.google.BillingManagerGooglePlugin;
import com.welsatra.common.android.billing.google.GoogleConfig;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;
import com.welsatra.common.android.utils.widget.CustomAlertDialog;

import java.util.List;

import jp.naver.android.commons.lang.LogObject;

public class BillingFacade {
	public static final int ERROR_STATUS_CANCEL = 302;

	public static final LogObject LOG = new LogObject("njapp_shop");

	public static final String PREF_NAME = "billingPref";

	public static final String KEY_ERROR_STATUS = "errorStatus";
	public static final String KEY_ERROR_MESSAGE = "errorMessage";

	/**
	 * Created eagerly when the class loads, and the private constructor keeps it the only
	 * instance.
	 */
	private static BillingFacade instance = new BillingFacade();

	/**
	 * Set only by the background task after a download succeeds, so a failed attempt leaves it
	 * false and a later call tries again.
	 */
	boolean priceDownloaded;

	private MarketPriceGetter marketPriceGetter;

	private PurchaseHelper purchaseHelper;

	private RestoreHelper restoreHelper;

	private AbuseCheckHelper abuseCheckHelper;

	private Context context;

	private boolean initialized = false;

	/**
	 * Volatile, so the write in init is visible to callers that read it on other threads.
	 */
	private volatile boolean marketInfoIsInitialized = false;

	public static BillingFacade instance() {
		return instance;
	}

	private BillingFacade() {
	}

	/**
	 * Sets the library's global flags before creating the plugin and initializing billing, then
	 * builds the helpers. Calling it again replaces every helper and drops whatever they held. The
	 * stored context is later used by clear to open preferences.
	 */
	public void init(Context context) {
		this.context = context;

		GoogleConfig.restoreAtsetup = false;
		GoogleConfig.defaultConsumeByGetPurchases = false;

		BillingConfig.setDebug(true);
		BillingConfig.purchaseProgress = false;
		BillingManagerGooglePlugin.create();
		InAppBilling.initBilling(context);

		purchaseHelper = new PurchaseHelper();
		restoreHelper = new RestoreHelper(context);
		abuseCheckHelper = new AbuseCheckHelper(context);
		marketPriceGetter = new MarketPriceGetter(context);
		marketInfoIsInitialized = true;

		initialized = true;
	}
	
	// ------------------------------------------
	// Price 
	// ------------------------------------------
	
	public void fillMarketTierPriceAsync() {
		if (!marketInfoIsInitialized) {
			return;
		}
		
		if (priceDownloaded) {
			return;
		}
		
		// The fetch runs on a shared executor, so the caller never blocks. An exception is printed
		// and swallowed, which leaves priceDownloaded false.
		ThreadingPolicy.SIMPLE_NETWORK_IO_EXECUTOR.execute(() -> {
				try {
					marketPriceGetter.fillMarketTierPriceAsync();
					this.priceDownloaded = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		);
	}

	public MarketPrice queryMarketPrice(AbstractSectionDetail sectionDetail) {
		return marketPriceGetter.queryPrice(sectionDetail);
	}
	
	/**
	 * Returns false without touching the list before init, and otherwise returns the getter's own
	 * result.
	 */
	public boolean fillMarketPrice(List<? extends MarketPriceAware> priceAwares) {
		if (!marketInfoIsInitialized) {
			return false;
		}
		
    	return marketPriceGetter.fillMarketPrice(priceAwares);
    }

	public MarketPriceGetter getMarketPriceGetter() {
		return marketPriceGetter;
	}
	
	// ------------------------------------------
	// Purchase
	// ------------------------------------------
	
	private boolean isVirtualPurchase = false;

	/**
	 * While this is true, purchase passes false as the helper's third argument, the same value
	 * purchaseDummy always passes. restore receives the flag itself.
	 */
	public void setVirtualPurchase(boolean isVirtualPurchase) {
		this.isVirtualPurchase = isVirtualPurchase;
	}

	public boolean isVirtualPurchase() {
		return isVirtualPurchase;
	}

	public void purchase(Activity activity, AbstractSectionDetail sectionDetail) {
		if (!initialized) {
			return;
		}
		
		purchaseHelper.start(activity, sectionDetail, !isVirtualPurchase);
	}

	public void purchaseDummy(Activity activity, AbstractSectionDetail sectionDetail) {
		if (!initialized) {
			return;
		}

		purchaseHelper.start(activity, sectionDetail, false);
	}

	public boolean isPurchasing() {
		if (!initialized) {
			return false;
		}
		
		return purchaseHelper.isRunning();
	}
	
	/**
	 * Removes every key in the shared billing preferences, including IntervalChecker's last-run
	 * timestamps, so each throttled job may run again. commit writes synchronously before the
	 * abuse-check helper is reset.
	 */
	public void clear() {
		if (!initialized) {
			return;
		}
		
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		editor.commit();
		
		abuseCheckHelper.clear();
	}
	
	// ------------------------------------------
	// Restore
	// ------------------------------------------
	
	public void restore(Context context, boolean toast) {
		if (!initialized) {
			return;
		}
		
		restoreHelper.start(context, toast, isVirtualPurchase);
	}

	public boolean isRestoring() {
		if (!initialized) {
			return false;
		}
		
		return restoreHelper.isRunning();
	}

	// ------------------------------------------
	// AbuseCheck
	// ------------------------------------------

	/**
	 * 明示的にアビューズチェックを行う。
	 * @param context
	 */
	public void abuseCheck(Context context) {
		if (!initialized) {
			return;
		}
		
		abuseCheckHelper.start(context, false, null);
	}

	/**
	 * Passes true with the given ids, whereas abuseCheck passes false and no product list.
	 */
	public void abuseCheckForce(Context context, String[] productIds) {
		if (!initialized) {
			return;
		}
		
		abuseCheckHelper.start(context, true, productIds);
	}
	
	// ------------------------------------------
	// Utility
	// ------------------------------------------
	
	public void showBillingError(Activity activity, Intent intent, int messageResId) {
		// A missing status extra yields -1, whose bits are all set, so it also passes the 0x1001
		// mask test and shows the invalid-time message.
		int status = intent.getIntExtra(KEY_ERROR_STATUS, -1);

		// The mask matches 4097 (0x1001), the status CommonReserveHttpTask assigns for
		// ClientInvalidTimeException, and any other value with both of those bits set.
		if ((status & 0x1001) == 0x1001) {
			CustomAlertDialog.show(activity, R.string.billing_failed_invalid_time, R.string.button_confirm, null);

		} else {
			// messageResId must name a format string that takes one argument, which receives text
			// such as "92, response Entity error".
			new CustomAlertDialog.Builder(activity)
					.contentText(String.format(activity.getString(messageResId), BillingFacade.instance().buildErrorMessageFromIntent(intent)))
					.positiveText(R.string.button_confirm)
					.show();
		}
	}

	public void showBillingError(Activity activity, int errorStatus, String errorMessage, int messageResId) {
		if ((errorStatus & 0x1001) == 0x1001) {
			CustomAlertDialog.show(activity, R.string.billing_failed_invalid_time, R.string.button_confirm, null);

		} else if (errorStatus == 101) {
			CustomAlertDialog.show(activity, R.string.alert_restore_failed_store, R.string.button_confirm, null);

		} else{
			new CustomAlertDialog.Builder(activity)
					.contentText(String.format(activity.getString(messageResId), buildErrorMessageFromIntent(errorStatus, errorMessage)))
					.positiveText(R.string.button_confirm)
					.show();
		}
	}

	/**
	 * Missing extras render as "-1, null".
	 */
	public String buildErrorMessageFromIntent(Intent intent) {
		return String.format("%d, %s", intent.getIntExtra(KEY_ERROR_STATUS, -1), intent.getStringExtra(KEY_ERROR_MESSAGE));
	}

	private String buildErrorMessageFromIntent(int errorStatus, String errorMessage) {
		return String.format("%d, %s", errorStatus, errorMessage);
	}
}
