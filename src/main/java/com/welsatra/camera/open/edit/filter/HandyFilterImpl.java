/*
 * Implements the bitmap operations on top of a FilterOasisRenderer. Parameter-driven filtering
 * stores its parameters in a static slot before rendering, so that step is serialized on a
 * class-wide lock. The color and blur adjustments log any exception and return null. In debug
 * builds each call's time is logged along with its arguments.
 */
package com.welsatra.camera.open.edit.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.welsatra.camera.open.edit.fx.model.Fx2Model;
import com.welsatra.common.android.image.HandyProfiler;
import com.welsatra.common.android.utils.util.BitmapEx;
import com.linecorp.b612.android.filter.oasis.FilterOasisParam;
import com.naver.labs.image.filter.ImageFilter;
import com.nhn.android.common.image.filter.FilterOasisRenderer;
import com.nhn.android.common.image.filter.FilterParam;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class HandyFilterImpl implements HandyFilter {
	public static final LogObject LOG = new LogObject("HandyFilter");

	private FilterOasisRenderer filterRenderer;

	public HandyFilterImpl(FilterOasisRenderer handle) {
		this.filterRenderer = handle;
	}

	/**
	 * setFilterParam writes shared static state that applyFilter reads. Locking on the class, not
	 * the instance, keeps two renderers from mixing up their parameters.
	 */
	Bitmap runFilterEx(FilterParam param) {
		synchronized (HandyFilterImpl.class) {
			FilterOasisParam.setFilterParam(param);
			return filterRenderer.applyFilter(param.bitmap);
		}
	}

	@Override
	public Bitmap adjustBHST(Bitmap src, int brightness, int tint, int hue, int saturation) {
		HandyProfiler profiler = new HandyProfiler(LOG);
		try {
			return filterRenderer.applyBHSTFilter(src, brightness, tint, hue, saturation);
		} catch (Exception e) {
			LOG.warn(e);
			return null;
		} finally {
			if (AppConfig.isDebug())
				profiler.tockWithInfo(String.format("adjustBHST (%s, %d, %d, %d, %d)", BitmapEx.toString(src), brightness, tint, hue, saturation));
		}
	}

	@Override
	public Bitmap doFilterWithHolder(Bitmap orig, FilterTypeHolder f, Fx2Model model) {
		HandyProfiler profiler = new HandyProfiler(LOG);
		// With no filter, no adjustments and no edits, the input bitmap itself is returned and no
		// new bitmap is made.
		if (!f.needToFilter() && !model.isEdited())
			return orig;
		Bitmap bmp = orig;
		try {
			if (model.isAutoLevel() || model.isAutoWB()) {
				// Auto level and white balance change pixels in place, so they run on a mutable
				// copy and leave the caller's bitmap unchanged.
				bmp = orig.copy(orig.getConfig(), true);

				ImageFilter imgFilter = new ImageFilter();
				imgFilter.autoLevelAndWhiteBalance(bmp, model.isAutoLevel(), model.isAutoWB());
			}

			return runFilterEx(new FilterParam(f, bmp, model));
		} finally {
			if (AppConfig.isDebug())
				profiler.tockWithInfo(String.format("doFilterWithParam (%s, %s, %s)", BitmapEx.toString(bmp), f, model));
		}
	}

	@Override
	public Bitmap doHorizontalFlip(Bitmap orig) {
		Bitmap target = BitmapEx.createBitmap(orig.getWidth(), orig.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		Matrix matrix = new Matrix();
		// Scaling x by −1 around the center mirrors the image left to right within a new ARGB_8888
		// bitmap of the same size.
		matrix.preScale(-1, 1, orig.getWidth() / 2, orig.getHeight() / 2);
		canvas.drawBitmap(orig, matrix, null);
		return target;
	}

	@Override
	public Bitmap adjustBlurAndBrightness(Bitmap src, int blurSize, int brightnessPercent) {
		HandyProfiler profiler = new HandyProfiler(LOG);
		try {
			return filterRenderer.applyBlurAndBrightnessFilter(src, blurSize, brightnessPercent);
		} catch (Exception e) {
			LOG.warn(e);
			return null;
		} finally {
			if (AppConfig.isDebug())
				profiler.tockWithInfo(String.format("adjustBlurAndBrightness (%d, %d)", blurSize, brightnessPercent));
		}
	}
}
