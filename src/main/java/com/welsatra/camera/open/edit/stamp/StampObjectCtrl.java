/*
 * Connects the focus frame view (StampCtrlView) with the stamp it is shown on, and turns handle
 * presses and drags into edits of that stamp. After init, show picks the focused stamp; activate
 * records which handle was pressed; each drag step calls oneFingerTransform, which works according
 * to that mode; deactivate on release fires the click listener and resets the mode. The same
 * focused stamp is also animated into a margin-inset detail edit area and back out. The forward
 * animation saves its end values in the prev*ForAni fields, and the reverse animation reads them
 * to undo the move.
 */
package com.welsatra.camera.open.edit.stamp;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.widget.StampCtrlView;
import com.welsatra.camera.open.edit.helper.TickHelper;
import com.welsatra.camera.open.edit.listener.AnimationEndListener;
import com.welsatra.camera.open.edit.model.DetailProperties;
import com.welsatra.camera.open.edit.model.EditModel;
import com.welsatra.camera.open.edit.model.Size;
import com.welsatra.common.android.utils.nstat.NStatHelper;

public class StampObjectCtrl {

	public static interface OnStampButtonClickListener {
		OnStampButtonClickListener NULL = (func, stamp) -> {};

		public void onClick(Type func, StampObject stamp);
	}

	/**
	 * Each handle function is bound to one ButtonPosition on the frame. NONE has a null position,
	 * so a hit test that finds no button maps back to NONE.
	 */
	public enum Type {
		FLIP(ButtonPosition.LEFT_TOP),
		SCALE_AND_ROTATE(ButtonPosition.RIGHT_BOTTOM),
		HORIZONTAL_TRANSFORM(ButtonPosition.CENTER_RIGHT),
		VERTICAL_TRANSFORM(ButtonPosition.CENTER_BOTTOM),
		DELETE(ButtonPosition.RIGHT_TOP),
		EDIT(ButtonPosition.LEFT_BOTTOM),
		NONE(null);

		final ButtonPosition position;
		private boolean horizontal;

		Type(ButtonPosition position) {
			this.position = position;
		}

		boolean isNull() {
			return Type.NONE.equals(this);
		}

		public boolean isHorizontal() {
			return Type.HORIZONTAL_TRANSFORM.equals(this);
		}

		/**
		 * Returns the first constant whose position matches the button. A null button therefore
		 * matches only NONE, and NONE is also the fallback.
		 */
		static Type findTypeByButton(ButtonPosition button) {
			for (Type func : values())
				if (func.position == button) {
					return func;
				}
			return NONE;
		}
		
		public ButtonPosition getPosition() {
		    return position;
		}
	}

	/**
	 * Static, so one snap accumulation is shared by every controller and stamp. It is reset to 1
	 * when a small move leaves the snap range or when the mode is deactivated.
	 */
	private static float accumulatedTickScale = 1f;

	/**
	 * Set once by init and used later by the detail animation for stamp touchability, scale and
	 * animating status.
	 */
	private StampCtrl stampCtrl;
	private EditModel editModel;
	private StampCtrlView stampCtrlView;
	/**
	 * While true, getButtonByPoint reports NONE, so no handle can be hit or clicked.
	 */
	private boolean isProcessing;
	private Type currentMode = Type.NONE;
	private OnStampButtonClickListener onStampButtonClickListener = OnStampButtonClickListener.NULL;
	/**
	 * Set by show. deactivate and the detail animations dereference it, so show must run before
	 * either of them.
	 */
	private StampObject focusedStamp;

	private boolean isStampAnimating;

	/**
	 * End values of the last forward detail animation. The reverse animation negates or inverts
	 * them, then resets them to the identity values 0, 0, 1 and 0.
	 */
	public float prevXDistanceForAni = 0f;
	public float prevYDistanceForAni = 0f;
	public float prevScaleForAni = 1f;
	public float prevDegreesForAni = 0f;

	private PointF manualStampPrevCenter = new PointF();

	/**
	 * Written by the three animation builders and applied to the stamp model in the animation end
	 * callback.
	 */
	private float toDegreesForAni = 0;
	private float toScaleForAni = 1;
	private float toXDeltaForAni = 0;
	private float toYDeltaForAni = 0;

