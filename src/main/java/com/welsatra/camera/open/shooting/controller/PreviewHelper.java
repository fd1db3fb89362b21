/*
 * Makes square thumbnails from image files: a file is decoded scaled toward thumbSize, rotated by
 * the given orientation, and its largest centred square is drawn into a thumbSize by thumbSize
 * ARGB_8888 bitmap. thumbSize is one static value shared by every caller, so setThumbSize changes
 * all later thumbnails. buildUri joins an index and a path into one string.
 */
package com.welsatra.camera.open.shooting.controller;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.welsatra.common.android.utils.util.BitmapEx;

import java.io.File;

import jp.naver.android.commons.lang.StringUtils;

public class PreviewHelper {
	
	/**
	 * Side length in pixels of each thumbnail, read at every decode and draw.
	 */
	public static int thumbSize = 80;
	
	public static String buildUri(final String path, final int index) {
		// Produces "index,path"; for example, index 3 and "/a.jpg" give "3,/a.jpg".
		StringBuilder sb = new StringBuilder(128);
		sb.append(index)
			.append(",")
			.append(path);
		return sb.toString();
	}
	
	public static void setThumbSize(final int size) {
		thumbSize = size;
	}

	public static Bitmap getCenteredBitmap(Bitmap srcBitmap) {

		Bitmap dstBitmap = BitmapEx.createBitmap(thumbSize, thumbSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dstBitmap);
		final Paint paint = new Paint();
		
		final Rect targetRect = new Rect(0, 0, thumbSize, thumbSize);
		
		paint.setAntiAlias(true);
		
		int source_width = srcBitmap.getWidth();
		int source_height = srcBitmap.getHeight();
		// The source square is centred on the longer side: 400 x 300 gives min_wh 300, left 50 and
		// top 0, so (50, 0, 350, 300) is scaled into the target square.
		int min_wh = source_width < source_height ? source_width : source_height;
		
		int left = ((source_width - min_wh) > 0) ? ((source_width - min_wh) / 2) : 0;
		int top = ((source_height - min_wh) > 0) ? ((source_height - min_wh) / 2) : 0;

		canvas.drawBitmap(srcBitmap, new Rect(left, top, (left+min_wh), (top+min_wh)), targetRect, paint);
		
		return dstBitmap;
	}

	/**
	 * Thumbnail bitmap 만들기
	 * 
	 * @param path 사진파일 경로
	 * @param orientation 회전 각도
	 */
	public static Bitmap makeThumbBitmap(final String path, final int orientation) {
		// Returns null for a blank path, a missing file or a failed decode, so callers must handle
		// null.
		if (StringUtils.isBlank(path)) {
			return null;
		}

		File file = new File(path);
		if (file.exists() == false) {
			return null;
		}

		final Bitmap source = BitmapEx.scaleGracefully(path, thumbSize);
		if (source == null) {
			return null;
		}

		// Rotation comes before squaring, so the square is centred in the rotated image.
		Bitmap movebitmap = BitmapEx.rotate(source, orientation, true);
		return getCenteredBitmap(movebitmap);
	}
}
