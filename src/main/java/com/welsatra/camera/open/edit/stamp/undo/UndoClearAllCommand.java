/*
 * Undoes a clear-all by calling show() on each cleared stamp that is still in the live stamp list.
 * Stamps that have left that list since the clear are skipped.
 */
package com.welsatra.camera.open.edit.stamp.undo;

import com.welsatra.camera.open.edit.stamp.StampObject;
import com.welsatra.camera.open.edit.stamp.StampSaveInstance;

import java.util.ArrayList;
import java.util.ListIterator;

public class UndoClearAllCommand implements UndoCommand {

    private ArrayList<StampObject> stampList;
    /**
     * Stamps that were cleared; iterated in order on undo.
     */
    private ArrayList<StampObject> clearedStampList;

    public UndoClearAllCommand(ArrayList<StampObject> list, ArrayList<StampObject> clearedList) {
        stampList = list;
        clearedStampList = clearedList;
    }

    @Override
    public void undo() {
        ListIterator<StampObject> stampIt = clearedStampList.listIterator();
        while (stampIt.hasNext()) {
            StampObject stampObj = stampIt.next();
            // Skips cleared stamps that are no longer in the live list, so they are not shown
            // again.
            if (!stampList.contains(stampObj)) {
                continue;
            }
            stampObj.show();
        }
    }

    /**
     * Returns the first stamp in list order whose isVisible flag is set, or null when none is
     * visible or the list is empty.
     */
    @Override
    public StampObject getStampObject() {
        ListIterator<StampObject> stampIt = stampList.listIterator();
        while (stampIt.hasNext()) {
            StampObject stampObj = stampIt.next();
            if (stampObj.isVisible) {
                return stampObj;
            }
        }
        return null;
    }

    @Override
    public boolean isUndoContinue() {
        return false;
    }

    @Override
    public StampSaveInstance getSelectedStamp(StampSaveInstance saveInstance) {
        return saveInstance;
    }

}