	/**
	 * The same click listener goes to the view and is kept here, so deactivate can report releases
	 * itself.
	 */
	public void init(StampCtrl stampCtrl, EditModel editModel, View root,
			OnStampButtonClickListener onStampButtonClickListener) {
		this.stampCtrl = stampCtrl;
		this.editModel = editModel;
		stampCtrlView = (StampCtrlView) root.findViewById(R.id.stamp_focus_image_view);
		this.onStampButtonClickListener = onStampButtonClickListener;
		stampCtrlView.setOnStampButtonClickListener(onStampButtonClickListener);
	}

	/**
	 * Also highlights the pressed handle on the frame view.
	 */
	public void activate(Type currentMode) {
		this.currentMode = currentMode;
		stampCtrlView.setPressedButton(currentMode.position);
	}

	/**
	 * A click fires only when the release point is on the handle that started the gesture, so a
	 * drag that ends elsewhere reports nothing. The mode, the shared snap accumulator, the pressed
	 * highlight and the tick are then all reset.
	 */
	public void deactivate(Point point, EditModel editModel, String categoryName) {
		if (currentMode == Type.HORIZONTAL_TRANSFORM)
			NStatHelper.sendEvent(editModel.getEditMode(), categoryName, "sizeeditleft");

		if (currentMode == getButtonByPoint(point)) {
			Type func = currentMode;
			onStampButtonClickListener.onClick(func, focusedStamp);
		}
		currentMode = Type.NONE;
		accumulatedTickScale = 1f;
		stampCtrlView.setPressedButton(null);
		drawFocusRect(false);
		focusedStamp.clearCompensation();
	}

	public void setAnimation(Animation animation) {
		stampCtrlView.startAnimation(animation);
	}

	public boolean isProcessing() {
		return isProcessing;
	}

	public void setProcessing(boolean isProcessing) {
		this.isProcessing = isProcessing;
	}

	/**
	 * Converts a frame hit test into a function Type. It always returns NONE while processing.
	 */
	public Type getButtonByPoint(Point point) {
		if (isProcessing) return Type.NONE;

		return Type.findTypeByButton(stampCtrlView.getButtonByPoint(point));
	}

	public void clearAnimation() {
		stampCtrlView.clearAnimation();
	}

	/**
	 * Turns off the tick and raises the frame's parent so the handles draw above the stamps.
	 */
	public void show(StampObject stamp) {
		focusedStamp = stamp;
		stampCtrlView.show(focusedStamp);
		drawFocusRect(false);
		bringToFront();

	}

	public void updatetDetailProperties(DetailProperties detailProperties) {
		stampCtrlView.setDetailProperties(detailProperties);
	}

	public boolean isVisible() {
		return stampCtrlView.isVisible();
	}

	public void invalidate() {
		stampCtrlView.postInvalidate();
	}

	public void hide() {
		stampCtrlView.hide();
	}

	public void setVisibleHandler(boolean visible) {
		// Returns silently if init has not yet found the view.
		if (stampCtrlView == null)
			return;
		stampCtrlView.setVisibleHandle(visible);
	}

	public void drawFocusRect(boolean isDrawTick) {
		if (stampCtrlView == null)
			return;
		stampCtrlView.setDrawTick(isDrawTick);
	}

	public void setDrawDashRect(boolean showDashRect) {
		stampCtrlView.drawDashRect(showDashRect);
	}

	public boolean isActivate() {
		return currentMode != Type.NONE;
	}

	/**
	 * Does nothing for FLIP, DELETE, EDIT and NONE, because those act on release through
	 * deactivate.
	 */
	public void oneFingerTransform(StampCtrl stampCtrl, StampObject stamp, Point currentTouch, float offsetX, float offsetY) {
		if (stamp == null) return;

		switch (currentMode) {
		case SCALE_AND_ROTATE:
			stampCtrl.hidePopup();
			stamp.scaleAndRotate(currentTouch, offsetX, offsetY, Type.SCALE_AND_ROTATE.position);
			drawFocusRect(stamp.isEnabledTick());
			break;

		case HORIZONTAL_TRANSFORM:
			oneWayTransform(stamp, Type.HORIZONTAL_TRANSFORM, offsetX, offsetY);
			break;

		case VERTICAL_TRANSFORM:
            //VERTICAL_TRANSFORM은 이동 값의 부호를 뒤집어 적용함.
			oneWayTransform(stamp, Type.VERTICAL_TRANSFORM, -offsetX, -offsetY);
			break;
		}
	}

	/**
	 * Raises the frame view's parent, not the frame view itself.
	 */
	public void bringToFront() {
		if (stampCtrlView == null) {
			return;
		}
		View parent = (View) stampCtrlView.getParent();
		parent.bringToFront();
	}

