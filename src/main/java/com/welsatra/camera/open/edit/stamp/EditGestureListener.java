/*
 * Routes the touches on the photo-edit screen to the stamp, collage, beauty, frame, filter,
 * watermark and viewport-scale controllers. onTouch first decides whether to take the event at
 * all. It then feeds the event to a GestureDetector subclass, which calls back onDown, onScroll,
 * onSingleTapUp and onDoubleTap, then to switchTouchEvent for pointer and post-long-press
 * handling, then to a LongPressChecker. The shared state is currCoord, prevCoord, currentPhase,
 * multiTouch and movePhoto. prevCoord is updated only at the end of onTouch, so every handler in
 * between sees the previous event's point there. The frame, filter and fx2 controllers start as
 * null-object implementations, so they can be called without checks until real ones are set.
 */
package com.welsatra.camera.open.edit.stamp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.helper.CustomToastHelper;
import com.welsatra.camera.open.common.helper.LongPressChecker;
import com.welsatra.camera.open.common.widget.TouchInterceptableLayout;
import com.welsatra.camera.open.edit.beauty.BeautyCtrl;
import com.welsatra.camera.open.edit.bottom.EditUIChanger;
import com.welsatra.camera.open.edit.controller.FilterCtrl;
import com.welsatra.camera.open.edit.controller.NullFilterCtrlImpl;
import com.welsatra.camera.open.edit.frame.EditLayoutConst;
import com.welsatra.camera.open.edit.frame.FrameCtrl;
import com.welsatra.camera.open.edit.frame.NullFrameCtrlImpl;
import com.welsatra.camera.open.edit.fx.Fx2Ctrl;
import com.welsatra.camera.open.edit.fx.NullFx2CtrlImpl;
import com.welsatra.camera.open.edit.model.EditLayoutHolder;
import com.welsatra.camera.open.edit.model.EditModel;
import com.welsatra.camera.open.edit.model.EditType;
import com.welsatra.camera.open.edit.screenscale.ScreenScaleUtil;
import com.welsatra.camera.open.edit.watermark.Watermark;
import com.welsatra.camera.open.shooting.controller.SwipeGestureDetector;
import com.welsatra.common.android.utils.graphics.PointF;
import com.welsatra.common.android.utils.helper.TouchHelper;
import com.welsatra.common.android.utils.util.DeviceUtils;

import jp.naver.android.commons.lang.LogObject;

