/*
 * Default handling of stamp editing actions: focusing a stamp, adding one with an undo entry and a
 * click log, touch down and up, and saving and restoring stamp state. Each method acts on the
 * StampCtrl given to the constructor, reading and writing its focusedStamp, stampList and flags
 * directly, so this object and the controller share that state. onTransformEnd, onLongPress and
 * preventAddStamp do nothing or return false here.
 */
package com.welsatra.camera.open.edit.stamp;

import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;

import com.welsatra.camera.open.edit.listener.EditListener;
import com.welsatra.camera.open.edit.model.EditLayoutHolder;
import com.welsatra.camera.open.edit.model.EditModel;
import com.welsatra.camera.open.edit.model.EditType;
import com.welsatra.camera.open.edit.stamp.undo.UndoAddCommand;

import java.util.List;

import jp.naver.android.commons.lang.StringUtils;

/**
 * <pre>
 * 1. Class name : ControlDefaultStrategy.java
 * 2. Description    : 스탬프추가화면에서 스탬프 조작시 기본 기능외 추가기능 사용을 위해서 정책에 따라 기능을 정의하는 class
 * </pre>
 */

public class ControlDefaultStrategy  {

    public enum ControlStrategyType {
        DEFAULT,
        BEAUTY,
        COLLAGE
    }


    protected StampCtrl stampCtrl;
    protected EditListener editListener;
    protected EditLayoutHolder layoutHolder;

    /**
     * Most methods dereference stampCtrl without a null check, so it must be non-null.
     */
    public ControlDefaultStrategy(StampCtrl stampCtrl,
                                  EditListener editListener, EditLayoutHolder layoutHolder) {
        this.stampCtrl = stampCtrl;
        this.editListener = editListener;
        this.layoutHolder = layoutHolder;
    }

    boolean onTransformEnd(EditType type) {return false;}
    /**
     * A null stamp is ignored; otherwise the listener is notified only when the check is requested
     * and the stamp's type differs from the edit model's type.
     */
    void setFocusStamp(StampObject focusedStamp, boolean shouldCheckInEditted) {
        if(focusedStamp == null) return;
        EditModel editModel = stampCtrl.getEditModel();
        stampCtrl.applyScreenScaleToNewStamp = false;
        if(shouldCheckInEditted) {
            if (focusedStamp.type != editModel.getEditType()) editListener.onStampSelected(focusedStamp.type);
        }
        stampCtrl.focusedStamp = focusedStamp;
        stampCtrl.setFocus(true);
    }
    /**
     * Returns the controller's own list object, so changes made through it change
     * stampCtrl.stampList.
     */
    List<StampObject> getCurrentStampList() {
        return stampCtrl.stampList;
    }

    void onLongPress() {
    }

    void onAddStamp(StampObject stamp) {
        UndoAddCommand addCommand = new UndoAddCommand(stamp, stampCtrl.stampList);
        stampCtrl.pushCommandStack(addCommand);
        // Label choice: a downloadable STAMP sends sectionId_id, otherwise a non-empty gdid sends
        // sectionId_gdid, and anything else sends "select" with no label.
        if (stamp.type == EditType.STAMP && stamp.stampItem.isDownloadableItem) {
            stampCtrl.sendNClickEventByFocusedStamp("select", stamp.stampItem.sectionId+"_"+stamp.stampItem.id);
        }else {
            // gdid 가 정의된 스탬프는 sectionId_gdid 형식으로 전송
            if(StringUtils.isNotEmpty(stamp.stampItem.gdid)){
                stampCtrl.sendNClickEventByFocusedStamp("select", stamp.stampItem.sectionId+"_"+stamp.stampItem.gdid);
            }else{
                stampCtrl.sendNClickEventByFocusedStamp("select");
            }
        }
    }

    /**
     * downPoint is unused here.
     */
    void moveStamp(StampObject stamp, PointF pointF, Point downPoint) {
        stamp.move(pointF, false);
    }

    void onDown(Point downPoint) {
        // With no focused stamp, a touch-down activates nothing.
        if(stampCtrl.focusedStamp == null) return;
        StampObjectCtrl.Type type = stampCtrl.findTypeByPoint(downPoint);
        if(type!= StampObjectCtrl.Type.NONE) {
            StampObjectCtrl objectCtrl = stampCtrl.getStampObjectCtrl();
            objectCtrl.activate(type);
        }
    }

    void onUp() {
        stampCtrl.bringToFrontBottomLayout();
    }

    void onMultiUp() {
        // focusedStamp must be set here; "pinch" is logged only for a non-zero previous rotate
        // angle.
        if(0.0f != stampCtrl.focusedStamp.getPrevRotateAngle()) {
            stampCtrl.sendNClickEventByFocusedStamp("pinch");
        }
    }

    StampSaveInstance obtainStampSaveInstance(StampObject stamp) {
        // A stamp that is neither visible nor paused yields null, so only visible or paused stamps
        // are saved.
        if(!stamp.isVisible && !stamp.isPause) {
            return null;
        }
        return new StampSaveInstance(stamp);
    }

    /**
     * 파라미터로 받은 StampSaveInstance 객체와 메다데이터를 기준으로 StampObject 객체를 생성하여 반환.
     */
    StampObject restoreStampObject(StampSaveInstance stampSaveInstance, Bundle bundle) {
        StampObject stampObject = new StampObject.Builder(stampSaveInstance, layoutHolder.getParentLayout(), new Point((int)stampSaveInstance.centerX, (int)stampSaveInstance.centerY))
                .screenScaleMatrix(stampCtrl.getScaleUtil().getCurrentScaleMatrix()).setGeneratedTime(stampSaveInstance.generatedTime).build(false);
        // Undoes the stored animation offsets of the manually edited stamp: x=10, s=2, r=30 become
        // move -10, zoom 0.5, rotate -30. Missing keys default to 0, 1 and 0, which leave the
        // stamp unchanged.
        if(null != bundle && stampSaveInstance.isManualEditFocusedStamp){
            float x = bundle.getFloat("paramPrevXDistanceForAni", 0.0f);
            float y = bundle.getFloat("paramPrevYDistanceForAni", 0.0f);
            float s = bundle.getFloat("paramPrevScaleForAni", 1.0f);
            float r = bundle.getFloat("paramPrevDegreesForAni", 0.0f);
            stampObject.move(new PointF(-x, -y), false);
            stampObject.zoom(1.0f / s);
            stampObject.rotate(-r, true);
        }
        return stampObject;
    }


    boolean preventAddStamp() {
        return false;
    }
}