	/**
	 * Resizes the stamp along one of its own axes. The drag offset, treated as a vector from the
	 * scaled center, is rotated back by the stamp's angle, and only its component on that axis is
	 * kept. The result is expressed as a ratio to the signed half extent. Example: horizontal,
	 * width 200 and zoom.x > 0 give a radius of -100; a projected move of 20 gives a ratio of
	 * (-100 + 20) / -100 = 0.8.
	 */
	public void oneWayTransform(StampObject stamp, Type func, float offsetX, float offsetY) {
		stamp.setScaleFlag(true);

		boolean isHorizon = isHorizontal(func);
		Point point = stamp.getScaledCenter();

		// Undoes the stamp rotation about its center, so the projected point can be compared with
		// the center in unrotated coordinates.
		Matrix inverse = new Matrix();
		inverse.postRotate(-stamp.absRotateAngle, point.x, point.y);

		float currentTouchPoints[] = new float[2];
		currentTouchPoints[0] = point.x + offsetX;
		currentTouchPoints[1] = point.y + offsetY;

		inverse.mapPoints(currentTouchPoints);

		ignoreOtherAxisCoord(isHorizon, currentTouchPoints, point);

		float figPoint[] = new float[2];
		figPoint[0] = point.x;
		figPoint[1] = point.y;

		float moveDistance = getMovingDistance(isHorizon, figPoint, currentTouchPoints);
		float prevDistance = getCurrentRadius(stamp, func);
		float transRatio = (prevDistance + moveDistance) / prevDistance;

		// A ratio of 0 would collapse the stamp to zero size on that axis, so the step is dropped.
		if (transRatio == 0f) return;

		initOneWayPrevTransCoord(stamp, isHorizon, currentTouchPoints);

		boolean doTick = false;
		// Snapping is tried only for small steps of 30 px or less. A larger step is applied as is
		// and leaves any accumulated scale untouched.
		if (Math.abs(moveDistance) <= 30) {
			PointF originalRatio = stamp.getTickZoomLevel();
			// While a snap is held, the test uses the accumulated scale rather than this step's
			// ratio. This lets the snap release once the total drag leaves the 0.02 range.
			float expectRatio = getCurrentRatio(isHorizon, stamp.getZoomLevel(), (accumulatedTickScale == 1f ? transRatio
					: accumulatedTickScale));

			doTick = TickHelper.checkZoomTick(getOriginalRatio(isHorizon, originalRatio), expectRatio, 0.02f);

			// While snapped, the finger's ratio is saved in the shared accumulator, and the
			// applied ratio instead lands the axis ratio exactly on the tick ratio. Example: tick
			// 1:1 and zoom (1.01, 1) give 1 / 1.01 ≈ 0.990.
			if (doTick) {
				accumulatedTickScale *= transRatio;
				transRatio = Math.abs(getOriginalRatio(isHorizon, originalRatio) / getOriginalRatio(isHorizon, stamp.getZoomLevel()));
			} else {
				// When the snap releases, the held-back scale is folded into this step so the
				// stamp catches up with the finger.
				if (accumulatedTickScale != 1f) {
					transRatio *= accumulatedTickScale;
					accumulatedTickScale = 1f;
				}
			}
		}

		oneWayZoom(stamp, isHorizon, transRatio);

		// The previous coordinate is not advanced while snapped, so the stamp stays anchored to
		// where the snap began.
		if (!doTick) stamp.setOneWayPrevTransCoord(isHorizon, currentTouchPoints);

		drawFocusRect(doTick);
	}

	/**
	 * Returns the absolute aspect ratio of the chosen axis over the other after scaling the chosen
	 * axis by currentZoom. Example: horizontal with zoom (2, 1) and currentZoom 1.1 gives 2.2.
	 */
	private static float getCurrentRatio(boolean horizonTick, PointF zoomedLevel, float currentZoom) {
		float ret = 0f;

		if (horizonTick) {
			ret = Math.abs((zoomedLevel.x * currentZoom) / zoomedLevel.y);
		} else {
			ret = Math.abs((zoomedLevel.y * currentZoom) / zoomedLevel.x);
		}
		return ret;
	}

	/**
	 * Returns the signed axis ratio without scaling, used both for the tick target and for the
	 * current zoom.
	 */
	private static float getOriginalRatio(boolean horizonTick, PointF zoomedLevel) {
		float ret = 0f;

		if (horizonTick) {
			ret = zoomedLevel.x / zoomedLevel.y;
		} else {
			ret = zoomedLevel.y / zoomedLevel.x;
		}
		return ret;
	}

