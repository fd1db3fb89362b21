/*
 * Thin Activity that creates NoticeNotificationActivityImpl in onCreate and forwards onResume,
 * onPause, onDestroy and key presses to it, calling the framework method first in each lifecycle
 * case.
 */
package com.welsatra.common.android.notice.notification;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

public class NoticeNotificationActivity extends Activity{

	/**
	 * Stays null until onCreate, and the other callbacks rely on onCreate having run first.
	 */
	private NoticeNotificationActivityImpl nni = null; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		nni = new NoticeNotificationActivityImpl(this);
		nni.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		nni.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		nni.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		nni.onDestroy();
	}

	//メニュー/戻るボタンで閉じられるようにする
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The impl consumes only the back key, which closes the current page and moves to the next
		// notice; returning true stops the default back handling from finishing the activity.
		if (nni.onKeyDown(keyCode, event)){
			return true;				
		}
		return super.onKeyDown(keyCode, event);
	}

	//メニュー/戻るボタンで閉じられるようにする
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
