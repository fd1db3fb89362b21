/*
 * Static bitmap helpers that recycle a bitmap, filter out recycled bitmaps, and write a bitmap to
 * a file path. JPEG output goes through JpegTurbo, while other formats use Bitmap.compress.
 */
package com.welsatra.common.android.utils.helper;

import android.graphics.Bitmap;

import com.welsatra.common.android.image.ImageLogger;
import com.welsatra.common.android.utils.util.BitmapEx;
import com.linecorp.android.common.jpegturbo.JpegTurbo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapHelper {
	public static void releaseBitmapSafely(Bitmap recycledBitmap) {
		if (recycledBitmap == null) {
			return;
		}
		if (ImageLogger.canInfo()) {
			ImageLogger.info(String.format("BitmapHelper.releaseBitmapSafely %s", BitmapEx.toString(recycledBitmap)));
		}
		// After recycle the bitmap must not be drawn or read, so callers must drop their
		// references to it.
		recycledBitmap.recycle();
	}

	/**
	 * Folds null and recycled bitmaps into a single null result, so callers need only one check
	 * before use.
	 */
	public static Bitmap getBitmapWithRecycledCheck(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		if (bitmap.isRecycled()) {
			return null;
		}
		return bitmap;
	}

	public static void save(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
		File file = new File(path);
		FileOutputStream fos = null;
		try {
			if (format == Bitmap.CompressFormat.JPEG) {
				// JpegTurbo writes to the path itself, so fos stays null and the finally block has
				// nothing to close.
				JpegTurbo.compressSafely(bitmap, quality, path);
			} else {
				fos = new FileOutputStream(file);
				bitmap.compress(format, quality, fos);
				fos.flush();
			}
		} catch (Exception e) {
			// Failures are only logged, and the method returns no status, so a caller cannot tell
			// whether the file was written.
			ImageLogger.warn("failed to save file", e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					ImageLogger.warn(e);
				}
			}
		}
	}
}
