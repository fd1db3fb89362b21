/*
 * Implements DialogBuilder by passing each setting straight to a platform AlertDialog.Builder, so
 * the dialog has the standard system look with no rotation. Unlike the rotated builder, it passes
 * the title on even when it is empty.
 */
package com.welsatra.common.android.notice.notification.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class SystemDialogBuilder implements DialogBuilder {

	private AlertDialog.Builder mBuilder;

	public SystemDialogBuilder(Context context) {
		mBuilder = new AlertDialog.Builder(context);
	}

	@Override
	public void setTitle(String title) {
		mBuilder.setTitle(title);
	}

	@Override
	public void setMessage(String message) {
		mBuilder.setMessage(message);
	}

	@Override
	public void setCancelable(boolean flag) {
		mBuilder.setCancelable(flag);
	}

	@Override
	public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
		mBuilder.setPositiveButton(text, listener);
	}

	@Override
	public void setNeutralButton(String text, DialogInterface.OnClickListener listener) {
		mBuilder.setNeutralButton(text, listener);
	}

	@Override
	public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
		mBuilder.setNegativeButton(text, listener);
	}

	@Override
	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		mBuilder.setOnCancelListener(listener);
	}

	@Override
	public Dialog create() {
		// Each call builds a new AlertDialog from the builder's current settings.
		return mBuilder.create();
	}
}
