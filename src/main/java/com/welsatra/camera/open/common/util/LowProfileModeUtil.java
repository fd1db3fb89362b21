/*
 * Puts the activity into low-profile system UI. Whenever the system UI visibility changes, the
 * same flags are re-applied after 3 seconds of no further changes.
 */
package com.welsatra.camera.open.common.util;

import android.app.Activity;
import android.view.View;

public class LowProfileModeUtil {

	private final static long DELAY_ON_CHANGED = 3000;

	/**
	 * Default low profile mode operations.
	 */
	public static void setup(final Activity activity) {
		final View decorView = activity.getWindow().getDecorView();
		// Flags are captured once at setup, so each re-apply restores exactly this combination.
		final int uiOptions = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LOW_PROFILE;

		decorView.setSystemUiVisibility(uiOptions);

		// re-apply the flags once the system UI has been left alone for a while
		decorView.setOnSystemUiVisibilityChangeListener
				(new View.OnSystemUiVisibilityChangeListener() {
					 // Time of the most recent change. Only the delayed task whose timestamp still
					 // matches it re-applies, so a burst of changes yields one re-apply 3 s after
					 // the last.
					 long reservedTime = 0;

					 @Override
					 public void onSystemUiVisibilityChange(int visibility) {
						 final long changedTime = System.currentTimeMillis();
						 reservedTime = changedTime;

						 decorView.postDelayed(new Runnable() {
							 @Override
							 public void run() {
								 if (changedTime == reservedTime) {
									 decorView.setSystemUiVisibility(uiOptions);
								 }

							 }
						 }, DELAY_ON_CHANGED);
					 }
				 }
				);
	}
}
