/*
 * Shows four face-part stamps (left eye, right eye, mouth and chin) over a photo and removes them
 * again. addBeautyStamp builds them from rects in image coordinates, switches the shared StampCtrl
 * to the BEAUTY control strategy and keeps all four at one rotation angle. removeBeautyStamp
 * destroys them and restores the DEFAULT strategy. Whether beautyStampList is empty is the only
 * record of whether the stamps are showing.
 */
package com.welsatra.camera.open.edit.stamp;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.welsatra.camera.open.edit.listener.EditListener;
import com.welsatra.camera.open.edit.model.EditLayoutHolder;
import com.welsatra.camera.open.edit.model.EditType;
import com.welsatra.camera.open.edit.screenscale.ScreenScaleUtil;
import com.welsatra.camera.open.resource.model.stamp.Stamp;

import java.util.ArrayList;
import java.util.List;

public class BeautyStampController {

    private final StampCtrl stampCtrl;
    /**
     * Holds stamps in the order left eye, right eye, mouth, chin, which is the order
     * getBeautyStampRectF's index refers to. The list is empty while nothing is shown.
     */
    private final List<StampObject> beautyStampList;
    private final ControlBeautyStrategy strategy;
    private final EditLayoutHolder editLayoutHolder;


    /**
     * Only registers the strategy under the BEAUTY type; it becomes active when addBeautyStamp
     * selects it.
     */
    public BeautyStampController(final StampCtrl stampCtrl, EditListener editListener, EditLayoutHolder layoutHolder) {
        beautyStampList = new ArrayList<StampObject>(4);
        this.stampCtrl = stampCtrl;
        this.editLayoutHolder = layoutHolder;
        this.strategy = new ControlBeautyStrategy(this, stampCtrl, editListener, editLayoutHolder);
        stampCtrl.registerControlStrategy(ControlDefaultStrategy.ControlStrategyType.BEAUTY, strategy);
    }

    /**
     * Does nothing if stamps are already shown, so a repeated call keeps the existing stamps and
     * their positions.
     */
    public void addBeautyStamp(RectF leftEye, RectF rightEye, RectF mouth, RectF chin,
                               Drawable leftEyeDrawable, Drawable rightEyeDrawable, Drawable mouthDrawable, Drawable chinDrawable, Matrix filtredImageViewMatrix) {
        if (!beautyStampList.isEmpty()) {
            return; //skip because already showing stamps
        }
        // StampCtrl is initialised before any stamp is built from its scale util.
        stampCtrl.lazyInit();

        // Neither trash nor resize handles are used; the two eyes and the mouth get a rotate
        // handle, and the chin gets none.
        StampObject leftEyeObject = buildStampObjectForBeauty("lefteyedrag", EditType.BEAUTY_FACE, getCenterConvertedRect(leftEye, filtredImageViewMatrix), leftEyeDrawable, false, false, true);
        StampObject rightEyeObject = buildStampObjectForBeauty("righteyedrag", EditType.BEAUTY_FACE, getCenterConvertedRect(rightEye, filtredImageViewMatrix), rightEyeDrawable, false, false, true);
        StampObject mouthObject = buildStampObjectForBeauty("mouthdrag", EditType.BEAUTY_FACE, getCenterConvertedRect(mouth, filtredImageViewMatrix), mouthDrawable, false, false, true);
        StampObject chinObject = buildStampObjectForBeauty("chindrag", EditType.BEAUTY_FACE, getCenterConvertedRect(chin, filtredImageViewMatrix), chinDrawable, false, false, false);

        beautyStampList.clear();
        beautyStampList.add(leftEyeObject);
        beautyStampList.add(rightEyeObject);
        beautyStampList.add(mouthObject);
        beautyStampList.add(chinObject);

        stampCtrl.setControlStrategy(ControlDefaultStrategy.ControlStrategyType.BEAUTY); //set strategy for show beauty-stamp
        // Rotating any one stamp sets every other stamp to the same absolute angle, so the four
        // always turn together.
        StampObject.OnRotateListener listener = new StampObject.OnRotateListener() {
            @Override
            public void onRotate(StampObject rotationSource, float degree) {
                for (StampObject stamp : beautyStampList) {
                    if (stamp == rotationSource) {
                        continue;
                    }
                    stamp.rotateAbs(degree, false); //set same rotation to other stamp
                }
            }
        };

        float leftRightDiffX = leftEyeObject.getCenterX() - rightEyeObject.getCenterX();
        float leftRightDiffY = leftEyeObject.getCenterY() - rightEyeObject.getCenterY();
        // The angle of the line from the right eye to the left eye, plus 180. Example: left
        // (100,200) and right (300,400) give diffs (-200,-200), atan2 gives -135, and the result
        // is 45 degrees. Level eyes give 360, which is the same as 0.
        float degree = (float) Math.toDegrees(Math.atan2(leftRightDiffY, leftRightDiffX)) + 180F;

        for (StampObject object : beautyStampList) {
            object.rotateAbs(degree, false);
            object.setOnRotateListener(listener);
        }
        // The strategy then decides by its own rule whether all stamps turn a further 180 degrees.
        strategy.rotateStamp180IfNecessary();
        stampCtrl.setFocusStamp(rightEyeObject);

    }

