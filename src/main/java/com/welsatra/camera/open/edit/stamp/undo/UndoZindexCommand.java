/*
 * Undoes a layer-order change. It focuses the stored stamp, then asks the layer controller to move
 * the focused stamp in the direction opposite to the recorded one. Collage-type stamps are
 * unfocused again afterwards, and getStampObject reports them as null. getSelectedStamp always
 * returns null.
 */
package com.welsatra.camera.open.edit.stamp.undo;

import com.welsatra.camera.open.edit.stamp.LayerZindexController;
import com.welsatra.camera.open.edit.stamp.StampCtrl;
import com.welsatra.camera.open.edit.stamp.StampObject;
import com.welsatra.camera.open.edit.stamp.StampSaveInstance;

public class UndoZindexCommand implements UndoCommand {

    private StampCtrl stampCtrl;
    private LayerZindexController layerZindexController;
    private StampObject stampObj;
    /**
     * Direction of the change being undone: true for a move up.
     */
    private boolean upper;

    public UndoZindexCommand(StampCtrl stampCtrl,
                             LayerZindexController layerZindexController,
                             StampObject stampObj,
                             boolean upper) {
        this.stampCtrl = stampCtrl;
        this.layerZindexController = layerZindexController;
        this.stampObj = stampObj;
        this.upper = upper;
    }

    @Override
    public void undo() {
        // The stamp is focused before the z-index call.
        stampCtrl.setFocusStamp(stampObj, false);
        // Negating upper reverses the move, so a recorded move up (true) is undone by a move down.
        layerZindexController.adjustFocusedStampZindex(!upper, true);

        // Collage-type stamps do not stay focused after the undo.
        if (stampObj.type.isCollageType()) {
            stampCtrl.setFocusStamp(null, false);
        }
    }

    @Override
    public boolean isUndoContinue() {
        return false;
    }

    @Override
    public StampObject getStampObject() {
        return stampObj.type.isCollageType() ? null : stampObj;
    }

    @Override
    public StampSaveInstance getSelectedStamp(StampSaveInstance saveInstance) {
        return null;
    }

}
