/*
 * Runs the photo-edit screen. When the activity is created it reads the edit parameters and source
 * bitmap from the hosting EditActivity, picks the bottom tab (GNB) to open, builds the views and
 * then the controllers in a fixed order, and ties them together through a shared EditModel,
 * listeners and a ScreenScaleUtil. Controllers reach one another through the EditCtrl getters this
 * fragment implements. Lifecycle callbacks, activity results, back presses and key events are
 * passed on to those controllers. State goes to and comes back from a Bundle, which may be the
 * system's saved state or one passed in an intent extra. A flag set when the image cannot be
 * loaded makes most callbacks return early.
 */
package com.welsatra.camera.open.activity.fragment;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.EditActivity;
import com.welsatra.camera.open.activity.FragmentStatus;
import com.welsatra.camera.open.activity.StampDrawActivity;
import com.welsatra.camera.open.activity.TextInputActivity;
import com.welsatra.camera.open.activity.TextTabActivity;
import com.welsatra.camera.open.activity.param.EditParam;
import com.welsatra.camera.open.activity.param.RequestConst;
import com.welsatra.camera.open.common.attribute.EditCtrl;
import com.welsatra.camera.open.common.billing.AbuseCheckHelper;
import com.welsatra.camera.open.common.billing.BillingFacade;
import com.welsatra.camera.open.common.helper.AlbumToCropChannel;
import com.welsatra.camera.open.common.helper.AnimatingAwareHelper;
import com.welsatra.camera.open.common.helper.AnimationHelper;
import com.welsatra.camera.open.common.helper.CustomToastHelper;
import com.welsatra.camera.open.common.helper.ExifHelper;
import com.welsatra.camera.open.common.helper.GlobalProfileHelper;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.ResourceItem;
import com.welsatra.camera.open.common.skin.SkinBuilder;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.strategy.DeviceStrategy;
import com.welsatra.camera.open.common.tooltip.TooltipCtrl;
import com.welsatra.camera.open.common.util.BusHolder;
import com.welsatra.camera.open.common.util.HandyFileCache;
import com.welsatra.camera.open.common.util.HandyMemCache;
import com.welsatra.camera.open.common.util.PermissionHelper;
import com.welsatra.camera.open.common.widget.TouchInterceptableLayout;
import com.welsatra.camera.open.common.widget.crop.CropView;
import com.welsatra.camera.open.common.widget.crop.CropViewMatrixHelper;
import com.welsatra.camera.open.common.widget.crop.CurtainView;
import com.welsatra.camera.open.common.widget.crop.utils.CropUtils;
import com.welsatra.camera.open.edit.bottom.EditUIChanger;
import com.welsatra.camera.open.edit.collage.controller.CollageCtrl;
import com.welsatra.camera.open.edit.collage.controller.CollageCtrlImpl;
import com.welsatra.camera.open.edit.collage.controller.NullCollageCtrlImpl;
import com.welsatra.camera.open.edit.controller.BHSTTransformation;
import com.welsatra.camera.open.edit.controller.DateTimeStampTransformation;
import com.welsatra.camera.open.edit.controller.DetailEditor;
import com.welsatra.camera.open.edit.controller.EditRestorable;
import com.welsatra.camera.open.edit.controller.FilterCtrl;
import com.welsatra.camera.open.edit.controller.FilterCtrlImpl;
import com.welsatra.camera.open.edit.controller.GNBCtrl;
import com.welsatra.camera.open.edit.controller.NullFilterCtrlImpl;
import com.welsatra.camera.open.edit.controller.NullTransformCtrlImpl;
import com.welsatra.camera.open.edit.controller.OriginalImageCtrl;
import com.welsatra.camera.open.edit.controller.PhotoTransformer;
import com.welsatra.camera.open.edit.controller.TransformCtrl;
import com.welsatra.camera.open.edit.controller.TransformCtrlImpl;
import com.welsatra.camera.open.edit.controller.TransparencyEditor;
import com.welsatra.camera.open.edit.controller.newmark.NewmarkCtrl;
import com.welsatra.camera.open.edit.filter.FilterHandler;
import com.welsatra.camera.open.edit.filter.FilterHandlerImpl;
import com.welsatra.camera.open.edit.filter.FilterModel;
import com.welsatra.camera.open.edit.filter.NullFilterHandlerImpl;
import com.welsatra.camera.open.edit.frame.FrameController;
import com.welsatra.camera.open.edit.frame.FrameCtrl;
import com.welsatra.camera.open.edit.frame.NullFrameCtrlImpl;
import com.welsatra.camera.open.edit.fx.Fx2Ctrl;
import com.welsatra.camera.open.edit.fx.Fx2CtrlImpl;
import com.welsatra.camera.open.edit.fx.NullFx2CtrlImpl;
import com.welsatra.camera.open.edit.helper.EditPreviewSizeHelper;
import com.welsatra.camera.open.edit.helper.MyStampHelper;
import com.welsatra.camera.open.edit.history.HistoryManagerFragment;
import com.welsatra.camera.open.edit.listener.EditListener;
import com.welsatra.camera.open.edit.listener.OnStateChangedListener;
import com.welsatra.camera.open.edit.listener.ScreenScaleChangedListener;
import com.welsatra.camera.open.edit.model.AspectRatio;
import com.welsatra.camera.open.edit.model.EditConst;
import com.welsatra.camera.open.edit.model.EditLayoutHolder;
import com.welsatra.camera.open.edit.model.EditModel;
import com.welsatra.camera.open.edit.model.EditType;
import com.welsatra.camera.open.edit.model.HistoryType;
import com.welsatra.camera.open.edit.model.PhotoInputType;
import com.welsatra.camera.open.edit.model.Size;
import com.welsatra.camera.open.edit.model.TextInfo;
import com.welsatra.camera.open.edit.model.TextTabType;
import com.welsatra.camera.open.edit.screenscale.ScreenScaleUtil;
import com.welsatra.camera.open.edit.stamp.EditGestureListener;
import com.welsatra.camera.open.edit.stamp.StampCtrl;
import com.welsatra.camera.open.edit.stamp.TrashCtrl;
import com.welsatra.camera.open.edit.text.TextColorCtrl;
import com.welsatra.camera.open.edit.util.CombinePhotoUtil;
import com.welsatra.camera.open.edit.util.StampUtil;
import com.welsatra.camera.open.edit.watermark.Watermark;
import com.welsatra.camera.open.motion.OutputInfo;
import com.welsatra.camera.open.resource.model.OverallContainer;
import com.welsatra.camera.open.resource.model.frame.FrameOverallContainer;
import com.welsatra.camera.open.resource.model.stamp.Stamp;
import com.welsatra.camera.open.resource.model.stamp.StampOverallContainer;
import com.welsatra.camera.open.shooting.controller.SaveTaskAdjuster;
import com.welsatra.common.android.utils.UriUtils;
import com.welsatra.common.android.utils.graphics.PointF;
import com.welsatra.common.android.utils.helper.CameraImageCacheHelper;
import com.welsatra.common.android.utils.helper.EditListHelper;
import com.welsatra.common.android.utils.helper.EndAnimationListener;
import com.welsatra.common.android.utils.helper.EndAnimatorListener;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.nstat.NStatSaveHelper;
import com.welsatra.common.android.utils.util.DeviceUtils;
import com.welsatra.common.android.utils.widget.CustomAlertDialog;
import com.nhn.android.common.image.filter.FilterOasisRenderer;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

/**
 * Controllers are given this fragment as their EditCtrl and call the getters below, so those
 * getters return null until onActivityCreated has passed its early returns. When the image fails
 * to load they stay null, apart from fx2Ctrl and transformCtrl, which start as null-object
 * implementations.
 */
public class EditFragment extends LoggingV4Fragment implements EditCtrl, EditRestorable, NewmarkCtrl.OnNewmarkLoadListener {
	
	/**
	 * Bundle keys for the open tab and the chosen filter model, written in onSaveInstanceState and
	 * read back in onActivityCreated.
	 */
	private static final String PARAM_CURRENT_GNB = "EDIT.PARAM_CURRENT_GNB";
	private static final String PARAM_CURRENT_FILTER = "EDIT.PARAM_CURRENT_FILTER";
	/**
	 * Horizontal scroll offset of the GNB bar, restored with a default of 0 when the key is
	 * absent.
	 */
	private static final String PARAM_GNB_SCROLL_POSITION_X = "paramGnbScrollPositionX";
	
	/**
	 * Stats category used for GNB button clicks and for the save event in sendNClick.
	 */
	public static final String AREA_CODE_MNU = "cmr_mnu";
	/**
	 * Collage photo request codes; branchActivityResult routes results with codes 7, 8 and 9 to
	 * the collage controller.
	 */
	public static final int REQ_CODE_COLLAGE_TAKE_PHOTO_FROM_CAMERA = 7;
	public static final int REQ_CODE_COLLAGE_TAKE_PHOTO_FROM_ALBUM = 8;
	public static final int REQ_CODE_COLLAGE_TAKE_PHOTO_FROM_CROP = 9;
	/**
	 * Text request codes; ResultHandler claims results with codes 3 and 4, and onBackPressed also
	 * passes code 4 to the text color controller.
	 */
	public static final int REQ_CODE_SELECT_FONT = 3;
	public static final int REQ_CODE_WRITE_TEXT = 4;

