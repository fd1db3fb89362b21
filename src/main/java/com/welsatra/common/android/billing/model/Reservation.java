/*
 * Carries the state of one purchase in progress. The constructor sets the context, API handler,
 * listener and purchase details, and the order ID and confirm URL are filled in later through
 * setters.
 */
package com.welsatra.common.android.billing.model;

import android.content.Context;

import com.welsatra.common.android.billing.BillingListener;
import com.welsatra.common.android.billing.BillingShopApiHandler;
import com.welsatra.common.android.billing.PurchaseInfo;

public class Reservation {

	public Context context;
	public BillingShopApiHandler handler;
	private String nhnOrderId;
	
	public BillingListener listener;
	public PurchaseInfo purchaseInfo;

	/**
	 * Unlike the order ID, this stays null until setConfirmUrl is called.
	 */
	private String confirmUrl;
	
	public Reservation(Context context, BillingShopApiHandler handler, BillingListener listener, PurchaseInfo info) {
		this.context = context;
		this.handler = handler;
		this.purchaseInfo = info;
		this.listener = listener;
		
		// getOrderId returns an empty string rather than null until setOrderId runs.
		this.nhnOrderId = "";
	}
	
	public BillingListener getListener() {
		return listener;
	}

	public String getOrderId() {
		return nhnOrderId;
	}

	public void setOrderId(String orderId) {
		this.nhnOrderId = orderId;
	}

	public String getConfirmUrl() {
		return confirmUrl;
	}

	public void setConfirmUrl(String confirmUrl) {
		this.confirmUrl = confirmUrl;
	}

	@Override
	public String toString() {
		return "Reservation [nhnOrderId=" + nhnOrderId + ", purchaseInfo=" + purchaseInfo + "]";
	}
	
}
