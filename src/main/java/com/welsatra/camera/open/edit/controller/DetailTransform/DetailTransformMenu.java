/*
 * Drives the detailed transform panel of the photo editor, where the user rotates or flips the
 * photo and then confirms or cancels. show() snapshots the filter state, rotation info, image
 * matrix and crop rectangle, and hands the matrix and crop to PhotoTransformer as reset info. The
 * rotate and flip buttons delegate to PhotoTransformer, which calls back through onTransformEnd so
 * the buttons can refresh. reset() puts each snapshot back on the crop view, curtain, frame, image
 * view and filter; cancel and back press run it after hiding the panel. Rotate, flip, reset and
 * hide are ignored while PhotoTransformer reports a crop animation in progress.
 */
package com.welsatra.camera.open.edit.controller.DetailTransform;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.attribute.EditCtrl;
import com.welsatra.camera.open.common.helper.AnimationHelper;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.widget.TransformImageView;
import com.welsatra.camera.open.common.widget.crop.CropView;
import com.welsatra.camera.open.common.widget.crop.CurtainView;
import com.welsatra.camera.open.common.widget.crop.utils.CropUtils;
import com.welsatra.camera.open.edit.controller.PhotoTransformer;
import com.welsatra.camera.open.edit.controller.TransformCtrlImpl;
import com.welsatra.camera.open.edit.fx.Fx2Ctrl;
import com.welsatra.camera.open.edit.model.EditModel;
import com.welsatra.common.android.utils.nstat.NStatHelper;

public class DetailTransformMenu implements PhotoTransformer.TransformEndListener {

    /**
     * Looks up the panel and the shared editor views through EditCtrl. The matrix copied here is
     * copied again by show(), so this copy only matters until the first show.
     */
    public DetailTransformMenu(EditCtrl editCtrl, TransformCtrlImpl transformCtrl) {
        this.editCtrl = editCtrl;
        this.editModel = editCtrl.getEditModel();

        root = editCtrl.findViewById(R.id.transform_detail);
        this.transformCtrl = transformCtrl;
        this.cropView = (CropView) editCtrl.findViewById(R.id.picture_cropview);
        this.photoTransformer = editCtrl.getPhotoTransformer();
        this.transformImageView = (TransformImageView) editCtrl.findViewById(R.id.picture_trans);
        this.gnbLayout = editCtrl.findViewById(R.id.gnb_menubar_layout);
        this.transformBottom = editCtrl.findViewById(R.id.deco_bottom_parent_layout);
        this.stagePhotoView = (ImageView) editCtrl.findViewById(R.id.picture_image);
        this.curtainView = (CurtainView) editCtrl.findViewById(R.id.picture_curtain);
        this.matrix.set(photoTransformer.getCurrentMatrix());
        this.fx2Ctrl = editCtrl.getFx2Ctrl();
        initView();
    }

    /**
     * Wires each button to its action and skins it. ok and reset are kept in fields because
     * updateUI toggles them later.
     */
    private void initView() {
        Button rotateRight = root.findViewById(R.id.deco_edit_rotate_right90);
        Button rotateLeft = root.findViewById(R.id.deco_edit_rotate_left90);
        Button flipHori = root.findViewById(R.id.deco_edit_flip_horizontally);
        Button flipVert = root.findViewById(R.id.deco_edit_flip_vertically);
        this.ok = root.findViewById(R.id.transform_detail_button_ok);
        ImageButton cancel = root.findViewById(R.id.transform_detail_button_cancel);
        this.reset = root.findViewById(R.id.transform_reset_btn);

        rotateRight.setOnClickListener(v -> rotate(true));
        rotateLeft.setOnClickListener(v -> rotate(false));
        flipHori.setOnClickListener(v -> flip(true));
        flipVert.setOnClickListener(v -> flip(false));
        ok.setOnClickListener(v -> hide(true));
        cancel.setOnClickListener(v -> hide(false));
        reset.setOnClickListener(v -> reset());

        ResType.TOP_DRAWABLE.apply(rotateLeft, Option.DEEPCOPY, StyleGuide.SELECTABLE_FG);
        ResType.TOP_DRAWABLE.apply(rotateRight, Option.DEEPCOPY, StyleGuide.SELECTABLE_FG);
        ResType.TOP_DRAWABLE.apply(flipHori, Option.DEEPCOPY, StyleGuide.SELECTABLE_FG);
        ResType.TOP_DRAWABLE.apply(flipVert, Option.DEEPCOPY, StyleGuide.SELECTABLE_FG);
        ResType.IMAGE.apply(ok, Option.DEEPCOPY, StyleGuide.CONFIRM_BTN);
        ResType.IMAGE.apply(cancel, Option.DEEPCOPY, StyleGuide.SELECTABLE_FG);
        ResType.BG.apply(reset, Option.DEEPCOPY, StyleGuide.BG01_01_95, StyleGuide.LINE01_01);
    }

