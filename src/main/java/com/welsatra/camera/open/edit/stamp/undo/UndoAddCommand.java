/*
 * Reverts the adding of a stamp by destroying its StampObject and removing it from the stamp list
 * the caller passed in, which is held by reference so the removal changes that list.
 */
package com.welsatra.camera.open.edit.stamp.undo;

import com.welsatra.camera.open.edit.stamp.StampObject;
import com.welsatra.camera.open.edit.stamp.StampSaveInstance;

import java.util.ArrayList;

public class UndoAddCommand implements UndoCommand {

    private StampObject stampObj;
    private ArrayList<StampObject> stampList;

    public UndoAddCommand(StampObject stampObj, ArrayList<StampObject> stampList) {
        this.stampObj = stampObj;
        this.stampList = stampList;
    }

    @Override
    public void undo() {
        stampObj.destroy();
        stampList.remove(stampObj);
        // Undo must run only once: the field is cleared here, so getStampObject returns null
        // afterwards.
        stampObj = null;
    }

    @Override
    public StampObject getStampObject() {
        return stampObj;
    }

    @Override
    public boolean isUndoContinue() {
        return false;
    }

    @Override
    public StampSaveInstance getSelectedStamp(StampSaveInstance saveInstance) {
        // The current selection passed in is returned unchanged.
        return saveInstance;
    }

}
