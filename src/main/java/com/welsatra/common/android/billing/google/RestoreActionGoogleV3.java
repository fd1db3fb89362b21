/*
 * Restores purchases made through version 3 billing by sending their receipts to the server for
 * confirmation. onStartRestore gets the plugin registered on PG.GOOGLE and checks that billing is
 * supported. It then queries the purchases synchronously. An empty list succeeds with no receipts;
 * otherwise each purchase's JSON and signature go into one receipt set passed to confirmRestore.
 */
package com.welsatra.common.android.billing.google;

import com.welsatra.common.android.billing.PG;
import com.welsatra.common.android.billing.commons.BillingLog;
import com.welsatra.common.android.billing.google.iab3.GetPurchaseResult;
import com.welsatra.common.android.billing.google.iab3.Purchase;
import com.welsatra.common.android.billing.restore.RestoreAction;
import com.welsatra.common.android.billing.restore.model.RestoreReceipt;

import java.util.ArrayList;

public class RestoreActionGoogleV3 extends RestoreAction {

	private static BillingLog log = new BillingLog(GoogleConsts.TAG);

	@Override
	protected void onStartRestore() {
		BillingManagerGooglePlugin plugin = (BillingManagerGooglePlugin) PG.GOOGLE.getPlugin();
		if (plugin == null) {
			onFail(1, 1, "plugin_is_null");
			return;
		}

		// Only a support code of exactly 0 continues; a missing plugin or any other code fails
		// with error (1, 1).
		if (plugin.isV3BillingSupported() != 0) {
			onFail(1, 1, "billing_supported_fail");
			return;
		}

		GetPurchaseResult response = plugin.getPurchases();
		if (response == null || !response.isSuccessed()) {
			log.debug("onStartRestore getPurchases result fail");
			onFail(3, 1, "getPurchases_fail");
			return;
		}

		// Unlike the plugin's restore thread, no payload version or consumable filter is applied
		// here, so every purchase returned is sent.
		ArrayList<Purchase> list = (ArrayList<Purchase>) response.getPurchaseList();
		if(list == null || list.size() == 0) {
			log.debug("onStartRestore list 0");
			onSuccess(new ArrayList<>(), restoreRequest.returnParam);
			return;
		}

		RestoreReceipt restoreReceipt = new RestoreReceipt(String.valueOf(GoogleConsts.IAB_VER_3));
		for (Purchase purchase : list) {
			restoreReceipt.addReceiptInfo(purchase.getOriginalJson(), purchase.getSignature());
		}

		confirmRestore(restoreReceipt);
	}

	@Override
	protected void onPostRestore() {
	}
}
