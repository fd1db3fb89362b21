/*
 * Turns raw touch events into taps, scrolls and pinches for the camera screen, using a small state
 * machine. Events arrive through onConsumeTouchEvent, while the view's own onTouchEvent returns
 * false. A down enters TAPPING, movement past the touch slop enters SCROLLING, a second pointer
 * enters PINCHING, and up, cancel or disabling returns to CONSUMED. setState runs begin and end
 * hooks on each transition. Taps shoot, close popups or focus, depending on settings. Scrolls go
 * either to a registered seek bar whose area holds the down point or to a swipe detector that
 * changes filters or switches camera, and pinches set the zoom. setController must run before
 * events arrive, since it supplies the controller, model, overlay and detector every handler uses.
 */
package com.welsatra.camera.open.shooting.controller;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.welsatra.camera.open.shooting.model.CameraModel;
import com.welsatra.camera.open.shooting.model.TouchShotType;
import com.welsatra.camera.open.shooting.record.model.RecordStatus;
import com.welsatra.camera.open.shooting.widget.CustomSeekBar;
import com.welsatra.common.android.utils.helper.ViewHelper;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.util.GraphicUtils;

import java.util.ArrayList;
import java.util.List;

import jp.naver.android.commons.lang.LogObject;

public class CameraTouchCtrlLayout extends FrameLayout implements TouchConsumable {


    private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();

    public static final LogObject LOG = new LogObject("Touch");

    private CameraCtrl cameraCtrl;
    Handler handler;
    private CameraOverlayCtrl overlayCtrl;
    private SwipeGestureDetector swipeGestureDetector;

    public CameraTouchCtrlLayout(Context context) {
        super(context);
        init(context);
    }

