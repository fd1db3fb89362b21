/*
 * Contract that a layout exposes to edit controllers: trash and delete animations, bringing views
 * to the front, mode queries, hit tests for a point or a y position, the deco area Rect and the
 * parent ViewGroup. It declares only methods and holds no state.
 */
package com.welsatra.camera.open.edit.model;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.ImageView;

public interface EditLayoutHolder
{
    void startTrashAnimation(boolean triggerOnOff);
    
    boolean isVisibleTrash();
    
    boolean isVisibleDetail();
    
    void bringToFrontBottomLayout();
    
    void bringToFrontStampViews();
    
    boolean isTextColorChangeMode();
    
    Rect getDecoArea();
    
    void startDeleteAnimation(ImageView deleteButton);
    
    boolean isManualMode();
    
    boolean isDeleteAnimating();
    
    boolean isIgnoreLongClickArea(Point point);
    
    boolean isBottomArea(float y);
    
    ViewGroup getParentLayout();
}
