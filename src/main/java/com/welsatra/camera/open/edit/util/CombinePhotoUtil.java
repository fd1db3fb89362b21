package com.welsatra.camera.open.edit.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Build;
import android.widget.ImageView;

import com.welsatra.camera.open.activity.EditActivity.CombineMode;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.common.strategy.DeviceStrategy;
import com.welsatra.camera.open.common.util.CameraBitmapDecoder;
import com.welsatra.camera.open.common.widget.crop.CropRatio;
import com.welsatra.camera.open.common.widget.crop.utils.CropUtils;
import com.welsatra.camera.open.edit.collage.controller.CollageCtrl;
import com.welsatra.camera.open.edit.collage.controller.CollageCtrlImpl;
import com.welsatra.camera.open.edit.controller.CombinableFilterCtrl;
import com.welsatra.camera.open.edit.controller.PhotoTransformer;
import com.welsatra.camera.open.edit.filter.FilterHandler;
import com.welsatra.camera.open.edit.frame.FrameCtrl;
import com.welsatra.camera.open.edit.model.EditModel;
import com.welsatra.camera.open.edit.model.Size;
import com.welsatra.camera.open.edit.stamp.StampCtrl;
import com.welsatra.camera.open.edit.watermark.Watermark;
import com.welsatra.camera.open.motion.OutputInfo;
import com.welsatra.common.android.utils.util.BitmapEx;

import jp.naver.android.commons.lang.LogObject;

/**
 * Builds the final edited bitmap from crop or collage, then filter, frame, stamps and watermark,
 * sized for the requested CombineMode.
 */
public class CombinePhotoUtil {
	
	private static final LogObject LOG = new LogObject("njapp");

	// control objects
	private CombinableFilterCtrl filterCtl;
	private FrameCtrl frameCtl;
	private StampCtrl stampCtl;
	private CollageCtrl collageCtl;
	private PhotoTransformer photoTransformer;
	private EditModel editModel;
	private FilterHandler filterHandler;
	private Watermark.Ctrl watermarkCtrl;

	public CombinePhotoUtil(CombinableFilterCtrl filterCtl, FrameCtrl frameCtl, StampCtrl stampCtl,
			CollageCtrl collageCtl, PhotoTransformer photoTransformer, EditModel editModel, FilterHandler filterHandler, Watermark.Ctrl watermarkCtrl) {
		this.filterCtl = filterCtl;
		this.frameCtl = frameCtl;
		this.stampCtl = stampCtl;
		this.collageCtl = collageCtl;
		this.photoTransformer = photoTransformer;
		this.editModel = editModel;
		this.filterHandler = filterHandler;
		this.watermarkCtrl = watermarkCtrl;
	}

	/**
	 * make combined image: crop or collage, then filter, frame and deco
	 */
	public Bitmap combineImage(Bitmap bitmap, CombineMode combineMode) {

		// wait until the filter queue is idle
		filterHandler.clearQueueAndWaitUntilIdle();
		
		// combine only crop image
		if(combineMode == CombineMode.CROP){
			// CROP always goes through the transform path, even if the photo was never edited,
			// because photoTransformer is read without a null check.
			return combineImageCropped(bitmap, combineMode);
		}
		else {
			if (photoTransformer != null && photoTransformer.isEdited()) {
				return combineImageCropped(bitmap, combineMode);
			} else {
				Size previewSize = editModel.getPreviewSize();
				// Stamps are scaled against the longer preview side. For example, a 720x1280
				// preview gives combineMax 1280.
				return combineImageSimply(bitmap, Math.max(previewSize.width, previewSize.height), combineMode);
			}			
		}		
	}

	/**
	 * create OutputInfo for video or gif
	 * 
	 * @param outputType  GIF or VIDEO
	 * @param bitmap
	 * @return outputInfo
	 */
	public OutputInfo createVideoOutputInfo(OutputInfo.Type outputType, Bitmap bitmap) {
		// pip offset
		float left = -editModel.getLeftMargin();
		float top = -editModel.getTopMargin();
		// Must match the combineMax that combineImage used, so stamps scale the same way in the
		// video output.
		int stampMax;

		if (photoTransformer != null && photoTransformer.isEdited()) {
			Matrix m = new Matrix();
			Size size = new Size();
			photoTransformer.getTransforms(m, size);
			stampMax = Math.max(size.width, size.height);
		} else {
			Size previewSize = editModel.getPreviewSize();
			stampMax = Math.max(previewSize.width, previewSize.height);
		}

		// combined bitmap
		Bitmap bmp = combineImage(bitmap, outputType == OutputInfo.Type.GIF ? CombineMode.GIF : CombineMode.VIDEO);

		// Ratio of the combined size to the edit-space size. For example, a 640 px GIF from a 1280
		// px preview gives scale 0.5.
		float scale = Math.max(bmp.getWidth(), bmp.getHeight()) / (float) stampMax;
		return new OutputInfo(outputType, bmp, scale, left, top);
	}

