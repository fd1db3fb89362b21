/*
 * Creates a top-to-bottom two-color GradientDrawable with the same radius on all four corners, by
 * default 6.67 dp converted to pixels.
 */
package com.welsatra.camera.open.common.helper;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.welsatra.common.android.utils.util.GraphicUtils;

public class RoundedGradientBgHelper {
	
	/**
	 * Converted to pixels once, when the class is first loaded.
	 */
	static final float DEFAULT_ROUNDNESS = GraphicUtils.dipsToPixels(6.67f);
	
	public static Drawable getDrawable(int color1, int color2) {
		return getDrawable(color1, color2, DEFAULT_ROUNDNESS);
	}
	
	public static Drawable getDrawable(int color1, int color2, float roundness) {
		GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { color1, color2 });
		// Eight values, an x and a y radius for each corner; all are equal, so every corner has
		// the same circular radius.
		gradientDrawable.setCornerRadii(new float[] { roundness, roundness, roundness, roundness, roundness, roundness, roundness, roundness });
		return gradientDrawable;
	}
}
