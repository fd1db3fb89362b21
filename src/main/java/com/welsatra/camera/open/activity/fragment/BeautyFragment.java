/*
 * Hosts a beauty-editing screen inside EditActivity for a bitmap supplied through
 * setBeautySourceImage. The layout is inflated once and the root view is reused. onActivityCreated
 * then sizes the preview, builds the views and controllers on first creation, and wires them to
 * one another. GNB button clicks zoom the photo and switch the beauty UI, or close or save through
 * the owning activity. setPreviewSize reads the dimensions of cropImage, so the source image has
 * to be set before onActivityCreated runs. onDestroy releases the controllers only if
 * initController completed.
 */
package com.welsatra.camera.open.activity.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.EditActivity;
import com.welsatra.camera.open.activity.param.BeautyModel;
import com.welsatra.camera.open.activity.param.EditParam;
import com.welsatra.camera.open.common.attribute.BeautyCtrlHolder;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.common.tooltip.TooltipCtrl;
import com.welsatra.camera.open.common.util.PermissionHelper;
import com.welsatra.camera.open.common.widget.TouchInterceptableLayout;
import com.welsatra.camera.open.edit.beauty.BeautyCtrl;
import com.welsatra.camera.open.edit.beauty.BeautyCtrlImpl;
import com.welsatra.camera.open.edit.controller.GNBCtrl;
import com.welsatra.camera.open.edit.filter.FilterHandler;
import com.welsatra.camera.open.edit.filter.FilterHandlerImpl;
import com.welsatra.camera.open.edit.fx.NullFx2CtrlImpl;
import com.welsatra.camera.open.edit.helper.BeautyUIChanger;
import com.welsatra.camera.open.edit.helper.EditPreviewSizeHelper;
import com.welsatra.camera.open.edit.listener.EditListener;
import com.welsatra.camera.open.edit.listener.NullEditListener;
import com.welsatra.camera.open.edit.listener.OnStateChangedListener;
import com.welsatra.camera.open.edit.listener.ScreenScaleChangedListener;
import com.welsatra.camera.open.edit.model.EditLayoutHolder;
import com.welsatra.camera.open.edit.model.EditModel;
import com.welsatra.camera.open.edit.model.EditType;
import com.welsatra.camera.open.edit.model.Size;
import com.welsatra.camera.open.edit.screenscale.ScreenScaleUtil;
import com.welsatra.camera.open.edit.stamp.EditGestureListener;
import com.welsatra.camera.open.edit.stamp.StampCtrl;
import com.welsatra.common.android.utils.helper.EndAnimatorListener;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.util.BitmapUtil;
import com.nhn.android.common.image.filter.FilterOasisRenderer;

public class BeautyFragment extends LoggingV4Fragment implements BeautyCtrlHolder {

	private EditActivity owner;
	/**
	 * True only when onCreateView found no retained root view; onActivityCreated uses it to decide
	 * whether to build the views and controllers.
	 */
	private boolean firstCreate;
	private View rootView;
	/**
	 * Set at the end of initController; onDestroy checks it so it does not release controllers
	 * that were never built, for example after the permission check returns early.
	 */
	private boolean inited;
	private ScreenScaleUtil scaleUtil;
	private BeautyCtrl beautyCtrl;
	private GNBCtrl gnbCtrl;
	private StampCtrl stampCtl;
	private TooltipCtrl tooltipCtrl;
	private EditGestureListener gestureListener;
	private FilterHandler filterHandler;
	private EditModel editModel = new EditModel();
	private BeautyUIChanger beautyUIChanger;

