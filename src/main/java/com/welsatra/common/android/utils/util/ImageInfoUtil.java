/*
 * Reads an image file's width and height by decoding only its bounds, without keeping pixel data.
 */
package com.welsatra.common.android.utils.util;

import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import jp.naver.android.commons.lang.LogObject;

public class ImageInfoUtil {
	public static final LogObject LOG = new LogObject("njapp");

	/**
	 * Image 사이즈 정보를 구한다.
	 * 
	 * @return 이미지 디코드 실패시에 (0,0)이 담겨진다.
	 */
	public static int[] getImageSize(File file) {
		final int[] sizeArr = {0,0};

		// Null or non-regular files skip decoding, and the {0,0} result is returned.
		if(file != null && file.isFile()) {
			FileInputStream fis = null;
			
			try {
				fis = new FileInputStream(file);
				
				BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
				bmpFactoryOptions.inJustDecodeBounds = true;

				BitmapFactoryEx.decodeStream(fis, null, bmpFactoryOptions);
				// The size is copied when either dimension is positive; otherwise, as on a thrown
				// exception, {0,0} is returned.
				if (bmpFactoryOptions.outWidth > 0 || bmpFactoryOptions.outHeight > 0) {
					sizeArr[0] = bmpFactoryOptions.outWidth;
					sizeArr[1] = bmpFactoryOptions.outHeight;
				}
			} catch (Exception e) {
				LOG.warn(e);
			} finally {
				// The stream is closed on every path, and a failure while closing is ignored.
				if(fis!=null) {
					try {
						fis.close();
					} catch (IOException ignore) {}
				}
			}
		}
		
		return sizeArr;
	}
}
