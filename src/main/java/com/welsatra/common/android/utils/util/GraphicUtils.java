/*
 * Static helpers for dp-to-pixel conversion, rectangle rounding, rough color similarity and point
 * distances and angles. setContext must run first: it stores the Context and caches its
 * densityDpi, and dipsToPixels and getDimensionPixelSize read that stored Context. dpToPx takes
 * its own Context instead.
 */
package com.welsatra.common.android.utils.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

public class GraphicUtils {

	private static Context context;

	private static int defaultDensityDpi;

	private GraphicUtils() {
		throw new AssertionError();
	}

	public static void setContext(Context context) {
		GraphicUtils.context = context;
		defaultDensityDpi = context.getResources().getDisplayMetrics().densityDpi;
	}

	public static int getDefaultDensityDpi() {
		return defaultDensityDpi;
	}

	/**
	 * This method converts dp unit to equivalent pixels, depending on the
	 * device's density
	 * 
	 * @param dp
	 *          A value in dp (density independent pixels) unit. Which we need to
	 *          convert into pixels
	 * @return An int value to represent px equivalent to dp depending on
	 *         device's density
	 */
	public static int dipsToPixels(final float dp) {
		if (context == null)
			return 0;
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to nearest: 10dp at density 1.5 gives 15.5,
		// truncated to 15.
		return (int) (dp * scale + 0.5f);
	}

	public static float dpToPx(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().densityDpi;
		// Scales by densityDpi over the 160-dpi baseline: 10dp at 480 dpi gives 30.0, left
		// unrounded.
		return dp * density / DisplayMetrics.DENSITY_DEFAULT;
	}

	public static int getDimensionPixelSize(int nDimenId) {
		return context.getResources().getDimensionPixelSize(nDimenId);
	}

	/**
	 * Grows the rectangle outward to whole values, with left and top also clamped at 0: (-0.5,
	 * 1.2, 3.1, 4.0) becomes (0, 1, 4, 4).
	 */
	public static RectF ceilRectF(RectF rect) {
		RectF rectf = new RectF();
		rectf.left = (float) Math.max(0, Math.floor(rect.left));
		rectf.top = (float) Math.max(0, Math.floor(rect.top));
		rectf.right = (float) Math.ceil(rect.right);
		rectf.bottom = (float) Math.ceil(rect.bottom);
		return rectf;
	}

	public static Rect ceilRect(RectF rect) {
		Rect rectf = new Rect();
		rectf.left = (int) Math.max(0, Math.floor(rect.left));
		rectf.top = (int) Math.max(0, Math.floor(rect.top));
		rectf.right = (int) Math.ceil(rect.right);
		rectf.bottom = (int) Math.ceil(rect.bottom);
		return rectf;
	}

	public static RectF rectToRectF(Rect rect) {
		return new RectF(rect.left, rect.top, rect.right, rect.bottom);
	}

	/**
	 * Rounds each edge to nearest instead of expanding; only left and top are clamped at 0.
	 */
	public static Rect roundRect(RectF rect) {
		Rect rectf = new Rect();
		rectf.left = Math.max(0, Math.round(rect.left));
		rectf.top = Math.max(0, Math.round(rect.top));
		rectf.right = Math.round(rect.right);
		rectf.bottom = Math.round(rect.bottom);
		return rectf;
	}

	/**
	 * The value for comparing two rgb
	 */
	private static int MIN_DISTANCE = 10;

	/**
	 * True when at least two of the three channels differ by less than MIN_DISTANCE: red 100/105
	 * and blue 0/9 pass while green 50/70 fails, giving cnt 2 and a true result.
	 */
	public static boolean isSimilarColor(int c1, int c2) {
		int cnt = 0;
		if (distance(Color.red(c1), Color.red(c2)))
			cnt++;
		if (distance(Color.green(c1), Color.green(c2)))
			cnt++;
		if (distance(Color.blue(c1), Color.blue(c2)))
			cnt++;

		return cnt > 1;
	}

	private static boolean distance(int c1, int c2) {
		return (Math.max(c1, c2) - Math.min(c1, c2) < MIN_DISTANCE);
	}
	
	public static final PointF INVALID_POINT = new PointF(Integer.MIN_VALUE, Integer.MIN_VALUE);

	public static PointF eventToRawPointF(MotionEvent event) {
		return new PointF(event.getRawX(), event.getRawY());
	}

	public static float getTwoPointDistance(MotionEvent event){
		float dist = 0;
		// With fewer than two pointers down there is no second point, so 0 is returned; otherwise
		// pointer indices 0 and 1 are used.
		if(event.getPointerCount() < 2){
			return dist;
		}

		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);

		dist = (float)Math.sqrt( dx*dx + dy*dy );

		return dist;
	}

	public static float getDistance(PointF p1, PointF p2) {
		float dx = p1.x - p2.x;
		float dy = p1.y - p2.y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	public static float getDistance(float x1, float y1, float x2, float y2) {
		float dx = x1 - x2;
		float dy = y1 - y2;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
	
	public static float getDistance(float x1, float y1, float z1, float x2, float y2, float z2) {
		float dx = x1 - x2;
		float dy = y1 - y2;
		float dz = z1 - z2; 
		return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	public static float getAngle(float x1, float y1, float x2, float y2) {
		// atan2 takes the x difference first, so 0° lies along +y and 90° along +x; a difference
		// of (-1, 0) gives -90°, which the next line shifts to 270°.
		double ang = Math.toDegrees(Math.atan2(x1 - x2, y1 - y2));
		ang += ang < 0 ? 360 : 0;
		return (float) ang;
	}

}