	private View rootView;
	private View nextBtn;
	private ImageView stagePhotoView;
	private EditModel editModel;
	private GNBCtrl gnbCtrl;
	private View bottomLayout;
	private View bottomUnlimitLayout;
	private PhotoTransformer photoTransformer;
	private FilterCtrl filterCtrl;
	private TouchInterceptableLayout decoMainLayout;
	private FrameCtrl frameCtrl;
	private StampCtrl stampCtrl;
	private TextColorCtrl textColorCtl;
	private NewmarkCtrl newmarkCtrl;
	private TooltipCtrl tooltipCtrl;
	private Watermark.Ctrl watermarkCtrl;
	/**
	 * Stays the null-object implementation for collage input, because only the non-collage branch
	 * of initController replaces it. Save, restore and back handling can therefore call it without
	 * a null check.
	 */
	private Fx2Ctrl fx2Ctrl = new NullFx2CtrlImpl();
	private CropView cropView;
	private CurtainView curtainView;
	private DetailEditor detailEditor;
	private TransparencyEditor transparencyEditor;
	private CurtainView stampCurtain;
	private OriginalImageCtrl originalImageCtrl;
	
	private ScreenScaleUtil scaleUtil;

	/**
	 * Like fx2Ctrl, replaced only for non-collage input, so collage sessions keep this null-object
	 * version.
	 */
	private TransformCtrl transformCtrl = new NullTransformCtrlImpl();
	private CollageCtrl collageCtl;
	private TrashCtrl trashCtrl;
	
	/**
	 * Delay in milliseconds before an album-crop result is passed to cropChannel. It is 1000 after
	 * restoring a non-collage session and is reset to 0 in onResume and after other results.
	 */
	private int delayActivityResult;

	private EditParam editParam;
	private EditGestureListener gestureListener;
	private CombinePhotoUtil combinePhotoUtil;

	private EditUIChanger editUIChanger;
	private FilterHandler filterHandler;
	private Handler handler = new Handler();
	/**
	 * True when the fragment starts without saved state. It becomes false when an intent bundle is
	 * used instead, and is cleared after the first onResume so the ready notification is sent
	 * once.
	 */
	boolean newCreated;
	private View galaxyView;

	/**
	 * cropSourceImage is the bitmap first loaded by the activity and is not changed here.
	 * cropImage is the current working image; setCropImage also copies it to the activity.
	 */
	private Bitmap cropImage;
	private Bitmap cropSourceImage;
	/**
	 * Prevents a second launch of the drawing activity while one is pending; onResume clears it
	 * when the user comes back.
	 */
	private boolean isStartedStampDraw;
	/**
	 * Width/height bounds for auto-crop. For example, a 4000x2000 image has ratio 2.0, which is
	 * above the upper bound, so a new session opens in the transform tab.
	 */
	private final float RATIO_MAX = 1.778f;
	private final float RATION_MIN = 0.562f;

	Bus bus;

	/**
	 * Set when the edit permission is missing on restore or when there is no source image.
	 * onResume, onPause and onActivityResult then return at once, and onDestroy only unregisters
	 * from the bus.
	 */
	private boolean imageLoadFail;
	private AlbumToCropChannel cropChannel;

	/**
	 * Read by the posted state-change runnable and by onClickNextBtn, so that no UI update or save
	 * starts while the fragment is paused.
	 */
	boolean paused = false;

	/**
	 * Handles results for text input, font selection and brush drawing before any other result
	 * routing is tried.
	 */
	private final ResultHandler resultHandler = new ResultHandler();
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registers on the global bus so onAbuseCheckResult receives events; both exit paths of
		// onDestroy unregister.
		super.onCreate(savedInstanceState);

		BusHolder.gBus.register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.edit_fragment, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// No saved state means a new session; the intent extra below can still turn this into a
		// restore.
		newCreated = savedInstanceState == null;

		// On restore without the edit permission, nothing else is set up; the fields stay null and
		// imageLoadFail makes later callbacks skip their work.
		if (!newCreated && !PermissionHelper.checkOnlyPermission(getActivity(), PermissionHelper.Entry.EDIT)) {
			imageLoadFail = true;
			return;
		} else {
			imageLoadFail = false;
		}

		// The activity's own bus, separate from the global BusHolder bus; EditModel is built on it
		// and RESUME/PAUSE are posted to it.
		bus = ((EditActivity) this.getActivity()).bus;
		
		editModel = new EditModel(bus);
		editParam = ((EditActivity) this.getActivity()).getEditParam();
		
		editModel.setPhotoInputType(editParam.photoInputType);
		
		if (editParam.photoInputType == PhotoInputType.COLLAGE) {
			editModel.setEditMode(EditMode.COLLAGE);
		}

		// The EXIF taken time of the input file is stored so that clickText can pass it to the
		// text input screen.
		if (editParam.getInputImageUri() != null) {
			String filePath = UriUtils.getFilePathFromMediaUri(getActivity().getContentResolver(), editParam.getInputImageUri());
			editModel.setTakenTime(ExifHelper.getExifTakenTimeDate(filePath));
		}

		cropSourceImage = ((EditActivity)getActivity()).getCropSourceImage();
		cropImage = ((EditActivity)getActivity()).getCropImage();

		// Every mode except collage needs a source bitmap. Without one, the fragment hides its
		// root view and asks the activity to show the load error.
		if (editModel.getEditMode() != EditMode.COLLAGE && cropSourceImage == null) {
			rootView.setVisibility(View.GONE);
			imageLoadFail = true;
			((EditActivity) this.getActivity()).showImageLoadError();
			return;
		}

		// 인텐트로 전달된 번들이 있으면 복원 번들로 사용한다.
		Bundle bundle = savedInstanceState;
		// A bundle passed by the launching intent takes priority over the system's saved state and
		// forces the restore branch.
		Bundle paramBundleInDeco = getActivity().getIntent().getBundleExtra("paramBundleInDeco"); 
		if (paramBundleInDeco != null) {
			newCreated = false;
			bundle = paramBundleInDeco;
		}
		
		// Default tab when nothing else applies, for example a new normal session whose start type
		// is NONE.
		EditType currentGNBType = EditType.FILTER;

		// For a new session, an explicit start type wins; after that, sketch input opens the
		// transform tab and collage mode opens the collage list.
		if (newCreated) {
			// [start] onCreate NEW
			EditType type = editParam.startEditType;

			// SKETCH MODE일 경우 자동 크롭 GNB 시작 
			if (type != EditType.NONE) {
				currentGNBType = type;
			} else if (editModel.getPhotoInputType() == PhotoInputType.SKETCH) {
				currentGNBType = EditType.TRANSFORM;
			} else if (editParam.getEditMode() == EditMode.COLLAGE) {
				editModel.setPhotoInputType(PhotoInputType.COLLAGE);

				currentGNBType = EditType.COLLAGE_LIST;
			}
		} else {
			// [start] onCreate RESTORE STATE

			currentGNBType = (EditType)bundle.getSerializable(PARAM_CURRENT_GNB);
			RectF croppedImageRect = bundle.getParcelable(KEY_CROPPED_IMAGE_RECT);
			editModel.setCroppedImageSize(croppedImageRect);
			editModel.setEditType(currentGNBType);
			editModel.setFilterModel((FilterModel) bundle.getSerializable(PARAM_CURRENT_FILTER));
		}

		// The crop channel is created before the controllers, but its callback reads stampCtrl and
		// editModel only when a result arrives.
		initCropChannel();
		boolean needCropMode = false;
		// 자동 크롭 모드 세팅. 비율이 정해진 비율 범위를 넘어설 경우 자동 크롭 모드. 
		if (updatePreviewSize() && newCreated == true) {
			needCropMode = true;
		}
		
		if (needCropMode) {
			currentGNBType = EditType.TRANSFORM;
		}

		// Order matters. initViews finds stagePhotoView and decoMainLayout, which initController
		// passes to the controllers, and decoMainLayout.init needs stampCtrl and gestureListener,
		// which initController creates.
		initViews();

		// needCropMode can only be true when newCreated is, so this flag equals newCreated.
		initGnbButtonsAndScroll(newCreated | needCropMode);

		initController(bundle);

		decoMainLayout.init(stampCtrl, gestureListener, editLayoutHolder, fx2Ctrl);

		if (editParam.photoInputType != PhotoInputType.COLLAGE) {
			// Auto-crop and the initial view matrix apply only to a single photo; collage input
			// has no source bitmap.
			photoTransformer.setAutoCrop(needCropMode);
			photoTransformer.initPhotoViewMatrix(cropSourceImage);

			// A new session that does not open in the transform tab gets its cropped rect replaced
			// by the non-crop-mode rect. That rect is computed from the current cropped rect and
			// the deco area size.
			if (newCreated && currentGNBType != EditType.TRANSFORM) {
				RectF noneCropModeRect = CropViewMatrixHelper.getNoneCropModeRect(
						editModel.getCroppedImageRect(), editModel.getDecoAreaSize());
				editModel.setCroppedImageSize(noneCropModeRect);
			}

			setCropImage(cropSourceImage);
		} else {
			// A restored collage is first switched to the collage list; the general changeUIByGnb
			// call below then moves to the saved tab.
			if (!newCreated) {
				// 콜라쥬 기본값
				editUIChanger.changeUIByGnb(EditType.COLLAGE_LIST);
			}
		}

		AspectRatio.computeAll(getActivity());

		delayActivityResult = 0;

		// Controllers restore in this order only on the restore path. Filter, transform, frame and
		// fx2 state exist only for a single photo, and restoring them sets the album-crop delay to
		// 1000 ms.
		if (!newCreated) {
			int gnbScrollPositionX = bundle.getInt(PARAM_GNB_SCROLL_POSITION_X, 0);

			gnbCtrl.moveToX(gnbScrollPositionX);

			if (editParam.photoInputType != PhotoInputType.COLLAGE) {
				filterCtrl.onRestoreState(bundle);
				photoTransformer.onRestoreInstanceState(bundle);
				frameCtrl.onRestoreState(bundle);
				fx2Ctrl.onRestoreState(bundle);

				delayActivityResult = 1000;
			}

			watermarkCtrl.onRestoreState(bundle);

			// 스티커 데이터 로딩 
			stampCtrl.onRestoreState(bundle);

			cropChannel.onRestoreState(bundle);

			collageCtl.onRestoreState(bundle);
			
			editUIChanger.onRestore();
		}

