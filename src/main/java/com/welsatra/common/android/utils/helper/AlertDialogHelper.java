/*
 * Builds and shows CustomAlertDialog instances through its builder, and wraps show and dismiss
 * calls in guards. The guarded calls return early for a null dialog or a finishing parent
 * activity, and they log exceptions instead of throwing them.
 */
package com.welsatra.common.android.utils.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.welsatra.camera.open.R;
import com.welsatra.common.android.utils.widget.CustomAlertDialog;

import jp.naver.android.commons.lang.LogObject;

public class AlertDialogHelper {
	static final LogObject LOG = new LogObject("njapp");
	
	/**
	 * Shows a message with a single confirm button and no listeners, using the builder's defaults
	 * for everything else.
	 */
	public static Dialog showAlertDialogWithConfirmBtn(Context context, String message) {
		return new CustomAlertDialog
				.Builder(context)
				.contentText(message)
				.positiveText(R.string.button_confirm)
				.show();
	}
	
	public static Dialog showAlertDialog(Context context, String message, int negativeResId, int positiveResId,
			DialogInterface.OnClickListener clickListener, DialogInterface.OnDismissListener dismissListener) {
		// This overload always makes the dialog cancelable.
		return showAlertDialog(context, message, negativeResId, positiveResId, clickListener, dismissListener, true);
	}
	
	public static Dialog showAlertDialog(Context context, String message, int negativeResId, int positiveResId,
			DialogInterface.OnClickListener clickListener, DialogInterface.OnDismissListener dismissListener, boolean cancelable) {
		// The same click listener serves both buttons, so it must tell them apart by the which
		// argument it receives.
		return new CustomAlertDialog
				.Builder(context)
				.contentText(message)
				.positiveText(positiveResId)
				.positiveListener(clickListener)
				.negativeText(negativeResId)
				.negativeListener(clickListener)
				.onDismissListener(dismissListener)
				.cancelable(cancelable)
				.show();
	}
	
    /**
     * 배경을 투명하게 한 후 dialog를 보여준다. 예외는 로그로만 남긴다.
     */
    public static void showDialogSafely(Dialog dialog) {
        showDialogSafely(dialog, null);
    }
    
    /**
     * 배경을 투명하게 한 후 dialog를 보여준다. 예외는 로그로만 남긴다.
     * 
     * @param parentActivity
     *            null 이면 내부에서 체크하지 않는다.
     */
	public static void showDialogSafely(Dialog dialog, Activity parentActivity) {
		if (dialog == null) {
			return;
		}
		// A null parentActivity skips this check. A finishing one makes the call a no-op, so
		// nothing is shown on an activity that is going away.
		if (parentActivity != null) {
			if (parentActivity.isFinishing()) {
				return;
			}
		}
		// The window background is made transparent before show, so that only the dialog's own
		// layout is drawn. A dialog without a window skips this step and is still shown.
		Window w = dialog.getWindow();
		if (w != null) {
			w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}

		try {
			dialog.show();
		} catch (Exception e) {
			// Show failures are only logged, and the caller gets no signal that nothing appeared.
			LOG.warn(e);
		}
	}

    /**
     * dialog를 없앤다. 예외는 로그로만 남긴다.
     */
    public static void dismissDialogSafely(DialogInterface dialog) {
        dismissDialogSafely(dialog, null);
    }
    
    /**
	 * dialog를 없앤다. 예외는 로그로만 남긴다.
	 * 
	 * @param parentActivity
	 *            null 이면 내부에서 체크하지 않는다.
	 */
	public static void dismissDialogSafely(DialogInterface dialog, Activity parentActivity) {
		if (dialog == null) {
			return;
		}
		// Dismissal is skipped while the parent is finishing, which leaves the dialog to be
		// removed along with the activity.
		if (parentActivity != null) {
			if (parentActivity.isFinishing()) {
				return;
			}
		}
		try {
			dialog.dismiss();
		} catch (Exception e) {
			LOG.warn(e);
		}
	}
}
