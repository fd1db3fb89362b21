/*
 * A gate screen that asks for the phone-status permission and, on success or failure, ends the app
 * after a one-button alert whose text depends on the outcome. onCreate starts the request.
 * onRequestPermissionsResult passes the grant results to a handler that runs one of three actions:
 * success and failure call forceExit, while the settings action only sets isGoSetting. When the
 * activity comes back to the foreground, onResume sees that flag and rechecks the permission to
 * choose the alert text. The flag is saved in the instance state, so this return path still works
 * if the activity is recreated meanwhile.
 */
package com.welsatra.camera.open.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.SkinController;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.util.PermissionHelper;
import com.welsatra.common.android.utils.widget.CustomAlertDialog;

public class PermissionActivity extends Activity {

	private final String KEY_SETTING = "isGoSetting";
	private boolean isGoSetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		SkinController.INSTANCE.sync(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.permission_activity);
		PermissionHelper.checkPermission(PermissionHelper.Entry.PHONE_STATUS, this);
		// A restored flag means the user was sent to settings before this activity was recreated.
		if (savedInstanceState != null) {
			isGoSetting = savedInstanceState.getBoolean(KEY_SETTING);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isGoSetting) {
			// Coming back from settings, the current grant state alone decides whether the allow
			// or deny message is shown.
			forceExit(PermissionHelper.checkOnlyPermission(this, PermissionHelper.Entry.PHONE_STATUS));
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Results for other request codes are ignored here.
		if (requestCode != PermissionHelper.Entry.PHONE_STATUS.getRequestCode()) {
			return;
		}
		new PermissionHelper.PermissionResultHandler(this, PermissionHelper.Entry.PHONE_STATUS, grantResults)
				.successAction(new Runnable() {
					@Override
					public void run() {
						forceExit(true);
					}
				})
				.failedAction(new Runnable() {
					@Override
					public void run() {
						forceExit(false);
					}
				})
				.settingAction(new Runnable() {
					@Override
					public void run() {
						// Nothing is shown yet; onResume shows the alert once the activity comes
						// back to the foreground.
						isGoSetting = true;
					}
				})
				.run();
	}


	/**
	 * The alert cannot be cancelled, so OK is the only way out. OK finishes every activity with
	 * the same affinity and then ends the process.
	 */
	private void forceExit(boolean isSuccess) {
		int message;
		if (isSuccess) {
			message = R.string.alert_permission_phone_allow;
		} else {
			message = R.string.alert_permission_phone_deny;
		}
		new CustomAlertDialog.Builder(this)
				.contentText(message)
				.positiveText(R.string.ok)
				.positiveStyle(StyleGuide.RED)
				.positiveListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActivityCompat.finishAffinity(PermissionActivity.this);
						System.exit(0);
					}
				})
				.cancelable(false)
				.show();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the settings flag across recreation so onResume still sees it.
		outState.putBoolean(KEY_SETTING, isGoSetting);
	}

}
