/*
 * Declares the frame editing contract used by the edit screen. It covers lazy view setup,
 * selecting a frame and fitting it to the photo, change detection against a saved snapshot, Bundle
 * save and restore, drawing the frame onto an output canvas, bitmaps from detail adjustments,
 * history recording, and touch hooks for drags.
 */
package com.welsatra.camera.open.edit.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;

import com.welsatra.camera.open.edit.model.DetailProperties;
import com.welsatra.camera.open.resource.model.frame.Frame;

public interface FrameCtrl {
    void lazyInit();

    void updateBottomControlBtns(int childCount);

    /**
     * With sameCheck true, selecting the frame that is already applied does nothing.
     */
    void selectFrame(Frame frame, boolean sameCheck);

    void updateFrameView(RectF rect);

    Frame getSelectedFrame();

    void setFrameVisibility(int visibility);

    boolean isEditChanged();

    DetailProperties getCurrentDetailProperties();

    void onDestroy();

    void onResume();

    void onRestoreState(Bundle savedInstanceState);

    void onSaveState(Bundle outState);

    void saveState();

    /**
     * The rotation is in degrees; for 90 and 270 the implementation swaps the canvas sides when
     * scaling.
     */
    void drawFrame(Canvas canvas, int rotation);

    void drawFrameByDrawingCache(Canvas canvas);

    Bitmap getCurrentFrameBitmap();

    Bitmap getOriginalFrameBitmap(Frame frame);

    void setBHSTBitmap(Bitmap bitmap, Frame frame);

    void resetManualMode();

    void saveHistoryIfNessary(boolean saveHistoryed);

    boolean isEdited();

    void onDown(float x, float y);

    void onUp();

    boolean checkScrollAndActivateCrop(float x, float y);
}