    public CameraTouchCtrlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.handler = new Handler();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }


    private TakeCtrl tc;
    private CameraModel model;

    public static enum State {
        TAPPING, SCROLLING, PINCHING, CONSUMED,
    }

    /**
     * Consumers are checked in the order they were added, and the first whose area holds the down
     * point takes the gesture. consumer then stays the active one while target is TOUCH_CONSUMER.
     */
    List<TouchConsumer> consumers = new ArrayList<TouchConsumer>();
    TouchConsumer consumer = null;

    public static class TouchConsumer {
        View touchArea;
        CustomSeekBar seekBar;

        public TouchConsumer(View touchArea, CustomSeekBar seekBar) {
            this.touchArea = touchArea;
            this.seekBar = seekBar;
        }
    }

    public void addTouchConsumer(TouchConsumer touchConsumer) {
        consumers.add(touchConsumer);
    }

    enum Target {
        SELF, FOCUS, TOUCH_CONSUMER,
    }

    int touchSlop;
    PointF downPoint = new PointF();
    PointF downRawPoint = new PointF();
    boolean tappingExpired = false;
    /**
     * Starting in CONSUMED means moves and ups that arrive before any down are ignored.
     */
    State state = State.CONSUMED;
    Target target = Target.SELF;


    private boolean zoomedByPinch;
    /**
     * The pinch baseline (finger distance and zoom level) is recorded when the pinch begins, and
     * every later zoom is computed relative to it.
     */
    double zoomBeginDistance = 0;
    int zoomBeginValue = 0;

    private void handleActionDown(MotionEvent event) {
        downPoint.set(event.getX(), event.getY());
        downRawPoint.set(event.getRawX(), event.getRawY());
        setState(State.TAPPING, event);
        // The runnable checks state when it fires, so a touch that already ended or turned into a
        // scroll is left alone. tappingExpired is reset only by clear.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // A touch held past the tap timeout no longer counts as a tap.
                if (state != State.TAPPING) {
                    return;
                }
                tappingExpired = true;
            }
        }, TAP_TIMEOUT);

    }

    private void updateTargetFromDownPointWhenBeginScrolling(MotionEvent event) {
        for (TouchConsumer c : consumers) {
            // The test uses the raw screen position of the down point, not the current one, so the
            // gesture belongs to wherever it started.
            if (ViewHelper.contains(c.touchArea, (int) downRawPoint.x, (int) downRawPoint.y)) {
                consumer = c;
                // The seek bar is handed the current move too, so it starts tracking from this
                // event. Going from TAPPING to CONSUMED runs no end hook.
                consumer.seekBar.onStartTrackingTouch(event);
                consumer.seekBar.onTouchEventEx(event);
                setState(State.CONSUMED, event);
                target = Target.TOUCH_CONSUMER;
                return;
            }
        }
        target = Target.SELF;
    }

    @Override
    public boolean onConsumeTouchEvent(MotionEvent event) {
        return processTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    private boolean processTouchEvent(MotionEvent event) {


        // A disabled view drops the gesture and reports the event unhandled.
        if (isEnabled() == false) {
            clear(event);
            return false;
        }

        // Forwarding happens before the action switch, so the final up also reaches the seek bar
        // before clear resets target.
        if (target == Target.TOUCH_CONSUMER) {
            consumer.seekBar.onTouchEventEx(event);
        }


        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handleActionDown(event);
                break;

            case MotionEvent.ACTION_UP:
                handleActionUp(event);
                // clear comes after handleActionUp so the tap is judged while state is still
                // TAPPING.
                clear(event);
                break;

            case MotionEvent.ACTION_MOVE:
                handleActionMove(event);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                handleActionPointerDown(event);
                break;

            case MotionEvent.ACTION_CANCEL:
                clear(event);
                break;
            default:
                break;
        }
        return true;
    }

    private void handleActionPointerDown(MotionEvent event) {
        switch (state) {
            case TAPPING:
            case PINCHING:
                // Only exactly two pointers start a pinch, and a scroll in progress cannot turn
                // into one.
                if (event.getPointerCount() == 2) {
                    setState(State.PINCHING, event);
                }
                break;
            default:
                break;
        }
    }

    private void clear(MotionEvent event) {
        setState(State.CONSUMED, event);
        tappingExpired = false;
        target = Target.SELF;
        // Ending any gesture also schedules the overlay controls to hide.
        overlayCtrl.hideOverlayControlWithDelay();
    }

    private void handleActionUp(MotionEvent event) {
        switch (state) {
            case TAPPING:
                if (tappingExpired) {
                    return;
                }
                onSingleTapUp(event);
                break;
            default:
                break;
        }
    }

    private void handleActionMove(MotionEvent event) {
        switch (state) {
            case PINCHING:
                onPinching(event);
                break;
            case TAPPING:

                float dx = event.getX() - downPoint.x;
                float dy = event.getY() - downPoint.y;
                // For example, dx 6 and dy 8 give a distance of 10, which starts scrolling when
                // touchSlop is 8 or less.
                double moveDistance = Math.sqrt(dx * dx + dy * dy);

                if (moveDistance >= touchSlop) {
                    updateTargetFromDownPointWhenBeginScrolling(event);
                    // When a seek bar took the gesture, state is already CONSUMED and must not
                    // become SCROLLING.
                    if (target != Target.TOUCH_CONSUMER) {
                        setState(State.SCROLLING, event);
                    }
                }

                break;
            case SCROLLING:
                onScrolling(event);
                break;
            default:
                break;
        }
    }

    private void setState(State state, MotionEvent event) {
        // Setting the same state is ignored, so begin hooks never fire twice in a row.
        if (this.state == state) {
            return;
        }
        LOG.info(String.format("setState %s -> %s", this.state, state));
        State oldState = this.state;
        this.state = state;
        switch (state) {
            case SCROLLING:
                onBeginScrolling(event);
                break;
            case PINCHING:
                onBeginPinching(event);
                break;
            case CONSUMED:
                // Leaving TAPPING runs no end hook, because no scroll or pinch began.
                switch (oldState) {
                    case SCROLLING:
                        onEndScrolling(event);
                        break;
                    case PINCHING:
                        onEndPinching(event);
                        break;
                }
                break;
            default:
                break;
        }
    }

    public void resetAlbumStarter() {
        swipeGestureDetector.cancel();
    }

    private void onSingleTapUp(MotionEvent event) {

        TouchShotType touchShotType = tc.tm.getEffectiveTouchShotType();
        boolean isOpenedPopup =
                tc.vm.isTopSettingsPopupOpened ||
                        tc.vm.getPopupType().opened() ||
                        tc.vm.detailOpened.getValue();

        // Touch shooting needs the touch-shot setting on, a take view that accepts touch, and no
        // popup open. A tap while a popup is open only closes popups.
        if (touchShotType.isOn() && tc.vm.takeViewModelType.touch() && !isOpenedPopup) {

            cameraCtrl.runShot();


        } else if (isOpenedPopup) {

            tc.topSettingsPopup.ctrl.close();
            tc.bottomPopup.ctrl.close();
            tc.vm.detailOpened.onNext(false);

        } else {

            // Focus and the tap effect use the raw screen point of the up event.
            cameraCtrl.runAutoFocus(true, new PointF(event.getRawX(), event.getRawY()));
            tc.fx2Ctrl.processOnSingleTapUp(event);
            tc.overlayCtrl.showExposureControlForAWhile();
            tc.overlayCtrl.showZoomControlForAWhile();
        }
    }

    private void onBeginScrolling(MotionEvent event) {
        if (target == Target.SELF) {
            swipeGestureDetector.clearSwipeStartPosition();
            // The start position is cleared first, so a down outside the valid start band leaves
            // no stale swipe start.
            if (!SwipeGestureDetector.isValidStartY(downPoint.y)) {
                return;
            }
            swipeGestureDetector.onActionPointerDown(event);

        } else if (target == Target.FOCUS) {
            cameraCtrl.onBeginFocusScrolling(event);
        }
    }

    private void onScrolling(MotionEvent event) {
        if (target == Target.SELF) {
            // Seek-bar popups are hidden while a swipe is under way.
            for (TouchConsumer c : consumers) {
                c.seekBar.hidePopupImmediately();
            }
            swipeGestureDetector.onActionMove(event);
        } else if (target == Target.FOCUS) {
            cameraCtrl.onFocusScrolling(event);
        }
    }

    private void onEndScrolling(MotionEvent event) {
        if (target == Target.SELF) {
            swipeGestureDetector.onActionPointerUp(event);

        } else if (target == Target.FOCUS) {
            cameraCtrl.onEndFocusScrolling();
        }

    }

    private void onBeginPinching(MotionEvent event) {
        if (model.isZoomSupported() == false) {
            return;
        }
        zoomBeginDistance = GraphicUtils.getTwoPointDistance(event);
        zoomBeginValue = model.getZoom();
    }

    private void onEndPinching(MotionEvent event) {
        if (zoomedByPinch) {
            // The statistics event is sent once per pinch, and only if the zoom was actually set
            // during it.
            NStatHelper.sendEvent(tc.cp.getEditMode(), "cmr_tap", "pinch");
        }
        setZoomedByPinch(false);
    }

    private void onPinching(MotionEvent event) {
        if (event.getPointerCount() != 2) {
            return;
        }

        if (model.isZoomSupported() == false) {
            return;
        }
        double curDistance = GraphicUtils.getTwoPointDistance(event);

        // For example, with a width of 1080, fingers spreading by 360 px give a factor of 0.5.
        // With maxZoom 60 that adds 30, so a zoom starting at 10 becomes 40. Closing the fingers
        // gives a negative difference, and the cast truncates toward zero.
        double zoomDistanceFactor = (curDistance - zoomBeginDistance) * 1.5 / (double) getWidth();
        int zoomDiff = (int) (zoomDistanceFactor * (double) model.getMaxZoom());
        int newZoom = zoomBeginValue + zoomDiff;
        cameraCtrl.setZoom(newZoom);
        setZoomedByPinch(true);
    }

    /**
     * The flag is mirrored to the overlay controller.
     */
    private void setZoomedByPinch(boolean zoomedByPinch) {
        this.zoomedByPinch = zoomedByPinch;
        overlayCtrl.setZoomedByPinch(zoomedByPinch);
    }

    public void setController(final TakeCtrl tc) {


        this.tc = tc;
        this.cameraCtrl = tc.cameraCtrl;
        this.model = cameraCtrl.getCameraModel();
        this.overlayCtrl = tc.overlayCtrl;
        this.tc = tc;
        // Swiping left picks the next random filter, swiping right goes back through filter
        // history, and swiping down switches camera unless recording.
        this.swipeGestureDetector = new SwipeGestureDetector(SwipeGestureDetector.Mode.CAMERA, tc.swipeAnimationCtrl, new SwipeGestureDetector.OnSwipeListener() {

            @Override
            public void onLeftSwipe() {
                tc.liveFilter.ctrl.nextRandomFilter();
            }

            @Override
            public void onRightSwipe() {
                tc.liveFilter.ctrl.prevHistoryFilter();

            }

            @Override
            public void onDownSwipe() {
                if (tc.videoModel.getRecordStatus() == RecordStatus.RECODING) {
                    return;
                }
                cameraCtrl.switchCamera();

            }
        });
        tc.swipeGestureDetector = swipeGestureDetector;
        // Swipe-up is blocked when the launch type disables the gallery.
        swipeGestureDetector.setIsBlockSwipeUp(tc.cp.getCameraLaunchType().isGalleryDisabled());
    }
}
