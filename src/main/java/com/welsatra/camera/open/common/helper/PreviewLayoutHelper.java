/*
 * Computes the height left for the camera preview: the full device height minus a bottom list's
 * minimum height and the top bar height, optionally written into a view's layout params.
 */
package com.welsatra.camera.open.common.helper;

import android.app.Activity;
import android.view.View;

import com.welsatra.camera.open.R;
import com.welsatra.common.android.utils.util.DeviceUtils;

import jp.naver.android.commons.lang.LogObject;

public class PreviewLayoutHelper {
	static final LogObject LOG = new LogObject("njapp");
	
	public static void adjustPreviewLayoutHeight(View layout, Activity activity) {
		int height = calcPreviewLayoutHeight(activity);
		// Changes the existing layout params object in place, so the view must already have layout
		// params.
		layout.getLayoutParams().height = height;
	}
	
	public static int calcPreviewLayoutHeight(Activity activity) {
		return calcPreviewLayoutHeight(activity, R.dimen.bottom_list_minimum_height);
	}
	
	/**
	 * Taking the larger of the display width and the extendable height keeps the result sensible
	 * when one of them is small. Example: with 1080 and 1920, a 400 px bottom and a 144 px top,
	 * the height is 1920 - 400 - 144 = 1376.
	 */
	public static int calcPreviewLayoutHeight(Activity activity, int bottomListMinimumHeightId) {
		int screenMinimumLength = activity.getWindowManager().getDefaultDisplay().getWidth();
		int extendableDeviceHeight = DeviceUtils.getExtendableDisplayHeight();
		int fullDeviceHeight = Math.max(screenMinimumLength, extendableDeviceHeight);
		
		int bottomAreaHeight = activity.getResources().getDimensionPixelSize(bottomListMinimumHeightId);
		int topAreaHeight = activity.getResources().getDimensionPixelSize(R.dimen.gnb_height);
		return fullDeviceHeight - bottomAreaHeight - topAreaHeight;
	}
}