public class EditGestureListener
extends
	GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

	private static final LogObject LOG = new LogObject("Touch");

	private final Context context;


	private ScreenScaleUtil scaleUtil;

	// -------------------------------------------------------------------------
	// Touch Point
	// -------------------------------------------------------------------------
	private PointF currCoord = new PointF();
	private PointF prevCoord = new PointF();

	/**
	 * Midpoint of the first two pointers at the last multi-touch step; onMultiDown refreshes it
	 * only when the fingers are more than 10 px apart, otherwise the older midpoint is kept.
	 */
	private PointF prevMidCoord = new PointF();
	/**
	 * Distance between the first two pointers at the last multi-touch step; it starts at 1, but
	 * onMultiDown always sets it before multiTouch turns on, so onMultiScroll never sees the
	 * initial value.
	 */
	private float prevDist = 1;

	// -------------------------------------------------------------------------
	// Touch State
	// -------------------------------------------------------------------------
	private TouchMode currentPhase = TouchMode.NONE;

	private CustomGestureDetector gestureDetector;
	private LongPressChecker longPressChecker;

	// -------------------------------------------------------------------------
	// Touch Listener
	// -------------------------------------------------------------------------
	private StampTouchListener stampTouchListener;

	// -------------------------------------------------------------------------
	//  각 이벤트별 컨트롤러
	// -------------------------------------------------------------------------
	private StampCtrl stampCtrl;
	private StampObjectCtrl stampObjectCtrl;
	private EditUIChanger editUIChanger;
	private EditLayoutHolder layoutHolder;
	/**
	 * Null-object default, so onDown, onUp and onScroll can call it before setFrameCtrl.
	 */
	private FrameCtrl frameCtrl = new NullFrameCtrlImpl();

	// -------------------------------------------------------------------------
	// 편집 상태 변수
	// -------------------------------------------------------------------------

	private boolean activated;

	/**
	 * When true, single-finger scrolls pan the viewport through scaleUtil instead of going to
	 * stamps; it is chosen on a gesture's first move in checkFirstMoveEvent and cleared in onUp.
	 */
	private boolean movePhoto;

	/**
	 * Set by onMultiDown and cleared on every pointer-up; while set, ACTION_MOVE goes to
	 * onMultiScroll and single-finger stamp scrolling and long-press stamp handling are skipped.
	 */
	private boolean multiTouch;

	//해당 값을 true로 하면 onScroll가 안탐.
	private boolean ignoreOnScroll;

	private EditModel editModel;

	// -------------------------------------------------------------------------
	// 스탬프 편집 모드
	// -------------------------------------------------------------------------
	public EditGestureListener(Context context, StampCtrl stampCtrl, StampTouchListener stampTouchListener, EditLayoutHolder layoutHolder) {
		this.context = context;
		this.stampCtrl = stampCtrl;
		this.stampTouchListener = stampTouchListener;
		this.stampObjectCtrl = stampCtrl.getStampObjectCtrl();

		this.layoutHolder = layoutHolder;
		scaleUtil = stampCtrl.getScaleUtil();
		swipeGestureDetector = new SwipeGestureDetector();
		gestureDetector = new CustomGestureDetector(context, this);
		longPressChecker = new LongPressChecker(context, longPressListener);
		editModel = stampCtrl.getEditModel();
	}

	public void setFrameCtrl(FrameCtrl frameCtrl) {
		this.frameCtrl = frameCtrl;
	}

	public void setEditUIChanger(EditUIChanger editUIChanger) {
		this.editUIChanger = editUIChanger;
	}

	/**
	 * Driven by longPressChecker from onTouch before prevCoord is updated, so prevCoord still
	 * holds the previous event's point here; returning true marks the press as consumed.
	 */
	private LongPressChecker.LongPressListener longPressListener = new LongPressChecker.LongPressListener() {

		// Lets the filter controller show the original image, but only for edit types that allow
		// it, and reports whether it did.
		private boolean checkOriginal() {
			if (editModel.getEditType().ableToSeeOriginal()) {
				filterCtrl.onLongPress();
				return true;
			}
			return false;
		}

		@Override
		public boolean onLongPress(View v, MotionEvent e) {
			if (layoutHolder.isTextColorChangeMode()) {
				return false;
			}
			if (!canScrollStamp(e)) {
				return false;
			}
			// 디테일 모드가 아닌 경우에만 해당 처리
			if (fx2Ctrl.isDetailMode() || layoutHolder.isManualMode()) {
				// In these modes a long press can at most show the original, and it is never
				// reported as consumed.
				checkOriginal();
				return false;
			}
			// A press that has already become a scroll is not treated as a long press.
			if (currentPhase == TouchMode.MOVE) {
				return false;
			}
			// LONGDOWN makes later single-finger moves go to onMoveAfterLongDown and makes onUp
			// end the stamp transform.
			currentPhase = TouchMode.LONGDOWN;

			//모션이벤트가 여러개일때는 적용하지 않는다.
			if(!multiTouch && ! stampObjectCtrl.isActivate()) {
				// With the detail panel shown, only frame and filter editing may show the
				// original; nothing else gets the press.
				if (layoutHolder.isVisibleDetail()) {
					if (editModel.getEditType() == EditType.FRAME || editModel.getEditType() == EditType.FILTER) {
						checkOriginal();
					}
					return false;
				}
				// Claim order: stamp first, then watermark, then collage, then the original-image
				// preview.
				if (stampTouchListener.onLongPress(convertToPoint(prevCoord), convertToPoint(currCoord))) {
					return true;
				}
				if (watermarkCtrl != null) {
					boolean isConsumedEvent = watermarkCtrl.onLongPress(e);
					if (isConsumedEvent) {
						return true;
					}
				}
				if(isCollageGnb()) {
					collageTouchListener.onLongPress(v, e);
					return false;
				}
				if (checkOriginal()) {
					return true;
				}
			}
			return false;
		}
	};

	// -------------------------------------------------------------------------
	// 필터 편집 모드
	// -------------------------------------------------------------------------
	FilterCtrl filterCtrl = NullFilterCtrlImpl.NULL;
	Fx2Ctrl fx2Ctrl = new NullFx2CtrlImpl();
	private Watermark.Ctrl watermarkCtrl;

	private final SwipeGestureDetector swipeGestureDetector;

	// -------------------------------------------------------------------------
	// Beauty
	// -------------------------------------------------------------------------
	private BeautyCtrl beautyCtrl;
	private BeautyTouchListener beautyTouchListener;

	private TouchInterceptableLayout touchInterceptableLayout;

	private CollageTouchListener collageTouchListener;
	private boolean swipeEnable;

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent event) {

		// Truncated to whole pixels; every later step for this event reads currCoord.
		currCoord.set((int)event.getX(), (int)event.getY());

		// Transform editing takes every touch; other modes take it if decidePreventEvent lets it
		// through outside manual mode, or if the current view is scaleable.
		boolean availableHandleOnTouch;
		if (editModel.getEditType() == EditType.TRANSFORM) {
			availableHandleOnTouch = true;
		} else {
			availableHandleOnTouch = isAvailableHandleEvent(event) || editModel.isCurrentScaleable();
		}
		if (availableHandleOnTouch) {
			// Asks the parent not to steal the rest of this gesture; the request is dropped again
			// on ACTION_UP or ACTION_CANCEL.
			notifyEventInterceptingToParent(true);

			// Gesture callbacks run before switchTouchEvent, so on ACTION_UP onSingleTapUp still
			// sees the DOWN phase before onUp switches it to UP.
			boolean returnValue = gestureDetector.onTouchEvent(event);

			switchTouchEvent(event);

			longPressChecker.onTouch(v, event);

			// Saved last so that every handler above compares against the previous event.
			prevCoord.set(currCoord.xPos, currCoord.yPos);

			return returnValue;
		}
		// Returning false on ACTION_DOWN makes Android deliver no further events of that gesture
		// to this listener.
		return false;
	}

	private void switchTouchEvent(MotionEvent event) {
		// Masking removes the pointer index bits, so secondary-pointer actions match their base
		// constants.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// No break: a second finger also reaches the swipe detector, as the first one did.
		case MotionEvent.ACTION_POINTER_DOWN:
			onMultiDown(event);
			// 스와이프 처리는 ACTION_DOWN과 동일하게 진행한다.
		case MotionEvent.ACTION_DOWN:
			// Swipes are not tracked while scaleUtil reports the scale view as visible.
			if(swipeEnable && !scaleUtil.isVisible()) {
				swipeGestureDetector.onActionPointerDown(event);
			}
			break;

		case MotionEvent.ACTION_UP:
			onUp(event);
			notifyEventInterceptingToParent(false);
			break;

		case MotionEvent.ACTION_MOVE:
			if(swipeEnable) {
				swipeGestureDetector.onActionMove(event);
			}
			if(multiTouch) {
				onMultiScroll(event);
			}
			else if(currentPhase == TouchMode.LONGDOWN || currentPhase == TouchMode.MOVE_AFTER_LONGDOWN) {
				onMoveAfterLongDown(event);
			}
			break;

		// A cancelled gesture is closed exactly like a lifted finger.
		case MotionEvent.ACTION_CANCEL:
			onUp(event);
			notifyEventInterceptingToParent(false);
			break;

		case MotionEvent.ACTION_POINTER_UP:
			if(swipeEnable) {
				swipeGestureDetector.onActionPointerUp(event);
			}
			// Runs on every pointer-up, even when onMultiDown skipped the matching pointer-down.
			onMultiUp(event);
			break;
		}
	}

	@Override
	public boolean onDown(final MotionEvent e) {

		currentPhase = TouchMode.DOWN;
		currCoord.set((int) e.getX(), (int) e.getY());
		stampTouchListener.onDown(convertToPoint(currCoord));
		// Collage gets the down only when no stamp is focused, so a focused stamp keeps the drag.
		if(stampCtrl.getFocusedStamp() == null && collageTouchListener != null){
			collageTouchListener.onDown(e.getX(), e.getY());
		}

		if(beautyTouchListener != null) {
			beautyTouchListener.onDown(e.getX(), e.getY());
		}

		frameCtrl.onDown(e.getX(), e.getY());

		// Returning true makes gestureDetector report ACTION_DOWN as handled, so onTouch keeps
		// receiving this gesture.
		return true;
	}

	public void setFilterCtrl(FilterCtrl filterCtrl) {
		this.filterCtrl = filterCtrl;
	}

	public void setFx2Ctrl(Fx2Ctrl fx2Ctrl) {
		this.fx2Ctrl = fx2Ctrl;
	}



	/**
	 * Closes a gesture on ACTION_UP or ACTION_CANCEL, after the gesture detector has already seen
	 * the event.
	 */
	public void onUp(MotionEvent e) {

		// Only a gesture that moved or long-pressed ends a stamp transform; scaleUtil.onUp is
		// skipped while the extended frame is shown.
		if(currentPhase == TouchMode.MOVE || currentPhase == TouchMode.LONGDOWN || currentPhase == TouchMode.MOVE_AFTER_LONGDOWN) {
			stampTouchListener.onTransformEnd();
			if (editUIChanger == null || !editUIChanger.isExtendedFrame()) {
				scaleUtil.onUp();
			}
		}

		if(beautyTouchListener != null) {
			beautyTouchListener.onUp(e.getX(), e.getY(), scaleUtil.isRunningScale());
		}

		if(collageTouchListener != null) {
			collageTouchListener.onUp(e.getX(), e.getY(), scaleUtil.isRunningScale());
		}
		// 워터마크 모드에서 한 손가락으로 단순 클릭한 경우
		if (editModel.getEditType() == EditType.WATERMARK &&
				currentPhase == TouchMode.DOWN &&
				e.getPointerCount() == 1) {
			// Phase still DOWN means neither onScroll nor the long press changed it, so this was a
			// plain tap.
			watermarkCtrl.onUp(e);
		}

		frameCtrl.onUp();
		filterCtrl.onUp();
		stampTouchListener.onScaleEnd();
		// With phase UP, onScroll ignores scrolls until the next onDown sets DOWN.
		currentPhase = TouchMode.UP;

		movePhoto = false;

		stampTouchListener.onUp(new Point((int) e.getX(), (int) e.getY()));
	}

	public void onMultiDown(MotionEvent e) {
		// Needs at least two pointers, and is skipped entirely while the stamp object control is
		// active.
		if(e.getPointerCount() >= 2 && ! stampObjectCtrl.isActivate()) {
			if(beautyTouchListener != null) {
				beautyTouchListener.onMultiDown(e);
			}
			if(collageTouchListener != null) {
				collageTouchListener.onMultiDown(e);
			}
			multiTouch = true;
			prevDist = TouchHelper.spacing(e);
			if (prevDist > 10f) {
				prevMidCoord = TouchHelper.midPointF(e);
			}
			stampTouchListener.onMultiDown(TouchHelper.getMultiPoint(e));

		}
	}

	public void onMultiUp(MotionEvent e) {
		if(beautyTouchListener != null) {
			beautyTouchListener.onMultiUp();
		}

		if(collageTouchListener != null) {
			collageTouchListener.onMultiUp();
		}

		stampTouchListener.onMultiUp();
		multiTouch = false;
		// The next onScroll that reaches the ignore check returns without moving a stamp, then
		// clears the flag.
		ignoreOnScroll = true;
	}



	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Taps are reported to stamps or collage only while activate has been called and
		// deactivate has not.
		if(! isStampActivated()) {
			return super.onSingleTapUp(e);
		}
		// single tab 이벤트 발생을 알린다.
		if(isCollageGnb()) {
			collageTouchListener.onSingleTapUp(e);
		}else if (!fx2Ctrl.isDetailMode()) {
			stampTouchListener.onSingleTapUp(convertToPoint(this.currCoord), true);
		}
		return super.onSingleTapUp(e);
	}


	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// A tap that hides the frame is consumed and goes no further.
		if (editUIChanger != null && editUIChanger.hideFrame()) {
			return true;
		}

		if (isCollageGnb()) {
			collageTouchListener.onSingTapConfirmed(e);
			return true;
		}

		return false;
	}

	private boolean isAvailableOnScroll(MotionEvent e) {

		if(e == null) {
			return false;
		}

		// zoom in, zoom out 동작 상황이면
		if(scaleUtil != null && scaleUtil.isRunningScale()) {
			// Each check below vetoes the scroll; any single true condition stops both stamp and
			// viewport scrolling.
			return false;
		}

		// 텍스트 컬러 변경 중에 하단 영역을 터치한 경우
		if(layoutHolder.isTextColorChangeMode() && layoutHolder.isBottomArea(e.getY())) {
			return false;
		}

		if((editModel.getEditType() == EditType.FILTER_FX2
				|| editModel.getEditType() == EditType.FRAME)
				&& layoutHolder.isBottomArea(e.getY())) {
			return false;
		}

		if(layoutHolder.isManualMode()) {
			return false;
		}

		if(layoutHolder.isVisibleDetail()) {
			return false;
		}
		if (editModel.getEditType() == EditType.TRANSFORM) {
			return false;
		}
		if (!canScrollStamp(e)) {
			return false;
		}
		return true;
	}

	// 스탬프 스크롤이 막힌 상태에서는 화면 하단 블록 영역의 터치로 스탬프가 움직이지 않도록 한다.
	private boolean canScrollStamp(MotionEvent e) {
		if (editUIChanger == null) {
			return true;
		}
		// Example: display height 2000 and block height 300 allow y below 1700; a touch at y 1800
		// is refused while stamp scrolling is blocked.
		return !editUIChanger.isBlockStampScroll() || (e.getY() < DeviceUtils.getDisplayHeight() - EditLayoutConst.STAMP_BLOCK_HEIGHT);
	}

	@Override
	public boolean onScroll(MotionEvent from, MotionEvent to, float distanceX, float distanceY) {
		// Scrolls before onDown or after onUp are ignored.
		if (currentPhase == TouchMode.UP || currentPhase == TouchMode.NONE) {
			return false;
		}
		if(!isAvailableOnScroll(to)) {
			return false;
		}

		if(from == null) {
			from = to;
		}

		// The first scroll sets the MOVE phase and picks stamp or viewport through movePhoto,
		// using the down event's point; later scrolls return from it at once.
		checkFirstMoveEvent(from, TouchMode.MOVE);

		// Beauty, then collage when no stamp is focused, then frame crop each may consume the
		// scroll and stop it here.
		if (beautyTouchListener != null && beautyTouchListener.onMove(to.getX(), to.getY())) {
			return false;
		}

		if (stampCtrl.getFocusedStamp() == null) {
			if (collageTouchListener != null && collageTouchListener.onMove(to.getX(), to.getY(), to)) {
				return false;
			}
		}

		if(frameCtrl.checkScrollAndActivateCrop(to.getX(), to.getY())) {
			return false;
		}

		if(movePhoto) {
			// Pans from the previous event's point to this one.
			onViewportScroll(new PointF((int)to.getX(), (int)to.getY()));
			return false;
		}

		if(ignoreOnScroll) {
			ignoreOnScroll = false;
			return false;
		}
		if(multiTouch){
			return false;
		}
		// distanceX and distanceY are Android's deltas since the previous onScroll, previous
		// position minus current.
		stampTouchListener.onScroll(convertToPoint(this.currCoord), distanceX, distanceY);

		if(beautyTouchListener != null) {
			beautyTouchListener.onMoveAfterStampUpdate(to.getX(), to.getY());
		}

		// Always false, so scroll handling never affects onTouch's return value.
		return false;
	}

	private boolean isEnableDoubleTabReset() {

		// 보정인 경우에는 double tab 비활성
		if (beautyCtrl != null && beautyCtrl.isDetail()) {
			return false;
		}

		// 스탬프인 경우에는 double tab 비활성
		if (editModel.getEditType() == EditType.STAMP) {
			return false;
		}
		if (editModel.getEditType() == EditType.TEXT) {
			return false;
		}
		if (editModel.getEditType() == EditType.BRUSH) {
			return false;
		}

		// Reached only outside beauty detail and stamp, text and brush editing; reset then needs a
		// scalable model and a visible scale view.
		return editModel.isScalable() && scaleUtil.isVisible();
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {

		if(isCollageGnb()) {
			collageTouchListener.onDoubleTap();
		}

		boolean doubleTap = isEnableDoubleTabReset();
		// Double tap resets zoom with animation, except over the watermark area in watermark
		// editing.
		if (doubleTap) {
			// 워터마크 영역의 더블탭은 무시한다.
			if (editModel.getEditType() == EditType.WATERMARK
					&& watermarkCtrl.isContainWatermarkArea(e)) {
				return false;
			}
			scaleUtil.resetWithAnimation();
		}
		return false;
	}

	// -------------------------------------------------------------------------
	// 스탬프 후 후속 이슈 처리
	// -------------------------------------------------------------------------
	private void onMoveAfterLongDown(MotionEvent event) {

			if(beautyTouchListener != null) {
				beautyTouchListener.onMove(currCoord.xPos, currCoord.yPos);
			}

			if(!stampTouchListener.onMoveAfterLongDown(convertToPoint(prevCoord), convertToPoint(currCoord))) {
				if(collageTouchListener != null) {
					collageTouchListener.onMove(currCoord.xPos, currCoord.yPos, event);
				}
			}

			if(beautyTouchListener != null) {
				beautyTouchListener.onMoveAfterStampUpdate(currCoord.xPos, currCoord.yPos);
			}

	}



	private void onViewportScroll(PointF to) {
		// Viewport moves by the offset from the previous event's point to the given point.
		scaleUtil.onScroll(convertToPoint(prevCoord), convertToPoint(to));
	}


	private void checkFirstMoveEvent(MotionEvent e, TouchMode touchMode) {

		// Acts once per phase change: if the phase already equals touchMode, nothing happens.
		if (currentPhase == touchMode) {
            return;
        } else {
			currentPhase = touchMode;
		}

		if (fx2Ctrl.isDetailMode()) {
			// fx2 detail mode always moves the photo, never a stamp.
			movePhoto = true;
			return;
		} else {
			movePhoto = false;
		}

		//모션이벤트가 여러개일때는 적용하지 않는다.
		if(multiTouch){
			return;
		}
		if (stampObjectCtrl.isActivate()) {
			return;
		}

		// 스탬프가 첫 이동을 처리하지 않으면 화면(뷰포트)을 이동한다.
		movePhoto = !stampTouchListener.onFirstMoveEvent(new Point((int) e.getX(), (int)e.getY()));
	}

	/**
	 * Two-finger move; always returns false, and keeps prevMidCoord and prevDist for the next
	 * step.
	 */
	public boolean onMultiScroll(MotionEvent e) {
		if(e.getPointerCount() < 2) {
			return false;
		}

		checkFirstMoveEvent(e, TouchMode.MOVE);

		// 가운데 포인트 좌표 및 거리를 계산
		PointF currMidCoord = TouchHelper.midPointF(e);
		float currDist  = TouchHelper.spacing(e);

		// Collage
		if(isCollageGnb()) {
			// 콜라쥬 에디터
			//점두개 선택
			if(!collageTouchListener.onMultiScroll(e, prevDist, currDist)) {
				// Collage editing: collage first, then stamp, then viewport zoom if the model is
				// scalable; otherwise a toast warns when the spread changes by more than 10 px,
				// e.g. from 200 to 260.
				boolean stampMultiScroll = stampTouchListener.onMultiScroll(convertToPoint(prevMidCoord), convertToPoint(currMidCoord), prevDist, currDist, TouchHelper.getMultiPoint(e));
				if (editModel.isScalable() && !stampMultiScroll) {
					scaleUtil.onMultiScroll(convertToPoint(prevMidCoord), convertToPoint(currMidCoord), prevDist, currDist);
				} else if (!stampMultiScroll) {
					if (Math.abs(prevDist - currDist) > 10) {
						CustomToastHelper.showWarn(context, R.string.alert_collage_zoom_not_supported);
					}
				}
			}
		}
		// 스탬프
		else {
			// Stamp editing: stamp first, then collage if present; the viewport moves only when
			// neither handled it and manual mode is off.
			boolean stampMultiScroll = stampTouchListener.onMultiScroll(convertToPoint(prevMidCoord), convertToPoint(currMidCoord), prevDist, currDist, TouchHelper.getMultiPoint(e));
			if (!stampMultiScroll) {
				boolean isMagnetScroll = collageTouchListener != null ? !collageTouchListener.onMultiScroll(e, prevDist, currDist) : true;
				// 콜라쥬가 동작하지 않았으면 기본 컨트롤 작동
				if(isMagnetScroll && !layoutHolder.isManualMode()) {
					//멀티터치 이동
					scaleUtil.onMultiScroll(convertToPoint(prevMidCoord), convertToPoint(currMidCoord), prevDist, currDist);
				}
			}
		}

		// Stored after use so the next step measures change from this one.
		prevMidCoord = currMidCoord;
		prevCoord.set(prevMidCoord.xPos, prevMidCoord.yPos);
		prevDist = currDist;
		return false;
	}

	private boolean isCollageGnb() {
		EditType editType = editModel.getEditType();
		// True for both collage list and collage detail editing.
		return (editType == EditType.COLLAGE_LIST || editType == EditType.COLLAGE_DETAIL);
	}

	private boolean isAvailableHandleEvent(final MotionEvent event) {
		// Manual mode and its animation block all touches that reach this check.
		return (!decidePreventEvent(event) && !layoutHolder.isManualMode() && !stampCtrl.isManualModeAnimating());
	}

	/**
	 * 현재 터치 이벤트를 막아야 하는지 판단한다.
	 *
	 * @param event MotionEvent
	 * @return true : 스탬프가 없는 곳을 터치해 이벤트를 막는 경우, false : 핸들링 유효한 경우
	 */
	private boolean decidePreventEvent(MotionEvent event) {
		// 1. Decoration Area
		if (editModel.getDecoAreaSize().height > currCoord.yPos) {
			// Touches above the decoration area height pass regardless of stamps, e.g. height 300
			// and y 120.
			return false;
		}

		// 편집(스탬프, ...) move 이벤트.
		if (currentPhase == TouchMode.MOVE
				|| currentPhase == TouchMode.POINTERDOWN
				|| currentPhase == TouchMode.LONGDOWN) {
			// A gesture already in progress keeps its events even off any stamp.
			return false;
		}

		// 터치 좌표에 스탬프가 없으면 이벤트를 막는다.
		return stampCtrl.findStamp(convertToPoint(currCoord)) == null;
	}

	private Point convertToPoint(PointF p) {
		// Casts truncate toward zero: (12.7, -3.9) becomes (12, -3).
		return new Point((int)p.xPos, (int)p.yPos);
	}

	public void activate(TouchInterceptableLayout touchInterceptableLayout) {
		this.activated = true;
		// touchInterceptableLayout is kept for notifyEventInterceptingToParent; activated gates
		// stamp single taps.
		this.touchInterceptableLayout = touchInterceptableLayout;
	}

	public void notifyEventInterceptingToParent(boolean bActivate) {
		if (touchInterceptableLayout != null) {
			touchInterceptableLayout.setInterceptEvent(bActivate);
		}
	}

	public void deactivate() {
		// The intercept layout stays attached; only tap reporting stops.
		this.activated = false;
	}

	public boolean isStampActivated() {
		return activated;
	}



	public void setWatermarkCtrl(Watermark.Ctrl ctrl) {
		this.watermarkCtrl = ctrl;
	}

	// -------------------------------------------------------------------------
	// Beauty 보정 기능
	// -------------------------------------------------------------------------
	public void setBeautyCtrl(BeautyCtrl beautyCtrl) {
		this.beautyCtrl = beautyCtrl;
	}

	public void setBeautyTouchListener(BeautyTouchListener beautyTouchListener) {
		this.beautyTouchListener = beautyTouchListener;
	}

	public void setCollageTouchListener(CollageTouchListener collageTouchListener) {
		this.collageTouchListener = collageTouchListener;
	}

	// -------------------------------------------------------------------------
	// 클래스 , 인터페이스
	// -------------------------------------------------------------------------
	public interface BeautyTouchListener{
		void onDown(float x, float y);

		/**
		 * Returning true from onScroll's call stops the scroll there; the result is ignored when
		 * called after a long press.
		 */
		boolean onMove(float x, float y);

		void onMoveAfterStampUpdate(float x, float y);

		void onMultiDown(MotionEvent motionEvent);

		void onMultiUp();

		/**
		 * runningScale tells whether scaleUtil was mid zoom when the finger lifted.
		 */
		void onUp(float x, float y, boolean runningScale);
	}

	/**
	 * onMultiScroll and onMove return true when collage handled the motion, which keeps the stamp
	 * and viewport fallbacks from running.
	 */
	public interface CollageTouchListener {

		void onDoubleTap();

		void onMultiDown(MotionEvent motionEvent);

		void onMultiUp();

		boolean onMultiScroll(MotionEvent motionEvent, float prevDist, float currDist);

		void onLongPress(View v, MotionEvent e);

		boolean onMove(float x, float y, MotionEvent to);

		void onDown(float x, float y);

		void onUp(float x, float y, boolean isRunningScale);

		void onSingleTapUp(MotionEvent ev);

		void onSingTapConfirmed(MotionEvent e);
	}

	/**
	 * Phase set by onDown (DOWN), checkFirstMoveEvent (MOVE), the long press (LONGDOWN) and onUp
	 * (UP); NONE holds only until the first touch.
	 */
	private enum TouchMode {

		/** 초기 상황 */
		NONE,

		/** Long Down 상황*/
		LONGDOWN,

		/** 이동 상황*/
		MOVE,

		/** 롱다운후 이동상황*/
		MOVE_AFTER_LONGDOWN,

		/** 멀티 터치 시작 */
		POINTERDOWN,

		/** 싱글 터치에서 손 놓은 상태 */
		UP,

		/** 싱글 터치 시작*/
		DOWN
	}

	public void swipeActivate(SwipeGestureDetector.OnSwipeListener onSwipeListener) {
		swipeEnable = true;
		// Swipes reach the listener only while swipeEnable is set.
		swipeGestureDetector.setOnSwipeListener(onSwipeListener);
	}

	public void swipeDeactivate() {
		swipeEnable = false;
		// A null-object listener is installed instead of null, so the swipe detector always has a
		// listener to call.
		swipeGestureDetector.setOnSwipeListener(new SwipeGestureDetector.NullOnSwipeListener());
	}

	public void onDestory() {
		// Touch handling must not run after this, since onTouch and the long-press listener use
		// these fields.
		gestureDetector = null;
		longPressChecker = null;
		stampCtrl = null;
		layoutHolder = null;
	}

	/**
	 * Stamp side of the routing; boolean results tell this class whether the stamp took the motion
	 * or the viewport should.
	 */
	public static interface StampTouchListener {

		/**
		 * 강제적으로 viewport의 이동에 대해 Down 처리를 하도록 한다.<br/>
		 *
		 * @param downCoord Touch Point
		 */
		void onDown(Point downCoord);

		/**
		 * 손을 움직인후 놨을때.
		 *
		 * @param upCoord Touch Point
		 */
		void onUp(Point upCoord);

		/**
		 * touch를 손을 뗀 후에 호출된다.<br/>
		 */
		void onTransformEnd();

		/**
		 * scale end. <br>
		 */
		void onScaleEnd();

		/**
		 * This class always passes true for singleTap.
		 */
		void onSingleTapUp(Point upCoord, boolean singleTap);


		/**
		 * 롱 터치시.
		 *
		 * @param from Touch From Point
		 * @param to Touch To Point
		 * @return true - 스탬프를 터치 했을때. false - 스탬프가 없을때.
		 */
		boolean onLongPress(Point from, Point to);

		/**
		 * 손가락 스크롤의 처음 발생을 감지하여 처리할 때 사용함. 손가락 2개 이상의 동작은 무시함<br/>
		 *
		 * 동작 유무에 따라서, 뷰포트가 컨트롤 여부를 체크 <br/>
		 *
		 *
		 * @param downCoord Touch Point
		 * @return true - Focus 처리 , false - Focus 처리 안했을때.
		 */
		boolean onFirstMoveEvent(Point downCoord);

		/**
		 * 손가락 2개 (point index 0, 1)- down 지점을 감지할 때 사용함. 최초 동작이어야 함.<br/>
		 * 단일 터치에서 더블터치(multi touch)로 전이되는 시점임.<br/>
		 */
		void onMultiDown(float[] fs);

		/**
		 * 손가락 2개 이상의 동작 처리를 담당한다. <br/>
		 * 동작 유무에 따라서, 뷰포트가 컨트롤 여부를 체크하므로 True, false로 체크하도록 한다.<br/>
		 *
		 * @param from Pivot Point, prev mid point .
		 * @param to Current Point, new mid point.
		 * @param prevDist 이전 두 손가락 사이 거리.
		 * @param currDist 현재 두 손가락 사이 거리.
		 */
		boolean onMultiScroll(Point from, Point to, float prevDist, float currDist, float[] fs);

		/**
		 * 스탬프를 이동했을경우.
		 *
		 * @param from Screen Coord
		 * @param to Screen Coord
		 */
		boolean onMoveAfterLongDown(Point from, Point to);

		/**
		 * Called on every pointer-up, with no matching check on pointer count.
		 */
		void onMultiUp();

		/**
		 * scroll 시.
		 */
		public void onScroll(Point touchPoint, float moveX, float moveY);
	}

}
