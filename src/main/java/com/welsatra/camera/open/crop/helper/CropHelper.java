package com.welsatra.camera.open.crop.helper;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.Display;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.helper.CustomToastHelper;
import com.welsatra.camera.open.common.helper.ExifHelper;
import com.welsatra.camera.open.common.helper.SimpleProgressAsyncTask;
import com.welsatra.camera.open.edit.model.Size;
import com.welsatra.camera.open.shooting.model.ExifLocation;
import com.welsatra.common.android.image.ImageLogger;
import com.welsatra.common.android.utils.exception.OutOfMemoryException;
import com.welsatra.common.android.utils.helper.BitmapHelper;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.util.BitmapEx;
import com.welsatra.common.android.utils.util.BitmapFactoryEx;
import com.welsatra.common.android.utils.widget.CustomAlertDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

/**
 * 이미지 크롭과 관련된 메소드를 모음
 * Bitmap을 로딩하거나 크롭,회전을 위한 메소드 
 */
public class CropHelper {
	
	private static final LogObject LOG = new LogObject("CropHelper");
	
	private Activity owner;
	
	private Size originBitmapSize = new Size();
	private Size displayBitmapSize = new Size();
	
	private int bottomLayoutHeight = 0;
	
	public static final int IMAGE_MAX_SIZE = 1280;
	public static final int HIGH_OUTPUT_SIZE = 1280;
	public static final int MEDIUM_OUTPUT_SIZE = 640;
	public static final int IMAGE_MIN_SIZE = 200; //200 * 200 이상 사진만 크롭
	
	private static final String HTTP = "/http:/";
	private static final String HTTPS = "/https:/";
	private static final String IMAGE_MIME_TYPE_JPEG = "image/jpeg";
	private static final String IMAGE_MIME_TYPE_PNG = "image/png";
	
	public static interface OnBitmapLoadListener {
		/**
		 * @param bitmap
		 * @param exif
		 * @param isRegionDecodable true if the source image is JPEG (region decodable), otherwise false
		 */
		void onLoadCompleted(Bitmap bitmap, ExifLocation exif, boolean isRegionDecodable);
	}
	
	public CropHelper(Activity activity) {
		owner = activity;
	}
	
	/**
	 * CropHelper 초기화
	 * @param activity
	 * @param bottomLayoutHeight 하단 부 layout 의 높이 
	 */
	public CropHelper(Activity activity, int bottomLayoutHeight) {
		this(activity);
		this.bottomLayoutHeight = bottomLayoutHeight;
	}
	
	/**
	 * uri로 부터 Crop을 할 Bitmap을 분석하여 비동기로 로딩한다.
	 * isFitToScreen이 true이고 JPEG 포맷의 이미지인 경우 display크기에 맞게 로딩하고,
	 * 그 외의 경우는 메모리 상황에 맞는 sample size로 로딩한다.
	 * 
	 * @param uri
	 * @param listener when async task completed, call this method with result
	 * @param isFitToScreen if true, JPEG images are scaled to fit the display
	 */
	public void loadBitmap(final Uri uri, final OnBitmapLoadListener listener, final boolean isFitToScreen) {
		
		if (uri == null) {
			showErrorToastAndFinishActivity(R.string.photo_load_error);
			return;
		}
		
		final ContentResolver contentResolver = owner.getContentResolver();
		
		SimpleProgressAsyncTask task = new SimpleProgressAsyncTask(owner, new HandyAsyncCommandEx() {
			RegionDecodableBitmap regionDecodableBitmap = null;
			ExifLocation location = null;
			
			@Override
			public boolean executeExceptionSafely() throws Exception {
				regionDecodableBitmap = getBitmap(contentResolver, uri, isFitToScreen);
				// The EXIF location is read from the file that the uri resolves to, falling back
				// to the uri path when no file can be resolved.
				File imageFile = getImageFile(uri);
				location = ExifHelper.getExifLocationFromFile(imageFile != null ? imageFile.getPath() : uri.getPath());
				return true;
			}

			@Override
			public void onResult(boolean success, Exception exception) {
				onEndBitmapLoading(uri, listener, exception, regionDecodableBitmap, location);
			}
		});
		// On every error path the activity is finished, so the task is not cancelable and always
		// reaches onEndBitmapLoading.
		task.setCancelable(false);
		task.executeOnMultiThreaded();
	}
	
