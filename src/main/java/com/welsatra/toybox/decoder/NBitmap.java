/*
 * Interface for a decoded image that mirrors the drawing and size queries of
 * android.graphics.Bitmap. Two enums translate the native decoder's integer codes into Java
 * values: NConfig maps pixel formats in both directions, and NType maps image kinds to MIME types.
 */
package com.welsatra.toybox.decoder;

import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

public interface NBitmap {
	public enum NConfig {
		ARGB_8888(0, 32), RGB_565(1, 16);

		private int mCode;
		private int mBitPerPixel;

		/**
		 * Unknown codes fall back to ARGB_8888 instead of failing, e.g. code 5 gives ARGB_8888.
		 */
		public static NConfig convertFromCode(int code) {
			NConfig[] configs = NConfig.values();
			for (int index = 0; index < configs.length; index++) {
				if (configs[index].mCode == code) {
					return configs[index];
				}
			}
			return ARGB_8888;
		}

		/**
		 * Only ARGB_8888 and RGB_565 have a counterpart here; ALPHA_8, ARGB_4444 and any other
		 * Config throw a RuntimeException.
		 */
		public static NConfig convertFromBitmapConfig(Config config) {
			switch (config) {
			case ALPHA_8:
				throw new RuntimeException("Fail convert ALPHA_8 to NBitmap.Config.");
			case ARGB_4444:
				throw new RuntimeException("Fail convert ARGB_4444 to NBitmap.Config.");
			case ARGB_8888:
				return NConfig.ARGB_8888;
			case RGB_565:
				return NConfig.RGB_565;
			default:
				throw new RuntimeException("Fail convert to NBitmap.Config.");
			}
		}
		
		public Config convertToBitmapConfig() {
			switch (this) {
			case ARGB_8888:
				return Config.ARGB_8888;
			case RGB_565:
				return Config.RGB_565;
			default:
				return Config.ARGB_8888;
			}
		}

		/**
		 * decodeFile looks up code from the native NOptions.outFormat value. bitPerPixel is 32 or
		 * 16 for the two formats.
		 */
		private NConfig(int code, int bitPerPixel) {
			mCode = code;
			mBitPerPixel = bitPerPixel;
		}

		public int getBitPerPixel() {
			return mBitPerPixel;
		}
	}

	// 올바른 타입이 추가될때마다 여기에 해당 mime-type을 추가해줘야 한다.
	public enum NType {
		JPG(0, "image/jpeg"), GIF(1, "image/gif"), APNG(2, "image/apng"),

		UNKNOWN(-1, "unknown");

		private int mCode;
		private String mMimeType;

		private NType(int code, String mimeType) {
			mCode = code;
			mMimeType = mimeType;
		}

		public String getMimeType() {
			return mMimeType;
		}

		/**
		 * Linear search over the constants. Any code without a match, including -1, gives UNKNOWN,
		 * whose MIME type is the literal "unknown".
		 */
		public static NType convertToType(int code) {
			NType[] values = NType.values();
			for (int index = 0; index < values.length; index++) {
				if (values[index].mCode == code) {
					return values[index];
				}
			}
			return UNKNOWN;
		}
	}

	public void draw(Canvas canvas, Rect src, Rect dst, Paint paint);

	public void setDensity(int density);

	public void recycle();

	public boolean isRecycled();

	public boolean isMutable();

	public boolean hasAlpha();

	public int getWidth();

	public int getScaledHeight(int density);

	public int getScaledHeight(Canvas canvas);

	public int getScaledHeight(DisplayMetrics metrics);

	public int getScaledWidth(int density);

	public int getScaledWidth(Canvas canvas);

	public int getScaledWidth(DisplayMetrics metrics);

	public int getRowBytes();

	public int getHeight();

	public int getDensity();

	public Config getConfig();

	public int getByteCount();
	
}
