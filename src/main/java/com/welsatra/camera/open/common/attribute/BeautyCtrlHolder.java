/*
 * Contract for a host that gives the beauty editor its source bitmap, the cropped image and the
 * shared edit-screen collaborators: the beauty, stamp, tooltip and filter controllers, the edit
 * model, layout holder, scale utility and edit listener. Because it extends ViewFindableById, the
 * same host also serves view lookups by id.
 */
package com.welsatra.camera.open.common.attribute;

import android.graphics.Bitmap;

import com.welsatra.camera.open.common.tooltip.TooltipCtrl;
import com.welsatra.camera.open.edit.beauty.BeautyCtrl;
import com.welsatra.camera.open.edit.filter.FilterHandler;
import com.welsatra.camera.open.edit.listener.EditListener;
import com.welsatra.camera.open.edit.model.EditLayoutHolder;
import com.welsatra.camera.open.edit.model.EditModel;
import com.welsatra.camera.open.edit.screenscale.ScreenScaleUtil;
import com.welsatra.camera.open.edit.stamp.StampCtrl;

public interface BeautyCtrlHolder extends ViewFindableById {
    void setBeautySourceImage(Bitmap bitmap);
    BeautyCtrl getBeautyController();
    Bitmap getCropImage();
    EditModel getEditModel();
    StampCtrl getStampController();
    TooltipCtrl getToolTipCtrl();
    ScreenScaleUtil getScreenScaleUtil();
	FilterHandler getFilterHandler();
	EditLayoutHolder getEditLayoutHolder();
	EditListener getEditListener();
}
