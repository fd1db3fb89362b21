/*
 * One step of stamp-edit history: undo() reverts it, and the other methods report the continue
 * flag and the stamp to select.
 */
package com.welsatra.camera.open.edit.stamp.undo;

import com.welsatra.camera.open.edit.stamp.StampObject;
import com.welsatra.camera.open.edit.stamp.StampSaveInstance;

public interface UndoCommand {
    public void undo();

    public boolean isUndoContinue();

    public StampSaveInstance getSelectedStamp(StampSaveInstance saveInstance);

    public StampObject getStampObject();
}
