/*
 * Runs the crop, rotate and flip stage of photo editing. It keeps a transform matrix and crop
 * rectangle for the source bitmap and animates rotations, flips, fit/fill toggles and crop changes
 * on a transformable image view. After each change it queues a render of the combined cropped
 * image on a background handler thread and posts the result back to show in the stage view.
 * Initial, current and saved snapshots of matrix, crop rect and background colour let callers ask
 * whether anything changed and persist it in a Bundle. The frame and transform controllers must be
 * set before initPhotoViewMatrix or any crop callback, since both are used without null checks.
 */
package com.welsatra.camera.open.edit.controller;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.EditActivity;
import com.welsatra.camera.open.common.attribute.EditCtrl;
import com.welsatra.camera.open.common.widget.TransformImageView;
import com.welsatra.camera.open.common.widget.crop.AutoScale;
import com.welsatra.camera.open.common.widget.crop.CropRatio;
import com.welsatra.camera.open.common.widget.crop.CropView;
import com.welsatra.camera.open.common.widget.crop.CropViewMatrixHelper;
import com.welsatra.camera.open.common.widget.crop.CurtainView;
import com.welsatra.camera.open.common.widget.crop.utils.CropUtils;
import com.welsatra.camera.open.edit.filter.FilterHelper;
import com.welsatra.camera.open.edit.frame.FrameController;
import com.welsatra.camera.open.edit.frame.FrameCtrl;
import com.welsatra.camera.open.edit.listener.OnStateChangedListener;
import com.welsatra.camera.open.edit.model.EditModel;
import com.welsatra.camera.open.edit.model.Size;
import com.welsatra.common.android.utils.helper.EndAnimatorListener;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.welsatra.common.android.utils.helper.ImageCacheHelper;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.util.GraphicUtils;

import java.util.ArrayList;

import jp.naver.android.commons.lang.LogObject;

/**
 * Receives tap, double tap, first-move and end-of-gesture callbacks from the transform image view.
 */
public class PhotoTransformer implements TransformImageView.OnTransformListener {
	protected static final LogObject LOG = new LogObject("PhotoTransformer");
	/**
	 * Used as a delay in milliseconds before restored state is applied in onRestoreInstanceState
	 * and postRestore.
	 */
	public static final int READY_FOR_FILTER_INIT = 1000;

	public interface TransformEndListener {
		public void onTransformEnd();
	}

	/**
	 * Holds the scale applied on alternating quarter turns, so a rotation followed by another one
	 * comes back to the starting zoom.
	 */
	public static class RotateInfo {

		final boolean isFitHeight;
		float scaleRotate;
		float scaleReturn;
		boolean rotated;

		/**
		 * Arguments come height first; for a 1200x800 (w x h) source on a 1080x1440 stage, rateSrc
		 * is 0.667 and rateStage is 1.333, so isFitHeight is false.
		 */
		public RotateInfo(float height, float width, Size stageSize) {
			float rateSrc = height / width;
			float rateStage = (float) stageSize.height / (float) stageSize.width;

			isFitHeight = rateSrc > rateStage;
		}

		public RotateInfo(RotateInfo info) {
			this.scaleRotate = info.scaleRotate;
			this.scaleReturn = info.scaleReturn;
			this.isFitHeight = info.isFitHeight;
			this.rotated = info.rotated;
		}

		public boolean isInited() {
			// Both fields stay 0 after the first constructor until rotate fills them, so zero
			// means the first rotation has not been measured yet.
			return (scaleRotate != 0) & (scaleReturn != 0);
		}

		/**
		 * rotated is set true by the first rotate and toggled by every later one, so later calls
		 * alternate between scaleReturn and scaleRotate.
		 */
		public float getScale() {
			if (rotated) {
				return scaleReturn;
			}
			return scaleRotate;
		}

	}

	private Context context;
	private OnStateChangedListener nextBtnChanger;

	private ImageView stagePhotoView;
	private boolean blockedAnimation;
	private CurtainView stampCurtainView;
	/**
	 * Bound to handlerThread's looper, so capture renders off the main thread.
	 */
	private final Handler imageHandler;
	private final HandlerThread handlerThread;

	/**
	 * Recomputed on every runCaptureTask from initMatrix; getScale divides by it.
	 */
	private float fillScale = 1.0f;

	private boolean autoCrop;
	/**
	 * Image matrix recorded when an auto-crop fit/fill animation finishes; while set it replaces
	 * initMatrix as the reset target and as the baseline for isEditedForResetButton.
	 */
	private Matrix autoCropMatrix;

	private TransformCtrlImpl transformController;
	private FrameController frameController;

	private EditModel editModel;

	/**
	 * Toggled by every flip and cleared by changeImage and setRatio; passed to the crop view
	 * matrix helper for fill-scale and fit/fill math.
	 */
	boolean isFlipped;

	/**
	 * Reset data is written to the saved Bundle only while hasReset is true;
	 * onRestoreInstanceState then prefers it over the current matrix.
	 */
	private boolean hasReset;
	private Matrix resetMatrix;
	private float resetScale;
	private RectF resetRect;

	private boolean cropMode;
	private boolean isCropProcess;
	private boolean isTransformProcess;
	private boolean isCropAnimation;
	private boolean isReserveCaptureWait;

	private Bitmap cropSourceImage;

	private CurtainView curtainView;

	private TransformImageView transImageView;
	private CropView cropView;
	private CropViewMatrixHelper cropViewMatrixHelper;

	/**
	 * Centre of the deco area, fixed at construction; used as the pivot for flips and for the
	 * pixel-rounding scale in init.
	 */
	private final int centerX, centerY;

	/**
	 * Baseline captured when the image is first laid out; isEdited and isEditedForResetButton
	 * compare against it.
	 */
	private RectF initCropRect = new RectF();
	private Matrix initMatrix = new Matrix();

	private final int DEFAULT_BACKGROUND_COLOR = Color.WHITE;

	/**
	 * Refreshed by runCaptureTask from the image view and crop view, so it reflects the last
	 * scheduled capture rather than every animation frame.
	 */
	private RectF currentCropRect = new RectF();
	private Matrix currentMatrix = new Matrix();

	/**
	 * Snapshot taken by saveState; isEditChanged compares the current state against it.
	 */
	private RectF prevCropRect = new RectF();
	private Matrix previewMatrix = new Matrix();
	private int prevBackgroundColor = DEFAULT_BACKGROUND_COLOR;

	/**
	 * Checked at the end of the tab-change animation; when true, a capture is scheduled there and
	 * the flag is cleared.
	 */
	private boolean reserveCapture;