	private Bitmap combineImageCropped(Bitmap bitmap, CombineMode combineMode) {
		
		Matrix matrix = new Matrix();
		Size originalSize = new Size();
		photoTransformer.getTransforms(matrix, originalSize);
				
		int maxSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
	
		// Modes not listed below leave 0 here, and the floor below then raises it to 640.
		int combineSize = 0;
		
		switch (combineMode) {

			case DEFAULT:
				combineSize = DeviceStrategy.strategy.getMaxEditSize();
				break;
	
			case CROP:
				combineSize = 1280;
				break;
	
			case VIDEO:
				combineSize = DeviceStrategy.getVideoMax(maxSide);
				break;
	
			case GIF:
				combineSize = 640;
				break;
	
			default:
				break;
		}
		
		// shrink by the photo scale
		float pScale = photoTransformer.getScale();	
		// Zoom above 1 means only part of the source is visible, so usable resolution drops. For
		// example, 2000 px at scale 2 gives 1000.
		if(pScale > 1) {
			int shrinkedSize = (int) (maxSide / pScale);
			maxSide = shrinkedSize;
		}
		
		// make combine size only if not video
		if(combineMode != CombineMode.VIDEO) {
			if(maxSide < combineSize){
				combineSize = maxSide;
			}
	
			if(combineSize < 640){
				combineSize = 640;
			}
		}

		// calculate width / height
		int width;
		int height;

		
		CropRatio cr = photoTransformer.getCropRatio();
		// Height over width of the edit-space image. A zero width would produce Infinity or NaN
		// here.
		float imageHeightWidthRatio = (float) originalSize.height / originalSize.width;
		float bitmapHeightWidthRatio = (float) bitmap.getHeight() / bitmap.getWidth();

		// there is still difference between [bitmap] and [matrix size]
		// use bitmap ratio if both ratio is similar
		boolean isBitmapRatioCompatible = Math.abs(bitmapHeightWidthRatio - imageHeightWidthRatio) < 0.005f;
		if (isBitmapRatioCompatible) {
			imageHeightWidthRatio = bitmapHeightWidthRatio;
		}

		// combineSize is placed on the longer side. The shorter side comes from the crop ratio, or
		// from the image ratio when the crop is FREE.
		if (originalSize.width > originalSize.height) { // horizontal image
			switch (cr) {
			case FREE:
				height = Math.round(combineSize * imageHeightWidthRatio);
				break;
			default:
				height = Math.round(combineSize * cr.shortRatio());
				break;
			}
			width = combineSize;
			maxSide = originalSize.width;
		} else { // vertical image
			switch (cr) {
			case FREE:
				width = Math.round(combineSize * (1 / imageHeightWidthRatio));
				break;
			default:
				width = Math.round(combineSize * cr.shortRatio());
				break;
			}
			height = combineSize;
			maxSide = originalSize.height;
		}

		// Maps edit-space coordinates to output pixels. For example, 1280 / 640 gives 2.0.
		float combineScale = (float) combineSize / maxSide;

		// When the bitmap's height differs from the crop source height, the crop matrix, which was
		// built for the crop source, has to be rescaled.
		float bw = photoTransformer.getCropSourceImage().getHeight();
		// compare given bitmap and the crop source image
		// it needs scale when the bitmap's height and the crop source image's height differ
		float imageScale = (bitmap.getHeight() != bw) ? bitmap.getHeight() / bw : 1;
		// correct invalid size of combined image
		int diffHeight = Math.abs((int) (bitmap.getHeight() / imageScale * combineScale * CropUtils.getScale(matrix)));
		int diffWidth = Math.abs((int) (bitmap.getWidth() / imageScale * combineScale * CropUtils.getScale(matrix)));
		// If the scaled image lands exactly one pixel short of the output, a small bump makes it
		// cover the last row or column.
		combineScale = (height - 1 == diffHeight || width - 1 == diffWidth) ? combineScale + 0.001f : combineScale;

		// create cropped background bitmap
		Bitmap cropBound = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas crop_canvas = new Canvas(cropBound);
		int imageBackgroundColor = editModel.getImageBackgroundColor();
		crop_canvas.drawColor(imageBackgroundColor);

		Matrix crop_matrix = new Matrix();
		float fit_scale = 1 / imageScale ;

		// Order matters: first bring the bitmap to crop-source size, then apply the user
		// transform, then scale to output size.
		crop_matrix.postScale(fit_scale, fit_scale);
		
		crop_matrix.postConcat(matrix);
		crop_matrix.postScale(combineScale, combineScale);
		crop_canvas.save();
		
        // Before API 16, scale factors in the matrix are rounded.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            CropUtils.roundScaleMatrix(crop_matrix);
        }
		
