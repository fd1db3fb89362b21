/*
 * Multi-frame image backed by a native decoder id. Each draw asks the native side to render one
 * frame index into the inherited buffer and then paints that buffer. Frame count, duration and
 * repeat count are fixed at construction from the decode results.
 */
package com.welsatra.toybox.decoder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;

public class NBitmapAnimation extends NBitmapSingle {

	private final int mImageCount;
	private final int mDuration;
	private final int mRepeatCount;

	NBitmapAnimation(int id, int width, int height, NConfig config, int imageCount, int duration, int repeatCount) {
		super(id, width, height, config);

		mImageCount = imageCount;
		mDuration = duration;
		mRepeatCount = repeatCount;
	}

	@Override
	public void draw(Canvas canvas, Rect src, Rect dst, Paint paint) {
		drawWithIndex(0, canvas, src, dst, paint);
	}

	/**
	 * Returns the native result with 0 raised to 1: 0 becomes 1, 100 stays 100, and negative
	 * values pass through unchanged. Before FROYO the frame goes into the int color array and the
	 * superclass paints it.
	 */
	public int drawWithIndex(int index, Canvas canvas, Rect src, Rect dst, Paint paint) {
		int retNo;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			retNo = NBitmapFactoryJNI.draw(mId, index, mBitmap);
			canvas.drawBitmap(mBitmap, src, dst, paint);
		} else {
			retNo = NBitmapFactoryJNI.draw(mId, index, mWidth, mHeight, mColorArray);
			super.draw(canvas, src, dst, paint);
		}

		return (retNo == 0) ? 1 : retNo;
	}

	public int getImageCount() {
		return mImageCount;
	}

	public int getDuration() {
		return mDuration;
	}

	public int getRepeatCount() {
		return mRepeatCount;
	}

	/**
	 * Skips the version check and the 0-to-1 adjustment. Every holder returned carries the same
	 * mBitmap object.
	 */
	public DrawHolder getBitmapWithIndex(int index) {
		int drawNo = NBitmapFactoryJNI.draw(mId, index, mBitmap);

		return new DrawHolder(mBitmap, drawNo);
	}

	public static class DrawHolder {
		public final Bitmap bitmap;
		public final int delay;

		public DrawHolder(Bitmap bitmap, int delay) {
			this.bitmap = bitmap;
			this.delay = delay;
		}
	}
}
