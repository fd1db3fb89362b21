/*
 * Settings for one restore. The locale picks the error texts, pg defaults to PG.DEFAULT, and the
 * progress flag starts on.
 */
package com.welsatra.common.android.billing.restore.model;

import com.welsatra.common.android.billing.PG;

import java.util.Locale;

public class RestoreRequest {
	
	public String restoreConfirmUrl;
	public Locale locale;
	public PG pg = PG.DEFAULT;
	public String returnParam; 
	public boolean progress = true;
	
	@Override
	public String toString() {
		return "RestoreRequest [restoreConfirmUrl=" + restoreConfirmUrl + ", locale=" + locale + ", pg=" + pg + "]";
	}
}
