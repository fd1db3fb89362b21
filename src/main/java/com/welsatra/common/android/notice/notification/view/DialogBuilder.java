/*
 * Declares a builder contract for dialogs. Callers set the title, message, cancel behaviour and up
 * to three button labels with click listeners, then call create to get the Dialog.
 */
package com.welsatra.common.android.notice.notification.view;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * ダイアログ用Builder
 * 
 * 汎用的なインターフェース。
 *
 */
public interface DialogBuilder {

	void setCancelable(boolean cancel);
	void setOnCancelListener(DialogInterface.OnCancelListener listener);
	void setMessage(String message);
	void setTitle(String title);
	void setPositiveButton(String text,
			DialogInterface.OnClickListener listener);
	void setNeutralButton(String text, DialogInterface.OnClickListener listener);
	void setNegativeButton(String text,
			DialogInterface.OnClickListener listener);
	Dialog create();
	
}