	/**
	 * Bitmap 분석이 끝난 후의 작업들을 정의한다.
	 */
	private void onEndBitmapLoading(final Uri uri, final OnBitmapLoadListener listener, final Exception exception, final RegionDecodableBitmap regionDecodableBitmap, final ExifLocation location) {
		Bitmap loadedBitmap = null;
		boolean isRegionDecodable = false;
		if (regionDecodableBitmap != null) {
			loadedBitmap = regionDecodableBitmap.bitmap;
			isRegionDecodable = regionDecodableBitmap.isRegionDecodableFormat;
		}
		
		if (exception instanceof FileNotFoundException) {
			LOG.error("File " + uri + " not found", exception);
			String path = uri.getPath();
			
			// The path of a web uri wrapped in a content uri begins with a collapsed scheme. Such
			// paths get a specific message.
			if (path.startsWith(HTTP) || path.startsWith(HTTPS)) {
				showErrorToastAndFinishActivity(R.string.crop_not_support_web_uri);
			} else {
				showErrorToastAndFinishActivity(R.string.photo_load_error);
			}
		} else if (exception instanceof OutOfMemoryException) {
			LOG.error("OOM:" + exception);
			BitmapHelper.releaseBitmapSafely(loadedBitmap);
			showErrorToastAndFinishActivity(R.string.exception_out_of_memory);
		} else if (exception instanceof Exception || loadedBitmap == null) {
			LOG.error("error while geting bitmap from " + uri, exception);
			BitmapHelper.releaseBitmapSafely(loadedBitmap);
			showErrorToastAndFinishActivity(R.string.photo_load_error);
		} else {			
			listener.onLoadCompleted(loadedBitmap, location, isRegionDecodable);
		}
	}
	
	/**
	 * 치명적인 에러 발생시 에러 토스트를 노출하고 액티비티를 종료 
	 */
	private void showErrorToastAndFinishActivity(int resId) {
		CustomToastHelper.showWarn(owner, resId);
		owner.finish();
	}
	
