/*
 * Shows the special-thanks web page through WebviewHelper, with its title. The page URL is the
 * current server type's web base plus "/font/specialthanks".
 */
package com.welsatra.camera.open.settings.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.BaseActivity;
import com.welsatra.camera.open.resource.helper.ServerTypeHelper;
import com.welsatra.camera.open.share.helper.WebviewHelper;

public class SettingsSpecialThanksActivity extends BaseActivity {
	WebviewHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helper = new WebviewHelper(this, 
				R.string.setting_special_thanks, 
				buildUrl(),
				false);
	}

	private String buildUrl() {
		return ServerTypeHelper.getServerType().webServer + "/font/specialthanks";
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key presses go to the helper first; when it handles one, the activity's default key
		// handling is skipped.
		if (helper.onKeyDown(keyCode)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
