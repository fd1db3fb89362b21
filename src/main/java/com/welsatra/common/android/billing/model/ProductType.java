package com.welsatra.common.android.billing.model;

/**
 * toString returns the store's product type string, not the constant name.
 */
public enum ProductType {
	/**
	 * One time purchase product
	 */
	INAPP {
		@Override
		public String toString() {
			return "inapp";
		}
	},
	/**
	 * Subscription product
	 */
	SUBSCRIPTION {
		@Override
		public String toString() {
			return "subs";
		}
	}
	
}
