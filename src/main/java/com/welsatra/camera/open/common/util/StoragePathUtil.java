/*
 * Keeps the chosen internal and external storage paths in static fields, fills them from
 * ExternalStorageChecker in refreshStoragePath, and answers which path to save to.
 */
package com.welsatra.camera.open.common.util;

import android.content.Context;

import com.welsatra.camera.open.common.preference.SavePreference;
import com.welsatra.common.android.utils.helper.HandyExecutor;

import jp.naver.android.commons.lang.StringUtils;

public class StoragePathUtil {
	
	/**
	 * Empty until a refresh has run; callers such as saveTaken treat a blank result as "no storage
	 * found".
	 */
	private static String internalStoragePath = "";
	private static String externalStoragePath = "";
	
	private static boolean inited = false;
	
	public static void initCheckStoragePath(final Context context) {
		if (inited) {
			return;
		}
		
		HandyExecutor.execute(new Runnable() {
			@Override
			public void run() {
				refreshStoragePath(context);
			}
		});
		// Set right after the task is handed to HandyExecutor, so later calls never queue another
		// refresh, even before the first one has run.
		inited = true;
	}

	/**
	 * Internal always gets the internal path. Any other type gets the external path, falling back
	 * to internal when external is blank.
	 */
	public static String getStoragePath(final SavePreference.SaveLocationType type) {
		if (type == SavePreference.SaveLocationType.Internal) {
			return internalStoragePath;
		}
		
		if (StringUtils.isBlank(externalStoragePath)) {
			return internalStoragePath;
		}
		
		return externalStoragePath;
	}

	
	public static void refresh(final Context context) {
		refreshStoragePath(context);
	}
	
	private static void refreshStoragePath(final Context context) {
		// Cleared first, so an empty or missing option list leaves both paths blank rather than
		// stale.
		internalStoragePath = "";
		externalStoragePath = "";
		
		final String[] storagePathArray = new ExternalStorageChecker(context).determineStorageOptions();
		if (storagePathArray == null || storagePathArray.length == 0) {
			return;
		}
		
		internalStoragePath = storagePathArray[0];
		if (storagePathArray.length > 1) {
			externalStoragePath = storagePathArray[1];
		}
		
		if (ExternalStorageChecker.isExternalStorageBlocked()) {
			return;
		}
		
		// When the second option repeats the first, the first later entry that differs becomes
		// external: ["/a", "/a", "/b"] gives "/b". This step is skipped when external storage is
		// blocked.
		if (internalStoragePath.equals(externalStoragePath) && storagePathArray.length > 2) {
			for (int i = 2 ; i < storagePathArray.length ; i++) {
				if (internalStoragePath.equals(storagePathArray[i] )) {
					continue;
				}
				
				externalStoragePath = storagePathArray[i];
				break;
			}
		}
	}
	
	public static boolean isExternalStorageAvailable() { 
		if (ExternalStorageChecker.isExternalStorageBlocked()) {
			return false;
		}
		
		return StringUtils.isNotBlank(externalStoragePath);
	}
	
	public static String getExternalStoragePathForMigration() { 
		return externalStoragePath;
	}
}
