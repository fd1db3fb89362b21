/*
 * Do-nothing CollageCtrl: every void method has an empty body, every boolean query returns false,
 * and every object query other than getCollageModel returns null. No method reads its arguments or
 * changes a field, so calls can come in any order and repeated calls add no effect. The one
 * CollageModel created with the instance is the only object it hands out, and it stays the same
 * for the instance's lifetime.
 */
package com.welsatra.camera.open.edit.collage.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.welsatra.camera.open.edit.collage.model.CollageGnbType;
import com.welsatra.camera.open.edit.collage.model.CollageLayoutModel;
import com.welsatra.camera.open.edit.collage.model.CollageModel;
import com.welsatra.camera.open.edit.collage.model.ColorPaletteType;
import com.welsatra.camera.open.edit.collage.model.ColorPaletteUiType;
import com.welsatra.camera.open.edit.collage.widget.CollageTapMenuDialog;
import com.welsatra.camera.open.edit.model.EditLayoutHolder;
import com.welsatra.camera.open.edit.model.Size;
import com.welsatra.camera.open.edit.stamp.EditGestureListener;
import com.welsatra.camera.open.edit.stamp.StampCtrl;
import com.welsatra.camera.open.edit.stamp.TrashCtrl;

import java.util.ArrayList;

public class NullCollageCtrlImpl implements CollageCtrl {
    
    /**
     * Created once per instance and never reassigned here, so getCollageModel returns the same
     * object on every call.
     */
    CollageModel collageModel = new CollageModel();

    /*--------------------initializer----------------------*/
    @Override
    public void initController(StampCtrl stampCtrl, EditLayoutHolder layoutHolder,
            Bundle saveInstanceState) {
    }

    /**
     * The URIs are ignored; nothing here adds them to collageModel.
     */
    @Override
    public void initUriList(ArrayList<Uri> listUri) {
    }

    @Override
    public CollageModel getCollageModel() {
        return this.collageModel;
    }

    @Override
    public void cleanUp(boolean resetFrameModel, boolean runGarbageCollector) {
    }

    @Override
    public void setCollageLayoutModel(CollageLayoutModel model, boolean isModelChanged) {
    }

    @Override
    public CollageLayoutModel getCurrentLayoutModel() {
        // Returns null even after setCollageLayoutModel, since that setter stores nothing.
        return null;
    }
    
    /*-------------------------------state---------------------------*/
    @Override
    public boolean onBackPressed() {
        // Returns false on every call; no state exists that could change it.
        return false;
    }
    @Override
    public boolean isModifiedByUser() {
        // These edit flags stay false because none of the tap menu, activity result or setter
        // methods record a change.
        return false;
    }
    @Override
    public boolean isEdited() {
        return false;
    }
    
    @Override
    public void saveState() {
    }

    @Override
    public void onActivated(CollageGnbType collageSubGnbType) {
    }

    @Override
    public void onDeactivated(CollageGnbType collageSubGnbType) {
    }

    @Override
    public void saveLayoutTransformInfo() {
    }

    @Override
    public void leaveCustomModeIfNessary() {
    }

    
    /*-------------------------------event----------------------------*/
    @Override
    public void changeCustomMode(View customModeUI) {
    }

    /*-------------------------------dialog------------------------------*/
    @Override
    public void showTapMenu(CollageTapMenuDialog.MenuRunFrom from, Point menuRunPoint) {
    }
    
    
    /*-------------------------------button event------------------------------*/
    @Override
    public void onTapMenuDeletePhoto() {
    }
    
    @Override
    public void onTapMenuResetPhoto() {
    }

    @Override
    public void onTapMenuFlipPhoto() {
    }

    @Override
    public void onTapMenuCuttingPhoto() {
    }

    @Override
    public void onTapMenuTakePhotoFromCamera() {
    }

    @Override
    public void onTapMenuTakePhotoFromAlbum(boolean activityFinishIfCancel) {
    }
    
    @Override
    public void onTapMenuNewCollage() {
    }
    
    /*-------------------------------activity result------------------------------*/
    @Override
    public void onCameraActivityResult(int requestCode, Intent data) {
    }

    @Override
    public void onAlbumActivityResult(int requestCode, Intent data) {
    }
    
    @Override
    public boolean onPaletteGalleryResult(int requestCode, int resultCode, Intent data) {
        // Returns false for any request and result code; data is not read.
        return false;
    }
    
    @Override
    public void onCropActivityResult(int requestCode, Intent data) {
    }

    /*-----------------------combining-------------------*/
    @Override
    public Bitmap createCollageBitmap(int padding, int radius) {
        // No bitmap is built, whatever padding and radius are given, so callers receive null.
        return null;
    }

    @Override
    public void applyScale(Matrix scaleMatrix) {
    }

    /**
     * Leaves destBitmap and canvas untouched and ignores size.
     */
    @Override
    public void combineCollage(Bitmap destBitmap, Canvas canvas, Size size) {
    }

    @Override
    public boolean isEditChanged() {
        return false;
    }

    @Override
    public void hideAllOverlayButtons() {
    }

    @Override
    public void showOverlayButtons() {
    }

    @Override
    public void bringToFrontOverlayButtons() {
    }

    /**
     * Writes nothing into outState, so onRestoreState has nothing of this class to read back.
     */
    @Override
    public void onSaveState(Bundle outState) {
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
    }
    
    @Override
    public TrashCtrl getTrashController() {
        // No trash controller exists here, so this is null.
        return null;
    }

    @Override
    public void setBottomMenuUIVisible(boolean visibility) {
    }

    @Override
    public void bringToFrontFloatingSection() {
    }

    @Override
    public void setVisibleFloatingSection(boolean visible) {
    }

    @Override
    public void setGestureListener(EditGestureListener gestureListener) {
    }

    @Override
    public void changeNextCollageLayoutRatio() {
    }

    @Override
    public void updateBottomMenuUI() {
    }

    @Override
    public void changeCollageLayoutBorder(ColorPaletteType paletteType) {
    }

    @Override
    public boolean isCollageStampFocused() {
        // Always false, since no stamp state is held that could be focused.
        return false;
    }

    @Override
    public void setColorPaletteUiType(ColorPaletteUiType uiType) {
    }

    @Override
    public void resetGridMenuSeekBar() {
    }

    /**
     * This and the following margin and corner setters discard their values; no getter reads them
     * back.
     */
    @Override
    public void setFreeBorderMargin(int value) {
    }

    @Override
    public void setGridFulllineMargin(int value) {
    }

    @Override
    public void setGridOutlineMargin(int value) {
    }

    @Override
    public void setGridInlineMargin(int value) {
    }

    @Override
    public void setGridCornerRound(int value) {
    }

    @Override
    public void setFreeCornerRoundMargin(int radius) {
    }

}
