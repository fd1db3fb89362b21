package com.welsatra.common.android.billing.restore.model;

/**
 * Callback interface for the result of a restore request.
 */
public interface RestoreListener{
	/**
	 * Called with the result of a restore request.
	 * @param restoreResult 
	 */
	void onRestoreResult(RestoreResult restoreResult);
}