		crop_canvas.setMatrix(crop_matrix);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		crop_canvas.drawBitmap(bitmap, 0, 0, paint);
		crop_canvas.restore();
		
		// return cropped bitmap without deco
		if(combineMode == CombineMode.CROP) {
			return cropBound;
		}
		
		// we have to use original size to draw stamp
		// so we need original size not modified by combine scale
		int originalMax = Math.max(originalSize.width, originalSize.height);
		// On failure the new bitmap is recycled here, because the caller never receives it.
		if (!drawDeco(crop_canvas, cropBound, originalMax, combineMode)) {
			// cleanup the bitmap
			cropBound.recycle();
			return null;
		}

		return cropBound;
	}

	/**
	 * make combined image(collage, filter, frame, deco)
	 * 
	 * @param bitmap
	 * @param combineMax
	 * @return Bitmap
	 */
	private Bitmap combineImageSimply(Bitmap bitmap, int combineMax, CombineMode combineMode) {
		if (bitmap == null) {
			return null;
		}

		// first collage
		bitmap = combineCollage(bitmap);
		if (bitmap == null) {
			return null;
		}

		// create a new bitmap from the collage result
		Bitmap created = CameraBitmapDecoder.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), new Matrix(), true);
		if (created == null) {
			return null;
		}

		// copy image
		Bitmap bmp;
		if (created == bitmap) {
			try {
				bmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			} catch (OutOfMemoryError e) {
				LOG.warn(e);
				return null;
			}
		} else {
			bmp = created;
		}

		// set canvas
		Canvas canvas = new Canvas();
		canvas.setBitmap(bmp);

		// actual combine
		if (!drawDeco(canvas, bmp, combineMax, combineMode)) {
			return null;
		}

		return bmp;
	}

	private Bitmap combineCollage(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// Collage is composited only for CollageCtrlImpl. For other implementations the bitmap
		// passes through unchanged.
		if (collageCtl instanceof CollageCtrlImpl) {
			if (!bitmap.isMutable()) {
				// Drawing through a Canvas requires a mutable bitmap.
				bitmap = bitmap.copy(bitmap.getConfig(), true);
			}
			Canvas canvas = new Canvas(bitmap);
			Size size = new Size(bitmap.getWidth(), bitmap.getHeight());
			collageCtl.combineCollage(bitmap, canvas, size);
		}
		return bitmap;
	}

	/**
	 * Filter and frame are always drawn. VIDEO stops after the frame and skips stamps and
	 * watermark. Every path shown returns true.
	 */
	private boolean drawDeco(Canvas canvas, Bitmap bitmap, int combineMax, CombineMode combineMode) {
		
		// apply filter
		filterCtl.applyFilter(canvas, bitmap);

		frameCtl.drawFrame(canvas, 0);
		
		// pip offset
		float left = -editModel.getLeftMargin();
		float top = -editModel.getTopMargin();
		
		if(combineMode == CombineMode.VIDEO){
			// not draw stamp and watermark on video canvas
			return true;
		}

		// combine deco-ctrl bitmaps
		float bitmapMax = Math.max(bitmap.getWidth(), bitmap.getHeight());
		// Converts stamp coordinates to output pixels. For example, a 2560 px bitmap with
		// combineMax 1280 gives 2.0.
		float scale = bitmapMax / (float) combineMax;
		stampCtl.drawCombineBitmap(canvas, scale, left, top);
		if (watermarkCtrl != null) {
			watermarkCtrl.drawCombineBitmap(canvas, scale);
		}
		return true;
	}

	public void combineFrame(Bitmap frameBitmap) {
		Canvas canvas = new Canvas(frameBitmap);
		frameCtl.drawFrameByDrawingCache(canvas);
		if (watermarkCtrl != null) {
			watermarkCtrl.drawWatermarkByDrawingCache(canvas);
		}
	}

	/**
	 * @param view                 (base view)
	 * @param bitmap               (combined result will draw on this bitmap)
	 * @param background_color     (background color)
	 * @param calculated_width_pad (padding)
	 * @param calculated_hidht_pad (padding)
	 * @param framedraw            (true/false) ....... already drawn frame
	 * @param decodraw             (true/false) ....... already drawn deco
	 */

	public void combineImageWithBackground(ImageView view, Bitmap bitmap, int background_color,
			int calculated_width_pad, int calculated_hidht_pad, boolean framedraw, boolean decodraw) {
		// set canvas
		Canvas canvas = new Canvas();
		canvas.setBitmap(bitmap);

		// draw background on canvas
		canvas.drawColor(background_color, PorterDuff.Mode.DST_OVER);

		// draw photo or collage according to current mode
		if (editModel.getEditMode() == EditMode.COLLAGE) {
			drawCollageFromView(view, canvas, calculated_width_pad, calculated_hidht_pad, collageCtl);
		} else {
			drawPhotoFromView(view, canvas, 0, 0);
		}

		// draw padding
		Paint ppaint = new Paint();
		ppaint.setStrokeWidth(1);
		ppaint.setStyle(Paint.Style.FILL);
		ppaint.setAntiAlias(true);
		ppaint.setColor(background_color);

		// Pads are painted over both edges on each axis, covering any photo that spills into the
		// margins.
		if (calculated_width_pad > 0) {
			canvas.drawRect(0, 0, calculated_width_pad, bitmap.getHeight(), ppaint);
			canvas.drawRect(bitmap.getWidth() - calculated_width_pad, 0, bitmap.getWidth(), bitmap.getHeight(), ppaint);
		}

		if (calculated_hidht_pad > 0) {
			canvas.drawRect(0, 0, bitmap.getWidth(), calculated_hidht_pad, ppaint);
			canvas.drawRect(0, bitmap.getHeight() - calculated_hidht_pad, bitmap.getWidth(), bitmap.getHeight(), ppaint);
		}

		// just draw view
		if (framedraw == false) {
			frameCtl.drawFrameByDrawingCache(canvas);
		}
		if (decodraw == false) {
			stampCtl.drawCombineBitmap(canvas, 1.0f, 0, 0, true);
			if (watermarkCtrl != null) {
				watermarkCtrl.drawWatermarkByDrawingCache(canvas);
			}
		}

	}

	/**
	 * draw collage.
	 * 
	 * @param view
	 * @param canvas
	 * @param cpad
	 * @param hpad
	 * @param collageCtl
	 */
	static private void drawCollageFromView(ImageView view, Canvas canvas, int cpad, int hpad, CollageCtrl collageCtl) {
		int count = canvas.save();
		canvas.translate(cpad, hpad);
		// This bitmap only sets the collage size. The collage itself is drawn onto the shifted
		// canvas.
		Bitmap bitmaps = BitmapEx.createBitmap(view.getWidth() - cpad * 2, view.getHeight() - hpad * 2,
				Bitmap.Config.ARGB_8888);
		collageCtl.combineCollage(bitmaps, canvas, new Size(bitmaps.getWidth(), bitmaps.getHeight()));
		canvas.restoreToCount(count);
	}

	/**
	 * draw photo
	 * 
	 * @param view
	 * @param canvas
	 * @param bx
	 * @param by
	 */
	static private void drawPhotoFromView(ImageView view, Canvas canvas, int bx, int by) {

		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();

		// A null or recycled cache is replaced by drawing the view by hand. A view with zero size
		// draws nothing.
		if (bitmap == null || bitmap.isRecycled()) {
			view.destroyDrawingCache();

			if (view.getWidth() == 0 || view.getHeight() == 0) {
				return;
			}

			bitmap = BitmapEx.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bitmap);
			view.draw(c);
		}

		canvas.save();
		// Resets any canvas matrix, so the cache is drawn in raw pixel coordinates.
		canvas.setMatrix(new Matrix());

		try {
			canvas.drawBitmap(bitmap, bx, by, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			canvas.restore();
			// Releases the cache on every exit path, including a failed draw.
			view.destroyDrawingCache();
		}
	}
}
