/*
 * Entry point for native image decoding. It loads the native libraries and sets the decoder's temp
 * directory. It also turns a file into an NBitmap: it calls the native decode, checks its status,
 * and picks a single-frame or animated wrapper from the reported type. LOADED_NATIVE_LIBRARY is
 * shared with NBitmapFactoryJNI's static initializer. Calling explicitLoadNativeLibrary before
 * that class is first used makes the initializer skip its own load.
 */
package com.welsatra.toybox.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

public class NBitmapFactory {
	public static volatile boolean LOADED_NATIVE_LIBRARY = false;
	/**
	 * A null context or an earlier load makes this a no-op. If loading by absolute path throws an
	 * Error, the same libraries are loaded by name; if that also fails, the Error propagates and
	 * the flag stays false.
	 */
	public static void explicitLoadNativeLibrary(Context context) {
		if (context == null || LOADED_NATIVE_LIBRARY) {
			return;
		}
		try {
			String loadDir = context.getApplicationInfo().nativeLibraryDir;
			System.load(loadDir + "/libimgdecoder.so");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				System.load(loadDir + "/libimgdecoderjni.so");
			} else {
				System.load(loadDir + "/libimgdecoderjni2.1orLess.so");
			}
			LOADED_NATIVE_LIBRARY = true;
		} catch (Error e) {
			System.loadLibrary("imgdecoder");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				System.loadLibrary("imgdecoderjni");
			} else {
				System.loadLibrary("imgdecoderjni2.1orLess");
			}
			LOADED_NATIVE_LIBRARY = true;
		}
	}
	
	/**
	 * Ensures a trailing slash, e.g. /cache/tmp becomes /cache/tmp/. A null path fails with
	 * NullPointerException before the try, so it is not wrapped.
	 */
	public static void setTmepDirectory(String tempCacheDir) throws Exception {
		if (!tempCacheDir.endsWith("/")) {
			tempCacheDir += "/";
		}
		try {
			NBitmapFactoryJNI.initGlobal(tempCacheDir);
		} catch (Throwable e) {
			throw new Exception(e);
		}
	}

	public static class NOptions {
		/**
		 * Bit flags: JPEG_PROGRESSIVE is 0x9, which includes the JPEG bit 0x1. DECODER_ALL stays 0
		 * unless assigned.
		 */
		public static int DECODER_JPEG = 0x0001;
		public static int DECODER_GIF = 0x0002;
		public static int DECODER_APNG = 0x0004;
		public static int DECODER_JPEG_PROGRESSIVE = 0x0009;
		public static int DECODER_ALL;
		
		private byte[] mRequestCancel;

		// decode opts.
		public boolean inJustDecodeBounds;
		public int inSampleSize;
		public int inTargetDecoders;
		public long inMaxMemory;

		// draw opts.
		public boolean inDither;
		public NBitmap.NConfig inPreferredConfig;

		public Bitmap inBitmap;

		public int inDensity;
		public int inTargetDensity;
		public int inScreenDensity;

		// draw/decode opts.
		public boolean inScaled;

		// out
		public int outType;
		public String outMimeType;
		public int outFormat;
		public int outWidth;
		public int outHeight;
		public int outImageCount;
		public int outDuration;
		public int outRepeatCount;

		public boolean mCancel;

		public NOptions() {
			mRequestCancel = new byte[1];
		}

		public void requestCancelDecode() {
			mRequestCancel[0] = 1;
		}
	}

	public static NBitmap decodeFile(String fileName) throws Exception {
		return decodeFile(fileName, null);
	}

	/**
	 * A null opt is replaced by defaults. Every Throwable, including the exceptions thrown here,
	 * is rethrown wrapped in Exception, so callers find the real failure through getCause. With
	 * inJustDecodeBounds set, only the out fields and outMimeType are filled and null is returned.
	 */
	public static NBitmap decodeFile(String fileName, NOptions opt)
			throws Exception {
		if (opt == null) {
			opt = new NOptions();
		}
		int retNo;
		try {
			retNo = NBitmapFactoryJNI.decode(fileName, opt);

			NBitmapErrorChecker.throwIfError(retNo);

			NBitmap.NType type = NBitmap.NType.convertToType(opt.outType);
			opt.outMimeType = type.getMimeType();
			if (opt.inJustDecodeBounds) {
				return null;
			}
			NBitmap bitmap;
			NBitmap.NConfig config = NBitmap.NConfig.convertFromCode(opt.outFormat);
			switch (type) {
			case JPG:
				bitmap = new NBitmapSingle(retNo, opt.outWidth, opt.outHeight, config);
				break;
			case GIF:
			case APNG:
				bitmap = new NBitmapAnimation(retNo, opt.outWidth, opt.outHeight, config, opt.outImageCount,
						opt.outDuration, opt.outRepeatCount);
				break;
			default:
				NBitmapFactoryJNI.recycle(retNo);
				throw new Exception("Has not decoder this file.");
			}
			bitmap.setDensity(opt.inDensity);
			return bitmap;

		} catch (Throwable e) {
			throw new Exception(e);
		}
	}
}
