/*
 * Routes collage photo gestures to CollageStampController. Every drag moves the focused photo and
 * reports it for tracking, and a long press on a collage photo starts tracking too. Tracking ends
 * when the finger lifts (unless a delete animation is running) or when a collage-type transform
 * ends. Save and restore turn collage photos into CollageStampSaveInstance and rebuild them
 * through CollageStampObject.Builder. Other stamps fall back to the default strategy.
 */
package com.welsatra.camera.open.edit.stamp;

import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;

import com.welsatra.camera.open.edit.collage.model.CollageModel;
import com.welsatra.camera.open.edit.listener.EditListener;
import com.welsatra.camera.open.edit.model.EditLayoutHolder;
import com.welsatra.camera.open.edit.model.EditType;

public class ControlCollageStrategy extends ControlDefaultStrategy {

    private CollageModel collageModel;
    private CollageStampController collageStampController;

    public ControlCollageStrategy(StampCtrl stampCtrl, EditListener editListener, EditLayoutHolder layoutHolder,
            CollageStampController collageStampController, CollageModel collageModel) {
        super(stampCtrl, editListener, layoutHolder);
        this.collageStampController = collageStampController;
        this.collageModel = collageModel;
    }

    @Override
    void onMultiUp() {

    }

    @Override
    void onAddStamp(StampObject newStamp) {
    }

    @Override
    void moveStamp(StampObject focusedStamp, PointF pointFDelta, Point downPt) {
        focusedStamp.move(pointFDelta, false);
        // Each move step is reported so the controller can follow the photo while it is dragged.
        collageStampController.trackingStampMovement(focusedStamp);
    }

    @Override
    boolean onTransformEnd(EditType editType) {
        // Collage-type edits finish tracking and report true; all others take the default
        // handling.
        if (editType.isCollageType()) {
            collageStampController.finishTrackingStampMovement();
            return true;
        } else {
            return super.onTransformEnd(editType);
        }
    }

    @Override
    void onUp() {

        // 콜라지에서 삭제 애니메이션이 발생 중일 때는 처리하지 않는다.
        if (collageStampController.isDeleteAnimatingNow()) {
            return;
        }

        // 손을 뗀 시점에 콜라지 컨트롤러에서 사진 이동 추적을 마무리한다.
        stampCtrl.bringToFrontBottomLayout();
        StampObject focusedStamp = stampCtrl.focusedStamp;
        // Tracking is finished only when the focused stamp is a collage type.
        if (focusedStamp != null && focusedStamp.type.isCollageType()) {
            collageStampController.finishTrackingStampMovement();
        }
    }

    @Override
    void onLongPress() {
        StampObject focusedStamp = stampCtrl.focusedStamp;
        if (focusedStamp == null) {
            return;
        }

        // A non-collage stamp gets the default long-press behaviour.
        if (!(focusedStamp instanceof CollageStampObject)) {
            super.onLongPress();
            return;
        }

        // A long press on a collage photo starts movement tracking before any drag.
        collageStampController.trackingStampMovement(focusedStamp);
    }

    @Override
    StampSaveInstance obtainStampSaveInstance(StampObject stamp) {
        if (!(stamp instanceof CollageStampObject)) {
            return super.obtainStampSaveInstance(stamp);
        } else {
            // A collage photo saves its path, border, crop path and flip state as well.
            return new CollageStampSaveInstance((CollageStampObject) stamp);
        }
    }

    @Override
    StampObject restoreStampObject(StampSaveInstance stampInfo, Bundle savedInstanceState) {
        // Only collage save data is restored here. Anything else takes the default path.
        if (stampInfo != null && stampInfo instanceof CollageStampSaveInstance) {
            CollageStampSaveInstance collageStampInfo = (CollageStampSaveInstance) stampInfo;
            // Rebuilds the stamp centred at the saved point, truncated to whole pixels, with the
            // collage model attached.
            CollageStampObject.Builder builder = new CollageStampObject.Builder(collageStampInfo,
                    layoutHolder.getParentLayout(), new Point((int) collageStampInfo.centerX,
                            (int) collageStampInfo.centerY), collageModel);
            // Applies the current screen scale so the restored stamp matches the present zoom.
            builder.screenScaleMatrix(stampCtrl.getScaleUtil().getCurrentScaleMatrix());

            // Keeps the saved creation time instead of a new one.
            builder.setGeneratedTime(collageStampInfo.generatedTime);
            // Builds with false for setOnTouchListener, so no touch listener is attached here.
            return builder.build(false);
        } else {
            return super.restoreStampObject(stampInfo, savedInstanceState);
        }
    }
}
