/*
 * Shared constants for video recording: a log tag and logger, total and per-clip duration limits
 * in milliseconds, a frame rate that depends on the platform version, and name patterns for
 * temporary files.
 */
package com.welsatra.camera.open.shooting.record.model;

import android.os.Build;

import jp.naver.android.commons.lang.LogObject;

public class Const {
	public static final String TAG = "LCVideo";

	public static final int VIDEO_MAX_RESOLUTION = 1280;

	/**
	 * Devices on API 18 (JELLY_BEAN_MR2) or newer use 30 fps, older ones use 15.
	 */
	public static final int DEFAULT_RECODING_FPS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? 30 : 15;
	public static final int MAX_DURATION = 30 * 1000; // 30sec.
	public static final int MIN_DURATION = 3 * 1000; // 3sec.

	public static final int MIN_CLIP_DURATION = 500; // 0.5sec.

	public static final int I_FRAME_INTERVAL = 1;

	public static final int WATERMARK_SCALE_RATIO = 92;

	public static boolean IGNORE_GL_ERROR = false;

	public static final String TEMP_DIR = "_temp_";

	public static final String GIF_TEMP_FILE_SUFFIX = "giftemp_";
	/**
	 * The %03d pattern zero-pads an index to three digits, so index 7 gives /giftemp_007.jpg.
	 */
	public static final String GIF_TEMP_FILE_NAME = "/" + GIF_TEMP_FILE_SUFFIX + "%03d.jpg";

	public static final LogObject VideoLOG = new LogObject(TAG);
}