		// The UI is switched to the chosen tab only after every controller exists and has restored
		// its state.
		editUIChanger.changeUIByGnb(currentGNBType);

		// 콜라주로 새로 시작할 때 전달된 사진 목록을 로드한다.
		if (newCreated && currentGNBType == EditType.COLLAGE_LIST && editParam.arrayList != null) {
			handler.post(() -> {
				try {
					collageCtl.initUriList(editParam.arrayList);
				} catch (Exception e) {
					((EditActivity)EditFragment.this.getActivity()).showErrorDialog(EditActivity.InitPhotoResultType.CANNOT_LOAD_FROM_FILE);
				}
			});
		}
	}

	/**
	 * Replaces the working image and recomputes the preview size from the new bitmap's dimensions.
	 * It assigns the field directly and does not call setCropImage, so the activity's copy is not
	 * updated here.
	 */
	public void changeBitmap(Bitmap bitmap) {
		cropImage = bitmap;

		EditPreviewSizeHelper.determinePreviewSize(getActivity(), editModel, bitmap.getWidth(), bitmap.getHeight());

		photoTransformer.changeImage(bitmap);
		transformCtrl.changeBitmap(bitmap, true);
	}

	/**
	 * Returns whether the source ratio falls outside the auto-crop bounds. For example, 1080x2400
	 * gives 0.45, which is below the lower bound, so it returns true; 3000x4000 gives 0.75, which
	 * is inside, so it returns false. Without a source bitmap (collage) the preview size is
	 * computed from 0x0 and the result is false.
	 */
	private boolean updatePreviewSize() {
		int width = 0;
		int height = 0;
		boolean needCropMode = false;
		if (cropSourceImage != null) {
			width = cropSourceImage.getWidth();
			height = cropSourceImage.getHeight();

			float ratio = (float) width / (float) height;
			// 비율이 허용 범위를 벗어나면 자동 크롭 모드가 필요하다.
			if (ratio > RATIO_MAX || ratio < RATION_MIN) {
				needCropMode = true;
			}
		}

		EditPreviewSizeHelper.determinePreviewSize(getActivity(), editModel, width, height);

		return needCropMode;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Nothing was initialised when the image failed to load, so the controllers are null and
		// must not be touched.
		if (imageLoadFail) {
			return;
		}

		tryAbuseCheck();

		filterCtrl.onResume();

		// Results for a recreated fragment are delivered before onResume, so the 1000 ms
		// album-crop delay covers only those; later results go without delay.
		delayActivityResult = 0;

		bus.post(FragmentStatus.RESUME);

		isStartedStampDraw = false;
		// The save button image is recomputed here because changes made while paused skip the
		// posted refresh.
		editUIChanger.setNextBtnImgToSave(buildSaveBtnVisible());
		
		paused = false;
		
		transformCtrl.lazyInitTransformView();
		
		CameraImageCacheHelper.clearMemoryCache(false);
		frameCtrl.onResume();
		editUIChanger.activateUiIfNecessary();
		
		setOverlapBtnVisibility(true, false);
		
		GlobalProfileHelper.INSTANCE.tock("ImageDecoActivity.onResume");

		// The first resume of a new session clears the flag and notifies SaveTaskAdjuster exactly
		// once.
		if (newCreated) {
			newCreated = false;
			
			SaveTaskAdjuster.INSTANCE.notifyEditReady(editParam);
		}
		
		NStatHelper.sendAppStart();
		
		// Pairs with cancelBlock in onPause, so the transformer's block runs only while the
		// transform tab is in the foreground.
		if (editModel.getEditType() == EditType.TRANSFORM) {
			photoTransformer.resumeBlock();
		}
		
		// onNewmarkLoaded further down is the load-listener method this fragment implements for
		// the newmark controller.
		newmarkCtrl.load();
	}

	/**
	 * Runs the billing abuse check only after both the stamp and the frame containers report
	 * DOWNLOADED; onAbuseCheckResult is subscribed for its result type.
	 */
	public void tryAbuseCheck() {
		if (StampOverallContainer.instance().getStatus() == OverallContainer.Status.DOWNLOADED
				&& FrameOverallContainer.instance().getStatus() == OverallContainer.Status.DOWNLOADED) {
			BillingFacade.instance().abuseCheck(getActivity());
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		if (imageLoadFail) {
			return;
		}

		// Stops the transform block started in onResume before the PAUSE event is posted.
		if (editModel.getEditType() == EditType.TRANSFORM) {
			photoTransformer.cancelBlock();
		}
		
		bus.post(FragmentStatus.PAUSE);
		
		paused = true;
	}

	@Override
	public Bitmap getCropSourceImage() {
		return cropSourceImage;
	}

	@Override
	public Bitmap getCropImage() {
		return cropImage;
	}

	@Override
	public void setCropImage(Bitmap bitmap) {
		// The field is set even when the fragment is detached; only the copy to the activity is
		// skipped when getActivity returns null.
		cropImage = bitmap;

		EditActivity activity = (EditActivity)getActivity();
		if (activity == null) {
			return;
		}

		activity.setCropImage(bitmap);
	}

	@Override
	public EditModel getEditModel() {
		return editModel;
	}

	@Override
	public GNBCtrl getGNBCtrl() {
		return gnbCtrl;
	}

	@Override
	public PhotoTransformer getPhotoTransformer() {
		return photoTransformer;
	}

	@Override
	public FrameCtrl getFrameCtrl() {
		return frameCtrl;
	}

	@Override
	public FilterHandler getFilterHandler() {
		return filterHandler;
	}

	/**
	 * Controllers call this on any edit. The refresh is posted to the main-thread handler and
	 * dropped while paused, because onResume recomputes the save button anyway.
	 */
	private OnStateChangedListener onStateChangedListener = new OnStateChangedListener() {
		@Override
		public void onStateChanged() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (paused) {
						return;
					}

					editUIChanger.setNextBtnImgToSave(buildSaveBtnVisible());
				}
			});
		}
	};

	@Override
	public OnStateChangedListener getOnStateChangedListener() {
		return onStateChangedListener;
	}

	@Override
	public TooltipCtrl getToolTipCtrl() {
		return tooltipCtrl;
	}

	@Override
	public Fx2Ctrl getFx2Ctrl() {
		return fx2Ctrl;
	}

	@Override
	public StampCtrl getStampCtrl() {
		return stampCtrl;
	}

	@Override
	public FilterCtrl getFilterCtrl() {
		return filterCtrl;
	}

	@Override
	public TransformCtrl getTransformCtrl() {
		return transformCtrl;
	}

	public DetailEditor getDetailEditor() {
		return detailEditor;
	}

	@Override
	public TextColorCtrl getTextColorController() {
		return textColorCtl;
	}

	@Override
	public CollageCtrl getCollageController() {
		return collageCtl;
	}

	@Override
	public NewmarkCtrl getNewmarkCtrl() {
		return newmarkCtrl;
	}

	@Override
	public ScreenScaleUtil getScaleUtil() {
		return scaleUtil;
	}

	@Override
	public EditUIChanger getEditUiChanger() {
		return editUIChanger;
	}

	@Override
	public Watermark.Ctrl getWatermarkCtrl() {
		return watermarkCtrl;
	}

	@Override
	public TouchInterceptableLayout getTouchInterceptableLayout() {
		return decoMainLayout;
	}

	@Override
	public OriginalImageCtrl getOriginalImageCtrl() {
		return originalImageCtrl;
	}

	@Override
	public void setSaveButtonEnable(boolean enable) {
		nextBtn.setClickable(enable);
	}
	
	/**
	 * With onSave true, the detail button is toggled only in beauty mode, so a save in edit mode
	 * leaves it as it was. With onSave false it is always toggled.
	 */
	public void setOverlapBtnVisibility(boolean visibility, boolean onSave) {
		if (onSave) {
			if (editParam.getEditMode() == EditMode.BEAUTY) {
				filterCtrl.setDetailBtnVisibility(visibility);
			}
		} else {
			filterCtrl.setDetailBtnVisibility(visibility);
		}
	}

	public boolean buildSaveBtnVisible() {
		return computeSaveBtnVisible();
	}

	/**
	 * The && is evaluated before ?:, so the result is false when saving is not allowed or the
	 * transformer was never created.
	 */
	public boolean isModifiedByUser() {
		// Without a transformer initialization stopped early and no controller exists to ask.
		return editParam.ableToSaveImage && photoTransformer != null ? isModified() : false;
	}

	/**
	 * Uses isChanged rather than isModified; the two differ only in how the collage and watermark
	 * controllers are asked.
	 */
	private boolean computeSaveBtnVisible() {
		return editParam.ableToSaveImage ? isChanged() : false;
	}

	/**
	 * Skin resources applied by initViews: selectable foregrounds for the GNB buttons, plus a
	 * confirm image and a ripple background for the next button.
	 */
	static ResourceItem[] items = {
			new ResourceItem(R.id.transform_btn, ResType.IMAGE, StyleGuide.SELECTABLE_FG)
			, new ResourceItem(R.id.filter_fx2_btn, ResType.IMAGE, StyleGuide.SELECTABLE_FG)
			, new ResourceItem(R.id.frame_btn, ResType.IMAGE, StyleGuide.SELECTABLE_FG)
			, new ResourceItem(R.id.stamp_btn, ResType.IMAGE, StyleGuide.SELECTABLE_FG)
			, new ResourceItem(R.id.watermark_btn, ResType.IMAGE, StyleGuide.SELECTABLE_FG)
			, new ResourceItem(R.id.brush_btn, ResType.IMAGE, StyleGuide.SELECTABLE_FG)
			, new ResourceItem(R.id.text_btn, ResType.IMAGE, StyleGuide.SELECTABLE_FG)
			, new ResourceItem(R.id.next_btn, ResType.IMAGE, StyleGuide.CONFIRM_BTN)
			, new ResourceItem(R.id.next_btn, ResType.BG, Option.RIPPLE_DEEPCOPY, StyleGuide.SIMPLE_ALPHA)
	};

	/**
	 * The filter button gets its own state list. StateListDrawable uses the first state set that
	 * matches, and an empty set matches everything, so the selected state has to be added before
	 * it.
	 */
	private void applySkinFilterGNB() {
		StateListDrawable stateListDrawable = new StateListDrawable();

		// 선택 상태
		stateListDrawable.addState(
				new int[]{android.R.attr.state_selected},
				getResources().getDrawable(R.drawable.gnb_btn_02effect_on));

		// Default state, 반드시 맨 마지막에
		stateListDrawable.addState(
				new int[]{}, StyleGuide.SIMPLE_FG.build(getResources().getDrawable(R.drawable.gnb_btn_02effect_off_skin_flat), Option.DEEPCOPY));

		((ImageButton) findViewById(R.id.filter_btn)).setImageDrawable(stateListDrawable);
	}

	private void initViews() {
		new SkinBuilder(this, items).apply();

		applySkinFilterGNB();

		decoMainLayout = (TouchInterceptableLayout) findViewById(R.id.deco_main_layout);
		cropView = (CropView) findViewById(R.id.picture_cropview);
		curtainView = (CurtainView) findViewById(R.id.picture_curtain);
		stampCurtain = (CurtainView) findViewById(R.id.stamp_curtain);
		curtainView.setSyncCurtain(stampCurtain);
		stagePhotoView = (ImageView) findViewById(R.id.picture_image);
		stagePhotoView.setImageBitmap(cropSourceImage);

		nextBtn = findViewById(R.id.next_btn);
		nextBtn.setOnClickListener(view -> onClickNextBtn(view));
		nextBtn.requestFocus();

		bottomLayout = findViewById(R.id.bottom_layout);
		bottomUnlimitLayout = findViewById(R.id.bottom_unlimit_layout);
		
		galaxyView = findViewById(R.id.galaxy_view);
		// The extendable display height is updated and the preview size recomputed whenever this
		// view's top or bottom changes. For example, top 0 and bottom 2000 store 2000; the
		// auto-crop result is ignored here.
		galaxyView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
			if (top != oldTop || bottom != oldBottom) {
				int extendableDisplayHeight = bottom - top;
				DeviceUtils.setExtendableDisplayHeight(extendableDisplayHeight);

				updatePreviewSize();
			}
		});
	}

	/**
	 * The GNB controller is created before initController, so controllers built there can already
	 * get it through getGNBCtrl.
	 */
	private void initGnbButtonsAndScroll(boolean needCropMode) {
		gnbCtrl = new GNBCtrl(this, editParam);
		gnbCtrl.initialize(onGNBClickListener, needCropMode);
	}

	public Bitmap getCollageOriginalImage() {
		return getCollageOriginalImage(DeviceStrategy.strategy.getMaxEditSize());
	}

	/**
	 * Builds the collage bitmap at a 4:3 landscape size with integer division; for example, 2048
	 * gives 2048x1536 and 1000 gives 1000x750. On null it shows a memory warning and finishes the
	 * activity, but still returns null to the caller.
	 */
	public Bitmap getCollageOriginalImage(int maxEditSize) {
		int rootLength = maxEditSize;
		int imgH = rootLength * 3 / 4;

		Bitmap bgBitmap = collageCtl.createCollageBitmap(rootLength, imgH);

		if (bgBitmap == null) { //메모리 부족일 경우
			CustomToastHelper.showWarn(getActivity(), R.string.exception_out_of_memory);
			getActivity().finish();
		}

		return bgBitmap;
	}

	private void initCropChannel() {
		cropChannel = new AlbumToCropChannel(
				this, AlbumToCropChannel.StrategyType.PHOTO_STAMP, (uri, bitmap, result) -> {
			// A cancelled or failed crop clears the stamp selection.
			if (bitmap == null) {
				stampCtrl.selectStamp(null, EditType.STAMP);
				return;
			}
			
			// 크롭 결과 저장.
			editModel.setBorderLastEdit(result.borderLastEdit);
			
			// The cropped bitmap is selected as a stamp right away. It is selected again and
			// placed at the centre only after the asynchronous save to the user's stamp history
			// reports success.
			Stamp item = Stamp.valueOf(MyStampHelper.getImageFilePath(uri, false), result.getDisplayScale(), bitmap.getWidth(), bitmap.getHeight());
			stampCtrl.selectStamp(item, EditType.STAMP);

			MyStampHelper.MyStampParam saveParam = new MyStampHelper.MyStampParam.Builder(HistoryType.MYSTAMP_PHOTO, uri)
					.setBitmap(bitmap).setUri(uri).setMakeThumb(true).setScale(result.getDisplayScale())
					.build();
			MyStampHelper.saveAsyncWithProgress(getContext(), saveParam, success -> {
				if (!success) {
					CustomToastHelper.showWarn(getContext(), R.string.failed_to_load_photo_for_editing);
					return;
				}

				stampCtrl.selectStamp(item, EditType.STAMP);

				stampCtrl.addStamp(StampUtil.getCenterPosition(editModel), false);
				editUIChanger.refreshCurrentBottomUI();
			});
		});
	}

	/**
	 * Creation order follows the dependencies. StampCtrl needs detailEditor and
	 * transparencyEditor; CombinePhotoUtil needs every controller; ScreenScaleUtil needs
	 * CombinePhotoUtil; the gesture listener is wired to the controllers before EditUIChanger is
	 * created; the collage controller restores last.
	 */
	private void initController(Bundle savedInstanceState) {
		trashCtrl = new TrashCtrl(getActivity(), editLayoutHolder);
		newmarkCtrl = new NewmarkCtrl(this);
		tooltipCtrl = new TooltipCtrl(getActivity(), decoMainLayout);
		photoTransformer = new PhotoTransformer(getActivity(), this);
		originalImageCtrl = new OriginalImageCtrl(this);
		watermarkCtrl = new Watermark.Ctrl(getActivity(), this, editListener);
		FilterOasisRenderer filterOasisRenderer = (FilterOasisRenderer)getActivity().findViewById(R.id.renderer);

		// Collage input gets null-object filter, filter handler and frame implementations, and
		// keeps the default fx2 and transform fields.
		if (editModel.getPhotoInputType() == PhotoInputType.COLLAGE) {
			filterCtrl = NullFilterCtrlImpl.NULL;
			filterHandler = new NullFilterHandlerImpl();
			frameCtrl = new NullFrameCtrlImpl();

			detailEditor = new DetailEditor(findViewById(R.id.edit_layout_detail), filterOasisRenderer, editModel);
		} else {
			filterHandler = new FilterHandlerImpl(stagePhotoView, filterOasisRenderer, onStateChangedListener, getActivity(), editParam.getEditMode());
			filterHandler.init(cropSourceImage);
			fx2Ctrl = new Fx2CtrlImpl(getActivity(), this);
			filterCtrl = new FilterCtrlImpl(getActivity(), this, bus);
			filterCtrl.init(cropSourceImage);

			detailEditor = new DetailEditor(findViewById(R.id.edit_layout_detail), filterOasisRenderer, editModel);

			frameCtrl = new FrameController(this, editModel);
			transformCtrl = new TransformCtrlImpl(getActivity(), this);
		}

		transparencyEditor = new TransparencyEditor(findViewById(R.id.edit_layout_detail_opacity));

		// These static references are set to null again in onDestroy.
		DateTimeStampTransformation.setDetailEditor(detailEditor);
		BHSTTransformation.setDetailEditor(detailEditor);

		stampCtrl = new StampCtrl(
				getActivity(), this, editListener, onStateChangedListener, editModel, editLayoutHolder, stagePhotoView, transparencyEditor);

		textColorCtl = new TextColorCtrl(this, stampCtrl, editModel, onStateChangedListener);
		textColorCtl.lazyInit();

		// The collage choice depends on the edit mode in editParam, while the filter choice above
		// depends on the photo input type in editModel.
		if (editParam.getEditMode() == EditMode.COLLAGE) {
			int maxHeight = editModel.getDecoAreaSize().height;
			collageCtl = new CollageCtrlImpl(this, maxHeight, onStateChangedListener, editListener, tooltipCtrl, editParam.isCollageTestMode, editModel);
		} else {
			collageCtl = new NullCollageCtrlImpl();
		}
		
		// The stored pixel size is the square of the max edit size; for example, 2048 gives
		// 4,194,304. The text activities receive this value.
		int maxLength = DeviceStrategy.strategy.getMaxEditSize();
		editModel.setOriginalImgPixelSize(maxLength * maxLength);

		combinePhotoUtil = new CombinePhotoUtil(filterCtrl, frameCtrl, stampCtrl, collageCtl, photoTransformer, editModel, filterHandler, watermarkCtrl);

		scaleUtil = new ScreenScaleUtil(this, editModel, combinePhotoUtil, new ScreenScaleChangedListener() {
			@Override
			public void onShowScaledCombineView(boolean show) {
				// While the scaled combined view is shown, the curtain closes and the frame is
				// hidden; in collage mode the crop view is hidden as well.
				if (show) {
					curtainView.close();
					frameCtrl.setFrameVisibility(View.GONE);
				} else {
					curtainView.open();
					frameCtrl.setFrameVisibility(View.VISIBLE);
				}

				if (editModel.getEditMode() == EditMode.COLLAGE) {
					cropView.setVisibility(show ? View.GONE : View.VISIBLE);
				}
			}

			@Override
			public void onCurrentScaleMatrixChanged(Matrix matrix, float rootScale,
													boolean rotateStamp, boolean rotateCollage) {
				stampCtrl.applyScale(matrix);
				collageCtl.applyScale(matrix);

				// Stamps, collage and stamp curtain use the matrix unchanged. The copy for the
				// original-image view is adjusted first.
				Matrix matrixCopy = new Matrix(matrix);

				if (!matrixCopy.isIdentity()) {
					// 원본 이미지 배율과 여백(좌, 상)을 반영한다.
					Matrix preMatrix = new Matrix();
					RectF src = getImageRect();
					RectF dst = new RectF(0, 0, stagePhotoView.getWidth(), stagePhotoView.getHeight());
					// START fitting maps the image rect into the photo view's bounds, so a
					// 2000x1500 image in a 1000x750 view gives a scale of 0.5. That scale is
					// applied before the zoom, and the left and top margins are added after it,
					// scaled by rootScale.
					preMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.START);
					float scale = CropUtils.getScale(preMatrix);
					matrixCopy.preScale(scale, scale);

					matrixCopy.postTranslate(editModel.getLeftMargin() * rootScale, editModel.getTopMargin() * rootScale);
				}

				stampCurtain.applyMatrix(matrix);

				// Only edit mode shows the original image, so other modes leave its matrix alone.
				if (editModel.getEditMode() == EditMode.EDIT) {
					originalImageCtrl.setImageMatrix(matrixCopy);
				}
			}

			@Override
			public void onResetScale() {
				// Reset returns the original image to an identity matrix and the crop view to
				// visible, undoing what onShowScaledCombineView changed.
				originalImageCtrl.setImageMatrix(new Matrix());
				
				cropView.setVisibility(View.VISIBLE);
				stampCtrl.resetScale();
				collageCtl.applyScale(new Matrix());
			}

			@Override
			public boolean isStampMode() {
				return stampCtrl.isStampMode();
			}
		});

		filterCtrl.setScaleUtil(scaleUtil);

		stampCtrl.setScaleUtil(scaleUtil);
		watermarkCtrl.setScaleUtil(scaleUtil);

		gestureListener = new EditGestureListener(getActivity(),
				stampCtrl, stampCtrl, editLayoutHolder);
		gestureListener.setFrameCtrl(frameCtrl);
		gestureListener.setWatermarkCtrl(watermarkCtrl);
		gestureListener.setFilterCtrl(filterCtrl);
		gestureListener.setFx2Ctrl(fx2Ctrl);

		filterCtrl.setDecoGestrueListener(gestureListener);
		editLayoutHolder.getParentLayout().setOnTouchListener(gestureListener);
		stampCtrl.setEditor(detailEditor);

		editUIChanger = new EditUIChanger(this, this);
		gestureListener.setEditUIChanger(editUIChanger);
		stampCtrl.setStampMode(false);

		collageCtl.setGestureListener(gestureListener);
		collageCtl.initController(stampCtrl, editLayoutHolder, savedInstanceState);
	}
	
	/**
	 * In edit mode the source rect comes from the current crop bitmap's pixels; other modes use
	 * the cropped image size stored in the model.
	 */
	private RectF getImageRect() {
		RectF src = new RectF();

		if (editModel.getEditMode() == EditMode.EDIT) {
			src.set(0, 0, getCropImage().getWidth(), getCropImage().getHeight());
		} else {
			src.set(0, 0, editModel.getCroppedImageSize().width, editModel.getCroppedImageSize().height);
		}

		return src;
	}

	public EditListener getEditListener() {
		return editListener;
	};

	/**
	 * A field initialiser, so it exists before initController passes it to the trash, stamp,
	 * gesture and collage controllers. isShow records whether the trash is currently shown.
	 */
	private EditLayoutHolder editLayoutHolder = new EditLayoutHolder() {
		private boolean isShow;

		@Override
		public ViewGroup getParentLayout() {
			return (ViewGroup) EditFragment.this.findViewById(R.id.deco_main_layout);
		}

		@Override
		public Rect getDecoArea() {
			Rect decoArea = new Rect();
			// The float cropped rect is rounded to whole pixels for touch hit tests.
			editModel.getCroppedImageRect().round(decoArea);
			return decoArea;
		}

		@Override
		public boolean isManualMode() {
			// Manual mode, which blocks global stamp touches, applies when the collage model
			// ignores global touches, when stamps are not controllable, or when the inflated
			// filter manual layout is visible.
			if (collageCtl.getCollageModel().getIgnoreGlobalTouchEventFlag()) {
				return true;
			}

			if (!editModel.isStampControllable()) {
				return true;
			}

			View manualModeLayout = EditFragment.this.findViewById(R.id.filter_manual_mode_layout_inflated_id);
			return manualModeLayout != null && manualModeLayout.getVisibility() == View.VISIBLE;
		}

		@Override
		public boolean isTextColorChangeMode() {
			View textColorLayout = EditFragment.this.findViewById(R.id.text_bottom_color_top_inflated_id);
			if (textColorLayout == null) {
				return false;
			}

			return textColorLayout.getVisibility() == View.VISIBLE;
		}

		@Override
		public boolean isBottomArea(float y) {
			// y is below the deco area when it is greater than the area's height, with the height
			// given in the same coordinates.
			return editModel.getDecoAreaSize().height < y;
		}

		@Override
		public void bringToFrontBottomLayout() {
			editUIChanger.bringToFrontPreview();
			bottomLayout.bringToFront();
			bottomUnlimitLayout.bringToFront();
			collageCtl.bringToFrontFloatingSection();
			decoMainLayout.requestLayout();
		}

		@Override
		public void bringToFrontStampViews() {
			stampCtrl.bringToFrontStampViews();
		}

		@Override
		public boolean isVisibleDetail() {
			return detailEditor.isVisible() || filterCtrl.isManualLayoutVisible() || transparencyEditor.isVisible();
		}

		@Override
		public boolean isVisibleTrash() {
			return isShow;
		}

		@Override
		public void startTrashAnimation(boolean show) {
			// Repeated calls with the same value are ignored, so the trash and bottom-layout
			// animations run only on a real change.
			if (isShow == show) {
				return;
			}

			isShow = show;
			trashCtrl.changeTrashImage(show);

			// 휴지통이 보이는 동안 하단 레이아웃은 숨긴다.
			final int visibility = show ? View.INVISIBLE : View.VISIBLE;
			collageCtl.setVisibleFloatingSection(!show);

			// The new visibility is set when each slide animation ends, so the bottom layouts stay
			// visible while sliding out.
			AnimationHelper.switchVerticalityAnimation(bottomUnlimitLayout, !show, new EndAnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					bottomUnlimitLayout.setVisibility(visibility);
				}
			});
			AnimationHelper.switchVerticalityAnimation(bottomLayout, !show, new EndAnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					bottomLayout.setVisibility(visibility);
				}
			});
		}

		@Override
		public void startDeleteAnimation(ImageView view) {
			// The focused stamp is deleted only after the delete animation finishes.
			trashCtrl.runDeleteAnimation(view, new EndAnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					stampCtrl.deleteFocusedStampForDrag();
				}
			});
		}

		@Override
		public boolean isDeleteAnimating() {
			return trashCtrl.isDeleteAnimatingNow();
		}

		@Override
		public boolean isIgnoreLongClickArea(Point point) {
			// The point is not used; long clicks are ignored anywhere while the beauty
			// original-toggle button is pressed.
			View originalToggleBtn = EditFragment.this.findViewById(R.id.beauty_original_toggle_btn);
			return originalToggleBtn != null && originalToggleBtn.isPressed();
		}
	};

	private EditListener editListener = new EditListener() {
		@Override
		public void onStampSelected(EditType editType) {
			EditType curEditType = editModel.getEditType();

			// A change is skipped when the type is unchanged or when moving between two collage
			// types, so the collage UI is not rebuilt.
			if (curEditType == editType) {
				return;
			}

			if (curEditType.isCollageType() && editType.isCollageType()) {
				return;
			}

			editUIChanger.changeUIByGnb(editType);
		}

		@Override
		public void onProgressStatusChanged(boolean init) {
			// Overlap buttons are hidden at once when progress starts. Showing them again is
			// posted so it happens after the current message.
			if (init) {
				setOverlapBtnVisibility(false, false);
			} else {
				new Handler().post(() -> setOverlapBtnVisibility(true, false));
			}
		}

		@Override
		public void onImageSizeChanged(Rect rect) {
			// A new image size means the preview size and aspect ratios are recomputed before the
			// crop curtain and stamp curtain are reset to the new rect.
			EditPreviewSizeHelper.determinePreviewSize(getActivity(), editModel, rect.width(), rect.height());
			AspectRatio.computeAll(getActivity());
			
			RectF croppedImageRect = new RectF();
			croppedImageRect.set(rect);

			editModel.setCroppedImageSize(croppedImageRect);
			cropView.startCurtainMode(croppedImageRect);
			stampCurtain.setCurtain(croppedImageRect);
			collageCtl.bringToFrontOverlayButtons();
		}

		@Override
		public void resetAll() {
			stampCtrl.clearAllStamp();
		}

		@Override
		public void changeGnb(EditType editType) {
			editUIChanger.changeUIByGnb(editType);
		}

		@Override
		public void setCollageFreeMode(boolean freeMode) {
			stampCtrl.setAllVisible(!freeMode);
			stampCtrl.setVisibleOverlayButton(!freeMode);
			watermarkCtrl.setCollageFreeMode(freeMode);
		}

		@Override
		public boolean isVisibleDetail() {
			return detailEditor.isVisible() || filterCtrl.isManualLayoutVisible() || transparencyEditor.isVisible();
		}
	};

	private View.OnClickListener onGNBClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// A tap while the crop animation runs only cancels the animation and does not change
			// the tab.
			if (photoTransformer.isCropAnimation()) {
				photoTransformer.cancelCropAnimation();
				return;
			}

			EditType editType = EditType.NONE;
			String nStatLabel = null;

			switch (view.getId()) {
			case R.id.filter_btn: {
				editType = EditType.FILTER;
				nStatLabel = "filterbutton";
				break;
			}
			// The beauty button hands off to the activity and returns, so editType stays NONE and
			// no tab change happens.
			case R.id.beauty_btn:
				((EditActivity) getActivity()).loadingAndBeauty();
				NStatHelper.sendEvent(AREA_CODE_MNU, "beautybutton");
				return;
			case R.id.frame_btn: {
				editType = EditType.FRAME;
				nStatLabel = "framebutton";
				break;
			}
			case R.id.watermark_btn: {
				editType = EditType.WATERMARK;
				nStatLabel = "watermarkbutton";
				break;
			}
			case R.id.stamp_btn: {
				editType = EditType.STAMP;
				nStatLabel = "stampbutton";
				break;
			}
			case R.id.transform_btn: {
				editType = EditType.TRANSFORM;
				nStatLabel = "editcropbutton";
				break;
			}
			case R.id.brush_btn: {
				editType = EditType.BRUSH;
				nStatLabel ="brushbutton";
				break;
			}
			case R.id.text_btn: {
				editType = EditType.TEXT;
				nStatLabel = "textbutton";
				break;
			}
			case R.id.filter_fx2_btn: {
				editType = EditType.FILTER_FX2;
				nStatLabel = "vignettfocusbutton";
				break;
			}
			case R.id.collage_detail_btn: {
				editType = EditType.COLLAGE_DETAIL;
				nStatLabel = "collagecustomizebutton";
				break;
			}
			case R.id.collage_layout_btn: {
				editType = EditType.COLLAGE_LIST;
				nStatLabel = "layoutbutton";
				break;
			}
			}
			
			// Unknown ids and taps on the tab already open change nothing.
			if (editType == EditType.NONE) {
				return;
			}

			if (editModel.getEditType() == editType) {
				return;
			}

			changeGnb(view, editType, nStatLabel);
		}
	};

	/**
	 * The tab does not change if the button is disabled, a tab change is still in progress, or any
	 * animation is running. A null view skips only the clickable check.
	 */
	private void changeGnb(View v, EditType editType, String nStatLabel) {
		if (v != null && !v.isClickable()) {
			return;
		}

		if (editUIChanger.isChangingUIByGnb()) {
			return;
		}

		if (AnimatingAwareHelper.isAnimating()) {
			return;
		}

		if (nStatLabel != null) {
			sendEvent(AREA_CODE_MNU, nStatLabel);
		}

		// Any zoom is reset with animation before the new tab's UI is built.
		scaleUtil.resetWithAnimation();

		editUIChanger.changeUIByGnb(editType);
	}

	@Override
	public void onNewmarkLoaded() {
		// A newmark flag is set on every EditType, and then the open bottom UI is refreshed to
		// show it.
		for (EditType editType : EditType.values()) {
			editUIChanger.setNewmark(editType, newmarkCtrl.hasNewmarkGNB(editType));
		}

		editUIChanger.refreshCurrentBottomUI();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (imageLoadFail) {
			return;
		}

		// The collage palette gets the first chance at every result, even one with a null intent;
		// the other handlers need an intent.
		if (collageCtl != null && collageCtl.onPaletteGalleryResult(requestCode, resultCode, intent)) {
			return;
		}

		if (intent == null) {
			return;
		}

		if (resultHandler.handle(requestCode, resultCode, intent)) {
			return;
		}

		// Album-crop results are delayed by delayActivityResult, which is 1000 ms right after a
		// restore, so restored controllers are in place first.
		if (cropChannel != null && cropChannel.isAlbumCropRequest(requestCode)) {
			handler.postDelayed(() -> cropChannel.onActivityResult(requestCode, resultCode, intent), delayActivityResult);
			return;
		}

		branchActivityResult(requestCode, resultCode, intent);

		// The delay is cleared only on this path; the earlier returns leave it unchanged.
		delayActivityResult = 0;
	}

	/**
	 * 텍스트, 폰트, 브러시 액티비티 결과를 처리하는 구현체
	 *
	 */
	private class ResultHandler {
		/**
		 * Claims the result whenever the request code is one of its three, whatever the result
		 * code, so later routing never sees these codes.
		 */
		public boolean handle(int requestCode, int resultCode, final Intent intent) {
			switch (requestCode) {
			case REQ_CODE_WRITE_TEXT:
				addText(resultCode, intent);
				break;
			case REQ_CODE_SELECT_FONT:
				changeFont(resultCode, intent);
				break;
			case EditConst.REQ_CODE_STAMP_DRAW:
				addBrush(resultCode, intent);
				break;
			default:
				return false;
			}
			return true;
		}

		public void addBrush(int resultCode, Intent data) {
			if (data == null) {
				return;
			}

			// The GNB is enabled again before the result code is checked, so a cancelled drawing
			// also unlocks the tabs.
			editUIChanger.setGnbBtnEnabled(true);
			if (resultCode != Activity.RESULT_OK) {
				return;
			}

			String stampFilePath = data.getStringExtra("resultPhotoUri");
			stampFilePath = MyStampHelper.getImageFilePath(stampFilePath, false);

			BitmapFactory.Options boundOptions = new BitmapFactory.Options();
			// Decoding with inJustDecodeBounds reads only the image size, which the stamp needs,
			// without loading pixels.
			boundOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(stampFilePath, boundOptions);

			Stamp item = Stamp.valueOf(stampFilePath, 1, boundOptions.outWidth, boundOptions.outHeight);
			stampCtrl.selectStamp(item, EditType.BRUSH);

			PointF stampCenter = data.getParcelableExtra("resultStampCenter");

			Point addPos;
			// Without a centre extra the brush stamp goes to the middle of the deco area; for
			// example, an area of 1080x1440 gives (540, 720). A given centre is truncated, so
			// 120.7 becomes 120.
			if (stampCenter == null) {
				addPos = new Point(editModel.getDecoAreaSize().width / 2, editModel.getDecoAreaSize().height / 2);
			} else {
				addPos = new Point((int) stampCenter.xPos, (int) stampCenter.yPos);
			}

			stampCtrl.addStamp(addPos, false, false);

			editUIChanger.refreshCurrentBottomUI();
		}

		/**
		 * TextInputActivity에서 startActivityForResult 로 호출됨
		 *
		 * @see com.welsatra.camera.open.activity.TextInputActivity
		 */
		private void addText(int resultCode, final Intent intent) {
			// The last text tab is remembered for both outcomes. A cancel clears the stamp focus
			// and hides the color UI.
			editUIChanger.setGnbBtnEnabled(true);

			TextTabType textTabType = (TextTabType) intent.getSerializableExtra("textTabType");
			if (textTabType != null) {
				editUIChanger.lastSelectedTextTab = textTabType;
			}

			if (resultCode == Activity.RESULT_OK) {
				String stampString = intent.getStringExtra("bitmapUri");
				float scale = intent.getFloatExtra("stampScale", 1f);
				int bitmapWidth = intent.getIntExtra("bitmapWidth", 0);
				int bitmapHeight = intent.getIntExtra("bitmapHeight", 0);
				TextInfo textInfo = (TextInfo) intent.getSerializableExtra("textInfo");
				TextInputActivity.TextResultType textResultType = (TextInputActivity.TextResultType) intent.getSerializableExtra("paramTextResultType");

				// New text is always placed at the centre of the deco area; missing width and
				// height extras default to 0, and a missing scale to 1.
				Point addPos = new Point(editModel.getDecoAreaSize().width / 2, editModel.getDecoAreaSize().height / 2);

				stampString = MyStampHelper.getImageFilePath(stampString, false);
				Stamp item = Stamp.valueOf(stampString, scale, bitmapWidth, bitmapHeight);
				stampCtrl.selectStamp(item, EditType.TEXT, textInfo);
				stampCtrl.addStamp(addPos, false);
				textColorCtl.showTextColorUI(false, textResultType);

				editUIChanger.refreshCurrentBottomUI();
			} else {
				stampCtrl.setFocusStamp(null);
				editUIChanger.onHideTextColorUI();
			}
		}

		/**
		 * TextTabActivity에서 startActivityForResult 로 호출됨 (폰트 변경 시)
		 *
		 * @see com.welsatra.camera.open.activity.TextTabActivity
		 */
		private void changeFont(int resultCode, final Intent intent) {
			// Only the focused text stamp's bitmap and info are replaced; a cancel just re-enables
			// the GNB and keeps the tab.
			editUIChanger.setGnbBtnEnabled(true);

			TextTabType textTabType = (TextTabType) intent.getSerializableExtra("textTabType");
			if (textTabType != null) {
				editUIChanger.lastSelectedTextTab = textTabType;
			}

			if (resultCode == Activity.RESULT_OK) {
				String stampString = intent.getStringExtra("bitmapUri");
				TextInfo textInfo = (TextInfo) intent.getSerializableExtra("textInfo");
				float scale = intent.getFloatExtra("stampScale", 1f);
				stampCtrl.changeFocusedBitmap(textInfo, stampString, scale);
			}
		}
	}

	/**
	 * Results reach here only after the palette, ResultHandler and album-crop checks have passed
	 * them on; unknown codes are ignored.
	 */
	private void branchActivityResult(int requestCode, int resultCode, final Intent intent) {
		switch (requestCode) {
			case REQ_CODE_COLLAGE_TAKE_PHOTO_FROM_CAMERA:
				collageCtl.onCameraActivityResult(resultCode, intent);
				break;

			case REQ_CODE_COLLAGE_TAKE_PHOTO_FROM_ALBUM:
				collageCtl.onAlbumActivityResult(resultCode, intent);
				break;

			case REQ_CODE_COLLAGE_TAKE_PHOTO_FROM_CROP:
				collageCtl.onCropActivityResult(resultCode, intent);
				break;

			default:
				break;
		}
	}

	/**
	 * Rebuilds the UI for the tab stored in the model and refreshes the save button image from the
	 * current change state.
	 */
	public void restoreGNB() {
		editUIChanger.changeUIByGnb(editModel.getEditType());
		editUIChanger.setNextBtnImgToSave(buildSaveBtnVisible());
	}

	/**
	 * Returns true when the back press was consumed by the history viewer, either because it is
	 * busy or because it was just closed.
	 */
	public boolean onBackPressedHistory() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		HistoryManagerFragment historyManagerFragment = (HistoryManagerFragment)fm.findFragmentByTag("FRAGMENT_STAMP_MANAGER");

		// 히스토리 뷰어 표시되어 있을 때 back 키 입력 시
		if (historyManagerFragment != null) {
			// 히스토리 뷰어 동작 중에 back버튼 누를 시 무시.
			if (historyManagerFragment.isRunning()) {
				return true;
			}

			// 히스토리 뷰어를 닫아준다.
			fm.popBackStack();
			editUIChanger.refreshCurrentBottomUI();

			return true;
		}

		return false;
	}

	/**
	 * The return value is inverted: false means the press was consumed here, and true lets the
	 * activity handle it. When initialisation stopped early there is no transformer, so it returns
	 * true at once.
	 */
	public boolean onBackPressed() {
		if (onBackPressedHistory()) {
			return false;
		}

		if (photoTransformer == null) {
			return true;
		}

		// Handlers are asked in a fixed order and the first that consumes the press wins; the back
		// stat is sent only after the transform, tooltip and crop-animation checks.
		if (transformCtrl.onBackPressed()) {
			return false;
		}

		if (tooltipCtrl.onBackPressed()) {
			return false;
		}

		if (photoTransformer.isCropAnimation()) {
			return false;
		}

		sendEvent(editModel.getEditType().nStatAreaCode, "backbutton");

		TextTabType textTabType = editUIChanger.getLastSelectedTextTab();
		int listHeight = EditListHelper.getComputedListHeight(getActivity());
		int leftMargin = editModel.getLeftMargin();
		int topMargin = editModel.getTopMargin();
		// The margin rect repeats left and top as right and bottom, the same way the text launch
		// methods build it.
		Rect margin = new Rect(leftMargin, topMargin, leftMargin, topMargin);

		if (textColorCtl.onBackPressed(REQ_CODE_WRITE_TEXT, textTabType, listHeight, margin)) {
			return false;
		}

		if (detailEditor.onBackPressed()) {
			return false;
		}

		if (transparencyEditor.onBackPressed()) {
			return false;
		}

		if (filterCtrl.onBackPressed()) {
			return false;
		}

		if (collageCtl.onBackPressed()) {
			return false;
		}

		if (fx2Ctrl.onBackPressed()) {
			return false;
		}

		return !editUIChanger.onBackPressed();
	}

	@Override
	public void onDestroy() {
		// The static editor references are cleared on both paths, before the early return for a
		// failed load.
		DateTimeStampTransformation.setDetailEditor(null);
		BHSTTransformation.setDetailEditor(null);

		if (imageLoadFail) {
			BusHolder.gBus.unregister(this);
			super.onDestroy();
			return;
		}

		// Bitmap references and the photo view's bitmap are dropped before the controllers clean
		// up.
		cropSourceImage = null;
		cropImage = null;
		tooltipCtrl.hideAll();

		filterCtrl.cleanUp();
		stagePhotoView.setImageBitmap(null);
		photoTransformer.onDestroy();
		BusHolder.gBus.unregister(this);

		super.onDestroy();

		editUIChanger.onDestory();
		filterHandler.cleanUp(true);
		collageCtl.cleanUp(true, false);
		frameCtrl.onDestroy();
		stampCtrl.onDestory();
	}

	/**
	 * The picked photo returns through onActivityResult, where cropChannel recognises the
	 * album-crop request code.
	 */
	public void onClickStampPhotoBtn() {
		sendEvent(editModel.getEditType().nStatAreaCode, "photobutton");
		cropChannel.startLineCameraAlbumActivity(editModel.getPhotoStampParam(), RequestConst.REQ_PICK_PICTURE, false);
	}

	public void clickText() {
		NStatHelper.sendEvent(editModel.getEditMode(), EditType.TEXT.nStatAreaCode, "textbutton");

		// Zoom is reset, the GNB is disabled until ResultHandler.addText re-enables it, and the
		// stamp focus is cleared so new text does not replace a selected stamp.
		scaleUtil.reset();
		editUIChanger.setGnbBtnEnabled(false);
		stampCtrl.setFocusStamp(null);

		int leftMargin = editModel.getLeftMargin();
		int topMargin = editModel.getTopMargin();

		TextInputActivity.startActivityForResult(this, REQ_CODE_WRITE_TEXT, TextTabType.FONT,
				EditListHelper.getComputedListHeight(getActivity()), editModel.getOriginalImgPixelSize(),
				new Rect(leftMargin, topMargin, leftMargin, topMargin), editModel.getEditMode(), editModel.getTakenTime());
	}

	public void onClickTextColorBtn() {
		sendEvent(EditType.TEXT.nStatAreaCode, "colorbutton");

		// The GNB stays disabled while the color UI is open; ResultHandler and onHideTextColorUI
		// are the paths that re-enable it.
		editUIChanger.setGnbBtnEnabled(false);
		textColorCtl.showTextColorUI(true);
	}

	public void onClickTextFontBtn() {
		sendEvent(EditType.TEXT.nStatAreaCode, "fontbutton");
		// The focused stamp's text info is passed along so the font screen starts from the current
		// text; the result comes back to changeFont.
		TextInfo currentTextInfo = stampCtrl.getTextInfoFromFocusedStamp();
		int leftMargin = editModel.getLeftMargin();
		int topMargin = editModel.getTopMargin();

		TextTabActivity.startActivityForResult(
				this,
				REQ_CODE_SELECT_FONT,
				editParam.getEditMode(),
				editUIChanger.getLastSelectedTextTab(),
				EditListHelper.getComputedListHeight(getActivity()),
				editModel.getOriginalImgPixelSize(),
				currentTextInfo,
				new Rect(leftMargin, topMargin, leftMargin, topMargin));
	}
	
	/**
	 * Static, so onActivityCreated can read it even though it is declared down here.
	 */
	private static final String KEY_CROPPED_IMAGE_RECT = "EDIT.CROPPED.IMAGE.RECT";

	/**
	 * If the screen is zoomed, the zoom is reset first and the drawing activity starts when that
	 * animation ends.
	 */
	public void onClickStampDrawBtn() {
		if (isStartedStampDraw) {
			return;
		}

		if (!scaleUtil.isVisible()) {
			startStampDrawActivity();
		} else {
			scaleUtil.resetWithAnimation(new EndAnimatorListener() {
				@Override
				public void onAnimationEnd(Animator animation) {
					startStampDrawActivity();
				}
			});
		}
	}

	private void startStampDrawActivity() {
		sendEvent(EditType.STAMP.nStatAreaCode, "paintbutton");

		// Set before anything else so a second tap during the combine step is ignored; onResume
		// clears it.
		isStartedStampDraw = true;

		Size size = editModel.getDecoAreaSize();
		// A bitmap the size of the deco area receives the combined photo over the default
		// background. It goes into the memory cache before the activity starts, and is written to
		// the file cache on a background executor afterwards.
		Bitmap resultImage = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
		combinePhotoUtil.combineImageWithBackground(stagePhotoView, resultImage, SkinHelper.getDefaultImageBgColor(),
				editModel.getLeftMargin(), editModel.getTopMargin(), false, false);

		HandyMemCache.INSTANCE.push(resultImage);

		stagePhotoView.invalidate();

		StampDrawActivity.startActivityForResult(this, editParam.getEditMode());

		new HandyAsyncTaskEx(() -> HandyFileCache.INSTANCE.add("combinedPhotoURIForStampDraw", resultImage)).executeOnExecutor(ThreadingPolicy.CACHE_EXECUTOR);
	}

	/**
	 * The tag matches the lookup in onBackPressedHistory, and the back-stack entry lets
	 * popBackStack close the viewer.
	 */
	public void showManagerFragment(HistoryType historyType) {
		HistoryManagerFragment historyManagerFragment = HistoryManagerFragment.newInstance(historyType);
		FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
		fragmentTransaction.add(R.id.edit_main_container, historyManagerFragment, "FRAGMENT_STAMP_MANAGER");
		fragmentTransaction.addToBackStack("FRAGMENT_STAMP_MANAGER");
		fragmentTransaction.commit();
	}

	public void sendNClick() {
		NStatSaveHelper.Builder builder = new NStatSaveHelper.Builder(NStatSaveHelper.Type.EDIT);

		// Only parts that report an edit are added to the save stat. The source is collage,
		// drawing mode or normal, checked in that order.
		if (filterCtrl.isEdited()) {
			builder.setFilter(editModel.getFilterModel().getNStatName());
		}
		if (frameCtrl.isEdited()) {
			builder.setFrame(frameCtrl.getSelectedFrame().getName());
		}
		if (stampCtrl.isEdited()) {
			builder.setStamp(stampCtrl.getStampCount());
			builder.setText(stampCtrl.getTextCount());
		}
		if (stampCtrl.hasAnimationStamp()) {
			builder.setAnimatedStamp(stampCtrl.getAnimatedStampCount());
		}
		if (photoTransformer.isEdited()) {
			builder.setCrop(true);
		}

		String from;
		if (editModel.getEditMode() == EditMode.COLLAGE) {
			from = "collage";
		} else if (editModel.getPhotoInputType() == PhotoInputType.SKETCH) {
			from = "drawmode";
		} else {
			from = "normal";
		}
		builder.setFrom(from);
		
		builder.setWatermark(watermarkCtrl.getWatermarkType());
		builder.setBeauty(((EditActivity)getActivity()).isChangeOriginal());

		NStatHelper.sendEvent(editModel.getEditMode(), AREA_CODE_MNU, "savebutton", builder.build().getGdid());
	}

	@Override
	public Bitmap getCombineImage(Bitmap sourceBitmap, EditActivity.CombineMode mode) {
		return combinePhotoUtil.combineImage(sourceBitmap, mode);
	}

	public OutputInfo getVideoOutputInfo(OutputInfo.Type type, Bitmap coverBitmap) {
		return combinePhotoUtil.createVideoOutputInfo(type, coverBitmap);
	}

	@Override
	public TrashCtrl getTrashCtrl() {
		return trashCtrl;
	}

	@Override
	public TransparencyEditor getTransparencyEditor() {
		return transparencyEditor;
	}

	/**
	 * A button that is not clickable means a save is already running; it is disabled here and
	 * enabled again through setSaveButtonEnable or a failed permission request.
	 */
	public void onClickNextBtn(View view) {
		if (!view.isClickable()) {
			return;
		}

		transformCtrl.hideRatioPopup();

		if (!stampCtrl.isManualModeAnimating() && !AnimatingAwareHelper.isAnimating()) {
			// Outside collage mode a tap that arrives while paused is dropped before the button is
			// disabled.
			if (editParam.getEditMode() != EditMode.COLLAGE && paused) {
				return;
			}

			nextBtn = view;
			nextBtn.setClickable(false);

			runSaveAction();
		}
	}

	public void bringToFront() {
		editLayoutHolder.bringToFrontBottomLayout();
	}

	private void runSaveAction() {
		// Without the permission nothing happens here; onRequestPermissionsResult runs this again
		// when EDIT_SAVE is granted.
		if (!PermissionHelper.checkPermission(PermissionHelper.Entry.EDIT_SAVE, this)) {
			return;
		}

		// In the transform tab, a running crop animation is only cancelled; otherwise crop mode is
		// ended so the saved image uses the settled crop.
		if (editModel.getEditType() == EditType.TRANSFORM) {
			if (photoTransformer.isCropAnimation()) {
				photoTransformer.cancelCropAnimation();
				return;
			}

			photoTransformer.setCropMode(false);
		}

		// Focus, overlap buttons and zoom are cleared so they do not appear in the combined
		// output; animated stamps make the activity save a video instead of an image.
		editUIChanger.setStampMode(false);
		frameCtrl.saveHistoryIfNessary(false);
		stampCtrl.setFocusStamp(null);
		setOverlapBtnVisibility(false, true);
		scaleUtil.reset();

		if (stampCtrl.hasAnimationStamp()) {
			((EditActivity)EditFragment.this.getActivity()).saveVideo();
		} else {
			((EditActivity)EditFragment.this.getActivity()).saveImage();
		}
	}

	/**
	 * True if any controller reports a change or the activity reports a beauty decoration; the
	 * collage and watermark controllers are asked through their user-modified checks.
	 */
	public boolean isModified() {
		EditActivity editActivity = (EditActivity)getActivity();
		boolean isEditDecorated = editActivity != null ? editActivity.isBeautyDecorated() : false;

		return filterCtrl.isEditChanged() || frameCtrl.isEditChanged() || stampCtrl.isEditChanged() ||
				collageCtl.isModifiedByUser() || photoTransformer.isEditChanged() || fx2Ctrl.isEditChanged() || watermarkCtrl.isModifiedByUser() || isEditDecorated;
	}

	public boolean isChanged() {
		EditActivity editActivity = (EditActivity)getActivity();
		boolean isEditDecorated = editActivity != null ? editActivity.isBeautyDecorated() : false;

		return filterCtrl.isEditChanged() || frameCtrl.isEditChanged() || stampCtrl.isEditChanged()
				|| collageCtl.isEditChanged() || photoTransformer.isEditChanged() || fx2Ctrl.isEditChanged() || watermarkCtrl.isEditChanged() || isEditDecorated;
	}

	/**
	 * Visible stamps count as edited, so a session is unedited only when every stamp is hidden and
	 * no other controller reports an edit.
	 */
	public boolean isEdited() {
		return !stampCtrl.isAllStampHidden() || frameCtrl.isEdited()
				|| filterCtrl.isEdited() || collageCtl.isEdited() || fx2Ctrl.isEdited() || photoTransformer.isEdited() || watermarkCtrl.isEdited();
	}

	public void saveCurrentState() {
		filterCtrl.saveState();
		frameCtrl.saveState();
		stampCtrl.saveState();
		photoTransformer.saveState();
		collageCtl.saveState();
		fx2Ctrl.saveState();
		watermarkCtrl.saveState();
	}

	@Override
	public void sendEvent(String category, String action) {
		NStatHelper.sendEvent(editParam.getEditMode(), category, action);
	}

	@Override
	public void sendEvent(String category, String action, String label) {
		NStatHelper.sendEvent(editParam.getEditMode(), category, action, label);
	}

	/**
	 * Looks up views under the fragment's own root, which onCreateView sets, so ids outside this
	 * layout return null.
	 */
	@Override
	public View findViewById(int id) {
		return rootView.findViewById(id);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// gnbCtrl is null when onActivityCreated returned early, and in that case no keys are
		// written.
		if (gnbCtrl == null) {
			return;
		}

		outState.putSerializable(PARAM_CURRENT_GNB, editModel.getEditType());
		outState.putInt(PARAM_GNB_SCROLL_POSITION_X, gnbCtrl.getScrollPositionX());
		outState.putSerializable(PARAM_CURRENT_FILTER, editModel.getFilterModel());
		outState.putParcelable(KEY_CROPPED_IMAGE_RECT, editModel.getCroppedImageRect());

		photoTransformer.onSaveInstanceState(outState);
		fx2Ctrl.onSaveState(outState);
		filterCtrl.onSaveState(outState);
		watermarkCtrl.onSaveState(outState);
		frameCtrl.onSaveState(outState);
		stampCtrl.onSaveState(outState);
		cropChannel.onSaveState(outState);

		collageCtl.onSaveState(outState);

		super.onSaveInstanceState(outState);
	}

	@Override
	public Bundle saveStateByConfigChanged() {
		// Fills a new bundle with the same keys as onSaveInstanceState.
		Bundle bundle = new Bundle();
		onSaveInstanceState(bundle);
		return bundle;
	}

	@Override
	public void restoreStateByConfigChanged() {
	}

	public RectF getPreviewRect() {
		return editModel.getCroppedImageRect();
	}
	/**
	 * 크롭 영역이 바뀌면 뷰티 얼굴 영역을 초기화한다.
	 */
	@Override
	public void onChangeCropArea() {
		// Nothing is reset when the fragment is detached from its activity.
		EditActivity editActivity = (EditActivity)getActivity();
		if (editActivity == null) {
			return ;
		}
		
		editActivity.getBeautyModel().faceRegion = null;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// filterCtrl is null before initialisation or after a failed load; in that case the key
		// event is reported as not handled.
		if (filterCtrl != null) {
			return filterCtrl.onKeyUp(keyCode, event);
		} else {
			return false;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (filterCtrl != null) {
			return filterCtrl.onKeyDown(keyCode, event);
		} else {
			return false;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only the save permission request is handled; the button is enabled again when permission
		// is denied or the settings route is taken.
		if (requestCode != PermissionHelper.Entry.EDIT_SAVE.getRequestCode()) {
			return;
		}

		new PermissionHelper.PermissionResultHandler(getActivity(), PermissionHelper.Entry.EDIT_SAVE, grantResults)
				.successAction(() -> runSaveAction())
				.failedAction(() -> nextBtn.setClickable(true))
				.settingAction(() -> nextBtn.setClickable(true))
				.run();
	}

	@Subscribe
	public void onAbuseCheckResult(AbuseCheckHelper.AbuseCheckResult result) {
		showConfirmDialog(R.string.general_abuse_message);
	}

	private void showConfirmDialog(int messageId) {
		// The dialog cannot be cancelled, so only the confirm button closes it.
		new CustomAlertDialog.Builder(getContext())
				.contentText(messageId)
				.positiveText(R.string.button_confirm)
				.cancelable(false)
				.show();
	}
}