	/**
	 * Returns half the scaled width or height. Horizontal is negated when zoom.x > 0; vertical is
	 * negated when zoom.y < 0. Example: height 300 and zoom.y = -1 give -150.
	 */
	private static float getCurrentRadius(StampObject stamp, Type func) {
		float halfLength;
		RectF figRc = stamp.getScaledRect();
		if (func == Type.HORIZONTAL_TRANSFORM) {
			halfLength = figRc.width() / 2f;
			if (stamp.getZoomLevel().x > 0f)
				halfLength *= -1f;
		} else {
			halfLength = figRc.height() / 2f;
			if (stamp.getZoomLevel().y < 0f)
				halfLength *= -1f;
		}
		return halfLength;
	}

	private static boolean isHorizontal(Type func) {
		return func == Type.HORIZONTAL_TRANSFORM;
	}

	public static float getOneWayCoord(boolean isHorizontal, float coords[]) {
		return isHorizontal ? coords[0] : coords[1];
	}

	private static float getMovingDistance(boolean isHorizontal, float fromCoords[], float toCoords[]) {
		float fromCoord = getOneWayCoord(isHorizontal, fromCoords);
		float toCoord = getOneWayCoord(isHorizontal, toCoords);
		return toCoord - fromCoord;
	}

	private static void oneWayZoom(StampObject stamp, boolean isHorizontal, float transRatio) {
		if (isHorizontal) {
			stamp.zoom(transRatio, 1);
		} else {
			stamp.zoom(1, transRatio);
		}
	}

	/**
	 * Seeds the stamp's previous coordinate only when the stored value is 0, which is treated as
	 * unset.
	 */
	private static void initOneWayPrevTransCoord(StampObject stamp, boolean isHorizontal, float coords[]) {
		if (stamp.getOneWayPrevTransCoord(isHorizontal) == 0f) {
			stamp.setOneWayPrevTransCoord(isHorizontal, coords);
		}
	}

	/**
	 * Pins the unused axis to the center, so the distance is measured along one axis only.
	 */
	private static void ignoreOtherAxisCoord(boolean isHorizontal, float coords[], Point center) {
		if (isHorizontal) {
			coords[1] = center.y;
		} else {
			coords[0] = center.x;
		}
	}

	/**
	 * Locks touch on every stamp. The lock is lifted only by the end callback of
	 * hideDetailAnimation.
	 */
	public void showDetailAnimation() {
		stampCtrl.setAllStampTouchable(false);
		showFocusedStampAnimation(false, false, true, null);
	}

	public void hideDetailAnimation(final boolean isEditVisible) {
		showFocusedStampAnimation(isEditVisible, true, true, new AnimationEndListener() {
			@Override
			public void onAnimationError() {}

			@Override
			public void onAnimationEnd() {
				stampCtrl.setAllStampTouchable(true);
			}
		});
	}

	/**
	 * The target box is the deco area shrunk by the margin on every side. The rect only supplies
	 * the left and top offset. checkStamp is passed on as hasAnimation, so it picks between 250 ms
	 * and 0 ms. The wrapper listener clears the manual-mode animating status on both end and error
	 * before forwarding.
	 */
	private void showFocusedStampAnimation(final boolean isEditVisible, boolean isRevers, boolean checkStamp,
			final AnimationEndListener focusAnimEndListener) {

		int margin = stampCtrlView.getResources().getDimensionPixelSize(R.dimen.menual_edit_mode_stamp_margin);

		Rect rect = new Rect(margin, margin, margin, margin);
		Size decoAreaSize = editModel.getDecoAreaSize();
		showFocusedStampAnimation(isEditVisible, decoAreaSize.width - margin * 2, decoAreaSize.height - margin * 2, rect,
				isRevers, checkStamp, new AnimationEndListener() {

					@Override
					public void onAnimationEnd() {
						onAnimationEndOrError();
						if (focusAnimEndListener != null)
							focusAnimEndListener.onAnimationEnd();
					}

					@Override
					public void onAnimationError() {
						onAnimationEndOrError();
						if (focusAnimEndListener != null)
							focusAnimEndListener.onAnimationError();
					}

					private void onAnimationEndOrError() {
						stampCtrl.setManualModeAnimatingStatus(false);
					}
				});
	}

	private void setPrvAnimationValues(float xDistanceForAni, float yDistanceForAni, float scaleForAni,
			float degreesForAni) {
		prevXDistanceForAni = xDistanceForAni;
		prevYDistanceForAni = yDistanceForAni;
		prevScaleForAni = scaleForAni;
		prevDegreesForAni = degreesForAni;
	}

