/*
 * Keeps a StampSaveInstance built from a stamp's state and, on undo, passes it to that stamp's
 * translate(). getSelectedStamp returns the saved state whatever selection is passed in.
 */
package com.welsatra.camera.open.edit.stamp.undo;

import com.welsatra.camera.open.edit.stamp.StampObject;
import com.welsatra.camera.open.edit.stamp.StampSaveInstance;

public class UndoTransformCommand implements UndoCommand {

    private StampSaveInstance prevStampInfo;

    public UndoTransformCommand(StampSaveInstance info) {
        prevStampInfo = new StampSaveInstance(info);
    }

    @Override
    public void undo() {
        prevStampInfo.stampObj.translate(prevStampInfo);
    }

    @Override
    public boolean isUndoContinue() {
        return false;
    }

    @Override
    public StampObject getStampObject() {
        return prevStampInfo.stampObj;
    }

    @Override
    public StampSaveInstance getSelectedStamp(StampSaveInstance saveInstance) {
        return prevStampInfo;
    }

}
