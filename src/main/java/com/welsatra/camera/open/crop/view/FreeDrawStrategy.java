/*
 * Contract between the crop view and a free-draw strategy. It covers touch handling and drawing,
 * clear and undo with their state queries, image-matrix updates, crop-path export and saving edit
 * parameters.
 */
package com.welsatra.camera.open.crop.view;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.welsatra.camera.open.activity.param.PhotoStampEditParam;
import com.welsatra.camera.open.crop.resource.PathItem;

import java.util.List;

public interface FreeDrawStrategy {
    /**
     * Result of onTouchEvent; the free-draw implementation always passes true for isHit and puts
     * its brush hit test in isConsumed.
     */
    public static class TouchResult {
        public boolean isConsumed = false;
        public boolean isHit = false;

        public TouchResult(boolean isConsumed, boolean isHit) {
            this.isConsumed = isConsumed;
            this.isHit = isHit;
        }
    }

    TouchResult onTouchEvent(View v, MotionEvent ev, RectF rect);

    void onDraw(View v, Canvas canvas, boolean isMinimap);

    void clear();

    void undo();

    boolean isClearable();

    boolean isAbleToUndo();

    boolean isAbleToCrop();

    void setCurrentImageViewMatrix(Matrix matrix);

    Path getCropPath();

    List<PathItem> getCropPathItem(Matrix matrix);

    void setPreviewMode(boolean enabled);

    boolean isPreviewMode();

    void resetTouchStatus();

    void makeEditParam(PhotoStampEditParam param);
}
