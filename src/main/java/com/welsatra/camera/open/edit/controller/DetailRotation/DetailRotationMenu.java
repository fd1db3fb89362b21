/*
 * Runs the fine-rotation panel. show() snapshots the photo's current matrix and scale, wires dial
 * changes to RotationImageView and the OK and reset buttons, and slides the panel in while the top
 * bar and transform bottom bar slide out. OK calls finish(true), which keeps the rotation and
 * folds rotateScale into the scale. Cancel and back first animate the dial to zero, then
 * finish(false) restores the saved matrix and scale. hide and finish depend on the snapshot that
 * show takes.
 */
package com.welsatra.camera.open.edit.controller.DetailRotation;

import android.animation.Animator;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.attribute.EditCtrl;
import com.welsatra.camera.open.common.helper.AnimationHelper;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.widget.crop.CropView;
import com.welsatra.camera.open.edit.controller.PhotoTransformer;
import com.welsatra.camera.open.edit.controller.TransformCtrlImpl;
import com.welsatra.camera.open.edit.model.EditModel;
import com.welsatra.camera.open.gallery.widget.AutoFitButton;
import com.welsatra.common.android.utils.helper.EndAnimatorListener;

public class DetailRotationMenu {

	// ------------------------------------------------------------------
	// Member Variable
	// ------------------------------------------------------------------
	private Matrix matrix = new Matrix();
	/**
	 * Image scale before rotating, the base for both outcomes in finish.
	 */
	private float prevScale;
	/**
	 * Set during a cancel animation so degree changes stop reapplying the filter.
	 */
	private boolean isCancel;
    /**
     * True while a reset animation runs, keeping OK disabled whatever the angle.
     */
    boolean isBlockedButtonEnable;

    // ------------------------------------------------------------------
	// Resource
	// ------------------------------------------------------------------
	private final EditModel editModel;

	private final DetailRotationController detailRotationController;

	private final AutoFitButton reset;
	private final ImageButton ok;

	private final View root;

	private final RotationImageView rotationImageView;
	private final ImageView stagePhotoView;

	private final PhotoTransformer photoTransformer;

	private final TransformCtrlImpl transformCtrl;

	private final View gnbLayout;

	private final View transformBottom;

	private final CropView cropView;