	public boolean isStampAnimating() {
		return isStampAnimating;
	}

	/**
	 * With no focused stamp, it reports an error at once and leaves state unchanged. Otherwise it
	 * runs rotate, scale and translate together around the stamp's scaled center.
	 */
	public void showFocusedStampAnimation(final boolean isEditVisible, int targetWidth, int targetHeight, Rect rect,
			final boolean isRevers, boolean hasAnimation, final AnimationEndListener endListener) {
		if (focusedStamp == null) {
			if (endListener != null)
				endListener.onAnimationError();
			return;
		}
		isStampAnimating = true;
		focusedStamp.prepareAnimation(isEditVisible);

		PointF fixCenter = new PointF(focusedStamp.getScaledCenter());

		// The pivot is the scaled center as a fraction of the parent size, passed as
		// RELATIVE_TO_SELF values.
		float pivotXValue = (fixCenter.x) / focusedStamp.getParentWidth();
		float pivotYValue = (fixCenter.y) / focusedStamp.getParentHeight();

		AnimationSet animset = new AnimationSet(true);
		// The builders must run before setPrvAnimationValues. In reverse they read the prev values
		// that the next lines overwrite.
		RotateAnimation rotate = getFocusedStampRotateAnimation(pivotXValue, pivotYValue, isRevers);
		ScaleAnimation scale = getFocusedStampScaleAnimation(targetWidth, targetHeight, pivotXValue, pivotYValue,
				isRevers);
		TranslateAnimation move = getFocusedStampTranslateAnimation(targetWidth, targetHeight, pivotXValue, pivotYValue,
				rect, fixCenter, isRevers);

		// Forward saves the values just built so a later reverse can undo them. Reverse clears
		// them to identity.
		if (!isRevers) {
			setPrvAnimationValues(toXDeltaForAni, toYDeltaForAni, toScaleForAni, toDegreesForAni);
		} else {
			setPrvAnimationValues(0, 0, 1f, 0);
		}

		animset.addAnimation(rotate);
		animset.addAnimation(scale);
		animset.addAnimation(move);

		animset.setZAdjustment(Animation.ZORDER_BOTTOM);

		animset.setDuration(hasAnimation ? 250 : 0);

		animset.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				onFocusedStampAnimationStart(isRevers);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			// View animations change only the drawing, so the end state is written into the stamp
			// model here. The view restore is posted so it runs after this callback.
			@Override
			public void onAnimationEnd(Animation animation) {
				focusedStamp.move(new PointF(toXDeltaForAni, toYDeltaForAni), false);
				focusedStamp.zoom(toScaleForAni);
				focusedStamp.rotate(toDegreesForAni, true);

				stampCtrlView.post(new Runnable() {
					@Override
					public void run() {
						focusedStamp.finishAnimation();

						stampCtrlView.setVisibility(View.VISIBLE);

						// Handles and the tick come back only after the reverse animation. After
						// the forward animation the frame stays in detail edit mode without
						// handles.
						stampCtrlView.setVisibleHandle(isRevers);

						stampCtrlView.setDetailEditMode(!isRevers);

						drawFocusRect(!isRevers);

						isStampAnimating = false;
						if (endListener != null)
							endListener.onAnimationEnd();
					}
				});
			}
		});

		// The frame is hidden for the whole animation and shown again in the posted end step.
		stampCtrlView.setVisibility(View.GONE);

		if (!isRevers) {
			stampCtrlView.setVisibleHandle(false);
			stampCtrlView.setDetailEditMode(true);
		}

		focusedStamp.startAnimation(animset);
	}
	
	private void setFocus(boolean isCtrlPointVisible) {
		if (isCtrlPointVisible) {
			show(focusedStamp);
		} else {
			hide();
		}
	}

	/**
	 * Turns the stamp upright by the shorter direction. The angle is normalized to 0–360 first;
	 * above 180 it rotates forward by 360 − angle, otherwise back by angle. Example: 270 gives +90
	 * and 45 gives −45. In reverse the target is −prevDegreesForAni.
	 */
	private RotateAnimation getFocusedStampRotateAnimation(float pivotXValue, float pivotYValue, boolean isRevers) {
		float currentAngle = focusedStamp.absRotateAngle % 360;
		if (currentAngle < 0)
			currentAngle += 360;

		boolean toClockWise = currentAngle > 180;

		float fromDegrees = 0;
		if (isRevers) {
			if (toClockWise) {
				fromDegrees = 360 - currentAngle;
			} else {
				fromDegrees = -currentAngle;
			}
		}

		float toDegrees = 0;
		if (isRevers) {
			toDegrees = -prevDegreesForAni;
		} else {
			if (toClockWise) {
				toDegrees = 360 - currentAngle;
			} else {
				toDegrees = -currentAngle;
			}
		}
		toDegreesForAni = toDegrees;
		return new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, pivotXValue,
				Animation.RELATIVE_TO_SELF, pivotYValue);
	}

	/**
	 * Scales down uniformly, and only when the screen-scaled stamp is larger than the target.
	 * Example: 1000×500 in an 800×800 target gives min(0.8, 1) = 0.8. Reverse targets 1 /
	 * prevScaleForAni, which is 1.25 here.
	 */
	private ScaleAnimation getFocusedStampScaleAnimation(int targetWidth, int targetHeight, float pivotXValue,
			float pivotYValue, boolean isRevers) {
		float scale = stampCtrl.getScaleUtil().getScale();
		int overallWidth = (int) (focusedStamp.getEffectiveWidth() * scale);
		int overallHeight = (int) (focusedStamp.getEffectiveHeight() * scale);

		float scaleX = 1f;
		if (overallWidth > targetWidth) {
			scaleX = (float) targetWidth / overallWidth;
		}

		float scaleY = 1f;
		if (overallHeight > targetHeight) {
			scaleY = (float) targetHeight / overallHeight;
		}

		float fromScale = 1f;
		if (isRevers) {
			fromScale = Math.min(scaleX, scaleY);
		}

		float toScale = 1f;
		if (isRevers) {
			toScale = 1f / prevScaleForAni;
		} else {
			toScale = Math.min(scaleX, scaleY);
		}

		toScaleForAni = toScale;
		return new ScaleAnimation(fromScale, toScale, fromScale, toScale, Animation.RELATIVE_TO_SELF, pivotXValue,
				Animation.RELATIVE_TO_SELF, pivotYValue);
	}

	/**
	 * Moves the stamp center to the target box center. Example: margin 20 and target width 800
	 * give a center x of 420, so a stamp centered at 100 moves by 320. Reverse goes back by the
	 * negated saved delta.
	 */
	private TranslateAnimation getFocusedStampTranslateAnimation(int targetWidth, int targetHeight, float pivotXValue,
			float pivotYValue, Rect rect, PointF fixCenter, boolean isRevers) {
		float fromXDelta = 0f;
		float fromYDelta = 0f;

		int targetCenterX = rect.left + targetWidth / 2;
		int targetCenterY = rect.top + targetHeight / 2;

		if (isRevers) {
			fromXDelta = targetCenterX - fixCenter.x;
		}

		if (isRevers) {
			fromYDelta = targetCenterY - fixCenter.y;
		}

		float XDelta = 0;
		if (isRevers) {
			XDelta = -prevXDistanceForAni;
		} else {
			XDelta = targetCenterX - fixCenter.x;
		}

		float YDelta = 0;
		if (isRevers) {
			YDelta = -prevYDistanceForAni;
		} else {
			YDelta = targetCenterY - fixCenter.y;
		}

		toXDeltaForAni = XDelta;
		toYDeltaForAni = YDelta;
		return new TranslateAnimation(fromXDelta, XDelta, fromYDelta, YDelta);
	}

	/**
	 * Saves the model center when a forward animation starts.
	 */
	private void onFocusedStampAnimationStart(boolean isRevers) {
		if (focusedStamp == null)
			return;

		if (!isRevers) {
			if (focusedStamp != null) {
				manualStampPrevCenter.set(focusedStamp.center);
			}
		}
	}

	private void onFocusedStampAnimationEnd(float toX, float toY, float toScale, float toAngle, boolean isRevers,
			AnimationEndListener endListener) {
		if (focusedStamp == null)
			return;

		focusedStamp.setStampImageViewVisibility(true);

		setFocus(true);
		focusedStamp.move(new PointF(toX, toY), false);
		focusedStamp.zoom(toScale);
		focusedStamp.rotate(toAngle, true);
		drawFocusRect(!isRevers);
		stampCtrl.bringToFrontBottomLayout();
		bringToFront();
		isStampAnimating = false;

		focusedStamp.clearAnimation();
		clearAnimation();

		if (endListener != null)
			endListener.onAnimationEnd();
	}
}
