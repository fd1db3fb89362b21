package com.linecorp.android.common.jpegturbo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.welsatra.common.android.image.HandyProfiler;
import com.welsatra.common.android.image.ImageLogger;
import com.welsatra.common.android.utils.util.BitmapEx;
import com.welsatra.common.android.utils.util.BitmapFactoryEx;
import com.linecorp.b612.android.filter.oasis.FilterOasisParam;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class JpegTurboTran {
	
	protected static final LogObject LOG = new LogObject("njapp_native");
	
	/**
	 * It safely crops the JPEG image file.
	 * @param  data the byte array to decode and crop.
	 * @param  outputPath the file path to store cropped image.
	 * @param  cropWidth the width of the image after croped. 
	 * @param  cropHeight the height of the image after croped. 
	 * @param  left the x axis of the cropped path before by the upper-left corner of the image 
	 * @param  top the y axis of the cropped path before by the upper-left corner of the image
	 * @param  rect the crop rectangle; when it equals the default rectangle the data is written unchanged.
	 * @return <code>true</code>: if it successfully croped the byte array.
	 *         <code>false</code>: if an error occurred.
	 */
	public static boolean cropSafely(byte [] data, 
			String outputPath, 
			int cropWidth, 
			int cropHeight, 
			int left, 
			int top,
			RectF rect
			)  {
		HandyProfiler profiler = new HandyProfiler(LOG);
		
		// Offsets are snapped to the nearest multiple of 16 before either crop path runs.
		int nearLeft = getNearestCropableOffset(left);
		int nearTop = getNearestCropableOffset(top);
		
		try {			
			// A rectangle equal to the default one means no crop, so the input bytes are written
			// out unchanged.
			if(FilterOasisParam.DEFAULT_RECT.equals(rect)){
				FileOutputStream outputStream = null;
				File targetFile = new File(outputPath);
				
				try {
					outputStream = new FileOutputStream(targetFile);
					outputStream.write(data);
				} finally {
					if (outputStream != null) {
						try {
							outputStream.close();
						} catch (IOException e) {
							LOG.warn(e);
						}
					}
				}
								
				return true;
			}else{
				// Without the native library, decoding and cropping fall back to Bitmap and
				// Canvas.
				if (!com.welsatra.common.jpegturbo.JpegTurbo.isLoaded()) {
					return runAndroidCrop(data, outputPath, cropWidth, cropHeight, nearLeft, nearTop);
				}
								
				return nativeCropFromBytes(data, outputPath, cropWidth, cropHeight, nearLeft, nearTop);
			}
		} catch (Throwable e) {
			ImageLogger.warn(e);
		} finally {
			if (AppConfig.isDebug()) profiler.tockWithInfo(String.format("cropFromBytes (%d, %d, %d(%d), %d(%d))", cropWidth, cropHeight, nearLeft, left, nearTop, top));
		}

		return false;
	}
	
	public static boolean runAndroidCrop(byte [] data, String outputPath, int cropWidth, int cropHeight, int left, int top) {
		try {	
			// Decoding or drawing errors are logged here and give false instead of propagating.
			Bitmap bmp = BitmapFactoryEx.decodeByteArray(data, 0, data.length);		
			Bitmap bmpCrop = cropBitmap(cropWidth, cropHeight, left, top, bmp);		
			return compressToJpeg(outputPath, bmpCrop);
		} catch (Exception e) {
			LOG.warn(e);
		}	
		
		return false;
	}

	private static Bitmap cropBitmap(int cropWidth, int cropHeight, int left, int top, Bitmap bmp) {
		// The output is RGB_565, so alpha is dropped and colour depth is reduced before JPEG
		// encoding.
		Bitmap bmpCrop = BitmapEx.createBitmap(cropWidth, cropHeight, Bitmap.Config.RGB_565);	
		// Source pixels outside the decoded bitmap are not drawn and stay as the new bitmap's
		// initial content.
		Rect src = new Rect(left, top, left + cropWidth, top + cropHeight);
		Rect dst= new Rect(0, 0, cropWidth, cropHeight);
		
		Canvas canvas = new Canvas(bmpCrop);
		canvas.drawBitmap(bmp, src, dst, null);
		return bmpCrop;
	}

	private static boolean compressToJpeg(String outputPath, Bitmap bmpCrop)
			throws FileNotFoundException {
		File fileCrop = new File(outputPath);	
		FileOutputStream fos = null;		
		try {
			fos = new FileOutputStream(fileCrop);
			// Quality is fixed at 90; the return value is whatever compress reports.
			return bmpCrop.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					LOG.warn(e);
				}
			}
		}
	}

	static int getNearestCropableOffset(int value) {
		// Rounds to the nearest multiple of 16 with halves going up: 23 gives 16, 24 gives 32, and
		// -8 gives 0.
		return (int) (Math.round(value / 16f) * 16f);
	}
	public native static boolean nativeCropFromBytes(byte [] data, String outputPath, int cropWidth, int cropHeight, int left, int top);
	
	static {
		JpegTurbo.loadLibrary();
	}
}
