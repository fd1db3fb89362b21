package com.welsatra.common.android.utils.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class DeviceUtils {
	protected static final LogObject LOG = new LogObject("njapp");

	private static Context context;
	private static int extendableDisplayHeight;

	/**
	 * Must be called before any other method here, since they dereference context without a null
	 * check.
	 */
	public static void setContext(Context context) {

		DeviceUtils.context = context;
		if (AppConfig.isDebug())
			LOG.info(String.format("width * height = (%d, %d)", DeviceUtils.getDisplayWidth(), DeviceUtils.getDisplayHeight()));

	}

	/**
	 * Display 의 shorter edge 를 높이로 리턴한다. orientation 과 관계없이 현재 기기의 실제 세로 width 를 의미한다.
	 */
	@SuppressWarnings("deprecation")
	public static int getDisplayWidth() {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Shorter display edge, independent of current orientation.
		return Math.min(display.getHeight(), display.getWidth());
	}

	/**
	 * Display 의 longer edge 를 높이로 리턴한다. orientation 과 관계없이 현재 기기의 실제 세로 height 를 의미한다.
	 */
	@SuppressWarnings("deprecation")
	public static int getDisplayHeight() {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		return Math.max(display.getHeight(), display.getWidth());
	}

	/**
	 * 설정된 높이가 있으면 그 값을, 없으면 기본 display 크기의 높이를 리턴한다.
	 */
	public static int getExtendableDisplayHeight() {
		// A value of 0 or below means unset and falls back to the display height in the current
		// orientation.
		if (extendableDisplayHeight > 0) {
			return extendableDisplayHeight;
		}
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size.y;
	}

	/**
	 * getExtendableDisplayHeight() 가 리턴할 높이를 설정한다.
	 * 
	 * @param height
	 */
	public static void setExtendableDisplayHeight(int height) {
		extendableDisplayHeight = height;
	}

	/**
	 *
	 * @return tablet 이면 true
	 */
	public static boolean isTabletDisplay() {
		// Shorter edge above 500 dp counts as tablet; returns false when GraphicUtils has no
		// context, because 0 px is then compared.
		return DeviceUtils.getDisplayWidth() > GraphicUtils.dipsToPixels(500);
	}

	/**
	 * @return String version name
	 */
	public static String getAppVersionName() {
		
		PackageManager packageManager = context.getPackageManager();
		// Returns "" when the package info cannot be read.
		String version = "";
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (Exception nnfe) {
			LOG.warn(nnfe);
		}
		return version;
	}
	/**
	 * Clear all data of this application
	 */
	public static void clearAllAppData() {
		try {
			Runtime.getRuntime().exec("pm clear " + context.getPackageName());
		} catch (IOException e) {
			LOG.warn(e);
		}
	}
	/**
	 * @return int version code
	 */
	public static int getAppVersionCode() {
		PackageManager packageManager = context.getPackageManager();
		int version = 0;
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			version = packageInfo.versionCode;
		} catch (Exception nnfe) {
			LOG.warn(nnfe);
		}

		return version;
	}

	/**
	 * @return boolean if app installed
	 */
	public static boolean isAppInstalled(String packageName) {
		PackageManager packageManager = context.getPackageManager();
		try {
			packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	} 

	/**
	 * @return string value of the day when the app was installed
	 */
	public static String getAppInstalledDate(String packageName) {
		// "NULL" is the literal result when lookup fails.
		String date = "NULL";
		PackageManager packageManager = context.getPackageManager();
		long firstInstallTime = 0;
		try {	
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			firstInstallTime = packageInfo.firstInstallTime;
			// Formatted in the device's default time zone and locale.
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(firstInstallTime));
		} catch (Exception e) {
			LOG.warn(e);
		}
		return date;
	} 
}
