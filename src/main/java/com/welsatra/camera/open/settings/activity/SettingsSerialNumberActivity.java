/*
 * Shows the device serial number from SNOHelper and lets the user copy it. onCreate starts a
 * background command to fetch the number. Its onResult writes the value into the text view unless
 * the activity is finishing, and the copy handler reads back whatever that view holds.
 */
package com.welsatra.camera.open.settings.activity;

import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.BaseActivity;
import com.welsatra.camera.open.common.helper.CustomToastHelper;
import com.welsatra.camera.open.common.push.SNOHelper;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.share.helper.TitleHelper;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;

public class SettingsSerialNumberActivity extends BaseActivity {
	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_serial_number);

		TitleHelper.setTitleBar(this, R.string.serial_number, -1, -1);
		View copyBtn = findViewById(R.id.copy_btn);
		ResType.BG.apply(copyBtn, Option.RIPPLE_DEEPCOPY, new StyleGuide[]{StyleGuide.FG05_01});

		textView = (TextView) findViewById(R.id.serial_number_text);

		getSerialNumber();
	}

	private void getSerialNumber() {
		new HandyAsyncTaskEx(new HandyAsyncCommandEx() {
			// Set by executeExceptionSafely and read in onResult. The result flag and exception
			// passed to onResult are not checked before the text is set.
			private String sno;
			@Override public void onResult(boolean result, Exception e) {
				if (!isFinishing()) {
					textView.setText(sno);
				}
			}
			@Override public boolean executeExceptionSafely() throws Exception {
				sno = SNOHelper.getSNO();
				return true;
			}
		}).executeOnMultiThreaded();
	}

	public void onClickSerialNumberCopy(View v) {
		String str = textView.getText().toString();
		// An empty view, as before the lookup has filled it, copies nothing and shows no toast.
		// Any exception while copying shows a warning toast instead.
		if (!TextUtils.isEmpty(str)) {
			try {
				ClipboardManager manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				manager.setText(str);
				CustomToastHelper.showInfo(this, R.string.copied);
			} catch (Exception e) {
				CustomToastHelper.showWarn(this, R.string.exception_temporal_toast);
			}
		}
	}
}
