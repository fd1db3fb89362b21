/*
 * Static helpers that reach the Google billing plugin registered under PG.GOOGLE. One forwards a
 * purchase request, one fetches the purchases the plugin reports and consumes each of them, and
 * one wipes the local retry table kept by BillingDBHelper.
 */
package com.welsatra.common.android.billing.google;

import android.app.Activity;
import android.content.Context;

import com.welsatra.common.android.billing.PG;
import com.welsatra.common.android.billing.commons.BillingLog;
import com.welsatra.common.android.billing.google.db.BillingDBHelper;
import com.welsatra.common.android.billing.google.iab3.GetPurchaseResult;
import com.welsatra.common.android.billing.google.iab3.IabHelper;
import com.welsatra.common.android.billing.google.iab3.Purchase;

import java.util.ArrayList;

public class TestGooglePlugin {
	private static BillingLog log = new BillingLog("billing_plugin_google");
	
	
	public static void v3Purchase(Activity activity, String purchaseProductId, int requestCode,
            IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener, String extraData) {
		// The cast assumes the plugin registered for PG.GOOGLE is a BillingManagerGooglePlugin;
		// any other type throws ClassCastException.
		BillingManagerGooglePlugin plugin = (BillingManagerGooglePlugin) PG.GOOGLE.getPlugin();
		plugin.v3Purchase(activity, purchaseProductId, requestCode, purchaseFinishedListener, extraData);
	}

	
	public static void getPurchasesAndConsume() {
		log.debug("getPurchasesAndConsume start");
		
		BillingManagerGooglePlugin plugin = (BillingManagerGooglePlugin) PG.GOOGLE.getPlugin();
		
		GetPurchaseResult result = plugin.getPurchases();
		// A null result, or one not marked successful, ends the call without consuming anything.
		if(result==null || !result.isSuccessed()) {
			log.debug("getPurchasesAndConsume result fail");
			return;
		}
		
		ArrayList<Purchase> list = (ArrayList<Purchase>) result.getPurchaseList();
		if(list==null || list.size()==0) {
			log.debug("getPurchasesAndConsume list 0");
			return;
		}
		
		// Each purchase is consumed by its SKU and token in turn; the returned results are not
		// checked, so one failed consume does not stop the rest.
		for(Purchase p : list) {
			plugin.consumePurchase(p.getSku(), p.getToken());
		}
		
	}
	
	
	public static void clearLogData(Context ctx) {
		BillingDBHelper dbHelper = new BillingDBHelper(ctx);
		// Drops and recreates the table, so every pending confirm or consume row is lost.
		dbHelper.deleteTable();
	}
}
