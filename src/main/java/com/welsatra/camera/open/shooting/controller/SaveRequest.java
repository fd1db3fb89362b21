/*
 * Carries one captured picture through saving: its encoded bytes, the filtered and full-size
 * bitmaps, a section guide and a SaveParam of shot settings. build() must run before decoding,
 * because it fills needToSaveWithoutFilter and captureSize, which getOrientation and
 * decodeHighImage read. decodePreviewImageForEdit and decodeHighImage decode data at two sample
 * sizes, and decodeHighImage also scales toward captureSize and stores highBitmap.
 * increaseSavingImageIfNeeded and decreaseSavingImage share the increased flag, so
 * increaseSavingImage on param.tc.cm runs at most once per request and decreaseSavingImage runs
 * only after it.
 */
package com.welsatra.camera.open.shooting.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.welsatra.camera.open.common.preference.CameraPreferenceAsyncImpl;
import com.welsatra.camera.open.common.util.OrientationUtil;
import com.welsatra.camera.open.shooting.model.AspectRatioType;
import com.welsatra.camera.open.shooting.model.PictureSize;
import com.welsatra.camera.open.shooting.model.PictureSizeWithSample;
import com.welsatra.camera.open.shooting.model.SectionGuideInfo;
import com.welsatra.common.android.image.HandyProfiler;
import com.welsatra.common.android.utils.model.BaseModel;
import com.welsatra.common.android.utils.util.BitmapEx;
import com.welsatra.common.android.utils.util.DeviceUtils;
import com.linecorp.b612.android.filter.oasis.FilterOasisParam;
import com.linecorp.b612.android.filter.oasis.utils.Size;
import com.elbenix.kale.android.camera.shooting.sticker.FaceModel;

