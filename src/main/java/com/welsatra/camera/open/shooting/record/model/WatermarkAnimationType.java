/*
 * Describes watermark animations stored as sprite sheets laid out in a grid COLUMN cells wide. A
 * time in milliseconds maps to a frame index at 30 frames per second, capped at the last frame.
 * The frame index is then turned into a Matrix that shifts the chosen cell to the origin and
 * scales it. NONE has zero resource, count and size.
 */
package com.welsatra.camera.open.shooting.record.model;

import android.graphics.Matrix;

import com.welsatra.camera.open.R;

public enum WatermarkAnimationType {
	NONE,
	TYPE1(R.drawable.video_watermark, 30, 130, 90),;

	public static final int COLUMN = 5;
	public static final int DEFAULT_SIZE = 720;
	public static final int DURATION = 2 * 1000;
	public static final int MARGIN = 20;

	private final int spriteResId;
	private final int count;
	private final int width;
	private final int height;

	WatermarkAnimationType() {
		this(0, 0, 0, 0);
	}

	WatermarkAnimationType(int spriteResId, int count, int width, int height) {
		this.spriteResId = spriteResId;
		this.count = count;
		this.width = width;
		this.height = height;
	}

	public int getSpriteResId() {
		return spriteResId;
	}

	public int getCount() {
		return count;
	}

	/**
	 * At 30 frames per second, time 500 gives frame 15. Time 2000 gives 60, which TYPE1 caps at 29
	 * because its count is 30.
	 */
	public int indexOfTime(long time) {
		return Math.min(count - 1, (int)(time * 30 / 1000.0f));
	}

	public Matrix getSingleWatermarkMatrix(float scale) {
		return getMatrix(indexOfLast(), scale);
	}

	public Matrix getMatrixAtTime(long time, float scale) {
		return getMatrix(indexOfTime(time), scale);
	}

	/**
	 * Translation happens before scaling, so the offsets are in sheet pixels. For TYPE1, index 7
	 * gives row 1 and column 2, which is a shift of (-260, -90) followed by the scale.
	 */
	private Matrix getMatrix(int index, float scale) {
		int row = index / COLUMN;
		int col = index % COLUMN;

		Matrix matrix = new Matrix();
		matrix.postTranslate(-col * width, -row * height);
		matrix.postScale(scale, scale);
		return matrix;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public int indexOfLast() {
		return count - 1;
	}
}
