/*
 * Image operations on bitmaps: apply a filter with its parameters, adjust color, mirror
 * horizontally, and blur with brightness.
 */
package com.welsatra.camera.open.edit.filter;

import android.graphics.Bitmap;

import com.welsatra.camera.open.edit.fx.model.Fx2Model;

public interface HandyFilter {
	public Bitmap doFilterWithHolder(Bitmap orig, FilterTypeHolder f, Fx2Model model);

	public Bitmap adjustBHST(Bitmap src, int brightness, int tint, int hue, int saturation);

	public Bitmap doHorizontalFlip(Bitmap orig);

	public Bitmap adjustBlurAndBrightness(Bitmap src, int blurSize, int brightnessPercent);
}