    /**
     * Example: rect (10,10,30,50) has centre (20,30). A matrix that scales by 2 moves the centre
     * to (40,60), giving (30,40,50,80), so the width and height stay at 20 and 40.
     */
    private static RectF getCenterConvertedRect(RectF rect, Matrix filtedImageViewMatrix) {
        float[] centerPoint = new float[]{rect.centerX(), rect.centerY()};
        filtedImageViewMatrix.mapPoints(centerPoint); //map only the center point; the rect keeps its size
        float convertX = centerPoint[0] - rect.width() / 2;
        float convertY = centerPoint[1] - rect.height() / 2;
        return new RectF(convertX, convertY, convertX + rect.width(), convertY + rect.height());
    }

    /**
     * Expects a drawable with a positive intrinsic size, since both zoom levels divide by it.
     * Example: a 100x50 drawable over a 200x100 rect gives zoom 2 on each axis.
     */
    private StampObject buildStampObjectForBeauty(String nStatItemCode, EditType editType, RectF underlayRectF, Drawable drawable, boolean hasTrash, boolean hasResizeEdit, boolean hasRotate) {
        Stamp stamp = new Stamp(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ScreenScaleUtil scaleUtil = stampCtrl.getScaleUtil();
        StampSaveInstance stampConfig = new StampSaveInstance(stamp);
        stampConfig.type = editType;
        stampConfig.centerX = underlayRectF.centerX();
        stampConfig.centerY = underlayRectF.centerY();
        stampConfig.zoomLevelX = underlayRectF.width() / drawable.getIntrinsicWidth();
        stampConfig.zoomLevelY = underlayRectF.height() / drawable.getIntrinsicHeight();
        // The initial position point truncates the centre to whole pixels.
        StampObject stampObject = new StampObject.Builder(stampConfig, editLayoutHolder.getParentLayout(), new Point((int) stampConfig.centerX, (int) stampConfig.centerY)).screenScaleMatrix(scaleUtil.getCurrentScaleMatrix()).build(false);
        stampObject.setUseHandlers(hasTrash, hasResizeEdit, hasRotate);
        stampObject.setUseTick(false, false);
        stampObject.setDrawable(drawable);
        // This flag is set on the shared stampObjectCtrl, not on the stamp, so it affects every
        // stamp it draws.
        stampCtrl.stampObjectCtrl.setDrawDashRect(false);
        stampObject.nStatItemCode = nStatItemCode;
        return stampObject;
    }

    /**
     * Undoes addBeautyStamp. Focus and selection are cleared first, then each stamp is destroyed
     * and the default strategy is restored. It does nothing when no stamps are shown.
     */
    public void removeBeautyStamp() {
        if (beautyStampList.isEmpty()) {
            return; //skip because already hide stamps
        }
        stampCtrl.setFocusStamp(null);
        stampCtrl.selectStamp(null, null);
        for (StampObject object : beautyStampList) {
            object.destroy();
        }
        beautyStampList.clear();
        stampCtrl.setControlStrategy(ControlDefaultStrategy.ControlStrategyType.DEFAULT);
    }

    /**
     * Returns null while hidden. Index 0 to 3 follows the list order, and any other index throws
     * IndexOutOfBoundsException. The matrix moves only the stamp's centre, so the rect keeps its
     * on-screen size.
     */
    public RectF getBeautyStampRectF(Matrix filtredImageViewMatrix, int index) {
        if (beautyStampList.isEmpty()) {
            return null;
        }
        return getCenterConvertedRect(beautyStampList.get(index).getRect(), filtredImageViewMatrix);
    }

    public boolean isInFocusStamp(Point eventP) {
        return stampCtrl.isInFocusStamp(eventP);
    }

    /**
     * Returns the live list, so callers see later additions and removals.
     */
    public List<StampObject> getBeautyStampList() {
        return beautyStampList;
    }
}
