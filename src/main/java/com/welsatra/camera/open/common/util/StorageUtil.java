/*
 * Reports the space on the primary external storage volume and checks free space against fixed
 * limits for photos and video.
 */
package com.welsatra.camera.open.common.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.helper.CustomToastHelper;

import java.io.File;

public class StorageUtil {

	/**
	 * 300 MB is 314,572,800 bytes, which still fits in an int; it is compared against the long
	 * returned by getFreeSize.
	 */
	private static int MIN_RECORD_VIDEO = 300 * 1024 * 1024; 	//300MB
	private static int MIN_SAVE_VIDEO = 100 * 1024 * 1024;		//100MB
	
	public static void checkStorage(final Context context) {
		if (isStorageFull()) {
			CustomToastHelper.showWarn(context, R.string.internal_storage_full_error);
		}
	}
	
	public static boolean isStorageFull() {
		// Below 1 MB counts as full. Since getFreeSize returns -1 on failure, an unreadable volume
		// also counts as full.
		return getFreeSize() < 1024 * 1024;
	}
	
	public static long getTotalSize() {
		try {
			final File fileRoot = Environment.getExternalStorageDirectory();
			final StatFs statFs = new StatFs(fileRoot.getAbsolutePath());
			
			// From API 18 on, the long getters are used; older levels multiply block count by
			// block size.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				return statFs.getTotalBytes();
			}
			
			final long blocks = statFs.getBlockCount();
			final long bytesPerBlock = statFs.getBlockSize();
			return blocks * bytesPerBlock;
		}
		catch (final Exception e) {
			return -1;
		}
	}
	
	public static long getFreeSize() {
		try {
			final File fileRoot = Environment.getExternalStorageDirectory();
			final StatFs statFs = new StatFs(fileRoot.getAbsolutePath());
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				return statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
			}
			
			// Api Level below 18
			return (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
		}
		catch (final Exception e) {
			return -1;
		}
	}
	
	public static boolean isEnoughRecord() {
		// A -1 from a failed read makes this check and isEnoughSaveVideo false, so recording and
		// saving video are refused.
		return getFreeSize() > MIN_RECORD_VIDEO;
	}
	
	public static boolean isEnoughSaveVideo() {
		return getFreeSize() > MIN_SAVE_VIDEO;
	}
}
