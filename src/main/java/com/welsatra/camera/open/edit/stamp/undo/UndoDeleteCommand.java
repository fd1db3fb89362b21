/*
 * Undoes a delete by calling show() on the stored StampObject. The continue flag is whatever the
 * caller passed to the constructor.
 */
package com.welsatra.camera.open.edit.stamp.undo;

import com.welsatra.camera.open.edit.stamp.StampObject;
import com.welsatra.camera.open.edit.stamp.StampSaveInstance;

public class UndoDeleteCommand implements UndoCommand {

    private StampObject stampObj;
    private boolean isUndoContinue;

    public UndoDeleteCommand(StampObject stampObj, boolean isUndoContinue) {
        this.stampObj = stampObj;
        this.isUndoContinue = isUndoContinue;
    }

    @Override
    public void undo() {
        stampObj.show();
    }

    @Override
    public boolean isUndoContinue() {
        return isUndoContinue;
    }

    @Override
    public StampObject getStampObject() {
        return stampObj;
    }

    @Override
    public StampSaveInstance getSelectedStamp(StampSaveInstance saveInstance) {
        // The current selection passed in is returned unchanged.
        return saveInstance;
    }

}
