/*
 * Callbacks from editing to its host about collage mode, image size, stamp selection, navigation,
 * reset, progress and detail visibility.
 */
package com.welsatra.camera.open.edit.listener;

import android.graphics.Rect;

import com.welsatra.camera.open.edit.model.EditType;

public interface EditListener {
    void setCollageFreeMode(boolean full);

    void onImageSizeChanged(Rect size);

    void onStampSelected(EditType type);

    void changeGnb(EditType type);

    void resetAll();

    void onProgressStatusChanged(boolean isInProgress);

    boolean isVisibleDetail();

}
