package com.welsatra.common.android.utils.util;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Bitmap Utility method (glow, color, ...)
 * 
 */
public class BitmapUtil {

	/**
	 * 어두운색 판별
	 * 
	 * @param color
	 */
	public static boolean isDarkColor(int color) {
		float a;
		float r = android.graphics.Color.red(color) / 255.0f;
		float g = android.graphics.Color.green(color) / 255.0f;
		float b = android.graphics.Color.blue(color) / 255.0f;
		// Weights 299/587/114 per mille sum to 1, so the result stays in 0..1; pure white gives
		// 1.0, pure black 0.0.
		a = (r * 299 + g * 587 + b * 114) / 1000;
		// Mid grey 128,128,128 gives about 0.502, so it counts as light.
		return a < 0.5f;
	}

	/**
	 * get Brightness of color. 
	 */
	public static float getBrightness(int color) {
		float a;
		float r = android.graphics.Color.red(color) / 255.0f;
		float g = android.graphics.Color.green(color) / 255.0f;
		float b = android.graphics.Color.blue(color) / 255.0f;
		a = (r * 299 + g * 587 + b * 114) / 1000;
		return a;
	}
	
	/**
	 * Shared 1x1 placeholder; callers must not recycle or draw into it since every user sees the
	 * same instance.
	 */
	public static final Bitmap NULL = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

	/**
	 * 이미지내 가장 많이 사용된 color.
	 * 
	 * @param _bmp
	 */
	public static int getMostUsedColor(Bitmap _bmp) {

		// bitmap scale.
		Integer color = Color.WHITE;
		int c = 50;
		int userBmpWidth, userBmpHeight;
		Bitmap userBmp = null;
		// Images larger than 50 px on either side are shrunk so the longer side becomes 50,
		// keeping the aspect ratio; e.g. 200x100 becomes 50x25.
		if (_bmp.getWidth() > c || _bmp.getHeight() > c) {

			float ratio = Float.valueOf(String.valueOf(_bmp.getWidth())) / Float.valueOf(String.valueOf(_bmp.getHeight()));
			int w, h;
			if (ratio > 1) {
				// Truncation can give 0 for very thin images, e.g. 500x5, so the short side is
				// kept at least 1.
				h = Math.max(1, (int) (c / ratio));
				w = c;
			} else {
				w = Math.max(1, (int) (c * ratio));
				h = c;
			}
			userBmp = Bitmap.createScaledBitmap(_bmp, w, h, true);
			userBmpWidth = w;
			userBmpHeight = h;
		} else {
			userBmp = _bmp;
			userBmpWidth = userBmp.getWidth();
			userBmpHeight = userBmp.getHeight();
		}
		// find most used color.
		Hashtable<String, ArrayList<Integer>> t = new Hashtable<String, ArrayList<Integer>>();
		// Top-left quarter of the scaled image; pixels inside it weigh 1, all others weigh 3.
		Rect r1 = new Rect(0, 0, userBmpWidth / 2, userBmpHeight / 2);
		String mostUsedIndex = null;
		int numUsed = 0;
		// x walks rows and y columns, so getPixel(y, x) is getPixel(column, row); only the left
		// quarter of columns is sampled.
		for (int x = 0; x < userBmpHeight; x += 1) {
			for (int y = 0; y < userBmpWidth / 4; y += 1) {

				int col = userBmp.getPixel(y, x);
				int b = Color.blue(col);
				int g = Color.green(col);
				int r = Color.red(col);
				// Each channel is rounded to 0..4 in steps of 64, and the digits are joined into a
				// bucket key such as "402".
				String bucketKey = "" + Math.round(r / 64f) + Math.round(g / 64f) + Math.round(b / 64f);
				ArrayList<Integer> instance = t.get(bucketKey);
				if (instance == null) {
					instance = new ArrayList<Integer>();
					t.put(bucketKey, instance);
				}
				if (!r1.contains(y, x)) {
					// pixels outside the top-left quarter count three times
					for (int j2 = 0; j2 < 3; j2++) {
						instance.add(col);
					}
				} else
					instance.add(col);
				// Ties keep the bucket that reached the count first.
				if (numUsed < instance.size()) {
					numUsed = instance.size();
					mostUsedIndex = bucketKey;
				}
			}
		}
		// calculate avg Color of that most used index.
		if (mostUsedIndex != null) {
			ArrayList<Integer> instance = t.get(mostUsedIndex);
			double r = 0;
			double g = 0;
			double b = 0;
			for (Integer col : instance) {
				r += Color.red(col);
				g += Color.green(col);
				b += Color.blue(col);
			}
			color = Color.rgb((int) (r / instance.size()), (int) (g / instance.size()), (int) (b / instance.size()));
		}
		// Alpha is forced to opaque.
		return color | 0xFF000000;
	}

	/**
	 * Make a bitmap from a drawable object
	 * 
	 * @param drawable
	 *            the drawable to convert
	 * @return a bitmap object or {@code null} if the conversion can't be done.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {

		// Returns the drawable's own bitmap, not a copy, so callers must not recycle it.
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		} else if (drawable.getIntrinsicHeight() > 0 && drawable.getIntrinsicWidth() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
			return bitmap;
		} else {
			return null;
		}
	}

	public static Bitmap makeOutglowBitmap(Bitmap src, int glowWidth) {

		// 원본 비트맵에 아웃글로우를 적용.
		int[] out = new int[2];
		Paint mask = new Paint();
		mask.setAntiAlias(true);
		mask.setFilterBitmap(true);
		mask.setDither(true);

		Paint drawPaint = new Paint();
		drawPaint.setAntiAlias(true);
		drawPaint.setFilterBitmap(true);
		drawPaint.setDither(true);
		drawPaint.setAlpha(0x5a);
		drawPaint.setMaskFilter(new BlurMaskFilter(glowWidth, BlurMaskFilter.Blur.NORMAL));

		// out receives the offset of the blurred mask relative to src; the blur makes the mask
		// larger than src.
		Bitmap alphaMask = src.extractAlpha(drawPaint, out);
		// Output keeps src's size, so glow spreading beyond the edges is clipped.
		Bitmap outGlowBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
		Canvas canvas = new Canvas(outGlowBitmap);
		canvas.drawBitmap(alphaMask, out[0], out[1], drawPaint);
		// The mask is shifted by the offset so it lines up with the source; drawing the source
		// after the mask keeps it on top of the glow.
		canvas.drawBitmap(src, 0, 0, mask);
		return outGlowBitmap;
	}

	public static Bitmap makeColorBitmap(Bitmap src, int color) {
		Bitmap bmp = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
		// SRC_IN keeps src's alpha and replaces every visible pixel's color, giving a single-color
		// silhouette.
		PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
		Paint paint = new Paint();
		paint.setColorFilter(filter);
		Canvas canvas = new Canvas(bmp);
		canvas.drawBitmap(src, 0, 0, paint);
		return bmp;
	}

}
