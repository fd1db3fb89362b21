/*
 * Activity shown after a DIALOG-mode crash. It asks the user whether to send the report. It reads
 * the BrokenInfo and session id from the launching intent and applies the logging settings carried
 * in BrokenInfo to NeloLog before building the dialog. Only the OK button sends the crash, and
 * either button finishes the activity.
 */
package com.navercorp.nelo2.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.navercorp.nelo2.android.errorreport.BrokenInfo;
import com.navercorp.nelo2.android.util.StringUtils;

public class CrashReportDialog extends Activity implements DialogInterface.OnClickListener {
	AlertDialog mDialog;

	private String reportTitle = "App has crashed.";
	private String reportDesc = "An unexpected error occurred forcing the application to stop. Please help us fix this by sending us error data, all you have to do is click OK.";
	private String sessionID = "-";
	private BrokenInfo brokenInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// A missing session id is stored as "-".
		sessionID = StringUtils.defaultIsNull(getIntent().getStringExtra("SessionID"), "-");
		brokenInfo = getIntent().getParcelableExtra("BROKEN_INFO");
		if (brokenInfo != null) {
			// A resource id of 0 or less means none was supplied. The icon is then omitted and the
			// title falls back to the built-in text.
			if (brokenInfo.getResDialogIcon() > 0) {
				builder.setIcon(brokenInfo.getResDialogIcon());
			}

			if (brokenInfo.getResDialogTitle() > 0) {
				builder.setTitle(brokenInfo.getResDialogTitle());
			} else {
				builder.setTitle(reportTitle);
			}
			// Null or non-positive fields leave the matching NeloLog setting unchanged.
			if (brokenInfo.getCrashReportMode() != null) {
				NeloLog.setCrashMode(brokenInfo.getCrashReportMode());
			}
			if (brokenInfo.getNeloSendMode() != null) {
				NeloLog.setNeloSendMode(brokenInfo.getNeloSendMode());
			}

			if (brokenInfo.getNeloEnable() != null) {
				NeloLog.setNeloEnable(brokenInfo.getNeloEnable());
			}
			if (brokenInfo.getNeloDebug() != null) {
				NeloLog.setDebug(brokenInfo.getNeloDebug());
			}
			if (brokenInfo.getMaxFileSize() > 0) {
				NeloLog.setMaxFileSize(brokenInfo.getMaxFileSize());
			}
			if (brokenInfo.getSendInitLog() != null) {
				NeloLog.setSendInitLog(brokenInfo.getSendInitLog());
			}
		}

		builder.setView(buildCustomView(savedInstanceState));
		builder.setPositiveButton(android.R.string.ok, this);
		builder.setNegativeButton(android.R.string.cancel, this);

		cancelNotification();
		mDialog = builder.create();
		// Touches outside the dialog do not dismiss it, so the user has to answer with a button,
		// which reaches onClick.
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
	}

	/**
	 * Builds a vertical layout with a scroll view around the message text. The text comes from the
	 * resource id when it is positive, otherwise from reportDesc, which is also used when
	 * brokenInfo is null.
	 */
	private View buildCustomView(Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(10, 10, 10, 10);
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		root.setFocusable(true);
		root.setFocusableInTouchMode(true);

		ScrollView sv = new ScrollView(this);
		// A weight of 1 lets the scroll view take the remaining height, so long text scrolls
		// instead of being cut off.
		root.addView(sv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 1));

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		sv.addView(layout);

		TextView text = new TextView(this);

		if (brokenInfo != null) {
			if (brokenInfo.getResDialogText() > 0) {
				text.setText(brokenInfo.getResDialogText());
			} else {
				text.setText(reportDesc);
			}
		} else {
			text.setText(reportDesc);
		}

		layout.addView(text);

		return root;
	}

	protected void cancelNotification() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(666);
	}

	/**
	 * Only BUTTON_POSITIVE sends the crash. Cancel skips sending, and both buttons close the
	 * activity.
	 */
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			sendCrash();
		}
		finish();
	}

	/**
	 * With BrokenInfo, sends the stored throwable together with the session id. Without it, sends
	 * a generic crash entry with fixed text.
	 */
	private void sendCrash() {
		if (brokenInfo != null) {
			Throwable th = brokenInfo.getThrowable();
			NeloLog.crash(brokenInfo, StringUtils.defaultIsNull(th.getCause(), th.getMessage()), th.toString(), null,
					sessionID);
		} else {
			NeloLog.crash(null, "Nelo2 Crash Log", "Nelo2 Crash Log");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