	/**
	 * Bound to the looper of the thread that constructs this object; capture results and delayed
	 * work are posted through it so view updates happen on that thread.
	 */
	private Handler handler = new Handler();

	/**
	 * Message code for a capture; arg1 carries the stage view's link id read when the capture was
	 * queued.
	 */
	public final int MESSAGE_CAPTURE = 1024;

	private boolean pinched;
	private boolean rotated;

	private RotateInfo rotateInfo;

	private EditCtrl editCtrl;

	/**
	 * Looks up the stage, crop, transform and curtain views and starts the capture thread, which
	 * keeps running until onDestroy quits it.
	 */
	public PhotoTransformer(Context context, EditCtrl editCtrl) {
		this.context = context;
		this.editCtrl = editCtrl;
		this.editModel = editCtrl.getEditModel();
		this.nextBtnChanger = editCtrl.getOnStateChangedListener();

		stagePhotoView = (ImageView) editCtrl.findViewById(R.id.picture_image);

		cropView = (CropView) editCtrl.findViewById(R.id.picture_cropview);

		transImageView = (TransformImageView) editCtrl.findViewById(R.id.picture_trans);
		transImageView.setTransformListener(this);
		// Touch on the transform view is ignored while the crop view is animating, so gestures
		// cannot fight the crop animation.
		transImageView.setOnTouchable(new TransformImageView.OnTouchable() {

			@Override
			public boolean isBlocked() {
				return cropView.isCorpAnimation();
			}
		});

		cropViewMatrixHelper = new CropViewMatrixHelper(cropView);

		curtainView = (CurtainView) editCtrl.findViewById(R.id.picture_curtain);

		stampCurtainView = (CurtainView) editCtrl.findViewById(R.id.stamp_curtain);

		prevBackgroundColor = editModel.getImageBackgroundColor();

		// Integer halves of the deco area, so an odd width such as 1081 gives a pivot of 540.
		centerX = editModel.getDecoAreaSize().width / 2;
		centerY = editModel.getDecoAreaSize().height / 2;

		handlerThread = new HandlerThread("ImageTransform Thread");
		handlerThread.start();
		imageHandler = new ImageHandler(handlerThread.getLooper());
	}

	/**
	 * Marks a crop animation so rotate and flip are refused, drops any queued capture because the
	 * matrix is about to change, and hides the stage view so the animating transform view shows;
	 * onFitFillAnimation clears the flag when the ratio reaches 1.
	 */
	public AutoScale toggleFitFill() {
		isCropAnimation = true;
		cancelCaptureTask();

		AutoScale autoScale = cropView.toggleFitFill();
		stagePhotoView.setVisibility(View.INVISIBLE);
		return autoScale;
	}

	public void setAutoCrop(boolean autoCrop) {
		this.autoCrop = autoCrop;
	}

	/**
	 * Handles only MESSAGE_CAPTURE; other message codes are ignored.
	 */
	private class ImageHandler extends Handler {