	/**
	 * inputStream에 대해 OOM이 발생하지 않도록 sampleSize를 조절
	 * @param inputStream
	 * @param imageWidth
	 * @param imageHeight
	 * @param fitSize base on shortest edge or longest edge
	 * @param isFitToShortest 이미지의 짧은 변을 fitSize에 맞추면 true, 이미지의 긴 변을 fitSize에 맞추려면 false
	 */
	public Bitmap scaleGracefully(InputStream inputStream, int imageWidth, int imageHeight, int fitSize, boolean isFitToShortest) throws Exception {
		int minEdge = isFitToShortest ? Math.min(imageHeight, imageWidth) : Math.max(imageHeight, imageWidth);
		// Integer division: a 4000 px edge with fitSize 1080 gives sampleSize 3. If fitSize is
		// larger than the edge, the result is 0, and BitmapFactory treats values below 1 as 1. The
		// decode can therefore leave the bitmap larger than fitSize; the ratio step below finishes
		// the scaling.
		int sampleSize = minEdge / fitSize;
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inSampleSize = sampleSize;
		option.inJustDecodeBounds = false;
		
		Bitmap bitmap = null;
		bitmap = BitmapFactoryEx.decodeStream(inputStream, null, option);
		inputStream.close();
		if (bitmap == null) {
			return null;
		}
			
		if (ImageLogger.canDebug()) {
			ImageLogger.debug("step2@scaleGracefully bitmap " + BitmapEx.toString(bitmap));
		}
		
		float ratio = fitSize / (isFitToShortest ? (float) Math.min(bitmap.getWidth(), bitmap.getHeight()) : (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
		// Example: a decoded short edge of 1333 with fitSize 1080 gives ratio 0.81. A decoded edge
		// of 900 gives 1.2, which is clamped to 1, so the bitmap is left as is.
		ratio = Math.min(1, ratio); //비율이 1보다 커지는 경우 해상도를 키우는 것이므로 1보다 작은 경우로만 비율조절을 한다.
		bitmap = BitmapEx.scaleGracefully(bitmap, ratio, true);
		
		return bitmap;
	}
	
	private RegionDecodableBitmap getBitmap(ContentResolver contentResolver, Uri uri, boolean isFitToScreen) throws Exception {
		InputStream inputStream = contentResolver.openInputStream(uri);
		
		//원본 이미지 사이즈 분석
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		
		// This is a bounds-only pass, and the stream cannot be rewound, so every real decode
		// reopens the uri.
		BitmapFactoryEx.decodeStream(inputStream, null, option);
		inputStream.close();
		
		int outWidth = option.outWidth;
		int outHeight = option.outHeight;
		// This records the stored size before EXIF rotation, whereas displayBitmapSize below is
		// set after rotation. checkBitmapSize chooses between the two.
		originBitmapSize.set(outWidth, outHeight);
		String mimeType = option.outMimeType;
		
		//isFitToScreen의 값이 true이고 mime type이 image/jpeg인 경우에만 화면 크기에 맞춰 로딩하고 그 외의 경우는 메모리 상황에 맞는 sample size로 로딩
		boolean applySampleSize = isFitToScreen && IMAGE_MIME_TYPE_JPEG.equalsIgnoreCase(mimeType) ? true : false;
		
		//bitmap 생성 전에 회전값을 미리 구함
		float rotation = getImageOrientation(uri);
		
		//OOM이 발생할 수 있는 구역
		Bitmap bitmap = null;
		try {
			if (applySampleSize) {
				Display display = owner.getWindowManager().getDefaultDisplay();
				// The fit edge is the shorter display edge, or the longer edge minus the bottom
				// layout if that is smaller. Portrait images fit their short side, and landscape
				// images fit their long side.
				int cropableImageLimitEdge = Math.min(display.getWidth(), display.getHeight());
				int shortestDisplayEdge = Math.min(cropableImageLimitEdge,
						Math.max(display.getWidth(), display.getHeight()) - this.bottomLayoutHeight);
				
				Size bitmapSize = getImageSizeWithOrientation(outWidth, outHeight, rotation);
				boolean isPortrait = bitmapSize.width < bitmapSize.height;
				
				inputStream = contentResolver.openInputStream(uri);
				bitmap = scaleGracefully(inputStream, outWidth, outHeight, shortestDisplayEdge, isPortrait);
			} else {
				option = new BitmapFactory.Options();
				option.inSampleSize = getAdaptiveSampleSize(outWidth * outHeight);
				
				inputStream = contentResolver.openInputStream(uri);
				
				bitmap = BitmapFactoryEx.decodeStream(inputStream, null, option);
			}
			
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
		
		if (bitmap == null) {
			return null;
		}
		
		LOG.info("outWidth = " + option.outWidth + ", outHeight = " + option.outHeight + 
				", orientation = " + rotation + ", mimeType = " + mimeType);
		LOG.info("bitmapWidth = " + bitmap.getWidth() + ", bitmapHeight = " + bitmap.getHeight());
		
		bitmap = getOrientationBitmap(bitmap, rotation);
		displayBitmapSize.set(bitmap.getWidth(), bitmap.getHeight());
		
		return new RegionDecodableBitmap(bitmap, IMAGE_MIME_TYPE_JPEG.equalsIgnoreCase(mimeType));
	}
	
	/**
	 * 이미지의 사이즈를 회전값에 맞춰서 계산
	 * @param imageWidth
	 * @param imageHeight
	 * @param rotation
	 */
	private Size getImageSizeWithOrientation(int imageWidth, int imageHeight, float rotation) {
		int width = imageWidth;
		int height = imageHeight;
		// Only an exact 90 modulo 180 swaps the edges. For example 270 swaps, but a negative angle
		// such as -90 gives -90 and does not.
		if (rotation % 180 == 90) {
			width = imageHeight;
			height = imageWidth;
		}
		
		return new Size(width, height);
	}
	
	/**
	 * 이미지의 회전값 만큼 회전시켜 새로운 Bitmap을 생성
	 * @param bitmap
	 * @param rotation
	 */
	private Bitmap getOrientationBitmap(Bitmap bitmap, float rotation) {
		//이미지값 회전시켜서 저장
		if (rotation == 0) {
			return bitmap;
		}
		
		Bitmap rotateBitmap = Util.rotateImage(bitmap, rotation);
		
		//회전 결과가 원본과 다른 bitmap인 경우에만 원본을 해제
		if (bitmap != rotateBitmap) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		
		return rotateBitmap;
	}
	
	/**
	 * 현재 메모리 상황과 crop에 필요한 bitmap의 크기를 가지고 sampling size 계산
	 * 
	 * @param absoluteImageSize 원본 이미지의 px count
	 * @param scaledImageSize preview 이미지의 px count
	 * @param rotatedImageRegionSize crop 이미지의 px count
	 * @return sample size
	 */
	public int getCropableSampleSize(int absoluteImageSize, int scaledImageSize, int rotatedImageRegionSize) {
		return getCropableSampleSize(Runtime.getRuntime().maxMemory(), absoluteImageSize, scaledImageSize, rotatedImageRegionSize);
	}
	
	/**
	 * 이미지 유지를 위한 메모리 상황과 crop에 필요한 메모리 상황을 봐서 sample size를 계산한다.
	 * 주어진 정보들이 비합리적인 경우 1이 반환되며, Crop시에 OOM이 날 수 있으므로 적용 Activity에서 수정이 필요하다.
	 * 
	 * @param maxMemory 최대할당 가능한 메모리 bytes
	 * @param absoluteImageSize 원본 이미지의 px count
	 * @param scaledImageSize preview 이미지의 px count
	 * @param rotatedImageRegionSize crop 이미지의 px count
	 * @return sample size 
	 */
	public static int getCropableSampleSize(long maxMemory, int absoluteImageSize, int scaledImageSize, int rotatedImageRegionSize) {
		long restMemory = 0;
		int sampleSize = 1;
		
		// A non-positive memory or size input returns 1 without any budget check.
		if (maxMemory <= 0 || absoluteImageSize <= 0 || scaledImageSize <= 0) {
			return sampleSize;
		}
		
		//회전으로 인해 증가할 수 있는 메모리 만큼 뺀다.
		restMemory = maxMemory - Math.abs(rotatedImageRegionSize) * 4;
		long scaledImageMemory = scaledImageSize * 4L;
		
		//남은 메모리가 640 * 640 크기의 ARGB bitmap 이상 확보될 때까지 sample size를 늘린다.
		while (restMemory - scaledImageMemory <= 0 || MEDIUM_OUTPUT_SIZE * MEDIUM_OUTPUT_SIZE * 4 > restMemory - scaledImageMemory) {
            scaledImageMemory /= 4;
            sampleSize *= 2;
        }
		
		// An eighth of the remaining memory is the pixel budget for the decoded region. The final
		// sample size multiplies the preview reduction by the region reduction from getSampleSize.
		long availableMemory = Math.max(0, (restMemory - scaledImageMemory) / 8);
		int calculatedSampleSize = sampleSize * getSampleSize(absoluteImageSize, availableMemory); 
		
		if (AppConfig.isDebug()) {
			LOG.info(String.format("getCropableSampleSize (%d, %d, %d, %d, %d) = %d", maxMemory, restMemory, absoluteImageSize, scaledImageSize, availableMemory, calculatedSampleSize));
		}
		
		return calculatedSampleSize;
	}
	
	/**
	 * 이미지를 출력하기 위에 메모리 상황을 참고하여 적당한 sample size를 반환한다.
	 * 
	 * @param imageSize 이미지 px count
	 * @return sample size
	 */
	public int getAdaptiveSampleSize(int imageSize) {
		return getAdaptiveSampleSize(Runtime.getRuntime().maxMemory(), imageSize);
	}
	
	/**
	 * 이미지를 출력하기 위에 메모리 상황을 참고하여 적당한 sample size를 반환한다.
	 * 
	 * @param maxMemory 최대할당 가능한 메모리 bytes
	 * @param imageSize 이미지 px count 
	 * @return sample size
	 */
	public static int getAdaptiveSampleSize(long maxMemory, int imageSize) {
		// Example: a 64 MB heap gives (64 MB - 16 MB) / 16 = 3,145,728. A heap of 16 MB or less
		// gives 0, so getSampleSize keeps doubling until the pixel count reaches 0.
		long availableMemory = Math.max(0, (maxMemory - 16 * 1024 * 1024) / 16);	//전체 최대 메모리에서 16M를 뺀 후 16으로 나눈다.
		int sampleSize = getSampleSize(imageSize, availableMemory);
		
		if (AppConfig.isDebug()) {
			LOG.info(String.format("getAdaptiveSampleSize (%d, %d) = %d", maxMemory, imageSize, sampleSize));
		}
		
		return sampleSize;
	}
	
	/**
	 * 이미지 px count가 maxMemory 이하가 될 때까지 sample size 를 2배씩 늘린다.
	 * 
	 * @param imageSize
	 * @param maxMemory
	 * @return sample size
	 */
	public static int getSampleSize(int imageSize, long maxMemory) {
		int i = 1;
		imageSize = Math.max(0, imageSize);
		
		// Dividing the pixel count by 4 matches one doubling of inSampleSize, which halves both
		// edges. Example: 12,000,000 px against a 3,145,728 budget goes to 3,000,000 after one
		// pass and returns 2. A count of 0 or less returns 1.
		while (imageSize > maxMemory) {
            imageSize /= 4;
            i *= 2;
        }
		
		return i;
	}
	
	public Size getOriginBitmapSize() {
		return originBitmapSize;
	}
	
	/**
	 * uri를 file path로 변경한다. 실패시 null을 반환한다.
	 */
	private File getImageFile(Uri uri) {
		String scheme = uri.getScheme();
		File file = null;
		
		if (scheme != null) {
	        if ("file".equals(scheme.toLowerCase())) {
	        	file = new File(uri.getPath());
	        } else {
	        	file = contentToFile(uri);
	        }
		}
		
		return file;
	}
	
	/**
	 * uri를 받아서 이미지 컨텐츠의 orientation을 구한다. 
	 */
	private int getImageOrientation(Uri uri) {
		//orientation 정보를 입수 : Uri가 파일인 경우와 galary인 경우 처리
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return getImageOrientation(new File(uri.getPath()));
		}
		
        Cursor cursor = owner.getContentResolver().query(uri, new String[] {"orientation"}, null, null, null);
        
        try {
            // A null cursor or an empty cursor means no orientation is known, and 0 is returned.
            if ((cursor == null) || (cursor.getCount() < 1)) {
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
	
	private int getImageOrientation(File file) {
		int orientation = 0;
		
		final String ABS_PATH = file.getAbsolutePath();
		
		try {
			ExifInterface exif = new ExifInterface(ABS_PATH);
			
			// The default value of 0 and any unlisted orientation value both leave the result at 0
			// degrees. Read errors also return 0.
			int orientationValue = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
			
			switch (orientationValue) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				orientation = 90;
			    break;
		         
			case ExifInterface.ORIENTATION_ROTATE_180:
				orientation = 180;
				break;
			
			case ExifInterface.ORIENTATION_ROTATE_270:
				orientation = 270;
		        break;
		    }
		} catch (Throwable tr) {
			LOG.error("getImagOrientation", tr);
		}
		
		return orientation;
	}
	
	private File contentToFile(Uri uri) {
		File file = null;
		Cursor cursor = null;
		
        try {
            cursor = owner.getContentResolver().query(uri, null, null, null, null);
            // A null cursor throws here and is caught, so the method returns null.
            if (cursor.moveToFirst()) {
                String filePath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                file = new File(filePath);
                
                return file;
            }
        } catch (Exception e) {
            LOG.error("getImageOrientation", e);
        } finally {
        	if (cursor != null) {
        		cursor.close();
        	}
        }
        
        return file;
    }
	
	/**
	 * 이미지의 회전에 대한 좌표값 계산 
	 * @param rect
	 * @param rotationDegree
	 */
	public RectF mapRectByDegrees(RectF rect, float rotationDegree) {
		Matrix matrix = new Matrix();
		
		matrix.postRotate(rotationDegree, rect.centerX(), rect.centerY());
		
		RectF targetRect = new RectF(rect);
		matrix.mapRect(targetRect);
		
		return targetRect;
	}

	/**
	 * 이미지 회전값이 없는 경우에 사용되는 메서드
	 */
	public Bitmap getBaseCropBitmap(Bitmap bitmap, Rect cropRegion, int width, int height) {
		Bitmap croppedBitmap = BitmapEx.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(croppedBitmap);
		
		Rect targetRect = new Rect(0, 0, width, height);
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		
		canvas.drawBitmap(bitmap, cropRegion, targetRect, paint);
		return croppedBitmap;
	}

	/** 이미지 회전값이 있는 경우 Bitmap을 crop하고 이미지를 회전하는 메서드 */
	public Bitmap getRotatedRegionCropBitmap(Uri uri, Bitmap targetBitmap, RectF region, float rotation) throws Exception {
		Bitmap croppedBitmap = null;
		RegionDecodedBitmap regionDecodedBitmap = getRegionDecodedBitmap(uri, targetBitmap, mapRectByDegrees(region, rotation));
		if (rotation != 0) {
			int sampleSize = regionDecodedBitmap.sampleSize;
			int originalWidth = regionDecodedBitmap.originWidth;
			int originalHeight = regionDecodedBitmap.originHeight;
			float orientation = regionDecodedBitmap.orientation;
			
			Size bitmapSize = getImageSizeWithOrientation(targetBitmap.getWidth(), targetBitmap.getHeight(), orientation);
			float widthRatio = (float) originalWidth / (float) bitmapSize.width;
			float heightRatio = (float) originalHeight / (float) bitmapSize.height;
			
			// The region is scaled from display size to original pixels and then divided by the
			// sample size. Example: 300 display px, a ratio of 4 and sampleSize 2 give 600.
			int width = Math.round(region.width() * widthRatio / sampleSize);
			int height = Math.round(region.height() * heightRatio / sampleSize);
			
			croppedBitmap = getRotatedBitmap(regionDecodedBitmap.bitmap, new Size(width, height), rotation);
		} else {
			croppedBitmap = regionDecodedBitmap.bitmap;
		}
		
		return croppedBitmap;
	}
	
	/**
	 * 이미지 회전값이 있는 경우 Bitmap을 crop과 회전을 하는 메서드
	 */
	public Bitmap getRotatedBitmap(Bitmap original, Size image, float rotation) {
		Bitmap output = BitmapEx.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		
		canvas.save();
		// Rotating around the output centre with a negative angle turns the content back. Centring
		// the larger source below cuts off the bounding-box margin that mapRectByDegrees added.
		canvas.rotate(-rotation, output.getWidth() / 2, output.getHeight() / 2);
		
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		canvas.drawBitmap(original, -(original.getWidth() - output.getWidth()) / 2, -(original.getHeight() - output.getHeight()) / 2, paint);
		
		canvas.restore();
		// The input bitmap is always recycled here, so callers must not use it after this call.
		original.recycle();
		
		return output;
	}
	
	/**
	 * 이미지의 일부분을 Bitmap으로 반환 
	 */
	public Bitmap getRegionCropBitmap(Uri uri, Bitmap targetBitmap, RectF region) throws Exception {
		
		return getRegionDecodedBitmap(uri, targetBitmap, region).bitmap;
	}

	/**
	 * Bitmap을 sampling하여 return
	 */
	private RegionDecodedBitmap getRegionDecodedBitmap(Uri uri, Bitmap targetBitmap, RectF region) throws Exception {
		RegionDecodedBitmap bitmapInfo;
		
		InputStream inputStream = owner.getContentResolver().openInputStream(uri);
		
		//원본 이미지 사이즈 분석
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		
		BitmapFactoryEx.decodeStream(inputStream, null, option);
		inputStream.close();
		
		//Bitmap region decoding 시작
		int outWidth = option.outWidth;
		int outHeight = option.outHeight;
		inputStream = owner.getContentResolver().openInputStream(uri);
		BitmapRegionDecoder bitmapRegionDecoder = BitmapRegionDecoder.newInstance(inputStream, false);
		
		float orientation = getImageOrientation(uri);
		Size bitmapOriginSize = new Size(targetBitmap.getWidth(), targetBitmap.getHeight());
		RectF originRectF = new RectF(region);
		
		//디코딩시 이미지의 회전값 반영
		if (orientation % 360 != 0) {
			float rotation = 360 - orientation;
			bitmapOriginSize = getImageSizeWithOrientation(bitmapOriginSize.width, bitmapOriginSize.height, rotation);
			
			Matrix matrix = new Matrix();
			matrix.postRotate(rotation);
	        if (rotation == 90) {
	          matrix.postTranslate(bitmapOriginSize.width, 0);
	        } else if (rotation == 180) {
	          matrix.postTranslate(bitmapOriginSize.width, bitmapOriginSize.height);
	        } else if (rotation == 270) {
	          matrix.postTranslate(0, bitmapOriginSize.height);
	        }
			matrix.mapRect(originRectF);
		}
		
		//Bitmap 좌표에 맞는 regionRect 생성/decoding
		Rect requestRect = getRegionDecodingRect(originRectF, outWidth, outHeight, bitmapOriginSize.width, bitmapOriginSize.height);
		
		Rect decodingRect = getEffectiveRegionDecodingRect(requestRect, outWidth, outHeight);
		
		
		// The third argument is the pixel count of the displayed bitmap with its width and height
		// swapped when rotated, and it reserves memory for the rotation.
		int sampleSize = getCropableSampleSize(
				outWidth * outHeight, 
				requestRect.width() * requestRect.height(), 
				bitmapOriginSize.width * bitmapOriginSize.height);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = sampleSize;
        
        //BitmapRegionDecoder는 회전을 지원하지 않으므로 decoding된 bitmap이 회전된 상태로 넘어옴...
		Bitmap bitmap = bitmapRegionDecoder.decodeRegion(decodingRect, opt);
        
        inputStream.close();
		
		//decoding된 bitmap에 filled bitmap된 결과를 넘김 & 이미지 회전된 Bitmap 생성
		bitmap = getFilledBitmap(bitmap, requestRect, decodingRect, sampleSize);
		bitmap = getOrientationBitmap(bitmap, orientation);
		
		bitmapInfo = new RegionDecodedBitmap(bitmap, sampleSize, outWidth, outHeight, orientation);
		
		return bitmapInfo;
	}
	
	/**
	 * @param source region을 통해 decoding 된 bitmap
	 * @param requestRect 입력받은 rect
	 * @param decodingRect 입력받은 rect를 이미지 영역 안으로 보정한 rect (requestRect 중 이미지 좌표체계를 벗어나는 부분을 잘라냄)
	 * @param sampleSize
	 */
	private Bitmap getFilledBitmap(Bitmap source, Rect requestRect, Rect decodingRect, int sampleSize) {
		
		// When no clipping happened, the decoded bitmap already matches the request and is
		// returned as is without being recycled. Otherwise the source is recycled, so callers must
		// not keep it.
		if (requestRect.equals(decodingRect)) {
			return source;
		}
		
		Bitmap bitmap = BitmapEx.createBitmap(requestRect.width() / sampleSize, requestRect.height() / sampleSize, Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(bitmap);
		
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		// Offsets are given in sampled pixels. Example: left -100 with sampleSize 2 draws the
		// source 50 px in, leaving that margin transparent.
		canvas.drawBitmap(source, (requestRect.left < 0 ? Math.abs(requestRect.left) / sampleSize : 0), (requestRect.top < 0 ? Math.abs(requestRect.top) / sampleSize : 0), paint);
		
		source.recycle();
		
		return bitmap;
	}
	
	/**
	 * 시스템에서 CropView의 코너좌표를 기준으로 decoding해야 할 이미지 좌표를 변환
	 */
	private Rect getEffectiveRegionDecodingRect(Rect requestedRect, int imageWidth, int imageHeight) {
		Rect regionRect = new Rect(requestedRect);
		
		//이미지의 right, bottom이 이미지의 가로, 세로보다 큰 경우 정상적으로 decoding 되지 않으므로 이미지의 사이즈만큼 보정
		if (regionRect.left < 0) {		
			regionRect.left = 0;
		}
		
		if (regionRect.top < 0) {		
			regionRect.top = 0;
		}
		
		if (regionRect.right > imageWidth) {		
			regionRect.right = imageWidth;
		}
		
		if (regionRect.bottom > imageHeight) {		
			regionRect.bottom = imageHeight;
		}
		
		return regionRect;
	}
	
	/**
	 * CropView 좌표를 이미지 좌표로 변환한 Rect 생성
	 */
	private Rect getRegionDecodingRect(RectF rectOnUI, int originImageWidth, int originImageHeight, int uiBitmapWidth, int uiBitmapHeight) {
		Matrix matrix = new Matrix();
		matrix.postScale((float) originImageWidth / (float) uiBitmapWidth, (float) originImageHeight / (float) uiBitmapHeight);
		
		RectF regionRectF = new RectF(rectOnUI);
		
		matrix.mapRect(regionRectF);
		
		return new Rect((int) regionRectF.left, (int) regionRectF.top, (int) regionRectF.right, (int) regionRectF.bottom);
	}
	
	public void checkBitmapSize(boolean isOrigin, DialogInterface.OnDismissListener onDismissListener) {
		Size imageSize = isOrigin ? originBitmapSize : displayBitmapSize;
		
		// Either edge below 200 px shows a warning. The dismiss listener is only attached when the
		// dialog is shown.
		if (imageSize.width < IMAGE_MIN_SIZE || imageSize.height < IMAGE_MIN_SIZE) {
			String message = String.format(owner.getResources().getString(R.string.crop_limited_px), IMAGE_MIN_SIZE);
						
			new CustomAlertDialog.Builder(owner)
				.contentText(message)
				.positiveText(R.string.button_confirm)
				.onDismissListener(onDismissListener)
				.show();
		}
	}
	
	public boolean checkAvailableBitmap(Bitmap bitmap) {
		if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
			return false;
		}
		
		return true;
	}
	
	class RegionDecodableBitmap {
		public Bitmap bitmap = null;
		public boolean isRegionDecodableFormat = false;
		
		RegionDecodableBitmap(Bitmap bitmap, boolean isRegionDecodableFormat) { 
			this.bitmap = bitmap;
			this.isRegionDecodableFormat = isRegionDecodableFormat;
		}
	}
	
	public class RegionDecodedBitmap {
		public Bitmap bitmap = null;
		public int sampleSize = 1;
		public int originWidth = 0;
		public int originHeight = 0;
		public float orientation = 0;
		
		public RegionDecodedBitmap(Bitmap bitmap, int sampleSize, int originWidth, int originHeight, float orientation) {
			this.bitmap = bitmap;
			this.sampleSize = sampleSize;
			this.originWidth = originWidth;
			this.originHeight = originHeight;
			this.orientation = orientation;
		}
	}
}