import java.util.Date;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class SaveRequest extends BaseModel {
	public static final LogObject LOG = new LogObject(SaveRequest.class.getSimpleName());
	public Date date;
	public byte[] data;
	public SectionGuideInfo info;
	public SaveParam param;
	public Bitmap filteredBitmap;
	public SaveRequestCommand.SaveResponse response;
	public Bitmap highBitmap;

	public SaveRequest() {
		// Records when the request was created.
		date = new Date();
	}

	public void build() {
		buildFlipFlag();
		param.build();
	}

	/**
	 * Options for a mutable ARGB_8888 decode at the given sample size; inMutable lets the decoded
	 * bitmap be changed in place.
	 */
	static BitmapFactory.Options buildOptions(final int inSampleSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opts.inMutable = true;
		opts.inSampleSize = inSampleSize;
		return opts;
	}

	private BitmapFactory.Options buildPreviewOptions() {
		// The sample size is the picture height over the display width, rounded: 3000 and 1080
		// give 2.78, so 3. A height under half the display width rounds to 0, which BitmapFactory
		// treats as 1.
		int height = param.sizeWithSample.size.height;
		int sampleSize = Math.round(

            ((float) height) / DeviceUtils.getDisplayWidth());
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opts.inMutable = true;
		opts.inSampleSize = sampleSize;
		return opts;
	}

	public Bitmap decodePreviewImageForEdit() {
		HandyProfiler profiler = new HandyProfiler(LOG);
		Bitmap previewBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, buildPreviewOptions());
		int orientation = param.getOrientation();

		// An upright shot at the default ratio is returned as decoded; otherwise the crop rect is
		// computed on the decoded size, and one createBitmap call both crops and rotates.
		if (orientation != 0 || !param.ratio.isDefault()) {
			Matrix matrix = new Matrix();
			matrix.postRotate(orientation);
			PictureSize pictureSize = new PictureSize(previewBitmap.getWidth(), previewBitmap.getHeight());
			Rect crop = param.tc.composer.buildCropRect(pictureSize, param.ratio, param.collageRect);
			previewBitmap = BitmapEx.createBitmap(previewBitmap, crop.left, crop.top, crop.width(), crop
					.height(), matrix, true);
		}
		if (AppConfig.isDebug()) {
			profiler.tockWithDebug(String.format("decodePreviewImageForEdit = %s", BitmapEx.toString(previewBitmap)));
		}
		return previewBitmap;
	}

	public void decodeHighImage() {
		HandyProfiler profiler = new HandyProfiler(LOG);
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, buildOptions(param.sizeWithSample
				.getSampleSize()));

		if (AppConfig.isDebug()) {
			profiler.tockWithDebug("decodeHighImage.decodeByteArray " + BitmapEx.toString(bitmap));
		}
		profiler.tick();
		// additional down size if needed
		final float scale;
		// Scales so the bitmap width matches captureSize.height: a height of 1080 against a
		// decoded width of 2160 gives 0.5, and a scale of exactly 1 skips the copy.
		scale = ((float) param.captureSize.height) / ((float) bitmap.getWidth());

		if (scale != 1.0f) {
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			bitmap = BitmapEx.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		if (AppConfig.isDebug()) {
			profiler.tockWithDebug(String.format("decodeHighImage.scaleBitmap (%.2f) = %s", scale,
					BitmapEx.toString(bitmap)));
		}
		// update capture size.
		param.captureSize = new Size(bitmap.getHeight(), bitmap.getWidth());
		// captureSize has just been rebuilt from the scaled bitmap, height before width, the same
		// order build() uses for previewSize.
		this.highBitmap = bitmap;
	}

	public boolean isPictureValid() {
		// Without filtering only the raw bytes must exist; otherwise the filtered bitmap must be
		// present, not recycled, and at least 1 x 1.
		if (param.needToSaveWithoutFilter) {
			return data != null;
		} else {
			final boolean b = !(filteredBitmap == null || filteredBitmap.isRecycled() || 
					filteredBitmap.getWidth() <= 0 || filteredBitmap.getHeight() <= 0);
			return b;
		}
	}

	private void buildFlipFlag() {
		// Reset first so a back-camera shot never keeps an earlier flip flag; front-camera shots
		// take the mirror-mode preference.
		param.flipFlagForSelfCamera = false;
		if (!param.isFacingFront) {
			return;
		}
		param.flipFlagForSelfCamera = CameraPreferenceAsyncImpl.instance().isMirrorMode();
	}

	public boolean isTimeToLeaveCamera() {
		// True when the launch type asks for the shot result to be passed on or editing follows
		// the shot, but never in test mode.
		return (param.tc.cp.getCameraLaunchType().needToTransferCameraShotResult || param.isTimeToRunEditAfterShot)
				&& !param.isTestMode;
	}

	/**
	 * Set only while this request holds an increase, so each decrease matches exactly one
	 * increase.
	 */
	boolean increased = false;
    public void increaseSavingImageIfNeeded() {
    	if ( increased ) {
    		return;
    	}
		// Only the last shot, as reported by info, raises the count.
		if ( !info.isLastShot() ) {
			return;
		}
		increased = true;
		param.tc.cm.increaseSavingImage();
    }

    public void decreaseSavingImage() {
		if (!increased) {
			return;
		}
		increased = false;
        param.tc.cm.decreaseSavingImage();
    }

    /**
     * Settings captured with a shot; SaveRequest.build() calls this build() after setting the flip
     * flag.
     */
    public static class SaveParam extends BaseModel {
        public TakeCtrl tc;
        public CameraCtrl cameraCtrl;
        public Context context;
        public PictureSize previewSize;
        public Size captureSize;
        public int orientationAtShot;
        public int displayOrientation;
        public RectF collageRect;
        public PictureSizeWithSample sizeWithSample;
        public boolean isFrontCameraReversed;
        public boolean needToSaveWithoutFilter;
        public boolean isPreviewCapture;
        public boolean finalShot;
        public boolean isFacingFront;
        public boolean flipFlagForSelfCamera;
        public boolean isTestMode;
        public long currentTimeMillis;
        public Rect cropRectInLandscape;
        public AspectRatioType ratio;

        public FaceModel faceModel = new FaceModel();
        public boolean isTimeToRunEditAfterShot;

		public SaveParam(){
			// Defaults: no self-camera flip, and a preview capture.
			flipFlagForSelfCamera = false;
			isPreviewCapture = true;
		}

		public boolean needToFlipAtPreview() {
			// Front-camera shots need a flip at preview unless mirror mode has already set
			// flipFlagForSelfCamera.
			return isFacingFront && !flipFlagForSelfCamera;
		}

		int getOrientation() {
			// Unfiltered saves add displayOrientation to the shot orientation and normalize the
			// sum with OrientationUtil; filtered saves use orientationAtShot alone.
			if (needToSaveWithoutFilter) {
				return OrientationUtil.getNormalizedOrientation(orientationAtShot + displayOrientation);
			} else {
				return orientationAtShot;
			}
		}

		void build() {
            // Needs tc and previewSize set first; captureSize passes previewSize height before
            // width.
            this.needToSaveWithoutFilter = tc.needToSaveWithoutFilter();
			this.captureSize = new Size(previewSize.height, previewSize.width);
		}

		public void buildFaceModel() {
			// Hands the face model from FilterOasisParam, as it stands at the time of the call, to
			// faceModel.set.
			faceModel.set(FilterOasisParam.getFaceModel());
		}
	}
}