		public ImageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MESSAGE_CAPTURE) {
				capture(msg.arg1);
			}
		}

	}

	/**
	 * Sets up the crop view before calling init, because init reads the crop rect. The initial,
	 * current and saved matrices and rects start equal, so isEdited and isEditChanged report no
	 * change right after this. It always returns true.
	 */
	public boolean initPhotoViewMatrix(Bitmap baseImage) {
		cropSourceImage = baseImage;
		int width = editModel.getDecoAreaSize().width;
		int height = editModel.getDecoAreaSize().height;

		CropRatio ratio = CropRatio.findRatio(baseImage.getWidth(), baseImage.getHeight());

		cropView.initialize(new RectF(0, 0, width, height), new RectF(0, 0, baseImage.getWidth(), baseImage.getHeight()), curtainView, ratio);

		stampCurtainView.setCurtain(cropView.getCropRect());
		Matrix matrix = new Matrix();

		// The 15 dp inset matches the padding setCropMode applies to the stage view in crop mode.
		init(matrix, width, height, GraphicUtils.dipsToPixels(15));

		transImageView.setImageBitmap(cropSourceImage);
		transImageView.setImageMatrix(matrix);
		initMatrix.set(matrix);
		currentMatrix.set(matrix);
		previewMatrix.set(matrix);

		initCropRect.set(cropView.getTempCropRect(ratio));
		currentCropRect.set(initCropRect);

		transImageView.setTickBounds(initCropRect);

		prevCropRect.set(initCropRect);

		// currentMatrix is already set at this point, which updateTick needs because it maps the
		// image corners through it.
		editModel.setCroppedImageSize(initCropRect);

		updateTick();

		RectF fullRect = cropView.getTempFullRect(ratio);
		CropUtils.roundRect(fullRect, fullRect);
		updateFrameView(fullRect);

		// Arguments are height first, matching RotateInfo's constructor.
		updateRotateInfo(baseImage.getHeight(), baseImage.getWidth());

		return true;
	}

	public void updateFrameView(RectF rect) {
		frameController.updateFrameView(rect);
	}

	/**
	 * Swaps in a new bitmap and fits it afresh. The flip flag and autoCropMatrix are cleared so
	 * reset returns to the new fit, and the crop rect is rebuilt with the FREE ratio instead of
	 * the image's own ratio.
	 */
	public void changeImage(Bitmap baseImage) {
		cropSourceImage = baseImage;

		// The previous bitmap is released from the stage view before the new one is set.
		ImageCacheHelper.releaseImageView(stagePhotoView);
		stagePhotoView.setImageBitmap(cropSourceImage);
		transImageView.setImageBitmap(cropSourceImage);

		isFlipped = false;

		int width = editModel.getDecoAreaSize().width;
		int height = editModel.getDecoAreaSize().height;
		Matrix matrix = new Matrix();
		init(matrix, width, height, GraphicUtils.dipsToPixels(15));

		transImageView.setImageBitmap(cropSourceImage);
		transImageView.setImageMatrix(matrix);
		initMatrix.set(matrix);
		currentMatrix.set(matrix);
		autoCropMatrix = null;

		cropView.setImageRect(new RectF(0, 0, baseImage.getWidth(), baseImage.getHeight()));
		updateTick();

		CropRatio ratio = CropRatio.findRatio(baseImage.getWidth(), baseImage.getHeight());
		cropView.setOriginalRaitio(ratio);
		initCropRect.set(cropView.getTempCropRect(CropRatio.FREE));
		currentCropRect.set(initCropRect);

		transImageView.setTickBounds(currentCropRect);

		updateRotateInfo(baseImage.getHeight(), baseImage.getWidth());
	}

	/**
	 * A new RotateInfo has zero scales, so any change of crop aspect makes the next rotate measure
	 * its scale again.
	 */
	private void updateRotateInfo(float height, float width) {
		Size decoSize = editModel.getDecoAreaSize();
		rotateInfo = new RotateInfo(height, width, decoSize);
	}

	public RotateInfo getRotateInfo() {
		return this.rotateInfo;
	}

	public void setRotateInfo(RotateInfo rotateInfo) {
		this.rotateInfo = rotateInfo;
	}

	/**
	 * Fits the whole bitmap centred in the deco area inset by padding, then enlarges it slightly
	 * so a fractional crop size rounds up to whole pixels.
	 */
	private void init(Matrix matrix, int width, int height, int padding) {

		RectF dstRect = new RectF(padding, padding, width - padding, height - padding);

		matrix.setRectToRect(new RectF(0, 0, cropSourceImage.getWidth(), cropSourceImage.getHeight()), dstRect, Matrix.ScaleToFit.CENTER);

		float initWidth = cropView.getCropRect().width();
		float initHeight = cropView.getCropRect().height();

		float dX = (float) (Math.ceil(initWidth) - initWidth);
		float dY = (float) (Math.ceil(initHeight) - initHeight);

		float scale = 1.0f;
		// For a crop width of 999.4, dX is 0.6 and scale becomes 0.6 / 999.4 + 1, about 1.0006.
		if (dX != 0) {
			scale = dX / initWidth + 1;
		}

		// When the height is fractional, the larger of the two factors is kept.
		if (dY != 0) {
			scale = Math.max(scale, dX / initHeight + 1);
		}

		// When the crop size is already whole, the matrix is left as fitted.
		if (scale != 1.0f) {
			matrix.postScale(scale, scale, centerX, centerY);
		}
	}

	public Matrix getCurrentMatrix() {
		return currentMatrix;
	}

	public void cancelCropAnimation() {
		cropView.cancelCropAnimation();
	}

	/**
	 * True while any of the four busy flags is set; rotate and flip return without doing anything
	 * while this holds.
	 */
	public boolean isCropAnimation() {
		return this.isCropAnimation | isCropProcess | isTransformProcess | isReserveCaptureWait;
	}

	public boolean isAnimation() {
		return cropView.isAnimating();
	}

	/**
	 * Returns without change when every stamp is hidden. Otherwise it applies the helper's stamp
	 * scale matrix in crop mode, or an identity matrix when leaving it.
	 */
	private void changeStampZoom(boolean isZoom) {
		if (!editCtrl.getStampCtrl().isAllStampHidden() == false) {
			return;
		}

		Matrix stampMatrix = new Matrix();
		if (isZoom) {
			cropViewMatrixHelper.updateStampScaleMatrix(stampMatrix);
		}
		editCtrl.getStampCtrl().applyScale(stampMatrix);
	}

	/**
	 * Does nothing if the mode is unchanged. Entering crop mode either runs the delayed auto-crop
	 * fill or the padding animation. Leaving it hides the transform view and animates the stage
	 * padding back to 0.
	 */
	public void setCropMode(boolean isCropMode) {

		if (this.cropMode == isCropMode) {
			return;
		}

		// Stamps receive touches only outside crop mode.
		editCtrl.getTouchInterceptableLayout().setStampIntercept(!isCropMode);

		changeStampZoom(isCropMode);

		this.cropMode = isCropMode;
		int padding = 0;
		if (isCropMode) {
			padding = GraphicUtils.dipsToPixels(15);
		}
		if (isCropMode) {
			stagePhotoView.setPadding(padding, padding, padding, padding);
			cropView.setOnCropChangeListener(cropListener);

			transImageView.setVisibility(View.VISIBLE);

			// Auto crop waits 1000 ms, then forces fill and shows the outline; the resulting
			// fit/fill animation records autoCropMatrix when it ends.
			if (autoCrop) {
				isCropAnimation = true;
				cropView.setAutoCrop(true);

				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						stagePhotoView.setVisibility(View.INVISIBLE);
						cropView.setCropMode(true);
						cropView.forceFill();

						cropView.startOutlineAnimation();
					}
				}, 1000);
			} else {
				startTabChangeAnimation(false);
			}

			transformController.refreshControlButtons();
		} else {
			transImageView.setVisibility(View.GONE);
			cropView.setCropMode(false);
			cropView.setOnClickListener(null);
			startTabChangeAnimation(true);

		}
	}

	/**
	 * Animates the stage view's padding between 0 and 15 dp over 300 ms while stamps and the frame
	 * are hidden and the curtain is closed. On entry the transform view stays invisible during the
	 * padding change, then fades in over 200 ms with the crop grid.
	 */
	private void startTabChangeAnimation(final boolean isOutOfCropMode) {
		final int padding = GraphicUtils.dipsToPixels(15);
		int start;
		int end;
		if (isOutOfCropMode) {
			start = padding;
			end = 0;
		} else {
			transImageView.setVisibility(View.INVISIBLE);
			start = 0;
			end = padding;
		}
		hideView(false);
		curtainView.close();

		ValueAnimator animator = ValueAnimator.ofInt(start, end);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				stagePhotoView.setPadding(value, value, value, value);
				stagePhotoView.invalidate();
			}
		});
		animator.addListener(new EndAnimatorListener() {

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!isOutOfCropMode) {
					transImageView.setVisibility(View.VISIBLE);
					ObjectAnimator transAnimator = ObjectAnimator.ofFloat(transImageView, "alpha", new float[] { 0.0f, 1.0f });
					transAnimator.setDuration(200);
					transAnimator.start();

					cropView.setCropMode(true);
					cropView.startGridAnimation();
				}
				isCropAnimation = false;
				showView(false);

				curtainView.open();

				updateFrameView(cropView.getCropRect());

				// A reserved capture is taken after the tab animation. Below JELLY_BEAN it waits
				// 1000 ms, and isReserveCaptureWait keeps rotate and flip blocked until the
				// capture is queued.
				if (reserveCapture) {
					reserveCapture = false;

					int delay = 0;

					// 낮은 버전에서는 캡처를 1초 늦춘다.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						delay = 1000;
						isReserveCaptureWait = true;
					}

					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							runCaptureTask();
							isReserveCaptureWait = false;
						}
					}, delay);
				}
			}
		});
		animator.setDuration(300);
		animator.start();

		// Set after start(); the end callback runs on a later frame, so the flag covers the whole
		// animation.
		isCropAnimation = true;

	}

	/**
	 * Connects crop view events to the image matrix and to capture scheduling; installed when crop
	 * mode is entered.
	 */
	CropView.OnCropChangeListener cropListener = new CropView.OnCropChangeListener() {

		// Target scale of the current crop animation; it may be lowered to respect the transform
		// view's maximum scale.
		float computedScale;
		// Image matrix at the first fit/fill frame. Every frame starts from this copy so the
		// per-frame changes do not compound; it is cleared when the ratio reaches 1.
		private Matrix fitFillAnimationMatrix;

		@Override
		public void onFitFillAnimation(float ratio) {
			if (fitFillAnimationMatrix == null) {
				fitFillAnimationMatrix = new Matrix(transImageView.getImageMatrix());
			}

			Matrix resultMatrix = new Matrix();
			resultMatrix.preConcat(fitFillAnimationMatrix);
			float stageScale = cropViewMatrixHelper.updateFitFillAnimationMatrix(resultMatrix, ratio, isFlipped);

			transImageView.setImageMatrix(resultMatrix);
			transImageView.invalidate();

			// At the final frame the auto-crop matrix is recorded once and autoCrop is switched
			// off, so later fit/fill toggles do not overwrite it.
			if (ratio == 1) {
				if (autoCrop) {
					autoCrop = false;
					autoCropMatrix = new Matrix();
					autoCropMatrix.set(transImageView.getImageMatrix());

				}

				// The transform view's tracked scale is multiplied by the stage scale returned for
				// the final frame, keeping getScale consistent with the matrix.
				transImageView.setScale(transImageView.getScale() * stageScale);

				fitFillAnimationMatrix = null;
				isCropAnimation = false;

				runCaptureTask();
			}
		}

		@Override
		public void onCropAnimationStart(final RectF start, final RectF end) {
			float wRatio = end.width() / start.width();
			float hRatio = end.height() / start.height();
			if (wRatio > hRatio) {
				computedScale = wRatio;
			} else {
				computedScale = hRatio;
			}

			final float startCenterX = start.centerX();
			final float startCenterY = start.centerY();

			final Matrix resultMatrix = new Matrix(transImageView.getImageMatrix());
			ValueAnimator animation = ValueAnimator.ofFloat(0.05f, 1.0f);
			animation.setDuration(200);
			animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animator) {
					float teenning = (Float) animator.getAnimatedValue();

					Matrix translateMatrix = new Matrix();
					translateMatrix.preConcat(resultMatrix);

					// Interpolates from 1 to computedScale; a tween of 0.5 with computedScale 2
					// gives 1.5.
					float scale = teenning * (computedScale - 1) + 1;
					boolean finish = false;

					if (transImageView.getScale() * scale > transImageView.getMaxScale()) {
						finish = true;
						computedScale = transImageView.getMaxScale() / transImageView.getScale();

						// If even the first frame would pass the maximum scale, the matrix is left
						// untouched and the crop finishes at the clamped scale. Listeners are
						// removed before cancel so onAnimationEnd does not call onCropFinished a
						// second time.
						if (teenning == 0.05f) {
							isCropProcess = false;
							animator.removeAllListeners();
							animator.cancel();
							onCropFinished(computedScale);
							return;
						}
					}

					float x = teenning * (end.centerX() - startCenterX);
					float y = teenning * (end.centerY() - startCenterY);

					translateMatrix.postScale(scale, scale, startCenterX, startCenterY);
					translateMatrix.postTranslate(x, y);

					transImageView.setImageMatrix(translateMatrix);
					transImageView.invalidate();

					// This cancel keeps the end listener, so onCropFinished runs exactly once with
					// the clamped computedScale.
					if (finish) {
						isCropProcess = false;
						animator.cancel();
					}
				}
			});

			animation.addListener(new EndAnimatorListener() {

				@Override
				public void onAnimationEnd(Animator animation) {
					onCropFinished(computedScale);
				}
			});

			animation.start();
		}

		// Records the zoom in the view's tracked scale and debounces capture: repeated crops
		// within 250 ms leave only the last postCapture queued.
		private void onCropFinished(float scale) {
			transImageView.setScale(transImageView.getScale() * scale);

			handler.removeCallbacks(postCapture);
			handler.postDelayed(postCapture, 250);
		}

		// Skipped while a gesture is in progress; onTransformEnd schedules the capture once the
		// gesture ends.
		private Runnable postCapture = new Runnable() {

			@Override
			public void run() {
				if (transImageView.getMode() != TransformImageView.Mode.NONE) {
					// 변형 중이면 하지 않는다.
					return;
				}
				runCaptureTask();
			}
		};

		// Always records the new rect and cropped size. A forced change stops there; otherwise the
		// rotate info, frame and capture are refreshed only when the crop view is not animating.
		@Override
		public void onChangedRatio(CropRatio ratio, RectF dstRect, boolean isForce) {
			cropImageRect.set(dstRect);
			editModel.setCroppedImageSize(dstRect);

			if (isForce) {
				return;
			}

			if (!cropView.isAnimating()) {
				updateRotateInfo(dstRect.height(), dstRect.width());
				updateFrameView(cropView.getCropRect());
				runCaptureTask();
			}
		}

		// Disables reset and hides overlays while the crop runs; isCropProcess stays set until
		// runCaptureTask clears it.
		@Override
		public void onCropStart() {
			setIsCropProcess(true);

			transformController.disableResetButton();

			hideView(true);
			cropView.setShowGridLine(true);
			cancelCaptureTask();
		}

		// Refreshes rotate info, cropped size and frame, and sets the fit button back to FIT; no
		// capture is scheduled here.
		@Override
		public void onCropFinish(RectF dstRect) {
			updateRotateInfo(dstRect.height(), dstRect.width());
			transformController.updateFitButton(AutoScale.FIT);
			editModel.setCroppedImageSize(dstRect);

			updateFrameView(cropView.getCropRect());
		}

		@Override
		public void onFinishAnimation() {
			isTransformProcess = false;
		}

		@Override
		public void onChangeRatioUI(CropRatio curRatio) {
			transformController.updateRatioUI(curRatio);
		}

	};

	/**
	 * Last rect reported by onChangedRatio.
	 */
	RectF cropImageRect = new RectF();

	/**
	 * A single tap toggles the background colour between white and black.
	 */
	@Override
	public void onTab() {
		updateBackground();
	}

	/**
	 * Posted so the fit/fill toggle runs after the current touch handling finishes.
	 */
	@Override
	public void onDoubleTab() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				transformController.toggleFitFill();

			}
		});
	}

	/**
	 * Only acts in crop mode. capture shows its result only while the stage view still carries the
	 * link id read when the capture was queued, and this call updates that id on the stage view.
	 */
	@Override
	public void onFirstMoveEvent() {
		if (!editModel.isCropMode()) {
			return;
		}

		cancelCaptureTask();
		FilterHelper.imageViewUpdateLindId(stagePhotoView);
		stagePhotoView.setVisibility(View.INVISIBLE);
		cropView.setShowGridLine(true);
		cropView.stopCropAnimation();
	}

	/**
	 * If the crop view resumes a paused crop animation, capture is left to that animation's
	 * callbacks; otherwise a capture is queued and the grid hidden.
	 */
	@Override
	public void onTransformEnd() {
		sendNStatEvent();

		if (cropView.resumeCropAnimation()) {
			return;
		}

		runCaptureTask();
		cropView.setShowGridLine(false);
	}

	/**
	 * Refused while busy. The view animation only draws the flip; the mirror is written into the
	 * image matrix at the end about the deco centre, and the animation is cleared so its retained
	 * end state is dropped.
	 */
	public void flip(final boolean isHorizontal, final TransformEndListener listener) {
		if (isCropAnimation()) {
			return;
		}

		isTransformProcess = true;
		cancelCaptureTask();

		// Toggled before the animation starts, so fit/fill math during the flip already sees the
		// new state.
		isFlipped = isFlipped ? false : true;

		int id = R.anim.flip_horizontal;
		if (!isHorizontal) {
			id = R.anim.flip_vertical;
		}

		Animation flipAnimation = AnimationUtils.loadAnimation(context, id);
		Animation.AnimationListener listener2 = new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				hideView(true);
				cropView.hideOutline();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				Matrix resultMatrix = transImageView.getImageMatrix();

				if (isHorizontal) {
					resultMatrix.postScale(-1, 1, centerX, centerY);
				} else {
					resultMatrix.postScale(1, -1, centerX, centerY);
				}

				transImageView.setImageMatrix(resultMatrix);
				transImageView.invalidate();
				transImageView.clearAnimation();

				editCtrl.getFx2Ctrl().flip(isHorizontal);
				runCaptureTask();

				updateFrameView(cropView.getCropRect());

				cropView.startOutlineAnimation();

				// The listener is invoked without a null check, so callers must pass one.
				listener.onTransformEnd();
			}
		};

		flipAnimation.setFillAfter(true);
		flipAnimation.setAnimationListener(listener2);

		transImageView.startAnimation(flipAnimation);
	}

	/**
	 * Swaps the crop rect to height x width (800x600 asks for 600x800) and lets the crop view fit
	 * it. The image is scaled by the ratio of the fitted rect to the requested one, using the
	 * values cached in RotateInfo after the first turn.
	 */
	public void rotate(final boolean isRight, final TransformEndListener listener) {
		if (isCropAnimation()) {
			return;
		}

		isTransformProcess = true;
		cancelCaptureTask();

		final RectF beforeRect = new RectF();
		beforeRect.set(cropView.getCropRect());

		RectF dst = new RectF(0, 0, cropView.getCropRect().height(), cropView.getCropRect().width());
		cropView.rotate(dst);
		final RectF cropRect = cropView.getCropRect();

		float scale = 1.0f;

		LOG.debug("before rotate scale: " + transImageView.getScale());
		// First turn: if 600x800 is fitted as 450x600, both ratios are 0.75. A 0.003 nudge is
		// subtracted when the image grows in fit-height mode or shrinks otherwise, and added in
		// the other two cases, so 0.75 becomes 0.747 for a non-fit-height image.
		if (!rotateInfo.isInited()) {
			float inverseScale = Math.max(cropRect.width() / dst.width(), cropRect.height() / dst.height());

			if (inverseScale != 1) {
				boolean enlarged = inverseScale > 1;
				float deltaScale = ROTATE_ACCURACY;

				if (rotateInfo.isFitHeight) {
					if (enlarged) {
						deltaScale = -deltaScale;
					}
				} else {
					if (!enlarged) {
						deltaScale = -deltaScale;
					}
				}
				inverseScale += deltaScale;
			}
			scale = inverseScale;

			rotateInfo.scaleRotate = scale;
			// scaleReturn starts as the reciprocal and is recomputed from the predicted scale when
			// float rounding breaks the round trip, so the second turn returns as closely as the
			// division allows to the starting zoom.
			rotateInfo.scaleReturn = 1 / scale;
			float pred = transImageView.getScale() * scale;
			if (rotateInfo.scaleReturn * pred != transImageView.getScale()) {
				rotateInfo.scaleReturn = transImageView.getScale() / pred;
			}
			rotateInfo.rotated = true;
		} else {
			// Later turns reuse the cached pair, alternating between the two scales.
			scale = rotateInfo.getScale();
			rotateInfo.rotated = !rotateInfo.rotated;
		}

		LOG.debug("after rotate scale: " + scale * transImageView.getScale());

		transImageView.setScale(transImageView.getScale() * scale);

		hideView(true);

		// The matrix is rotated at animation start, while the view animation starts from the
		// opposite angle and moves to 0, so the image appears to turn from its old orientation.
		float from = 90.0f;
		if (isRight) {
			from = -from;
		}

		RotateAnimation rotate = new RotateAnimation(from, 0.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotate.setFillAfter(true);
		rotate.setDuration(300);

		final float scale2 = scale;
		Animation.AnimationListener listener2 = new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				cropView.hideOutline();

				Matrix resultMatrix = transImageView.getImageMatrix();
				// Rotation and scale both pivot on the centre of the crop rect from before the
				// turn.
				resultMatrix.postRotate(isRight ? 90 : -90, beforeRect.centerX(), beforeRect.centerY());
				resultMatrix.postScale(scale2, scale2, beforeRect.centerX(), beforeRect.centerY());

				transImageView.setImageMatrix(resultMatrix);
				transImageView.invalidate();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				transImageView.clearAnimation();

				runCaptureTask();
				editModel.setCroppedImageSize(cropView.getCropRect());

				editCtrl.getFx2Ctrl().rotate(scale2, isRight);

				updateFrameView(cropView.getCropRect());

				cropView.startOutlineAnimation();
				listener.onTransformEnd();
			}
		};

		// A fill-after set wraps the rotation; the listener sits on the inner rotation.
		AnimationSet animateSet = new AnimationSet(false);
		animateSet.setFillAfter(true);
		animateSet.addAnimation(rotate);
		rotate.setAnimationListener(listener2);
		transImageView.startAnimation(animateSet);
	}

	/**
	 * Resets the tracked scale to 1 and clears the flip flag before changing the ratio. FREE shows
	 * the frame at once; other ratios force fill. isCropProcess stays set until the next
	 * runCaptureTask.
	 */
	public void setRatio(CropRatio curRatio) {
		setIsCropProcess(true);

		transImageView.setScale(1);
		isFlipped = false;

		cancelCaptureTask();
		cropView.setCropRatio(curRatio);
		hideView(true);

		if (curRatio == CropRatio.FREE) {
			frameController.setFrameVisibility(View.VISIBLE);
		} else {
			cropView.forceFill();
		}
	}

	/**
	 * Renders the combined crop image on the capture thread, then posts to the main handler. A
	 * result whose link id no longer matches the stage view is discarded.
	 */
	private void capture(final int linkId) {
		final Bitmap floated = editCtrl.getCombineImage(cropSourceImage, EditActivity.CombineMode.CROP);

		handler.post(new Runnable() {

			@Override
			public void run() {
				if (!FilterHelper.isImageViewLinkedWithLinkId(stagePhotoView, linkId)) {
					return;
				}

				showView(true);
				isTransformProcess = false;

				// Reapplies the stamp zoom for the current mode now that stamps are shown again.
				changeStampZoom(cropMode);

				stagePhotoView.setVisibility(View.VISIBLE);
				stagePhotoView.setImageBitmap(floated);

				transformController.changeBitmap(floated);

				nextBtnChanger.onStateChanged();
				editCtrl.onChangeCropArea();
			}
		});
	}

	/**
	 * Size of the nudge added to or subtracted from the first rotation's scale in rotate.
	 */
	private static final float ROTATE_ACCURACY = 0.003f;

	/**
	 * Each flag is reported once and then cleared, so one gesture is counted once.
	 */
	private void sendNStatEvent() {
		if (pinched) {
			NStatHelper.sendEvent(editModel.getEditMode(), editModel.getEditType().nStatAreaCode, "pinch");
			pinched = false;
		}

		if (rotated) {
			NStatHelper.sendEvent(editModel.getEditMode(), editModel.getEditType().nStatAreaCode, "rotate");
			rotated = false;
		}
	}

	/**
	 * White becomes black and any other colour becomes white. The stage view is hidden until the
	 * capture with the new background arrives.
	 */
	public void updateBackground() {
		int color = editModel.getImageBackgroundColor();
		color = (color == Color.WHITE) ? Color.BLACK : Color.WHITE;
		curtainView.setBackgroundColor(color);
		editModel.setImageBackgroundColor(color);

		stagePhotoView.setVisibility(View.INVISIBLE);
		runCaptureTask();

		nextBtnChanger.onStateChanged();
	}

	private void setIsCropProcess(boolean isCropProcess) {
		this.isCropProcess = isCropProcess;
	}

	/**
	 * Returns to autoCropMatrix when an auto crop happened, otherwise to initMatrix. currentMatrix
	 * is refreshed only by the next runCaptureTask, and isCropProcess blocks rotate and flip until
	 * then.
	 */
	public void reset() {
		Matrix target = initMatrix;

		if (autoCropMatrix != null) {
			target = autoCropMatrix;
		}
		transImageView.setImageMatrix(target);
		setIsCropProcess(true);
		transImageView.setScale(1);

		stagePhotoView.setVisibility(View.INVISIBLE);
		cropView.reset();
	}

	/**
	 * The argument must be a FrameController, or the cast throws ClassCastException.
	 */
	public void setFrameController(FrameCtrl frameCtrl) {
		this.frameController = (FrameController) frameCtrl;
	}

	public void setTransformController(TransformCtrlImpl transformController) {
		this.transformController = transformController;
	}

	/**
	 * Sets the baseline that isEditChanged compares against.
	 */
	public void saveState() {
		prevBackgroundColor = editModel.getImageBackgroundColor();
		previewMatrix.set(currentMatrix);
		prevCropRect.set(currentCropRect);
	}

	/**
	 * A different crop rect counts as a change. A matching matrix counts as no change, and any
	 * other case reports a change.
	 */
	public boolean isEditChanged() {
		if (!CropUtils.almostEqual(prevCropRect, currentCropRect)) {
			return true;
		}

		if (CropUtils.almostEqual(previewMatrix, currentMatrix)) {
			return false;
		}

		if (prevBackgroundColor != editModel.getImageBackgroundColor()) {
			return true;
		}

		return true;
	}

	/**
	 * Reset 여부를 판단하기 위함. 초기에 넣어준 initCropRect, initMatrix와 같은지를 판단한다.
	 */
	public boolean isEditedForResetButton() {
		if (!CropUtils.almostEqual(initCropRect, currentCropRect)) {
			return true;
		}

		// Compared against autoCropMatrix when one exists, because reset returns there.
		Matrix target = initMatrix;

		if (autoCropMatrix != null) {
			target = autoCropMatrix;
		}

		if (CropUtils.almostEqual(target, currentMatrix)) {
			return false;
		}

		if (DEFAULT_BACKGROUND_COLOR != editModel.getImageBackgroundColor()) {
			return true;
		}

		return true;
	}

	/**
	 * With the initial matrix unchanged, an auto crop still counts as an edit. onSaveInstanceState
	 * relies on this to decide whether a capture is needed after restore.
	 */
	public boolean isEdited() {
		if (!CropUtils.almostEqual(initCropRect, currentCropRect)) {
			return true;
		}

		if (CropUtils.almostEqual(initMatrix, currentMatrix)) {
			if (autoCropMatrix != null) {
				return true;
			} else {
				return false;
			}
		}

		if (DEFAULT_BACKGROUND_COLOR != editModel.getImageBackgroundColor()) {
			return true;
		}

		return true;
	}

	/**
	 * Combines the current image matrix with the helper's crop transform. outSize is the crop rect
	 * mapped through that transform, truncated to whole pixels.
	 */
	public void getTransforms(Matrix matrix, Size outSize) {
		Matrix cropTransform = new Matrix(currentMatrix);
		Matrix imageTransform = cropViewMatrixHelper.getPureTransMatrix(currentCropRect);

		RectF temp = new RectF();
		temp.set(currentCropRect);
		imageTransform.mapRect(temp);

		cropTransform.postConcat(imageTransform);

		matrix.set(cropTransform);
		outSize.set((int) temp.width(), (int) temp.height());
	}

	/**
	 * 이 값이 1이면 최소값이다.
	 */
	public float getScale() {
		// Ratio of the tracked scale to the fill scale, floored to two decimals; 1.2345 becomes
		// 123.45, then 123, then 1.23.
		return (float) (Math.floor(((transImageView.getScale() / fillScale) * 100)) / 100);
	}

	public CropRatio getCropRatio() {
		return cropView.getCropRatio();
	}

	public Bitmap getCropSourceImage() {
		return cropSourceImage;
	}

	/**
	 * Acts only if cancelBlock actually stopped a crop animation: it restores views, opens the
	 * curtain and queues a capture after 300 ms.
	 */
	public void resumeBlock() {
		if (blockedAnimation) {
			reserveCapture = false;
			showView(false);

			curtainView.open();
			updateFrameView(cropView.getCropRect());

			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					runCaptureTask();
				}
			}, 300);
		}
	}

	/**
	 * Clears all busy flags and records whether the crop view had an animation to cancel, for
	 * resumeBlock.
	 */
	public void cancelBlock() {
		blockedAnimation = cropView.cancelCropAnimation();
		isTransformProcess = false;
		isCropAnimation = false;
		setIsCropProcess(false);
	}

	/**
	 * Re-enables saving and shows stamps; the stage view is shown only when asked.
	 */
	private void showView(boolean isShowStageImage) {
		editCtrl.setSaveButtonEnable(true);

		if (isShowStageImage) {
			stagePhotoView.setVisibility(View.VISIBLE);
		}

		editCtrl.getStampCtrl().showAll();
	}

	/**
	 * Saving stays disabled while overlays are hidden; the frame and stamps are always hidden.
	 */
	public void hideView(boolean isHideStageImage) {
		editCtrl.setSaveButtonEnable(false);

		if (isHideStageImage) {
			stagePhotoView.setVisibility(View.INVISIBLE);
		}

		frameController.setFrameVisibility(View.INVISIBLE);
		editCtrl.getStampCtrl().hideAll();
	}

	private final String KEY_PREVIEW_MATRIX = "PHOTO.TRANS.KEY_PREVIEW_MATRIX";
	private final String KEY_PREVIEW_BACKGROUND = "PHOTO.TRANS.KEY_PREVIEW_BACKGROUND";
	private final String KEY_PREVIEW_RECT = "PHOTO.TRANS.KEY_PREVIEW_RECT";
	private final String KEY_CURRENT_MATRIX = "PHOTO.TRANS.KEY_CURRENT_MATRIX";
	private final String KEY_CURRENT_BACKGROUND = "PHOTO.TRANS.KEY_CURRENT_BACKGROUND";
	private final String KEY_CURRENT_RECT = "PHOTO.TRANS.KEY_CURRENT_RECT";
	private final String KEY_RATIO = "PHOTO.TRANS.KEY_RATIO";
	private final String KEY_CROPPED_IMAGE_RECT = "PHOTO.CROPPED.IMAGE.RECT";
	private final String KEY_IS_SAVE_CROP_IMAGE = "PHOTO.KEY_IS_SAVE_CROP_IMAGE";

	private final String KEY_RESET_MATRIX = "PHOTO.TRANS.KEY_RESET_MATRIX";
	private final String KEY_RESET_SCALE = "PHOTO.TRANS.KEY_RESET_SCALE";
	private final String KEY_RESET_RECT = "PHOTO.TRANS.KEY_RESET_RECT";

	private final String KEY_STAMP_BLIND_RECT = "PHOTO.TRANS.KEY_STAMP_BLIND_RECT";

	/**
	 * Quitting the looper discards capture messages that have not run yet.
	 */
	public void onDestroy() {
		handlerThread.quit();
		transImageView.setImageBitmap(null);
		cropSourceImage = null;
	}

	/**
	 * Removes only queued captures; a render already running on the capture thread still completes
	 * and posts its result.
	 */
	private void cancelCaptureTask() {
		imageHandler.removeMessages(MESSAGE_CAPTURE);
	}

	/**
	 * Maps the image rect's corners through currentMatrix in top-left, top-right, bottom-left,
	 * bottom-right order and passes them to the crop view as tick points.
	 */
	private void updateTick() {

		float[] axis = new float[] { cropView.getImageRect().left, cropView.getImageRect().top, cropView.getImageRect().right, cropView.getImageRect().top,
				cropView.getImageRect().left, cropView.getImageRect().bottom, cropView.getImageRect().right, cropView.getImageRect().bottom };

		currentMatrix.mapPoints(axis);

		ArrayList<PointF> tick = new ArrayList<PointF>();
		tick.add(new PointF(axis[0], axis[1]));
		tick.add(new PointF(axis[2], axis[3]));
		tick.add(new PointF(axis[4], axis[5]));
		tick.add(new PointF(axis[6], axis[7]));

		cropView.setTickPoints(tick);
	}

	private void runCaptureTask() {
		runCaptureTask(100);
	}

	/**
	 * Snapshots the matrix, fill scale, ticks and crop rect, clears isCropProcess, and replaces
	 * any queued capture with one due after delay. Calls 50 ms apart with the default 100 ms
	 * therefore render only once. The link id is read here on the calling thread.
	 */
	private void runCaptureTask(int delay) {
		currentMatrix.set(transImageView.getImageMatrix());
		fillScale = cropViewMatrixHelper.getFillScale(initMatrix, isFlipped);
		LOG.debug("fillScale: " + fillScale);

		updateTick();

		currentCropRect.set(cropView.getCropRect());

		transImageView.setTickBounds(currentCropRect);

		cancelCaptureTask();
		setIsCropProcess(false);

		Message message = imageHandler.obtainMessage();
		message.what = MESSAGE_CAPTURE;
		message.arg1 = FilterHelper.getLinkIdFromImageView(stagePhotoView);
		imageHandler.sendMessageDelayed(message, delay);
	}

	public void applyFilter() {
		runCaptureTask(100);
	}

	/**
	 * Current and saved snapshots, ratio, cropped rect and stamp blind rect are always written.
	 * The capture flag is written only when edited, and reset data only when edited and reset info
	 * exists.
	 */
	public void onSaveInstanceState(Bundle outState) {

		CropUtils.saveMatrix(outState, KEY_CURRENT_MATRIX, currentMatrix);
		outState.putParcelable(KEY_CURRENT_RECT, currentCropRect);
		outState.putInt(KEY_CURRENT_BACKGROUND, editModel.getImageBackgroundColor());

		CropUtils.saveMatrix(outState, KEY_PREVIEW_MATRIX, previewMatrix);
		outState.putParcelable(KEY_PREVIEW_RECT, prevCropRect);
		outState.putInt(KEY_PREVIEW_BACKGROUND, prevBackgroundColor);
		outState.putSerializable(KEY_RATIO, cropView.getCropRatio());
		outState.putParcelable(KEY_CROPPED_IMAGE_RECT, editModel.getCroppedImageRect());
		outState.putParcelable(KEY_STAMP_BLIND_RECT, stampCurtainView.getCurtainRect());

		if (!isEdited()) {
			return;
		}

		outState.putBoolean(KEY_IS_SAVE_CROP_IMAGE, true);

		if (!hasReset) {
			return;
		}

		CropUtils.saveMatrix(outState, KEY_RESET_MATRIX, resetMatrix);

		// A resetScale of 0 means none was given, so no key is written.
		if (resetScale != 0) {
			outState.putFloat(KEY_RESET_SCALE, resetScale);
		}

		if (resetRect != null) {
			outState.putParcelable(KEY_RESET_RECT, resetRect);
		}

	}

	/**
	 * Copies the arguments; resetScale is set to 0 so only the rect is saved.
	 */
	public void setResetInfo(Matrix resetMatrix, RectF resetRect) {
		this.hasReset = true;
		this.resetMatrix = new Matrix(resetMatrix);
		this.resetRect = new RectF(resetRect);
		this.resetScale = 0;
	}

	/**
	 * Leaves resetRect as it was.
	 */
	public void setResetInfo(Matrix resetMatrix, float resetScale) {
		this.hasReset = true;
		this.resetMatrix = new Matrix(resetMatrix);
		this.resetScale = resetScale;
	}

	/**
	 * resetRect is left as it was; hasReset being false keeps it out of the Bundle.
	 */
	public void clearResetInfo() {
		this.hasReset = false;
		this.resetMatrix = null;
		this.resetScale = 0;
	}

	/**
	 * Prefers the reset matrix, scale and rect over the current matrix when present. If no capture
	 * flag was saved, the ratio UI is restored after 1000 ms with the source image. Otherwise the
	 * combined image is rendered in the background first.
	 */
	public void onRestoreInstanceState(final Bundle outState) {
		Matrix matrix = new Matrix();

		boolean hasBackupMatrix = outState.containsKey(KEY_RESET_MATRIX);

		RectF restoreRect = null;
		if (!hasBackupMatrix) {
			CropUtils.loadMatrix(outState, KEY_CURRENT_MATRIX, matrix);
		} else {
			CropUtils.loadMatrix(outState, KEY_RESET_MATRIX, matrix);
			if (outState.containsKey(KEY_RESET_SCALE)) {
				transImageView.setScale(outState.getFloat(KEY_RESET_SCALE));
			}

			if (outState.containsKey(KEY_RESET_RECT)) {
				restoreRect = outState.getParcelable(KEY_RESET_RECT);
				cropView.setCropRect(restoreRect);
				cropView.setRestoreCropRect(restoreRect);
				cropView.applyModel();
				cropView.invalidate();
			}

			transImageView.setRestoreMatrix(matrix);
		}

		currentMatrix.set(matrix);

		// The field object is replaced by the one from the Bundle, as is prevCropRect below.
		this.currentCropRect = outState.getParcelable(KEY_CURRENT_RECT);

		final CropRatio curRatio = (CropRatio) outState.getSerializable(KEY_RATIO);
		cropView.restoreCropRatio(curRatio);

		int color = outState.getInt(KEY_CURRENT_BACKGROUND, Color.WHITE);
		editModel.setImageBackgroundColor(color);
		curtainView.setBackgroundColor(color);

		previewMatrix = new Matrix();
		CropUtils.loadMatrix(outState, KEY_PREVIEW_MATRIX, previewMatrix);
		prevCropRect = outState.getParcelable(KEY_PREVIEW_RECT);
		prevBackgroundColor = outState.getInt(KEY_PREVIEW_BACKGROUND, Color.WHITE);

		// Without a reset rect, the cropped size comes from the saved cropped image rect.
		if (restoreRect == null) {
			restoreRect = outState.getParcelable(KEY_CROPPED_IMAGE_RECT);
		}

		editModel.setCroppedImageSize(restoreRect);

		transImageView.setImageMatrix(matrix);
		transImageView.invalidate();

		RectF restoreBlind = outState.getParcelable(KEY_STAMP_BLIND_RECT);
		stampCurtainView.setCurtain(restoreBlind);
		curtainView.setCurtain(restoreBlind);

		boolean needCapture = outState.getBoolean(KEY_IS_SAVE_CROP_IMAGE);
		if (!needCapture) {
			postRestore(curRatio, READY_FOR_FILTER_INIT, cropSourceImage);
			return;
		}

		new HandyAsyncTaskEx(new HandyAsyncCommandEx() {

			Bitmap bitmap;
			long loadingDuration;

			@Override
			public boolean executeExceptionSafely() throws Exception {
				loadingDuration = System.currentTimeMillis();
				bitmap = editCtrl.getCombineImage(editCtrl.getCropSourceImage(), EditActivity.CombineMode.CROP);
				return bitmap != null;
			}

			@Override
			public void onResult(boolean success, Exception e) {
				stagePhotoView.setImageBitmap(bitmap);
				loadingDuration = System.currentTimeMillis() - loadingDuration;

				LOG.debug("loading duration: " + loadingDuration);

				// The wait is shortened by the loading time so both paths finish about
				// READY_FOR_FILTER_INIT ms after restore; loading longer than that runs
				// postRestore without further delay.
				if (loadingDuration < READY_FOR_FILTER_INIT) {
					// A 300 ms load leaves a 700 ms wait.
					postRestore(curRatio, READY_FOR_FILTER_INIT - loadingDuration, bitmap);
					return;
				}
				postRestore(curRatio, 0, bitmap);
			}
		}).executeOnMultiThreaded();

	}

	/**
	 * Applies the crop model and ratio UI after delay; a null bitmap skips handing an image to the
	 * transform controller.
	 */
	private void postRestore(final CropRatio curRatio, long delay, final Bitmap bitmap) {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				cropView.applyModel();
				editModel.setIsNeedToUpdateThumbnail(true);

				transformController.updateRatioUI(curRatio);

				if (bitmap == null) {
					return;
				}

				transformController.changeBitmap(bitmap);
			}
		}, delay);
	}
}
