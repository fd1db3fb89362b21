/*
 * Central contract of the photo edit screen, so one host reference serves every feature module.
 * Implementers expose the crop state (the source image, the current crop image, a setter and a
 * crop-area change hook) and build a combined bitmap from an overlay and a CombineMode. They also
 * toggle the save button and return each feature controller: filter, frame, transform, fx,
 * watermark, stamp, trash, text colour, collage, transparency, new-mark, tooltip and original
 * image. View lookup comes from ViewFindableById and stats events from NStatSendable, so a module
 * holding an EditCtrl needs no other reference to the screen.
 */
package com.welsatra.camera.open.common.attribute;

import android.graphics.Bitmap;

import com.welsatra.camera.open.activity.EditActivity;
import com.welsatra.camera.open.common.tooltip.TooltipCtrl;
import com.welsatra.camera.open.common.widget.TouchInterceptableLayout;
import com.welsatra.camera.open.edit.bottom.EditUIChanger;
import com.welsatra.camera.open.edit.collage.controller.CollageCtrl;
import com.welsatra.camera.open.edit.controller.FilterCtrl;
import com.welsatra.camera.open.edit.controller.GNBCtrl;
import com.welsatra.camera.open.edit.controller.OriginalImageCtrl;
import com.welsatra.camera.open.edit.controller.PhotoTransformer;
import com.welsatra.camera.open.edit.controller.TransformCtrl;
import com.welsatra.camera.open.edit.controller.TransparencyEditor;
import com.welsatra.camera.open.edit.controller.newmark.NewmarkCtrl;
import com.welsatra.camera.open.edit.filter.FilterHandler;
import com.welsatra.camera.open.edit.frame.FrameCtrl;
import com.welsatra.camera.open.edit.fx.Fx2Ctrl;
import com.welsatra.camera.open.edit.listener.OnStateChangedListener;
import com.welsatra.camera.open.edit.model.EditModel;
import com.welsatra.camera.open.edit.screenscale.ScreenScaleUtil;
import com.welsatra.camera.open.edit.stamp.StampCtrl;
import com.welsatra.camera.open.edit.stamp.TrashCtrl;
import com.welsatra.camera.open.edit.text.TextColorCtrl;
import com.welsatra.camera.open.edit.watermark.Watermark;

public interface EditCtrl extends ViewFindableById, NStatSendable {
	/**
	 * Hook invoked when the crop area changes, so implementers can refresh whatever depends on it.
	 */
	void onChangeCropArea();
	/**
	 * Takes an overlay bitmap and a CombineMode declared in EditActivity and returns the resulting
	 * bitmap.
	 */
	Bitmap getCombineImage(Bitmap overlay, EditActivity.CombineMode combineMode);
	Bitmap getCropImage();
	Bitmap getCropSourceImage();
	void setCropImage(Bitmap originImage);
	PhotoTransformer getPhotoTransformer();
	GNBCtrl getGNBCtrl();
	FilterCtrl getFilterCtrl();
	EditUIChanger getEditUiChanger();
	void setSaveButtonEnable(boolean enable);
	FilterHandler getFilterHandler();
	ScreenScaleUtil getScaleUtil();
	FrameCtrl getFrameCtrl();
	TransformCtrl getTransformCtrl();
	EditModel getEditModel();
	Fx2Ctrl getFx2Ctrl();
    Watermark.Ctrl getWatermarkCtrl();
	TouchInterceptableLayout getTouchInterceptableLayout();
	StampCtrl getStampCtrl();
	TrashCtrl getTrashCtrl();
	NewmarkCtrl getNewmarkCtrl();
	TooltipCtrl getToolTipCtrl();
	TextColorCtrl getTextColorController();
	OnStateChangedListener getOnStateChangedListener();
	CollageCtrl getCollageController();
	TransparencyEditor getTransparencyEditor();
	OriginalImageCtrl getOriginalImageCtrl();

}
