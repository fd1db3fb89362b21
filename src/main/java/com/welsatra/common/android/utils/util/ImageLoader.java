/*
 * Loads images from content or file URIs as bitmaps whose longer side fits a target size, and
 * offers small bitmap copy helpers. The loaders first read only the image bounds. They then reopen
 * the stream and decode with an integer sample size, optionally paint the result over white, and
 * finally scale and rotate it in one step using the angle from getImageOrientation. That angle
 * comes from EXIF for file URIs and from the MediaStore orientation column otherwise. Load time is
 * logged through HandyProfiler even when loading throws.
 */
package com.welsatra.common.android.utils.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.welsatra.camera.open.common.strategy.DeviceStrategy;
import com.welsatra.camera.open.crop.helper.Util;
import com.welsatra.common.android.image.HandyProfiler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import jp.naver.android.commons.lang.LogObject;

public class ImageLoader {
	private static LogObject LOG = new LogObject("ImageLoader");

	/**
	 * Returns a new bitmap of the same size, filled with opaque white and with the source drawn on
	 * top, so transparent pixels come out white; the source bitmap is not modified.
	 */
	public static Bitmap makeWhiteBGImage(Bitmap bitmap) {
		Config config = bitmap.getConfig();
		// getConfig can return null for a bitmap without a public config, so ARGB_8888 is used in
		// that case.
		if (config == null) {
			config = Config.ARGB_8888;
		}
		Bitmap newImg = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config);
		Canvas newCanvas = new Canvas(newImg);
		newCanvas.drawColor(0xFFFFFFFF);
		newCanvas.drawBitmap(bitmap, 0, 0, null);
		return newImg;
	}

    /**
     * Only shrinks: the longer side is brought down to max, e.g. 4000x3000 with max 1000 scales by
     * 0.25 to 1000x750; a bitmap already within max is returned as is.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int max) {
		int sourceClip = Math.max(bitmap.getWidth(), bitmap.getHeight());
		float initScale = 1;
		if (sourceClip > max) {
			initScale = (float) max / sourceClip;
		}
        if (initScale != 1) {
            bitmap = Util.scaleImage(bitmap, initScale);
        }
        LOG.debug("loaded image size: " + bitmap.getWidth() + ", " + bitmap.getHeight() + " scale: " + initScale);
        return bitmap;
    }
    
    public static Bitmap loadBitmap(ContentResolver resolver, Uri uri, int max) throws IOException {
    	return loadBitmap(resolver, uri, 0, max);
    }
    
    public static Bitmap loadBitmap(ContentResolver resolver, Uri uri, int min, int max) throws IOException {
    	return loadBitmap(resolver, uri, min, max, false);
    }
    
	/**
	 * Same steps as loadBitmap, but the target comes from DeviceStrategy.getVideoMax for the
	 * longer side unless forceSize is positive, and there is no lower bound.
	 */
	public static Bitmap loadVideoBitmap(ContentResolver resolver, Uri uri, boolean needWhiteBackground, int forceSize) throws IOException {
		HandyProfiler profiler = new HandyProfiler(LOG);
		try {
			InputStream is = resolver.openInputStream(uri);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, opts);
			is.close();
			int originWidth = opts.outWidth;
			int originHeight = opts.outHeight;
			LOG.debug("original image size: " + originWidth + ", " + originHeight);
			final int sourceClip = Math.max(originWidth, originHeight);
			int max = DeviceStrategy.getVideoMax(sourceClip);
			if (forceSize > 0) {
				max = forceSize;
			}
			// Integer division gives the sample size, e.g. 1920 with max 1280 gives 1, so the full
			// image is decoded and scaled afterwards.
			int sScale = sourceClip / max;
			opts.inSampleSize = sScale;
			opts.inJustDecodeBounds = false;
			is = resolver.openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, opts);
			is.close();
			if (bitmap == null) {
				throw new IOException("cannot decode image " + uri);
			}
			LOG.debug("before loaded image size: " + bitmap.getWidth() + ", " + bitmap.getHeight());
			if (needWhiteBackground) {
				bitmap = makeWhiteBGImage(bitmap);
			}
			int clipSize = Math.max(bitmap.getWidth(), bitmap.getHeight());
			// The scale is always max over the decoded longer side, so a smaller image is enlarged
			// to max too; in the example above 1280/1920 gives about 0.667.
			float initScale = (float) max / clipSize;
			int degree = getImageOrientation(resolver, uri);
			if (degree == 0 && initScale != 1) {
			    bitmap = Util.getScaleImage(bitmap, initScale);
			} else if (degree != 0 || initScale != 1) {
			    bitmap = Util.rotateImage(bitmap, degree, initScale);
			}
			LOG.debug("loaded image size: " + bitmap.getWidth() + ", " + bitmap.getHeight() + " scale: " + initScale);
			return bitmap;
		} finally {
			profiler.tockWithDebug("load image " + uri);
		}
	}
	
	/**
	 * Decodes the image so its longer side ends between min and max, painting it on white when
	 * needWhiteBackground is set; throws IOException when the image cannot be decoded.
	 */
	public static Bitmap loadBitmap(ContentResolver resolver, Uri uri, int min, int max, boolean needWhiteBackground) throws IOException {
		HandyProfiler profiler = new HandyProfiler(LOG);
		try {
			InputStream is = resolver.openInputStream(uri);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Bounds-only pass fills outWidth and outHeight without allocating pixels; it consumes
			// the stream, hence the second openInputStream.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, opts);
			is.close();
			int originWidth = opts.outWidth;
			int originHeight = opts.outHeight;
			LOG.debug("original image size: " + originWidth + ", " + originHeight);
			final int sourceClip = Math.max(originWidth, originHeight);
			// Integer sample size keeps the decode at or above max, e.g. a 4000 px side with max
			// 1000 gives 4 and 1500 gives 1; initScale closes the remaining gap.
			int sScale = sourceClip / max;
			opts.inSampleSize = sScale;
			opts.inJustDecodeBounds = false;
			is = resolver.openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, opts);
			is.close();
			if (bitmap == null) {
				throw new IOException("cannot decode image " + uri);
			}
			LOG.debug("before loaded image size: " + bitmap.getWidth() + ", " + bitmap.getHeight());
			if (needWhiteBackground) {
				bitmap = makeWhiteBGImage(bitmap);
			}
			float initScale = 1;
			int clipSize = Math.max(bitmap.getWidth(), bitmap.getHeight());
			// A decoded side above max shrinks to max and one below min grows to min, e.g. 300
			// with min 600 gives 2.0; a min of 0 never enlarges.
			if (clipSize > max) {
				initScale = (float) max / clipSize;
			} else if (clipSize < min) {
				initScale = (float) min / clipSize;
			}
			
			int degree = getImageOrientation(resolver, uri);
			// Plain scaling when there is no rotation, a combined rotate-and-scale when either is
			// needed, and the decoded bitmap unchanged when degree is 0 and scale is 1.
			if (degree == 0 && initScale != 1) {
			    bitmap = Util.getScaleImage(bitmap, initScale);
			} else if (degree != 0 || initScale != 1) {
			    bitmap = Util.rotateImage(bitmap, degree, initScale);
			}
			LOG.debug("loaded image size: " + bitmap.getWidth() + ", " + bitmap.getHeight() + " scale: " + initScale);
			return bitmap;
		} finally {
			profiler.tockWithDebug("load image " + uri);
		}
	}
	
	/**
	 * File URIs go to EXIF; other URIs use the first row's orientation column, where no cursor or
	 * no rows give 0 and the cursor is closed on every path.
	 */
	private static int getImageOrientation(ContentResolver resolver, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return getImageOrientation(new File(uri.getPath()));
		} else {
			Cursor cursor = resolver.query(uri, new String[]{ MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);
			try {
				if (cursor == null || cursor.getCount() < 1) {
					return 0;
				}
				cursor.moveToFirst();
				return cursor.getInt(0);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	
	private static int getImageOrientation(File file) {
        int orientation = 0;
		try {
			ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            // Only the three rotation tags map to degrees; normal, undefined and any other value
            // give 0, and any Throwable while reading is logged and also yields 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
		        case ExifInterface.ORIENTATION_ROTATE_90: {
                    orientation = 90;
                    break;
                }
		        case ExifInterface.ORIENTATION_ROTATE_180: {
		            orientation = 180;
                    break;
                }
		        case ExifInterface.ORIENTATION_ROTATE_270: {
		            orientation = 270;
                    break;
                }
		        case ExifInterface.ORIENTATION_NORMAL:
		        default: {
		            orientation = 0;
                    break;
                }
		    }
		} catch(Throwable t) {
			LOG.error("getImagOrientation", t);
		}
		return orientation;
	}

	/**
	 * 必ずARGB8888で書き出さないと駄目。
	 */
	public static Bitmap copyForGif(Bitmap b) {
		int w = b.getWidth();
		int h = b.getHeight();
		// Always ARGB_8888 whatever the source config, over a transparent fill, so alpha is kept.
		Bitmap ret = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		Canvas c = new Canvas(ret);
		c.drawColor(Color.TRANSPARENT);
		c.drawBitmap(b, 0f, 0f, null);
		return ret;
	}
	
}
