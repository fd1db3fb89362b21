/*
 * Keeps a StampSaveInstance built from a text stamp's state at construction. On undo it restores
 * that state's text info, then the image URL, effective width, height and scale, onto the same
 * StampObject, and shows it last. getSelectedStamp returns the saved state and ignores its
 * argument.
 */
package com.welsatra.camera.open.edit.stamp.undo;

import com.welsatra.camera.open.edit.model.TextInfo;
import com.welsatra.camera.open.edit.stamp.StampObject;
import com.welsatra.camera.open.edit.stamp.StampSaveInstance;

public class UndoTextCommand implements UndoCommand {
    private StampSaveInstance prevStampInfo;

    public UndoTextCommand(StampSaveInstance info) {
        prevStampInfo = new StampSaveInstance(info);
    }

    @Override
    public void undo() {
        TextInfo prevTextInfo = this.prevStampInfo.textInfo;
        String prevImgUrl = this.prevStampInfo.imageUri;
        // Size and scale come from the saved stampItem's effective values, not from the stamp's
        // current ones.
        int prevWidth = this.prevStampInfo.stampItem.getEffectiveWidth();
        int prevHeight = this.prevStampInfo.stampItem.getEffectiveHeight();
        float displayScaleFactorOfBitmap = prevStampInfo.stampItem.getEffectiveScale();

        // Text info is set first, and show() runs only after the image and size have been
        // restored.
        this.prevStampInfo.stampObj.setTextInfo(prevTextInfo);
        this.prevStampInfo.stampObj.updateStampFormForUndo(prevImgUrl, prevWidth, prevHeight,
                displayScaleFactorOfBitmap);

        this.prevStampInfo.stampObj.show();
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
