/*
 * Keeps the out-of-focus (blur) overlay view and the blur parameters in fx2Param in step on the
 * live camera screen. Taps and gestures move the overlay's circle or linear focus area.
 * updateOutFocusParamFromView then copies that geometry into fx2Param in surface-normalized
 * coordinates. onViewInited goes the other way, restoring the overlay from stored normalized
 * values once layout is ready. After each sync the camera controller is asked to refresh or rerun
 * focus, and beginTransaction and commit bracket a touch so the param reports blur as off until
 * the gesture ends.
 */
package com.welsatra.camera.open.shooting.live.controller;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.attribute.ViewFindableById;
import com.welsatra.camera.open.common.preference.CameraStatePreferenceAsyncImpl;
import com.welsatra.camera.open.common.widget.OutFocusRenderer;
import com.welsatra.camera.open.common.widget.OutFocusView;
import com.welsatra.camera.open.shooting.controller.CameraCtrl;
import com.welsatra.camera.open.shooting.controller.LayoutComposer;
import com.welsatra.camera.open.shooting.controller.TakeCtrl;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.nhn.android.common.image.filter.BlurType;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

/**
 * @see <pre>
 *  effects controller
 * </pre>
 */
public class LiveFx2Ctrl {

    public static final LogObject LOG = new LogObject("LiveFilterCtl");
    private final TakeCtrl tc;
    OutFocusRenderer focusRenderer;
    OutFocusView focusView;
    private ViewFindableById vf;
    public OutFocusView.GestureControl gestureControl = new OutFocusView.GestureControl();
    private boolean isViewInited;

    private final CameraCtrl cameraCtrl;
    private LayoutComposer composer;
    LiveFx2Param fx2Param;

    /**
     * The fields taken from tc must be set before init, which looks up views through vf. init must
     * run before updateOutFocusUI, which uses focusView.
     */
    public LiveFx2Ctrl(TakeCtrl tc) {
        this.tc = tc;
        this.vf = tc.vf;
        this.cameraCtrl = tc.cameraCtrl;
        this.composer = tc.composer;

        this.fx2Param = CameraStatePreferenceAsyncImpl.instance().getLiveFx2Param();
        init();
        updateOutFocusUI(false);
    }

    public static void sendEvent(String action) {
        NStatHelper.sendEvent("cmr_vof", action);
    }

    public void updateOutFocusUI(boolean isAnimated) {
        focusView.setOutFocusType(fx2Param.op.getBlurType(), isAnimated);
    }

    public void processOnSingleTapUp(MotionEvent e) {
        LOG.debug("onSingleTapUp " + e);
        // Taps are ignored while the current blur type keeps the overlay hidden; the same guard
        // protects setTouching, setGlobalFocusCenter and getGlobalFocusCenter.
        if (fx2Param.op.getBlurType().isOutFocusViewVisible() == false) {
            return;
        }
        gestureControl.setGestureDetectorEnabled(false);

        focusView.setFocusCenter(new PointF(e.getX(), e.getY()));
        updateOutFocusParamFromView();
        focusView.show();
    }

    public void setTouching(boolean touching) {
        if (fx2Param.op.getBlurType().isOutFocusViewVisible() == false) {
            return;
        }
        focusView.setTouching(touching);
    }

    public void setGlobalFocusCenter(PointF point) {
        if (fx2Param.op.getBlurType().isOutFocusViewVisible() == false) {
            return;
        }
        focusView.setFocusCenterFromGlobal(point);
    }

    public void setOnCustomGestureListener(OutFocusView.OnCustomGestureListener listener) {
        focusView.setOnCustomGestureListener(listener);
    }


    private void init() {
        focusView = vf.findViewById(R.id.live_out_focus_view);
        focusRenderer = vf.findViewById(R.id.live_out_focus_renderer);
        focusView.setRenderer(focusRenderer);
        focusRenderer.setOutFocusView(focusView);

        focusView.setGestureControl(gestureControl);
    }

    public void reset() {
        fx2Param.reset();

        focusView.reset();
        updateOutFocusParamFromView();

        updateOutFocusUI();
    }

    public void updateOutFocusUI() {
        updateOutFocusUI(false);
    }

    public void beginTransaction() {
        fx2Param.setTouchInProgress(true);
    }

    public void commit() {
        // Clearing the flag before syncing lets getOutFocusType report the real blur type again,
        // and the sync stores where the gesture left the focus area.
        fx2Param.setTouchInProgress(false);
        updateOutFocusParamFromView();
    }


