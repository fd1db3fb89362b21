/*
 * Keeps a StampSaveInstance built from the stamp's state at construction and, on undo, puts its
 * detail properties back onto the same StampObject. Animated stamps only get their properties and
 * view alpha restored. Other stamps also get the image URL and the manual-edit flag back and are
 * then shown. getSelectedStamp and getStampObject both report the saved state, whatever selection
 * is passed in.
 */
package com.welsatra.camera.open.edit.stamp.undo;

import com.welsatra.camera.open.edit.model.DetailProperties;
import com.welsatra.camera.open.edit.stamp.StampObject;
import com.welsatra.camera.open.edit.stamp.StampSaveInstance;
import com.welsatra.camera.open.resource.model.stamp.StampType;

public class UndoBHSTCommand implements UndoCommand {

    private StampSaveInstance prevStampInfo;

    public UndoBHSTCommand(StampSaveInstance info) {
        // A new StampSaveInstance is built from info rather than keeping the caller's reference.
        prevStampInfo = new StampSaveInstance(info);
    }

    @Override
    public void undo() {
        DetailProperties prevDetailProp = prevStampInfo.detailProperties;
        String prevImgUrl = prevStampInfo.imageUri;

        if (prevStampInfo.stampItem.stampType == StampType.ANIMATED) {
            StampSaveInstance info = prevStampInfo;
            // Passes a new DetailProperties built from the saved one rather than the saved object
            // itself.
            info.stampObj.setDetailProperties(new DetailProperties(prevDetailProp));
            // Transparency runs 0 to 255 and alpha is its inverse on 0 to 1: 0 gives alpha 1.0
            // (opaque), 51 gives 0.8, 255 gives 0.0.
            float alpha = 1.0f - (float) prevDetailProp.getTransparency() / 255.0f;
            info.stampObj.stampImageView.setAlpha(alpha);
        } else {
            StampSaveInstance info = prevStampInfo;
            info.stampObj.setDetailProperties(prevDetailProp);
            info.stampObj.imgUrl = prevImgUrl;
            info.stampObj.isManualEditStamp = prevStampInfo.isManualEditStamp;
            info.stampObj.show();
        }
    }

    @Override
    public boolean isUndoContinue() {
        return false;
    }

    @Override
    public StampSaveInstance getSelectedStamp(StampSaveInstance saveInstance) {
        return prevStampInfo;
    }

    @Override
    public StampObject getStampObject() {
        return prevStampInfo.stampObj;
    }

}