	private TouchInterceptableLayout decoMainLayout;
	private ImageView stagePhotoView;
	private View decoDetailMenuLayout;
	private View beautyCloseBtn;
	private View beautySaveBtn;	
	/**
	 * Starts as BitmapUtil.NULL, is replaced by setBeautySourceImage, and is reset to
	 * BitmapUtil.NULL in onDestroy.
	 */
	private Bitmap cropImage = BitmapUtil.NULL;
	private EditListener editListener = NullEditListener.getInstance();
	private EditParam editParam;
	/**
	 * True when onActivityCreated received no saved state; restored instances go through the
	 * permission check and restore the controller's state.
	 */
	private boolean newCreated;
	private BeautyModel beautyModel;
	@Override
	public void setBeautySourceImage(Bitmap bitmap) {
		// A null bitmap is ignored, and the previously set image is kept.
		if (bitmap == null) {
			return;
		}
		cropImage = bitmap;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reusing the inflated root view keeps the existing widgets, and firstCreate records
		// whether they still need wiring.
		firstCreate = (rootView == null) ? true : false;
		if (firstCreate) {
			rootView = inflater.inflate(R.layout.beauty_fragment, container, false);
		}
		return rootView;
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Only a fresh start resets the seek bar. This branch does not depend on the early return
		// in onActivityCreated, because that return happens only when saved state exists.
		if (savedInstanceState == null) {
			beautyCtrl.resetSeekBar();
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		owner = (EditActivity) getActivity();

		editParam = new EditParam(owner.getIntent());
		editParam.editMode = EditMode.BEAUTY;
		editModel.setEditMode(editParam.editMode);
		editModel.setPhotoInputType(editParam.photoInputType);
		newCreated = (savedInstanceState == null);
		// When restoring without edit permission, setup stops here, so nothing is built and inited
		// stays false.
		if (!newCreated && !PermissionHelper.checkOnlyPermission(getActivity(), PermissionHelper.Entry.EDIT)) {
			return;
		}

		// Runs before initViews, which sizes the picture area from editModel's deco area size.
		setPreviewSize();

		if (firstCreate) {
			initViews();
			initController();

			// Needs stampCtl and gestureListener, so it has to follow initController.
			decoMainLayout.init(stampCtl, gestureListener, editLayoutHolder, new NullFx2CtrlImpl());
			
		}
		// Restores the controller's saved values on recreation, after the controllers exist.
		if (!newCreated)
			beautyCtrl.onRestoreState(savedInstanceState);
		initGnbButtonsAndScroll();

		// Re-enables the close button in case a RUNNING status left it unclickable.
		beautyCloseBtn.setClickable(true);

		// gnbClickZoom later reads faceRegion from this model.
		beautyModel = owner.getBeautyModel();
		filterHandler.setFx2Model(beautyModel.fx2Model);
		editModel.setFilterHolder(beautyModel.filterTypeHolder);
		
		stagePhotoView.setDrawingCacheEnabled(true);
		stagePhotoView.setImageBitmap(cropImage);
		// Shows the source image and hands it to the controller, then opens the skin tab as the
		// initial view.
		beautyCtrl.init(cropImage);
		beautyUIChanger.changeUIByGnb(EditType.BEAUTY_SKIN);
	}

	public boolean isModifiedByUser() {
		// Reports no modification when the controllers were never created.
		if (beautyCtrl == null)
			return false;
		return beautyCtrl.isModifiedByUser();
	}

	public boolean onBackPressed() {
		if (beautyCtrl == null)
			return false;
		// Returns the negation of the controller's answer, or false when no controller exists.
		return !beautyCtrl.onBackPressed();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// When the controller exists, its state goes into outState before super saves the fragment state.
		if (beautyCtrl != null)
			beautyCtrl.onSaveState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		if (!inited) {
			LOG.warn("not inited");
			super.onDestroy();
			return;
		}
		cropImage = BitmapUtil.NULL;
		filterHandler.cleanUp(true);
		stampCtl.onDestory();
		scaleUtil.cleanUp();
		beautyUIChanger.onDestory();
		gestureListener.onDestory();

		// Turns off the drawing cache and clears the bitmap so the view no longer holds the image.
		stagePhotoView.setDrawingCacheEnabled(false);
		stagePhotoView.setImageBitmap(null);
		beautyCtrl.onDestroy();
		gnbCtrl.releaseDecoGroup();

		super.onDestroy();
	}


	/**
	 * Creation order matters: stampCtl exists before scaleUtil is attached to it, and
	 * gestureListener needs both stampCtl and beautyCtrl. The filter callback reads the scaleUtil
	 * and beautyCtrl fields only when it runs.
	 */
	private void initController() {
		tooltipCtrl = new TooltipCtrl(owner, decoMainLayout);
		editModel.setCroppedImageSize(owner.getPreviewRect());
		FilterOasisRenderer thumbRenderer = (FilterOasisRenderer) owner.findViewById(R.id.renderer);
		filterHandler = new FilterHandlerImpl(stagePhotoView, thumbRenderer, OnStateChangedListener.NULL, owner, editParam.getEditMode());
		// After each filter UI update, the callback forces the scale util to prepare the image
		// again and hides the filter progress.
		filterHandler.setUpdateUICallback(new Runnable() {
			@Override
			public void run() {
				scaleUtil.forcePrepareImage();
				beautyCtrl.showFilterProgress(false);
			}
		});
		filterHandler.init(cropImage);
		stampCtl = new StampCtrl(owner, this, editListener, OnStateChangedListener.NULL, editModel, editLayoutHolder, stagePhotoView, null);
		beautyCtrl = new BeautyCtrlImpl(owner, this);
		// Forwards scale-matrix changes, scale resets and stamp-mode queries to the stamp
		// controller; the scaled-combine-view callback does nothing.
		scaleUtil = new ScreenScaleUtil(this, editModel, null, new ScreenScaleChangedListener() {
			@Override
			public void onCurrentScaleMatrixChanged(Matrix scaleMatrix, float finalScaleRatio, boolean needAnimation, boolean forceChangeParam) {
				stampCtl.applyScale(scaleMatrix);
			}

			@Override
			public void onShowScaledCombineView(boolean scaled) {
			}

			@Override
			public void onResetScale() {
				stampCtl.resetScale();
			}

			@Override
			public boolean isStampMode() {
				return stampCtl.isStampMode();
			}
		});
		// While processing is RUNNING, both close and save are unclickable so the user cannot
		// leave or save midway; FINISH restores them, and other statuses change nothing.
		beautyCtrl.setOnBeautyStatusChangeListener(new BeautyCtrlImpl.OnBeautyStatusChangeListener() {
			@Override
			public void onStatusChanged(Status status) {
				switch (status) {
					case RUNNING:
						beautyCloseBtn.setClickable(false);
						beautySaveBtn.setClickable(false);
						break;
					case FINISH:
						beautyCloseBtn.setClickable(true);
						beautySaveBtn.setClickable(true);
						break;
				}
			}
		});
		stampCtl.setScaleUtil(scaleUtil);
		gestureListener = new EditGestureListener(owner, stampCtl, stampCtl, editLayoutHolder);
		gestureListener.setBeautyCtrl(beautyCtrl);
		// Touches on the deco main layout go to the gesture listener, which also drives
		// beautyCtrl.
		editLayoutHolder.getParentLayout().setOnTouchListener(gestureListener);
		beautyUIChanger = new BeautyUIChanger(owner, this);
		stampCtl.setStampMode(false);
		beautyCtrl.setScaleUtil(scaleUtil);
		beautyCtrl.setGestureListener(gestureListener);
		inited = true;
	}

	public Bitmap getCombineImage() {
		return beautyCtrl.getResultBitmap();
	}

	@Override
	public View findViewById(int id) {
		// Looks the id up in this fragment's root view rather than in the activity, so it only
		// works after onCreateView.
		return rootView.findViewById(id);
	}

	public BeautyCtrl getBeautyController() {
		return beautyCtrl;
	}

	@Override
	public ScreenScaleUtil getScreenScaleUtil() {
		return scaleUtil;
	}

	@Override
	public EditListener getEditListener() {
		return editListener;
	}

	@Override
	public Bitmap getCropImage() {
		return cropImage;
	}

	@Override
	public StampCtrl getStampController() {
		return stampCtl;
	}

	public EditModel getEditModel() {
		return editModel;
	}

	//视图相关布局初始化
	private void initViews() {
		decoMainLayout = (TouchInterceptableLayout) findViewById(R.id.deco_main_layout);
		stagePhotoView = (ImageView) findViewById(R.id.picture_image);
		decoDetailMenuLayout = findViewById(R.id.deco_detail_menu_layout);
		beautyCloseBtn = findViewById(R.id.beauty_close_btn);
		beautySaveBtn = findViewById(R.id.next_btn);
		adjustImageViewSize();
	}

	private void initGnbButtonsAndScroll() {
		gnbCtrl = new GNBCtrl(this, editParam);
		gnbCtrl.initialize(onGNBClickListener, true);
	}

	//调节大小 设置预览图
	private void setPreviewSize() {
		int imgWidth = cropImage.getWidth();
		int imgHeight = cropImage.getHeight();

		EditPreviewSizeHelper.determinePreviewSize(owner, editModel, imgWidth, imgHeight);
	}

	private void adjustImageViewSize() {
		Size size = editModel.getDecoAreaSize();
		int width = size.width;
		int height = size.height;

		final View pictureImageParent = findViewById(R.id.picture_image_parent);
		// The same layout params object sizes both the picture parent and the detail menu to the
		// deco area.
		ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		pictureImageParent.setLayoutParams(params);
		decoDetailMenuLayout.setLayoutParams(params);
	}
	
	private View.OnClickListener onGNBClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Zooms according to the tapped button before the beauty UI switches tabs.
			gnbClickZoom(v.getId());
			switch (v.getId()) {
			case R.id.beauty_eyes_btn:
				beautyUIChanger.changeUIByGnb(EditType.BEAUTY_EYES);
				break;
			case R.id.beauty_face_btn:
				beautyUIChanger.changeUIByGnb(EditType.BEAUTY_FACE);
				break;
			case R.id.beauty_skin_btn:
				beautyUIChanger.changeUIByGnb(EditType.BEAUTY_SKIN);
				break;
			case R.id.beauty_color_btn:
				beautyUIChanger.changeUIByGnb(EditType.BEAUTY_COLOR);
				break;
			case R.id.beauty_touch_shape_btn:
				beautyUIChanger.changeUIByGnb(EditType.BEAUTY_TOUCH_SHAPE);
				break;
			case R.id.beauty_touch_skin_btn:
				beautyUIChanger.changeUIByGnb(EditType.BEAUTY_TOUCH_SKIN);
				break;
			case R.id.beauty_close_btn:
			    // Logs the close event, then tells the owner whether the user changed anything.
			    NStatHelper.sendEvent(AREA_CODE_MNU, "closebutton");
				owner.hideBeauty(isModifiedByUser());
				break;
			case R.id.next_btn:
			    // Logs the save event, and the owner then combines the result image.
			    NStatHelper.sendEvent(AREA_CODE_MNU, "beautysave");
				owner.combineBeautyImage();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public EditLayoutHolder getEditLayoutHolder() {
		return editLayoutHolder;
	}

	/**
	 * Minimal layout holder with no trash, detail, bottom area, long-click exclusion or manual
	 * mode; only the parent layout and deco area return real values.
	 */
	private EditLayoutHolder editLayoutHolder = new EditLayoutHolder() {

		@Override
		public void startTrashAnimation(boolean manualMode) {
		}

		@Override
		public void startDeleteAnimation(ImageView imageView) {
		}

		@Override
		public boolean isVisibleTrash() {
			return false;
		}

		@Override
		public boolean isVisibleDetail() {
			return false;
		}

		@Override
		public boolean isTextColorChangeMode() {
			return false;
		}

		@Override
		public ViewGroup getParentLayout() {
			return (ViewGroup) findViewById(R.id.deco_main_layout);
		}

		@Override
		public Rect getDecoArea() {
			// Returns the photo view's visible drawing rect in that view's own coordinates.
			final Rect decoArea = new Rect();
			stagePhotoView.getDrawingRect(decoArea);
			return decoArea;
		}

		@Override
		public boolean isBottomArea(float touchYPos) {
			return false;
		}

		@Override
		public boolean isDeleteAnimating() {
			return false;
		}

		@Override
		public boolean isIgnoreLongClickArea(Point touchPoint) {
			return false;
		}

		@Override
		public boolean isManualMode() {
			return false;
		}

		@Override
		public void bringToFrontBottomLayout() {
		}

		@Override
		public void bringToFrontStampViews() {
		}

	};

	public TooltipCtrl getToolTipCtrl() {
		return tooltipCtrl;
	}
	
	/**
	 * Face-related tabs zoom to the detected face region when one exists, and otherwise zoom to
	 * 1.1. Skin and color always zoom to 1.1, and close or save causes no zoom.
	 */
	private void gnbClickZoom(int id){
		switch (id) {
		case R.id.beauty_eyes_btn:
		case R.id.beauty_face_btn:
		case R.id.beauty_touch_shape_btn:
		case R.id.beauty_touch_skin_btn:
			if(beautyModel.faceRegion == null){
				beautyCtrl.zoomAnimation(1.1f);
			}else{
				beautyCtrl.faceScaleZoom();
			}
			break;
		case R.id.beauty_skin_btn:
		case R.id.beauty_color_btn:
			beautyCtrl.zoomAnimation(1.1f);
			break;
		}
	}

	public FilterHandler getFilterHandler() {
		return filterHandler;
	}

	public void beautyEndAnimation(EndAnimatorListener listener){
		// Animates the scale back to 1, and the listener is notified when the animation ends.
		scaleUtil.zoomWithAnimation(1f, listener);
	}

	public boolean isEdited(){
		return beautyCtrl.isEdited();
	}

    /**
     * Area code used for the NStat events sent from the close and save buttons.
     */
    public static final String AREA_CODE_MNU = "bty_mnu";

	public void showSaveProgress() {
		// Delegates to beautyCtrl, so it requires the controllers to have been created.
		beautyCtrl.showSaveProgress();
	}

	public void dismissSaveProgress() {
		beautyCtrl.dismissSaveProgress();
	}
}