    private void updateOutFocusParamFromView() {
        // Marks the params as holding real geometry, so a later onViewInited restores from them
        // instead of keeping the view's defaults.
        fx2Param.setInitialValueLoaded(true);

        LiveFx2Param.OutFocusParam ofparam = fx2Param.op;
        this.updateNormalizedPointFromViewPoint(ofparam.centerForCircle,focusView.focusCenterList[BlurType.CIRCLE.ordinal()]);
        ofparam.radiusForCircle = getNormalizedLength(focusView.circleRadius);

        PointF centerForLinearCache = focusView.focusCenterList[BlurType.LINEAR.ordinal()];
        this.updateNormalizedPointFromViewPoint(ofparam.centerForLinear, centerForLinearCache);
        ofparam.rotationForLinear = focusView.rotationForLinear;

        ofparam.linearRect.set(focusView.linearRect);
        // Built from the pixel linear center rather than the normalized one, because linearRect is
        // still in view pixels. The end points are normalized afterwards in place, which works
        // because updateNormalizedPointFromViewPoint reads both coordinates before writing.
        ofparam.buildLinearParam(centerForLinearCache);
        this.updateNormalizedPointFromViewPoint(ofparam.topForLinear, ofparam.topForLinear);
        this.updateNormalizedPointFromViewPoint(ofparam.bottomForLinear, ofparam.bottomForLinear);

        if (AppConfig.isDebug()) {
            LOG.info("updateOutFocusParamFromView OutFocusParam = " + fx2Param.op.toString());
        }
    }

    private float getNormalizedLength(float pixelLength) {
        // Lengths are scaled by surface height whatever their direction; e.g. a 480 px radius on a
        // 1920 px tall surface becomes 0.25.
        return pixelLength / composer.getSurfaceHeight();
    }

    private float getLengthFromNormalized(float normalizedLength) {
        return composer.getSurfaceHeight() * normalizedLength;
    }

    void updateNormalizedPointFromViewPoint(PointF pointF, PointF viewPoint) {
        RectF rect = composer.getRelativeCropRect();

        // Shifts from view coordinates into the full surface by the crop offset, then divides by
        // surface size. Example: surface 1080x1920 with crop left 0 and top 240 turns view point
        // (540, 720) into (540, 960) and then (0.5, 0.5). getViewPointFromNormalizedPoint reverses
        // this.
        float px = viewPoint.x + rect.left;
        float py = viewPoint.y + rect.top;

        pointF.set(px / composer.getSurfaceWidth(), py / composer.getSurfaceHeight());
    }

    PointF getViewPointFromNormalizedPoint(PointF pointF) {
        RectF rect = composer.getRelativeCropRect();
        return new PointF(pointF.x * composer.getSurfaceWidth() - rect.left, pointF.y * composer.getSurfaceHeight() - rect.top);
    }


    public void onViewInited() {
        isViewInited = true;
        fx2Param.setTouchInProgress(false);

        if (fx2Param.isInitialValueLoaded()) {
            LiveFx2Param.OutFocusParam ofparam = fx2Param.op;

            focusView.focusCenterList[BlurType.CIRCLE.ordinal()].set(getViewPointFromNormalizedPoint(ofparam.centerForCircle));
            focusView.setCircleRadius(getLengthFromNormalized(ofparam.radiusForCircle));

            focusView.focusCenterList[BlurType.LINEAR.ordinal()].set(getViewPointFromNormalizedPoint(ofparam.centerForLinear));
            focusView.setRotationForLinear(ofparam.rotationForLinear);
            focusView.linearRect.set(ofparam.linearRect);

            // Runs after all restored values are in place; the sync below then writes the trimmed
            // positions back so params and view agree.
            focusView.trimFocusCenter();
        }
        updateOutFocusParamFromView();
        cameraCtrl.refreshFocus();
    }

    public void onParamAdjusted() {
        updateOutFocusParamFromView();
        cameraCtrl.refreshFocus();
    }

    public void onFocusCenterChanged(boolean locked) {
        updateOutFocusParamFromView();
        // An unlocked center passes true to runAutoFocus and a locked one passes false, together
        // with the center in global coordinates.
        cameraCtrl.runAutoFocus(!locked, focusView.getGlobalFocusCenter());
    }

    public PointF getGlobalFocusCenter() {
        if (fx2Param.op.getBlurType().isOutFocusViewVisible() == false) {
            // Callers get null rather than a stale point while the overlay is hidden.
            return null;
        }
        return focusView.getGlobalFocusCenter();
    }

    public boolean isOutFocusViewInited() {
        return isViewInited;
    }
}
