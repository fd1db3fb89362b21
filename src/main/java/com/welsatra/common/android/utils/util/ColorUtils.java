/*
 * Turns color strings into ARGB ints, falling back to a default when the string is empty or fails
 * to parse, and measures how far apart two colors are.
 */
package com.welsatra.common.android.utils.util;

import android.graphics.Color;

import jp.naver.android.commons.lang.LogObject;
import jp.naver.android.commons.lang.StringUtils;

public class ColorUtils {
	protected static final LogObject LOG = new LogObject("njapp");

	public static int getColor(String colorString) {
		return getColor(colorString, Color.WHITE);
	}

	/**
	 * Null or empty input returns the default without parsing; a string that fails to parse is
	 * logged and also falls back to the default.
	 */
	public static int getColor(String colorString, int defaultColor) {
		if (StringUtils.isEmpty(colorString)) {
			return defaultColor;
		}

		try {
			return Color.parseColor(colorString);
		} catch (Exception e) {
			LOG.warn(e);
		}
		return defaultColor;
	}

	/**
	 * Straight-line distance in RGB space with alpha ignored; black against white gives sqrt(3 ×
	 * 255²) ≈ 441.67.
	 */
	public static double getColorDistance(int color1, int color2) {
		int rDiff1 = Color.red(color1);
		int gDiff1 = Color.green(color1);
		int bDiff1 = Color.blue(color1);

		int rDiff2 = Color.red(color2);
		int gDiff2 = Color.green(color2);
		int bDiff2 = Color.blue(color2);

		return Math.sqrt(Math.pow(rDiff2 - rDiff1, 2) + Math.pow(gDiff2 - gDiff1, 2) + Math.pow(bDiff2 - bDiff1, 2));
	}

}
