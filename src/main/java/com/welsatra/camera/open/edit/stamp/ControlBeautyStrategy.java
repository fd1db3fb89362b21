/*
 * Adapts stamp touch handling to the beauty mode's fixed set of eye and mouth stamps. Drags are
 * bounded to the preview area. A touch either activates a control button or refocuses, and
 * touching empty space never drops focus. When the finger lifts, the left-eye stamp is turned 180
 * degrees if it points away from the mouth. Adding stamps is blocked, the stamp list comes from
 * BeautyStampController, and the end of a transform brings the bottom layout forward and sends a
 * statistics event.
 */
package com.welsatra.camera.open.edit.stamp;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import com.welsatra.camera.open.edit.listener.EditListener;
import com.welsatra.camera.open.edit.model.EditLayoutHolder;
import com.welsatra.camera.open.edit.model.EditModel;
import com.welsatra.camera.open.edit.model.EditType;
import com.welsatra.camera.open.edit.model.Size;
import com.welsatra.common.android.utils.nstat.NStatHelper;

import java.util.List;

public class ControlBeautyStrategy extends ControlDefaultStrategy {

    private BeautyStampController beautyStampController;

    public ControlBeautyStrategy(BeautyStampController beautyStampController, StampCtrl stampCtrl,
            EditListener editListener, EditLayoutHolder layoutHolder) {
        super(stampCtrl, editListener, layoutHolder);
        this.beautyStampController = beautyStampController;
    }

    @Override
    void moveStamp(StampObject focusedStamp, PointF pointFDelta, Point downPt) {
        EditModel editModel = stampCtrl.getEditModel();
        Size size = editModel.getPreviewSize();
        int leftMargin = editModel.getLeftMargin();
        int topMargin = editModel.getTopMargin();

        // Movement is bounded by the preview area in view coordinates. A 720 x 960 preview with
        // margins 0 and 80 gives Rect(0, 80, 720, 1040).
        focusedStamp.moveForBeauty(pointFDelta, new Rect(leftMargin, topMargin, size.width + leftMargin, size.height
                + topMargin));
        stampCtrl.stampObjectCtrl.drawFocusRect(false);
    }

    @Override
    void onDown(Point downPt) {
        // With nothing focused, a touch focuses the stamp under it. With a focused stamp, a touch
        // on a control button activates that button and raises the stamp views; a touch anywhere
        // else refocuses.
        if (stampCtrl.focusedStamp == null) {
            StampObject newStamp = stampCtrl.findStamp(downPt);

            stampCtrl.setFocusStamp(newStamp);
        } else {
            StampObjectCtrl stampObjectCtrl = stampCtrl.getStampObjectCtrl();
            StampObjectCtrl.Type type = stampObjectCtrl.getButtonByPoint(downPt);
            if (type == StampObjectCtrl.Type.NONE) {
                StampObject newStamp = stampCtrl.findStamp(downPt);

                stampCtrl.setFocusStamp(newStamp);
            } else {
                stampObjectCtrl.activate(type);
                stampCtrl.bringToFrontStampViews();
            }
        }
    }

    @Override
    void setFocusStamp(StampObject newStamp, boolean deleteEmptyAfterReset) {
        // A null target is ignored, so touching empty space keeps the current focus instead of
        // clearing it.
        if (newStamp == null)
            return;

        stampCtrl.focusedStamp = newStamp;
        stampCtrl.setFocus(true);
    }

    @Override
    void onMultiUp() {

    }

    /**
     * Compares the direction from the eyes' midpoint to the mouth with the left-eye angle. In
     * screen coordinates, a mouth straight below gives atan2 of 90, so degree 360, which differs
     * from an eye angle of 0 by 0, and nothing changes. A mouth straight above gives -90, so
     * degree 180, a difference of 180, and the eye is rotated to 180.
     */
    void rotateStamp180IfNecessary() {
        List<StampObject> stampList = beautyStampController.getBeautyStampList();

        // An empty list is skipped. Otherwise the entries are read as left eye, right eye and
        // mouth, so three are expected.
        if (stampList.isEmpty())
            return;

        //리스트 순서는 고정.
        StampObject leftEyeStamp = stampList.get(0);
        StampObject rightEyeStamp = stampList.get(1);
        StampObject mouthStamp = stampList.get(2);

        // 두눈 사이의 좌표
        float midX = (leftEyeStamp.getCenterX() + rightEyeStamp.getCenterX()) / 2;
        float midY = (leftEyeStamp.getCenterY() + rightEyeStamp.getCenterY()) / 2;

        // 눈으로부터 입을 향하는 각도 계산
        float diffX = mouthStamp.getCenterX() - midX;
        float diffY = mouthStamp.getCenterY() - midY;
        // Adding 270 turns the atan2 direction into the stamp angle convention, so that a mouth
        // directly below the eyes maps to 360, equivalent to 0.
        float degree = (float) Math.toDegrees((Math.atan2(diffY, diffX))) + 270;

        // 눈 스탬프 각도
        float leftEyeDegree = leftEyeStamp.getAngle();
        float diff = getDegreesDiff(degree, leftEyeDegree);

        // Only differences over 90 degrees turn the stamp, which leaves small tilts alone.
        if (diff > 90) {
            leftEyeStamp.rotateAbs(leftEyeDegree + 180);
        }
    }

    /**
     * Returns the shortest angular distance, between 0 and 180. For 350 and 10 the raw gap is 340,
     * which becomes 20.
     */
    private static float getDegreesDiff(float a1, float a2) {
        float diff = Math.abs(a1 - a2);
        return diff > 180 ? 360 - diff : diff;
    }

    @Override
    void onUp() {
        // 입의 중심과 양쪽 눈의 중심을 연결한 선이 입으로 부터 위쪽을 향하면 눈 스탬프 이미지를 180도 회전시켜 준다.
        rotateStamp180IfNecessary();
    }

    @Override
    boolean onTransformEnd(EditType editType) {
        // Raises the bottom layout and logs an event carrying the focused stamp's item code, so a
        // focused stamp must exist here.
        stampCtrl.bringToFrontBottomLayout();

        NStatHelper.sendEvent(stampCtrl.getEditModel().getEditMode(), "bty_fst",
                stampCtrl.focusedStamp.nStatItemCode);

        return true;
    }

    @Override
    List<StampObject> getCurrentStampList() {
        // Uses the beauty controller's fixed list in place of the default stamp list.
        return beautyStampController.getBeautyStampList();
    }

    @Override
    boolean preventAddStamp() {
        // Returns true, so no stamps can be added in this mode.
        return true;
    }

}