    /**
     * Restores the state captured by show(): the crop rectangle on the crop view, curtain and
     * frame, the saved rotation info, the saved image matrix, and then the filter.
     */
    private void reset() {

        // Ignored while a crop animation runs, like the other actions.
        if (photoTransformer.isCropAnimation())
            return;

        cropView.setCropRect(cropRect);
        curtainView.setCurtain(cropRect);
        photoTransformer.updateFrameView(cropRect);

        photoTransformer.setRotateInfo(new PhotoTransformer.RotateInfo(this.rotateInfo));
        transformImageView.setImageMatrix(matrix);
        transformImageView.invalidate();

        stagePhotoView.setVisibility(View.INVISIBLE);
        // The filter state saved in show() is restored first, so applyFilter reapplies that saved
        // state.
        fx2Ctrl.restore();
        photoTransformer.applyFilter();

        // The image matrix now equals the snapshot, so updateUI disables ok and hides reset.
        updateUI();
    }


    /**
     * b true rotates right and false rotates left, as wired in initView. It logs a "rotate" stat
     * event and updates the link id, then lets PhotoTransformer rotate and call onTransformEnd
     * when done.
     */
    private void rotate(boolean b) {
        if (photoTransformer.isCropAnimation())
            return;
        NStatHelper.sendEvent(editModel.getEditMode(), editModel.getEditType().nStatAreaCode, "rotate");
        transformCtrl.updateLinkId();
        photoTransformer.rotate(b, this);
    }

    /**
     * b true flips horizontally and false flips vertically. Otherwise it mirrors rotate, with a
     * "reverse" stat event.
     */
    private void flip(boolean b) {
        if (photoTransformer.isCropAnimation())
            return;
        NStatHelper.sendEvent(editModel.getEditMode(), editModel.getEditType().nStatAreaCode, "reverse");
        transformCtrl.updateLinkId();
        photoTransformer.flip(b, this);
    }

    @Override
    public void onTransformEnd() {
        updateUI();
    }


    /**
     * Captures the snapshots that reset and hide(false) later restore. fx2Ctrl.save here pairs
     * with fx2Ctrl.restore in reset.
     */
    public void show() {
        fx2Ctrl.save();
        rotateInfo = new PhotoTransformer.RotateInfo(photoTransformer.getRotateInfo());
        matrix.set(photoTransformer.getCurrentMatrix());
        cropRect.set(cropView.getCropRect());
        photoTransformer.setResetInfo(matrix, cropRect);

        setVisible(true);

        updateUI();
    }

    /**
     * isOk true keeps the transformed result. false also runs reset to undo everything done since
     * show. The reset info is cleared before that restore.
     */
    public void hide(boolean isOk) {
        // While a crop animation runs the panel stays open, so a confirm, cancel or back press is
        // dropped.
        if (photoTransformer.isCropAnimation())
            return;

        setVisible(false);
        photoTransformer.clearResetInfo();

        if (isOk)
            return;

        reset();
    }


    /**
     * Compares the snapshot matrix with the live image matrix within CropUtils tolerance. After a
     * rotate the matrices differ, so ok is enabled and reset shown; once they match again ok is
     * disabled and reset is gone.
     */
    private void updateUI() {
        boolean unchanged = CropUtils.almostEqual(matrix, transformImageView.getImageMatrix());
        ok.setEnabled(!unchanged);
        reset.setVisibility(!unchanged ? View.VISIBLE : View.GONE);
    }

    /**
     * While the panel is visible, touch on the image and the crop handles are disabled. The menu
     * bar and the bottom bar slide out while this panel slides in; false reverses each step.
     */
    public void setVisible(boolean b) {
        transformImageView.setTouchEnable(!b);
        cropView.setDisableHandler(b);
        root.setVisibility(b ? View.VISIBLE : View.GONE);

        AnimationHelper.switchVerticalityAnimation(gnbLayout, !b, null);
        AnimationHelper.switchVerticalityAnimation(transformBottom, !b, null);
        AnimationHelper.switchVerticalityAnimation(root, b, null);
    }

    public boolean isVisible() {
        return root.getVisibility() == View.VISIBLE;
    }

    private final EditCtrl editCtrl;
    private final EditModel editModel;
    private final Fx2Ctrl fx2Ctrl;
    private final TransformCtrlImpl transformCtrl;
    private final PhotoTransformer photoTransformer;
    private final TransformImageView transformImageView;
    private final CropView cropView;

    private final CurtainView curtainView;
    private final View gnbLayout;
    private final View transformBottom;
    private final ImageView stagePhotoView;

    private final View root;
    private Button reset;
    private ImageButton ok;

    /**
     * Snapshot of the image matrix taken in show(), compared in updateUI and restored in reset.
     */
    private Matrix matrix = new Matrix();
    /**
     * Crop rectangle snapshot from show(), restored in reset.
     */
    private RectF cropRect = new RectF();
    /**
     * Rotation info snapshot from show(); it stays null until show first runs.
     */
    private PhotoTransformer.RotateInfo rotateInfo;

    /**
     * Returns true when the back press was consumed. A visible panel is cancelled as if the cancel
     * button was pressed; otherwise false lets the caller handle it.
     */
    public boolean onBackPressed() {
        if (root.getVisibility() != View.VISIBLE)
            return false;

        this.hide(false);
        return true;
    }
}