	// ------------------------------------------------------------------
	// Constructor
	// ------------------------------------------------------------------
	public DetailRotationMenu(EditCtrl editCtrl, TransformCtrlImpl transformCtrl) {
		editModel = editCtrl.getEditModel();
		root = editCtrl.findViewById(R.id.rotation_detail);

		this.transformCtrl = transformCtrl;
		rotationImageView = (RotationImageView) editCtrl.findViewById(R.id.picture_trans);
		stagePhotoView = (ImageView) editCtrl.findViewById(R.id.picture_image);
		photoTransformer = editCtrl.getPhotoTransformer();
		gnbLayout = editCtrl.findViewById(R.id.gnb_menubar_layout);
		transformBottom = editCtrl.findViewById(R.id.deco_bottom_parent_layout);
		cropView = (CropView) editCtrl.findViewById(R.id.picture_cropview);

		detailRotationController = (DetailRotationController) root.findViewById(R.id.detail_rotation_controller);

		ok = (ImageButton) root.findViewById(R.id.detail_ok);
		final ImageButton cancel = (ImageButton) root.findViewById(R.id.detail_cancel);
		reset = (AutoFitButton) root.findViewById(R.id.reset_btn);

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View op) {
				hide(true);
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View op) {
				hide(false);
			}
		});
		
		reset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// OK stays disabled until the end callback, which fires after the animation's
				// duration.
				isBlockedButtonEnable = true;
				detailRotationController.reset(new EndAnimatorListener() {
					
					@Override
					public void onAnimationEnd(Animator animation) {
						isBlockedButtonEnable = false;
					}
				});
			}
		});

		ResType.IMAGE.apply(ok, Option.DEEPCOPY,
				StyleGuide.CONFIRM_BTN);

		ResType.IMAGE.apply(cancel, Option.DEEPCOPY,
				StyleGuide.SELECTABLE_FG);
		
		ResType.BG.apply(reset, Option.DEEPCOPY,
				StyleGuide.BG01_01_95_AND_P1_01_90, StyleGuide.LINE01_01);
		ResType.TEXT.apply(reset, StyleGuide.SELECTABLE_TEXT);

	}

	// ------------------------------------------------------------------
	// Public Function
	// ------------------------------------------------------------------
    public void show() {
    	// Clears both flags so OK in the new session depends only on the angle.
    	isCancel = false;
    	isBlockedButtonEnable = false;
    	rotationImageView.setRotateMode(true);
    	// OK stays disabled and reset stays hidden until the dial leaves zero.
    	ok.setEnabled(false);
    	reset.setVisibility(View.GONE);
    	
		prevScale = rotationImageView.getScale();
    	matrix.set(photoTransformer.getCurrentMatrix());
    	
		// The transformer keeps this snapshot until finish clears it.
		photoTransformer.setResetInfo(matrix, prevScale);
		rotationImageView.initMatrix(matrix, editModel.getCroppedImageRect());

		// Puts the dial at zero without animation or a listener call.
		detailRotationController.resetMove();
		detailRotationController.invalidate();
		detailRotationController.setListener(new DetailRotationController.OnDegreeChangedListener() {

			@Override
			public void onDegreeChanged(float degree) {
				// OK is enabled only for a nonzero angle outside a reset animation.
				boolean enable = !isBlockedButtonEnable && degree != 0;
				ok.setEnabled(enable);
				reset.setVisibility(degree != 0 ? View.VISIBLE : View.GONE);

				stagePhotoView.setVisibility(View.GONE);

				rotationImageView.setRotate(degree);
				cropView.setShowGridLine(false);

				// During a cancel the image still turns back on screen, but the filter is not
				// reapplied; finish(false) applies it once if needed.
				if (isCancel)
					return;
				// Posted, so the filter runs after this callback has updated the views.
				rotationImageView.post(new Runnable() {

					@Override
					public void run() {
						photoTransformer.applyFilter();
					}
				});
			}
		});

		setVisible(true);
    }

    public void hide(boolean isSave) {
    	if(isSave) {
    		finish(true);
    		return;
    	}
    	
    	isCancel = true;
    	isBlockedButtonEnable = true;
		// Cancel animates the dial back to zero first, and finish runs from the end callback.
		detailRotationController.reset(new EndAnimatorListener() {

			@Override
			public void onAnimationEnd(Animator animation) {
				isBlockedButtonEnable = false;
				finish(false);
			}
		});
    }

    public void finish(boolean isSave) {
    	
		photoTransformer.clearResetInfo();

		rotationImageView.setRotateMode(false);
		detailRotationController.setListener(null);
    	setVisible(false);
    	
    	if(isSave) {
    		// Combines the saved scale with the rotation zoom, so the image keeps the zoom it was
    		// given while rotated.
    		rotationImageView.setScale(prevScale * rotationImageView.getRotateScale());
    	} else {
    		rotationImageView.setScale(prevScale);
    		rotationImageView.setImageMatrix(matrix);
    		rotationImageView.invalidate();
    		
    		// Skips reapplying the filter when the restored matrix already equals the
    		// transformer's current one.
    		if(matrix.equals(photoTransformer.getCurrentMatrix())) {
    			return;
    		}
    		
    		photoTransformer.applyFilter();
    	}
    }

	private void setVisible(boolean isVisible) {
		// Crop handles are disabled while the panel is shown.
		transformCtrl.getCropView().setDisableHandler(isVisible);

		root.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		// The top bar and bottom bar animate in the opposite direction to the panel.
		AnimationHelper.switchVerticalityAnimation(gnbLayout, !isVisible, null);
		AnimationHelper.switchVerticalityAnimation(transformBottom, !isVisible, null);
		AnimationHelper.switchVerticalityAnimation(root, isVisible, null);
	}
	
	public boolean isVisible() {
		return root.getVisibility() == View.VISIBLE;
	}
	
	public boolean onBackPressed() {
		// Returns false when the panel is hidden, so the caller handles back; otherwise it cancels
		// and consumes the event.
		if(root.getVisibility() != View.VISIBLE) {
			return false;
		}
		
		hide(false);
		return true;
	}
}
