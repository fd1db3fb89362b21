/*
 * Debug-only tracer that dumps bitmaps as numbered image files into a folder under external
 * storage named by timestamp. Nothing happens while debugEnabled is false. If tracing is enabled
 * before the first instance() call, the constructor creates the folder; otherwise traceBitmap
 * creates it on first use. A double-checked singleton, built on the volatile instance field,
 * shares one counter and one folder across all callers.
 */
package com.welsatra.common.android.utils.helper;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.Environment;

import com.welsatra.common.android.image.ImageLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BitmapTracer {
	private static boolean debugEnabled = false;
    private static CompressFormat compressFormat = CompressFormat.JPEG;
    /**
     * Resolved once at class load from the external storage root.
     */
    static final String OUTPUT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/trace";
    /**
     * An empty .nomedia file marks the folder so Android media scanners skip the dumped images.
     */
    static final String NO_MEDIA = ".nomedia";
    volatile static BitmapTracer instance;
    private int traceCount = 0;
    File dir;

    public BitmapTracer() {
        if (!debugEnabled) {
            return;
        }
        makeFolder();
    }

    public static void setDebugEnabled(boolean enabled) {
    	debugEnabled = enabled;
    }

    public static void setCompressFormat(CompressFormat compressFormat) {
        BitmapTracer.compressFormat = compressFormat;
    }

    public static BitmapTracer instance() {
        if (instance == null) {
            synchronized (BitmapTracer.class) {
                if (instance == null) {
                    instance = new BitmapTracer();
                }
            }
        }
        return instance;
    }

	private void makeFolder() {
		// Folder names have one-second resolution, so two folders made in the same second share
		// one directory.
		SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd_HH-mm-ss");
		String folderName = sdf.format(new Date());
		dir = new File(OUTPUT_DIR + "/" + folderName);
		dir.mkdirs();
		try {
			new File(dir, NO_MEDIA).createNewFile();
		} catch (IOException e) {
			ImageLogger.warn(e);
		}
	}

    public void traceBitmap(Bitmap bitmap) {
        if (!debugEnabled) {
            return;
        }
        // Pre-increments before use, so the first unprefixed trace is numbered 1 and also uses
        // that number as its prefix, for example "trace_1_1.jpg".
        traceBitmap(Integer.toString(++traceCount), bitmap);
    }

    /**
     * The prefixed traceBitmap does not advance the counter, so callers use this method to give
     * successive prefixed dumps distinct numbers.
     */
    public void incrementTraceCount() {
        ++traceCount;
    }
    
    public void traceBitmap(String prefix, Bitmap bitmap) {
        if (!debugEnabled) {
            return;
        }
        // Recreates the folder if it was never made or was deleted while the process was running.
        if (dir == null || !dir.exists()) {
			makeFolder();
		}
        // Every format other than JPEG gets the png extension.
        String format = compressFormat == CompressFormat.JPEG ? "jpg" : "png";
        String path = String.format("trace_%d_%s.%s", traceCount, prefix, format);
        save(bitmap, path, compressFormat, 95);
    }
    
	private void save(Bitmap bitmap, String path, CompressFormat format, int quality) {
		File file = new File(dir, path);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			bitmap.compress(format, quality, fos);
			fos.flush();
		} catch (Exception e) {
			ImageLogger.warn("failed to save file cache", e);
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
