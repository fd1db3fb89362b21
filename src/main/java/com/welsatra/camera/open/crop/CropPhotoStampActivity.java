/*
 * Lets the user cut a stamp out of a photo, either with a predefined shape frame picked from a
 * horizontal thumbnail list or with a path drawn freehand, and writes the cropped bitmap to the
 * output URI. onCreate reads the intent extras and asks CropHelper to load the photo. The load
 * callback starts the crop and begins parsing the shape resource into Paths on a background task.
 * Taps that arrive while that task runs are parked in the remainedShapePath fields and
 * reserveSaving, and replayed when it finishes. The next button crops, downsizes and saves in
 * another background task, then either returns a BorderParam and PhotoStampEditParam to the caller
 * or opens CropBorderActivity and forwards its result. The saving flag blocks a second save and
 * image touches while one is running.
 */
package com.welsatra.camera.open.crop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.BaseActivity;
import com.welsatra.camera.open.activity.param.BorderParam;
import com.welsatra.camera.open.activity.param.PhotoStampEditParam;
import com.welsatra.camera.open.activity.param.PhotoStampParam;
import com.welsatra.camera.open.common.attribute.EditModeAware;
import com.welsatra.camera.open.common.helper.AnimationHelper;
import com.welsatra.camera.open.common.helper.CustomToastHelper;
import com.welsatra.camera.open.common.helper.PreviewLayoutHelper;
import com.welsatra.camera.open.common.helper.SimpleProgressAsyncTask;
import com.welsatra.camera.open.common.helper.SimpleProgressDialog;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.SkinStyleHelper;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.util.StorageUtil;
import com.welsatra.camera.open.common.widget.SeekBarCompat;
import com.welsatra.camera.open.common.widget.horizontallist.HorizontalListView;
import com.welsatra.camera.open.crop.adapter.ShapeCropThumbAdapter;
import com.welsatra.camera.open.crop.helper.CropHelper;
import com.welsatra.camera.open.crop.helper.Util;
import com.welsatra.camera.open.crop.model.BorderResult;
import com.welsatra.camera.open.crop.model.CropRatio;
import com.welsatra.camera.open.crop.model.ShapeCropPathItem;
import com.welsatra.camera.open.crop.model.ShapeCropThumbItem;
import com.welsatra.camera.open.crop.model.ShapeCropThumbProperties;
import com.welsatra.camera.open.crop.resource.PathItem;
import com.welsatra.camera.open.crop.resource.ShapeItem;
import com.welsatra.camera.open.crop.resource.ShapeResourceParser;
import com.welsatra.camera.open.crop.resource.ShapeResourceParserImpl;
import com.welsatra.camera.open.crop.view.CropImageView;
import com.welsatra.camera.open.crop.view.CropImageView.CropMode;
import com.welsatra.camera.open.crop.view.FreeDrawPreviewMinimap;
import com.welsatra.camera.open.crop.view.FreeDrawView.FreeDrawMode;
import com.welsatra.camera.open.crop.view.FreeDrawView.OnMenuStatusChangeListener;
import com.welsatra.camera.open.crop.view.HighlightView;
import com.welsatra.camera.open.edit.model.Size;
import com.welsatra.camera.open.shooting.model.ExifLocation;
import com.welsatra.common.android.utils.exception.OutOfMemoryException;
import com.welsatra.common.android.utils.helper.BitmapHelper;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.welsatra.common.android.utils.helper.OnDefaultSeekBarChangeListener;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.util.BitmapEx;
import com.welsatra.common.android.utils.util.GraphicUtils;
import com.welsatra.common.bitmap.loader.BitmapLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.naver.android.commons.lang.StringUtils;

/**
 * 다양한 Shape모양으로 사진을 Crop 하고 테두리를 선택하는 액티비티 
 */
@SuppressLint("ClickableViewAccessibility")
public class CropPhotoStampActivity extends BaseActivity implements EditModeAware {
    
    /**
     * Bundle keys under which onSaveInstanceState stores the shape list's horizontal scroll offset
     * and selected thumbnail index; onRestoreInstanceState reads them back.
     */
    private static final String PARAM_SELECTED_POSITION = "paramSelectedPosition";
    private static final String PARAM_FIRST_VISIBLE_SCROLL_POS = "paramFirstVisibleScrollPos";
    
    /**
     * Curve seekbar position treated as the default: the reset button returns to it, and the close
     * and edit buttons show as selected whenever the progress differs from it. At 50 the curve
     * divide value works out to (100 - 50) * (50 / 50 * 0.05) + 2 = 4.5.
     */
    public static final int DEFAULT_PROGRESS = 50;
    private static final int MAX_PROGRESS = 100;
    /**
     * Factor in the curve divide formula: each unit of the ratio DEFAULT_PROGRESS / progress adds
     * this much per remaining step below MAX_PROGRESS.
     */
    private static final float DIVIDE_NUM_PER_PROGRESS = 0.05f;
    
    /**
     * Statistics event names indexed by thumbnail position in the shape list; a click at a
     * position past the end of this array sends no event.
     */
    private static final String[] SHAPE_ITEM_NCLICK_NAME = new String[] {
        "square", "squareround", "circle", "triangle", "diamond",
        "diamondcut", "star", "star16", "heart" ,"brokenheart",
        "postage", "trapezium", "balloon1", "balloon2", "cloud", "flower"
    };
    
    /**
     * Request code for CropBorderActivity; onActivityResult only forwards a result that carries
     * this code and RESULT_OK.
     */
    private static final int REQ_CODE_SHAPE_CROP = 0;
    public static final String PARAM_FROM_LIVE_MODE = "fromLiveMode";
    /**
     * Statistics area codes. onCreate picks LPC when the intent flags live mode and PSC otherwise,
     * and getBorderParam turns the chosen code back into BorderParam.fromLiveMode.
     */
    public static final String AREA_CODE_LPC = "cmr_lpc";
    public static final String AREA_CODE_PSC = "cmr_psc";
    
    private String nClickAreaCode;
    private Uri imageUri;
    /**
     * Destination file for the cropped bitmap, taken from MediaStore.EXTRA_OUTPUT. When it is
     * null, saveOutput finishes the activity instead of saving.
     */
    private Uri saveUri = null;
    
    /**
     * Photo as loaded by CropHelper. It is the source for every crop, including the fallback crops
     * when region decoding is unavailable, and it is released in onDestroy.
     */
    public Bitmap previewBitmap;
    /**
     * True from the start of onSaveClicked until the save task reports a result; while set,
     * further save requests return at once.
     */
    public boolean saving;
    
    private HorizontalListView shapeCropListView;
    private ImageButton freeDrawCropBtn;
    private ImageButton shapeCropBtn;
    private Button nextBtn;
    private Button undoBtn;
    private Button clearAllBtn;
    private CropImageView cropImageView;
    private Button drawingBtn;
    private Button dotBtn;
    private Button curveBtn;
    private View curveSeekbarLayout;
    private View curveEditBtnLayout;
    private ImageButton curveEditCloseBtn;
    private SeekBarCompat curveSeekbar;
    
    private ShapeCropThumbAdapter shapeCropThumbAdapter;
    // 외부에서 받아온 param
    private PhotoStampParam photoStampParam;
    private PhotoStampEditParam photoStampEditParam;
    
    //loading library
    private CropHelper cropHelper;
    private ShapeResourceParser shapeResourceParser;
    
    // shape path data load 
    private SimpleProgressDialog shapePathLoadDialog;
    private HandyAsyncTaskEx shapePathLoadTask;
    /**
     * Thumbnail position of the current long press, or -1 when none is tracked; the list touch
     * listener uses it on ACTION_UP to end the preview.
     */
    private int longClickedPosition = -1;
    /**
     * Parsed shape outlines keyed by shape name, filled once by setShapePathHashMap after the
     * shape parse task finishes. updateShapePath silently does nothing for a name that is not yet
     * in the map.
     */
    private HashMap<String, ShapeCropPathItem> shapePathItemHashMap = new HashMap<String, ShapeCropPathItem>();
    /**
     * A shape selection that arrived while the shape paths were still loading (or before the
     * bitmap was ready), kept as position plus name. It is applied when the load finishes or when
     * the user switches back to shape mode, and -1/null means nothing is pending.
     */
    private int remainedShapePathPosition = -1;
    private String remainedShapePathName = null;
    /**
     * Set when next is pressed during the shape parse; the parse result handler then starts the
     * save itself, unless a pending shape selection is applied instead.
     */
    private boolean reserveSaving = false;
    /**
     * Starts as a platform version check and is narrowed by the load callback to whether the
     * photo's format supports region decoding. When true, crops are decoded from imageUri at full
     * resolution rather than cut from previewBitmap.
     */
    private boolean ableToRegionDecoding;
    /**
     * Set only in the bitmap load callback. The restore paths check it because the shape parse
     * task is not created until that callback runs, so a null task alone does not mean the paths
     * are ready.
     */
    private boolean bitmapLoadCompleted = false;
    /**
     * Remembers that the curve seekbar was open when the user left curve mode, so that returning
     * to curve mode reopens it instead of showing the edit button.
     */
    private boolean prevCurveLayoutVisible = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_stamp_crop);
        
        // Region decoding needs HONEYCOMB or later. The load callback ANDs this with the photo's
        // own decodability, so the flag can only become stricter.
        ableToRegionDecoding = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

        cropImageView = (CropImageView)findViewById(R.id.photo_stamp_image);
        cropImageView.setPreviewMinimap((FreeDrawPreviewMinimap)findViewById(R.id.free_draw_preview_minimap));
        // Touches on the image are ignored until the bitmap load callback re-enables them, so no
        // crop gesture runs on an empty view.
        cropImageView.setIgnoreTouchStatus(true);

        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) findViewById(R.id.photo_stamp_crop_bottom_btn_layout).getLayoutParams();
        // The area reserved below the preview is the minimum list height plus the bottom button
        // bar height; CropHelper receives it as its height limit.
        int heightLimit = getResources().getDimensionPixelSize(R.dimen.bottom_list_minimum_height) + layoutParam.height;
        cropHelper = new CropHelper(this, heightLimit);

        // 파일 I/O를 체크한다. 
        StorageUtil.checkStorage(this);
        
        Intent intent = getIntent();
        // The area code is derived only from the live-mode flag, so every statistics event below
        // and BorderParam.fromLiveMode follow this one extra.
        boolean fromLiveMode = intent.getBooleanExtra(PARAM_FROM_LIVE_MODE, false);
        nClickAreaCode = fromLiveMode ? AREA_CODE_LPC : AREA_CODE_PSC;
        if (StringUtils.isBlank(nClickAreaCode)) {
            nClickAreaCode = AREA_CODE_PSC;
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // The image, output URI and params are read only when the intent carries extras.
            // Without extras imageUri and saveUri stay null and photoStampParam falls back to a
            // default instance, which getEditMode and the save path rely on being non-null.
            imageUri = intent.getData();
            // 저장할 이미지 URI
            saveUri = extras.getParcelable(MediaStore.EXTRA_OUTPUT);
            // stamp용 이미지 param
            photoStampParam = extras.getParcelable("photoStampParam");
            // 크롭 정보, 스탬프 정보등
            photoStampEditParam = extras.getParcelable("paramPhotoStampEdit");
        }
        // param NULL시 디폴트값 제공
        if (photoStampParam == null) {
            photoStampParam = new PhotoStampParam();
        }
        
        CropMode cropMode = CropMode.PHOTO_STAMP_NORMAL;
        FreeDrawMode freeDrawMode = FreeDrawMode.CURVE;
        // On recreation the saved modes take precedence and the incoming edit param is dropped, so
        // the state that onRestoreInstanceState applies after onCreate is not overwritten by the
        // intent's original edit state.
        if (savedInstanceState != null) {
            cropMode = (CropMode) savedInstanceState.getSerializable("paramCropMode");
            freeDrawMode = (FreeDrawMode) savedInstanceState.getSerializable("paramFreeDrawMode");
            
            photoStampEditParam = null;
        } else if (photoStampEditParam != null) {
            cropMode = photoStampEditParam.cropMode;
            freeDrawMode = photoStampEditParam.freeDrawMode;
        }
        
        // The crop mode is set before the buttons and menus are initialised, because those read
        // cropImageView.getCropMode() to pick their selected and visible states.
        cropImageView.setCropMode(cropMode);

        LOG.info("CropPhotoStampActivity.onCreate " + photoStampParam);
        
        // Bitmap을 세팅하면서 Crop을 같이 시작해준다. 
        loadBitmap();

        // The views are wired after the bitmap load is requested. The load callback touches
        // cropImageView and shapeCropThumbAdapter, which exist by the time any asynchronous result
        // can be delivered on the UI thread.
        initCropImageLayout();
        initCommonButtons();
        initFreeDrawCropButtons(freeDrawMode);
        initCurveEditViews(freeDrawMode);
        setCropMenuLayout();
        
        // The edit param is applied last so the list, seekbar and crop view it writes to are
        // already initialised. After a recreation the param is null and this call returns at once.
        restoreInstanceStateWithEditParam(photoStampEditParam);
    }
    
    /**
     * 사진을 imageView에 붙인다. 
     */
    private void loadBitmap() {
        // Cleared before the load starts, so the restore paths defer shape display until the
        // callback below has run.
        bitmapLoadCompleted = false;
        cropHelper.loadBitmap(imageUri, new CropHelper.OnBitmapLoadListener() {
            public void onLoadCompleted(Bitmap bitmap, ExifLocation exifLocation, boolean ablePhotoRegionDecodable) {
                // Region decoding stays enabled only if both the platform check and the loader's
                // format check allow it; for example, a format the loader reports as not region
                // decodable turns it off even on newer platforms.
                ableToRegionDecoding = ableToRegionDecoding && ablePhotoRegionDecodable;
                bitmapLoadCompleted = true;
                previewBitmap = bitmap;
                LOG.debug("ableToRegionDecoding = " + ableToRegionDecoding + ", isRegionDecodableFormat = " + ablePhotoRegionDecodable);
                // An unusable bitmap ends the screen with a warning before any crop state is
                // built.
                if (!cropHelper.checkAvailableBitmap(previewBitmap)) {
                    CustomToastHelper.showWarn(CropPhotoStampActivity.this, R.string.photo_load_error);
                    CropPhotoStampActivity.this.finish();
                    return;
                }
                
                // Order matters here: the 1:1 ratio must be set before startCrop computes the
                // default highlight, and the shape parse starts only now, so
                // isRunningShapePathLoadTask is false until the bitmap has loaded.
                setDefaultRatio();
                startCrop();
                loadShapePath();
                cropImageView.setIgnoreTouchStatus(false);
            }
        }, ableToRegionDecoding);
    }
    
    private void initCropImageLayout() {
        // Sizes the preview area first, then sets up the shape thumbnail list with its gaps,
        // padding and the click, long-click and touch listeners defined below.
        PreviewLayoutHelper.adjustPreviewLayoutHeight(cropImageView, this);
        
        Resources resources = getResources();
        
        shapeCropListView = (HorizontalListView) findViewById(R.id.photo_stamp_crop_thumb_list);
        shapeCropListView.setItemGap(resources.getDimensionPixelSize(R.dimen.shape_crop_thumb_item_gap));
        shapeCropListView.setLastItemPaddingRight(resources.getDimensionPixelSize(R.dimen.shape_crop_thumb_last_item_padding));
        shapeCropListView.setOuterPadding(resources.getDimensionPixelSize(R.dimen.horizontal_listview_outer_padding));
        shapeCropThumbAdapter = new ShapeCropThumbAdapter(CropPhotoStampActivity.this);
        shapeCropListView.setAdapter(shapeCropThumbAdapter);
        shapeCropListView.setOnItemClickListener(listViewItemClickListener);
        shapeCropListView.setOnTouchListener(listViewItemTouchListener);
        shapeCropListView.setOnItemLongClickListener(listViewItemLongClickListener);
    }
    
    /**
     * Shows the thumbnail list in shape mode and the free-draw tool bar in free mode, hiding the
     * other. The slide-in animation runs only when the panel was not already visible, so calling
     * this again in the same mode does not replay it.
     */
    private void setCropMenuLayout() {
        View shapeCropListLayout = findViewById(R.id.photo_stamp_crop_thumb_list);
        View freeDrawMenuLayout = findViewById(R.id.photo_stamp_crop_free_draw_layout);
        
        boolean freeDraw = cropImageView.getCropMode() == CropMode.PHOTO_STAMP_FREE;
        if (freeDraw) {
            shapeCropListLayout.setVisibility(View.GONE);

            if (freeDrawMenuLayout.getVisibility() != View.VISIBLE) {
                AnimationHelper.switchVerticalityAnimation(freeDrawMenuLayout, true);
                freeDrawMenuLayout.setVisibility(View.VISIBLE);
            }
        } else {
            freeDrawMenuLayout.setVisibility(View.GONE);

            if (shapeCropListLayout.getVisibility() != View.VISIBLE) {
                AnimationHelper.switchVerticalityAnimation(shapeCropListLayout, true);
                shapeCropListLayout.setVisibility(View.VISIBLE);
            }
        }
    }
    
    private void initCommonButtons() {
        nextBtn = (Button)findViewById(R.id.photo_stamp_next);
        // The button background is styled with a copied ripple drawable through the skin helper.
        ResType.BG.apply(nextBtn, Option.RIPPLE_DEEPCOPY, StyleGuide.NEXT_BTN);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NStatHelper.sendEvent(getEditMode(), nClickAreaCode, "nextbutton");
                // The current mode's display state is stored in the crop view before saving, so
                // the edit param built later reflects what is on screen.
                boolean freeDraw = (cropImageView.getCropMode() == CropMode.PHOTO_STAMP_FREE);
                if (freeDraw) {
                    cropImageView.saveFreeDrawCropDisplayInfo();
                } else {
                    cropImageView.saveShapeCropDisplayInfo(shapeCropThumbAdapter.getSelectedItemName());
                }
                
                // If the shape paths are still being parsed, the save is deferred: a progress
                // dialog is shown and the parse result handler calls onSaveClicked.
                if (!isRunningShapePathLoadTask()) {
                    onSaveClicked();
                } else {
                    showShapePathLoadDialog();
                    reserveSaving = true;
                }
            }
        });
        
        View cancelBtn = findViewById(R.id.photo_stamp_cancel);
        ResType.BG.apply(cancelBtn, Option.RIPPLE_DEEPCOPY, StyleGuide.CANCEL_BTN);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NStatHelper.sendEvent(getEditMode(), nClickAreaCode, "cancelbutton");
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        
        // Only PHOTO_STAMP_NORMAL counts as shape mode here; any other crop mode marks the
        // free-draw button as selected.
        boolean shapeCropMode = cropImageView.getCropMode() == CropMode.PHOTO_STAMP_NORMAL; 
        shapeCropBtn = (ImageButton)findViewById(R.id.photo_stamp_normal_crop);
        shapeCropBtn.setSelected(shapeCropMode);
        shapeCropBtn.setOnClickListener(shapeCropBtnClickListener);
        
        freeDrawCropBtn = (ImageButton)findViewById(R.id.photo_stamp_free_draw_crop);
        freeDrawCropBtn.setSelected(!shapeCropMode);
        freeDrawCropBtn.setOnClickListener(freeDrawCropBtnClickListener);

        ResType.IMAGE.apply(StyleGuide.SELECTABLE_FG2, shapeCropBtn, freeDrawCropBtn);
        ResType.IMAGE.apply(StyleGuide.FG02_05, this, R.id.min_slider_iv, R.id.max_slider_iv);
    }

    /**
     * Wires the three free-draw tools (dot, drawing, curve) as a radio group plus undo and
     * clear-all. It also registers the listener through which the crop view enables or disables
     * undo, clear-all and next.
     */
    private void initFreeDrawCropButtons(FreeDrawMode freeDrawMode) {
        cropImageView.setFreeDrawMode(freeDrawMode);
        cropImageView.setOnFreeDrawMenuStatusChangeListener(freeDrawMenuStautsCahngeListener);
        
        dotBtn = (Button)findViewById(R.id.free_draw_dot_btn);
        dotBtn.setSelected(freeDrawMode == FreeDrawMode.DOT);
        dotBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Leaving curve mode records whether the curve seekbar was open, then hides both
                // curve controls because they only apply to curve drawing.
                setPrevCurveLayoutVisibility();
                dotBtn.setSelected(true);
                drawingBtn.setSelected(false);
                curveBtn.setSelected(false);
                setCurveEditLayoutAndBtnVisibility(false, false, false);
                cropImageView.setFreeDrawMode(FreeDrawMode.DOT);
            }
        });
        
        drawingBtn = (Button)findViewById(R.id.free_draw_drawing_btn);
        drawingBtn.setSelected(freeDrawMode == FreeDrawMode.DRAWING);
        drawingBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setPrevCurveLayoutVisibility();
                dotBtn.setSelected(false);
                drawingBtn.setSelected(true);
                curveBtn.setSelected(false);
                setCurveEditLayoutAndBtnVisibility(false, false, false);
                cropImageView.setFreeDrawMode(FreeDrawMode.DRAWING);
            }
        });
        
        curveBtn = (Button)findViewById(R.id.free_draw_curve_btn);
        curveBtn.setSelected(freeDrawMode == FreeDrawMode.CURVE);
        curveBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dotBtn.setSelected(false);
                drawingBtn.setSelected(false);
                curveBtn.setSelected(true);
                // Returning to curve mode reopens the seekbar if it was open when the user left,
                // otherwise it shows the small edit button. The memory flag is then consumed.
                setCurveEditLayoutAndBtnVisibility(prevCurveLayoutVisible, !prevCurveLayoutVisible, false);
                prevCurveLayoutVisible = false;
                cropImageView.setFreeDrawMode(FreeDrawMode.CURVE);
            }
        });
        
        undoBtn = (Button)findViewById(R.id.free_draw_undo_btn);
        undoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cropImageView.undoForFreeDraw();
            }
        });
        
        clearAllBtn = (Button)findViewById(R.id.free_draw_clear_all_btn);
        clearAllBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cropImageView.clearAllForFreeDraw();
            }
        });
        
        ResType.TOP_DRAWABLE.apply(StyleGuide.SELECTABLE_FG, dotBtn, drawingBtn, curveBtn, undoBtn, clearAllBtn);
    }

    /**
     * Sets up the curve smoothing controls: the seekbar panel, its close button, the edit button
     * that opens it, and a reset button. The crop view can also open the panel through
     * OnCurveEditorOpenListener.
     */
    private void initCurveEditViews(FreeDrawMode freeDrawMode) {
        cropImageView.setOnCurveEditorOpenListener(new OnCurveEditorOpenListener() {
            public void open() {
                setCurveEditLayoutAndBtnVisibility(true, false, true);
            }
        });
        
        curveSeekbarLayout = findViewById(R.id.curve_seekbar_layout);
        curveEditCloseBtn = (ImageButton)findViewById(R.id.curve_close_btn);
        curveEditCloseBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setCurveEditLayoutAndBtnVisibility(false, true, true);
            }
        });
        ResType.IMAGE.apply(curveEditCloseBtn, StyleGuide.SELECTABLE_FG);
        ResType.BG.apply(curveEditCloseBtn, Option.DEEPCOPY, StyleGuide.BG01_01_95 , StyleGuide.LINE01_01);
        ResType.BG.apply(findViewById(R.id.curve_seekbar_bottom_layout), Option.DEEPCOPY, StyleGuide.BG01_01_95 , StyleGuide.LINE01_01);
        
        curveSeekbar = (SeekBarCompat)findViewById(R.id.curve_seekbar);
        SkinStyleHelper.updateProgressHighligtedSeekBar(getResources(), curveSeekbar);
        curveSeekbar.setMax(MAX_PROGRESS);
        curveSeekbar.setOnSeekBarChangeListener(new OnDefaultSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The close button shows as selected whenever the curve differs from the default,
                // signalling a changed smoothness.
                curveEditCloseBtn.setSelected(progress != DEFAULT_PROGRESS);
                // Progress 0 is passed through as 0, because the formula below divides by progress
                // and would give an infinite value.
                if (progress == 0) {
                    cropImageView.setFreeDrawCurveDivideVal(progress);
                    return;
                }
                // Maps the seekbar to a divide value that falls as progress rises and reaches 2 at
                // the maximum. For example, progress 25 gives 75 * (2 * 0.05) + 2 = 9.5, progress
                // 50 gives 4.5, and progress 100 gives 2.
                float realProgress = (MAX_PROGRESS - progress) * ((float) DEFAULT_PROGRESS / progress * DIVIDE_NUM_PER_PROGRESS) + 2.0f;
                cropImageView.setFreeDrawCurveDivideVal(realProgress);
            }
        });
        
        // 0일경우 수식보간이 계산되지 않음
        curveSeekbar.setProgress(DEFAULT_PROGRESS);
        
        curveEditBtnLayout = findViewById(R.id.curve_edit_btn_layout);
        // The edit button is shown at start only when the screen opens in free-draw curve mode;
        // the seekbar panel itself starts hidden.
        setCurveEditLayoutAndBtnVisibility(false, cropImageView.getCropMode() == CropMode.PHOTO_STAMP_FREE && freeDrawMode == FreeDrawMode.CURVE, false);
        curveEditBtnLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setCurveEditLayoutAndBtnVisibility(true, false, true);
            }
        });
        ResType.IMAGE.apply(StyleGuide.SELECTABLE_FG, this, R.id.curve_edit_btn);
        ResType.BG.apply(findViewById(R.id.curve_edit_btn), Option.DEEPCOPY, StyleGuide.BG01_01_95 , StyleGuide.LINE01_01);
        
        Button resetBtn = (Button)findViewById(R.id.curve_reset_btn);
        resetBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                curveSeekbar.setProgress(DEFAULT_PROGRESS);
            }
        });
        ResType.TEXT.apply(StyleGuide.SIMPLE_FG, resetBtn);
        ResType.BG.apply(resetBtn, Option.DEEPCOPY, StyleGuide.BG01_01_95 , StyleGuide.LINE01_01);
    }
    
    private void setPrevCurveLayoutVisibility() {
        // Sticky OR: once the seekbar was seen open, switching between non-curve tools keeps the
        // flag set until curve mode consumes it.
        prevCurveLayoutVisible = prevCurveLayoutVisible || (curveSeekbarLayout.getVisibility() == View.VISIBLE);
    }
    
    private void setCurveEditLayoutAndBtnVisibility(boolean curveSeekbarVisible, boolean curveEditBtnLayoutVisible, boolean animation) {
        // Each view is changed only when its state actually differs, so repeated calls do not
        // restart the seekbar animation. The edit button's selected state always reflects whether
        // the curve progress is away from the default.
        if (curveEditBtnLayoutVisible && curveEditBtnLayout.getVisibility() != View.VISIBLE) {
            curveEditBtnLayout.setVisibility(View.VISIBLE);
        } else if (!curveEditBtnLayoutVisible && curveEditBtnLayout.getVisibility() == View.VISIBLE) {
            curveEditBtnLayout.setVisibility(View.GONE);
        }
        
        if (curveSeekbarVisible && curveSeekbarLayout.getVisibility() != View.VISIBLE) {
            setCurveEidtLayoutVisibility(curveSeekbarVisible, animation);
        } else if (!curveSeekbarVisible && curveSeekbarLayout.getVisibility() == View.VISIBLE) {
            setCurveEidtLayoutVisibility(curveSeekbarVisible, animation);
        }
        
        curveEditBtnLayout.setSelected(curveSeekbar.getProgress() != DEFAULT_PROGRESS);
    }
    
    /**
     * The optional slide animation uses the panel's current laid-out height as its distance.
     * Hiding uses INVISIBLE rather than GONE, which keeps that height available for the next
     * animation.
     */
    private void setCurveEidtLayoutVisibility(boolean visible, boolean animation) {
        if (animation) {
            AnimationHelper.switchVerticalityAnimationWithDelta(curveSeekbarLayout,
                    (curveSeekbarLayout.getBottom() - curveSeekbarLayout.getTop()), visible, null);
        }
        curveSeekbarLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
    
    /**
     * The crop view calls these to enable or disable the undo, clear-all and next buttons. The
     * shape mode switch also calls onChangeNextMenu(true) directly, so a disabled next button from
     * free drawing does not carry over.
     */
    private OnMenuStatusChangeListener freeDrawMenuStautsCahngeListener = new OnMenuStatusChangeListener() {
        public void onChangeUndoMenu(boolean enabled) {
            undoBtn.setEnabled(enabled);
        }

        public void onChangeClearAllMenu(boolean enabled) {
            clearAllBtn.setEnabled(enabled);
        }

        public void onChangeNextMenu(boolean enabled) {
            nextBtn.setEnabled(enabled);
        }
    };
    
    private OnItemClickListener listViewItemClickListener = new OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Statistics are sent only for positions covered by SHAPE_ITEM_NCLICK_NAME.
            if (SHAPE_ITEM_NCLICK_NAME.length > position) {
                NStatHelper.sendEvent(getEditMode(), nClickAreaCode, SHAPE_ITEM_NCLICK_NAME[position]);
            }
            // The shape name comes from the tag of the clicked thumbnail's image view, not from
            // the adapter.
            String clickedItemName = (String) view.findViewById(R.id.shape_crop_thumb_image).getTag();
            
            // While the paths are loading, only the last clicked shape is remembered and a
            // progress dialog is shown; the parse result handler applies it later.
            if (isRunningShapePathLoadTask()) {
                remainedShapePathPosition = position;
                remainedShapePathName = clickedItemName;
                showShapePathLoadDialog();
                return;
            }
            
            // The outgoing shape's display info is saved before the selection changes, so each
            // shape keeps its own on-screen state.
            cropImageView.saveShapeCropDisplayInfo(shapeCropThumbAdapter.getSelectedItemName());
            updateShapeInfo(position, clickedItemName);
        }
    };
    
    /**
     * A long press previews a shape without selecting it. On the selected item it puts the
     * highlight into preview mode; on any other item it temporarily draws that item's path. The
     * touch listener undoes this when the finger lifts.
     */
    private OnItemLongClickListener listViewItemLongClickListener = new OnItemLongClickListener() {
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Returning false during loading leaves the press unconsumed, so it is not treated as
            // a handled long click.
            if (isRunningShapePathLoadTask()) {
                showShapePathLoadDialog();
                return false;
            }

            longClickedPosition = position;
            if (position == shapeCropThumbAdapter.getSelectedIndex()) {
                cropImageView.getHighlightView().startPreviewMode();
            } else {
                cropImageView.saveShapeCropDisplayInfo(shapeCropThumbAdapter.getSelectedItemName());
                String longClickedItemName = shapeCropThumbAdapter.getItemName(position);
                updateShapePath(longClickedItemName);
            }
            return true;
        }
    };
    
    private OnTouchListener listViewItemTouchListener = new OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            // On finger up after a long press, the crop view either leaves preview mode or redraws
            // the still-selected shape. Returning false lets the list keep handling the same touch
            // for scrolling and clicks.
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP && longClickedPosition != -1) {
                if (shapeCropThumbAdapter.getSelectedIndex() == longClickedPosition) {
                    cropImageView.getHighlightView().endPreviewMode();
                } else {
                    String selectedItemName = shapeCropThumbAdapter.getSelectedItemName();
                    updateShapePath(selectedItemName);
                    longClickedPosition = -1;
                }
            }
            return false;
        }
    };
    
    /**
     * Switches from free drawing to shape cropping. It stores the free-draw state, remembers
     * whether the curve seekbar was open, hides the curve controls, re-enables next, swaps the
     * menus, and applies a shape selection that was parked during loading before redisplaying the
     * selected shape.
     */
    private View.OnClickListener shapeCropBtnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	CropMode cropMode = cropImageView.getCropMode();
        	if (cropMode == CropMode.PHOTO_STAMP_NORMAL) {
        		return;
        	}

        	cropImageView.saveFreeDrawCropDisplayInfo();
        	setPrevCurveLayoutVisibility();
        	shapeCropBtn.setSelected(true);
            freeDrawCropBtn.setSelected(false);
            setCurveEditLayoutAndBtnVisibility(false, false, false);
            freeDrawMenuStautsCahngeListener.onChangeNextMenu(true);
            cropImageView.setCropMode(CropMode.PHOTO_STAMP_NORMAL);
            setCropMenuLayout();
            if (remainedShapePathPosition != -1 && (!StringUtils.isBlank(remainedShapePathName))) {
                updateShapeInfo(remainedShapePathPosition, remainedShapePathName);
            }

            cropImageView.displayShapeCrop(shapeCropThumbAdapter.getSelectedItemName());
        }
    };
    
    /**
     * Switches from shape cropping to free drawing. It stores the current shape's display state,
     * swaps the menus, restores the curve seekbar or edit button when the active tool is the
     * curve, and redisplays the free-draw crop.
     */
    private View.OnClickListener freeDrawCropBtnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	CropMode cropMode = cropImageView.getCropMode();
            if (cropMode == CropMode.PHOTO_STAMP_FREE) {
            	return;
            }
            
            cropImageView.saveShapeCropDisplayInfo(shapeCropThumbAdapter.getSelectedItemName());
            shapeCropBtn.setSelected(false);
            freeDrawCropBtn.setSelected(true);
            cropImageView.setCropMode(CropMode.PHOTO_STAMP_FREE);
            setCropMenuLayout();
            
            if (cropImageView.getFreeDrawMode() == FreeDrawMode.CURVE) {
                setCurveEditLayoutAndBtnVisibility(prevCurveLayoutVisible, !prevCurveLayoutVisible, false);
                prevCurveLayoutVisible = false;
            } else {
                setCurveEditLayoutAndBtnVisibility(false, false, false);
            }
            cropImageView.displayFreeDrawCrop();
        }
    };
    
    /**
     * Looks up the parsed outline and hands it to the highlight. A name not yet in the map, for
     * example before the parse finishes, leaves the display unchanged.
     */
    private void updateShapePath(final String itemName) {
        ShapeCropPathItem shapeCropPathItem = shapePathItemHashMap.get(itemName);
        if (shapeCropPathItem == null) {
            return;
        }
        
        cropImageView.getHighlightView().setShapePathItem(shapeCropPathItem);
        cropImageView.displayShapeCrop(itemName);
    }

    /**
     * Selection index and outline are updated together so the list highlight and the crop frame
     * stay in step.
     */
    private void updateShapeInfo(final int position, final String clickedItemName) {
        shapeCropThumbAdapter.setSelectedIndex(position);
        updateShapePath(clickedItemName);
    }
    
    /**
     * Parses the raw shapes resource on a worker thread and collects one ShapeItem per thumbnail,
     * in THUMB_ITEMS order. The result handler converts them to Paths and then replays any shape
     * click or save that arrived in the meantime.
     */
    private void loadShapePath() {
        shapePathLoadTask = new HandyAsyncTaskEx(new HandyAsyncCommandEx() {
            ArrayList<ShapeItem> shapeItemList = new ArrayList<ShapeItem>();

            public boolean executeExceptionSafely() {
                // The parser is kept in a field because getBorderParam later reads shape items
                // from it by name.
                shapeResourceParser = new ShapeResourceParserImpl(CropPhotoStampActivity.this, R.raw.shapes);
                shapeResourceParser.run();
                
                for (ShapeCropThumbItem shapeCropThumbItem : ShapeCropThumbProperties.THUMB_ITEMS) {
                    ShapeItem shapeItem = shapeResourceParser.getShapeItemByName(shapeCropThumbItem.name);
                    shapeItemList.add(shapeItem);
                }
                
                return true;
            }

            // Only one of the parked actions runs: a pending shape selection is applied when not
            // in free mode, otherwise a reserved save is started. All parked state is then cleared
            // and the progress dialog dismissed.
            public void onResult(boolean success, Exception exception) {
                setShapePathHashMap(shapeItemList);
                if (remainedShapePathPosition != -1 && (!StringUtils.isBlank(remainedShapePathName))) {
                    if (cropImageView.getCropMode() != CropMode.PHOTO_STAMP_FREE) {
                        updateShapeInfo(remainedShapePathPosition, remainedShapePathName);                        
                    }
                } else {
                    if (reserveSaving) {
                        onSaveClicked();
                    }
                }
                
                remainedShapePathPosition = -1;
                remainedShapePathName = null;
                reserveSaving = false;
                dismissShapePathLoadDialog();
            }
        });
        
        shapePathLoadTask.executeOnMultiThreaded();
    }
    
    /**
     * Builds a Path for each shape by appending every PathItem's points through its path type, and
     * stores it with the shape's width and height. The first thumbnail item is stored as an empty
     * Path with size 0 x 0 instead.
     */
    private void setShapePathHashMap(ArrayList<ShapeItem> shapeItemList) {
        for (ShapeItem shapeItem : shapeItemList) {
            Path path = new Path();
            if (TextUtils.equals(shapeItem.name, ShapeCropThumbProperties.THUMB_ITEMS[0].name)) {
                shapePathItemHashMap.put(shapeItem.name, new ShapeCropPathItem(path, 0, 0));
            } else {
                for (PathItem pathItem : shapeItem.pathList) {
                    pathItem.pathType.buildPath(path, pathItem.pointList);
                }
                shapePathItemHashMap.put(shapeItem.name, new ShapeCropPathItem(path, shapeItem.width, shapeItem.height));
            }
        }
    }
    
    private boolean isRunningShapePathLoadTask() {
        // False before loadShapePath has run, because the task field is still null. Callers that
        // must wait for the bitmap as well also check bitmapLoadCompleted.
        return shapePathLoadTask != null && shapePathLoadTask.getStatus() != AsyncTask.Status.FINISHED;
    }
    
    private void showShapePathLoadDialog() {
        // Each call stores a newly shown dialog in the field, and dismissShapePathLoadDialog
        // closes whichever dialog was stored last.
        shapePathLoadDialog = SimpleProgressDialog.show(CropPhotoStampActivity.this);
    }

    private void dismissShapePathLoadDialog() {
        if (shapePathLoadDialog != null) {
            shapePathLoadDialog.dismiss();
            shapePathLoadDialog = null;
        }
    }

    public void onBackPressed() {
        NStatHelper.sendEvent(nClickAreaCode, "backbutton");
        super.onBackPressed();
    }

    /**
     * 기본 비율 1:1을 설정한다. 
     */
    private void setDefaultRatio() {
        CropRatio cropRatio = CropRatio.ONE_TO_ONE;
        // The final argument is passed as false; the shape crop starts from a square 1:1 frame.
        cropImageView.setAspectRatio(cropRatio.aspectX, cropRatio.aspectY, false);
    }

    /**
     * 자동으로 크롭을 시작한다.
     */
    private void startCrop() {
        // Puts the loaded photo into the view and computes the default frame. A screen restored
        // into free mode also needs the free-draw overlay shown at once.
        cropImageView.setImageBitmapResetBase(previewBitmap, true);
        cropImageView.computeDefaultRatio();
        if (cropImageView.getCropMode() == CropMode.PHOTO_STAMP_FREE) {
            cropImageView.displayFreeDrawCrop();
        }
    }
    
    /**
     * 이미지를 180도 회전한다
     */
    private Bitmap getVerticalFlipBitmap(Bitmap src) {
        // Rotates by 180 degrees about the centre, which equals mirroring both vertically and
        // horizontally. getBorderParam's flipFlag is computed alongside this.
        Matrix mtx = new Matrix();
        mtx.postRotate(180, src.getWidth() / 2, src.getHeight() / 2);
        return BitmapEx.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), mtx, true);
    }
    
    
    /**
     * 저장을 클릭했을 때 호출된다. 
     */
    private void onSaveClicked() {
        // The saving guard makes repeated taps harmless: only the first request starts a task,
        // until a failure or processShapeCropAction clears the flag.
        if (saving) {
            return;
        }
        
        setSavingStatus(true);
        
        SimpleProgressAsyncTask task = new SimpleProgressAsyncTask(this, new HandyAsyncCommandEx() {
            Bitmap croppedImage;

            // Runs on a worker thread: crop by mode, shrink to the target area, check the bitmap,
            // then write it to saveUri. Returning false sends a failure to onResult; saveOutput
            // also finishes the activity itself when there is no output URI.
            public boolean executeExceptionSafely() throws Exception {
                croppedImage = getCroppedImage();

                Bitmap resizedBitmap = getResultImage(croppedImage); 
                if (croppedImage != resizedBitmap) {
                    BitmapHelper.releaseBitmapSafely(croppedImage);
                    croppedImage = resizedBitmap;
                }

                if (!cropHelper.checkAvailableBitmap(croppedImage)) {
                    return false;
                }

                if (!saveOutput(croppedImage)) {
                    return false;
                }

                return true;
            }

            // On failure the saving flag and touch are restored and an out-of-memory or generic
            // warning is shown. On success the result is handed to the border step.
            public void onResult(boolean success, Exception exception) {
                if (!success) {
                    setSavingStatus(false);

                    int failureMessage;
                    if (exception instanceof OutOfMemoryException) {
                        failureMessage = R.string.exception_out_of_memory;
                    } else {
                        failureMessage = R.string.failed_to_save_photo_for_editing;
                    }
                    CustomToastHelper.showWarn(CropPhotoStampActivity.this, failureMessage);
                    return;
                }

                processShapeCropAction();
            }
        });
        task.executeOnMultiThreaded();
    }

    /**
     * 크롭 모드에 따라 크롭된 이미지를 얻는다
     */
    private Bitmap getCroppedImage() throws Exception {
        // Free mode cuts along the drawn path's bounds; shape mode cuts the highlight rectangle
        // with its rotation and flip.
        Bitmap croppedImage;
        if (cropImageView.getCropMode() == CropMode.PHOTO_STAMP_FREE) {
            croppedImage = getPathCropImage();
        } else {
            croppedImage = getTransformationImage();
        }
        return croppedImage;
    }
    
    /**
     * 이미지를 saveUri 경로에 저장
     */
    private boolean saveOutput(Bitmap croppedImage) {
        // Without an output URI nothing is saved. The bitmap is released, and because this runs on
        // the save task's worker thread, finish is posted to the UI thread.
        if (saveUri == null) {
            LOG.error("saveOutput:not defined image url");
            BitmapHelper.releaseBitmapSafely(croppedImage);
            runOnUiThread(new Runnable() {
                public void run() {
                    finish();
                }
            });
            return false;
        }
        
        // The bitmap is released whether or not the write succeeded, so callers must not use it
        // after this call.
        boolean saved = BitmapLoader.saveBitmap(croppedImage, saveUri.getPath());
        BitmapHelper.releaseBitmapSafely(croppedImage);
        return saved;
    }

    /**
     * Shape Crop 에 입력된 param BorderActivity 로 넘긴다
     */
    private void processShapeCropAction() {
        // A missing shapeItem means the named shape was not found in the parsed resource. The
        // saving flag is cleared on both branches before leaving or continuing.
        BorderParam borderParam = getBorderParam();
        
        if (borderParam.shapeItem == null) {
            CustomToastHelper.showWarn(CropPhotoStampActivity.this, R.string.failed_to_load_internal_shape_crop_resource_file);
            setSavingStatus(false);
        } else {
            setSavingStatus(false);
            // In crop-only mode the caller receives the border param and the edit state needed to
            // reopen this screen; otherwise the border screen is opened and its result is relayed
            // by onActivityResult.
            if (photoStampParam.isCropOnlyMode) {
                Intent result = new Intent();
                result.putExtra("border", (Parcelable)borderParam);
                result.putExtra("paramPhotoStampEdit", (Parcelable)getEditParam());
                setResult(RESULT_OK, result);
                finish();
            } else {
                CropBorderActivity.startActivityForResult(this, borderParam, REQ_CODE_SHAPE_CROP);
            }
        }
    }
    
    /**
     * 편집정보를 생성
     */
    private PhotoStampEditParam getEditParam() {
        // The crop view fills the mode, geometry and shape name. Shape mode additionally records
        // the list scroll and selected index, and free curve mode records the seekbar progress;
        // restoreInstanceStateWithEditParam reads back exactly these fields.
        PhotoStampEditParam paramPhotoStampEdit = new PhotoStampEditParam();
        cropImageView.makeEditParam(paramPhotoStampEdit, shapeCropThumbAdapter.getSelectedItemName());
        paramPhotoStampEdit.collageGeneratedTime = photoStampParam.collageStampGeneratedTime;
        
        boolean shapeMode = paramPhotoStampEdit.cropMode == CropMode.PHOTO_STAMP_NORMAL;
        if (shapeMode) {
            paramPhotoStampEdit.cropListScrollXPosition = shapeCropListView.getScrollXPosition();
            paramPhotoStampEdit.cropListSelectedPosition = shapeCropThumbAdapter.getSelectedIndex();
        } else if (paramPhotoStampEdit.freeDrawMode == FreeDrawMode.CURVE) {
            paramPhotoStampEdit.freeDrawCurveSeekbarProgress = curveSeekbar.getProgress();
        }
        
        return paramPhotoStampEdit;
    }
    
    /**
     * Shape Crop 에 입력된 param BorderActivity 로 넘긴다
     */
    private BorderParam getBorderParam() {
        BorderParam borderParam = new BorderParam();
        // The saved crop file is both input and output of the border step, while originImageUri
        // keeps the uncropped source.
        borderParam.originImageUri = imageUri;
        borderParam.imageUri = saveUri;
        borderParam.outImageUri = saveUri;
        borderParam.borderLastEdit = photoStampParam.borderLastEdit;
        borderParam.fromLiveMode = AREA_CODE_LPC.equals(nClickAreaCode);
        borderParam.editMode = photoStampParam.editMode;
        
        // For free drawing the shape is synthesised from the drawn path. Its size is the integer
        // bounds of the path's region, and its points are shifted by the negated float bounds so
        // they start near 0,0. For example, bounds starting at (120, 80) move a point at (150,
        // 100) to (30, 20).
        boolean freeDrawCropMode = cropImageView.getCropMode() == CropMode.PHOTO_STAMP_FREE;
        if (freeDrawCropMode) {
            Path cropPath = cropImageView.getCropPath();
            RectF rectF = new RectF();
            cropPath.computeBounds(rectF, true);
            
            Region pathRegion = new Region();
            pathRegion.setPath(cropPath, new Region(Math.round(rectF.left), Math.round(rectF.top),
                    Math.round(rectF.right), Math.round(rectF.bottom)));
            
            Rect bounds = pathRegion.getBounds();
            List<PathItem> cropPathItemList = cropImageView.getCropPathItem(-rectF.left, -rectF.top);
            borderParam.shapeItem = new ShapeItem("freeDrawPath", bounds.width(), bounds.height(), cropPathItemList, false);
        } else {
            // For shape mode the parsed ShapeItem is reused by name. flipFlag is true only for a
            // horizontal flip without a vertical one; with both set, the image itself is rotated
            // 180 degrees in getTransformationImage.
            borderParam.shapeItem = shapeResourceParser.getShapeItemByName(shapeCropThumbAdapter.getSelectedItemName()); 
            HighlightView highlightView = cropImageView.getHighlightView();
                    
            ShapeItem shapeItem = borderParam.shapeItem;
            if (shapeItem != null) {
                shapeItem.flipFlag = highlightView.isHorizontalFlip() && (!highlightView.isVerticalFlip());
            }
        }
        
        return borderParam;
    }
    
    /**
     * Path 크롭 이미지를 얻는다.
     */
    private Bitmap getPathCropImage() throws Exception {
        // The path bounds are rounded and used as the clip for a Region, whose getBounds gives the
        // integer pixel rectangle the path covers. That rectangle is decoded from the source at
        // full resolution when possible, or cut from the preview bitmap at its own size.
        Path cropPath = cropImageView.getCropPath();
        
        RectF rectF = new RectF();
        cropPath.computeBounds(rectF, true);
        
        Region pathRegion = new Region();
        pathRegion.setPath(cropPath, new Region(Math.round(rectF.left), Math.round(rectF.top),
                Math.round(rectF.right), Math.round(rectF.bottom)));
        
        Rect cropRect = pathRegion.getBounds();
        
        if (ableToRegionDecoding) {
            return cropHelper.getRegionCropBitmap(imageUri, previewBitmap, GraphicUtils.rectToRectF(cropRect));
        } else {
            return cropHelper.getBaseCropBitmap(previewBitmap, cropRect, cropRect.width(), cropRect.height());
        }
    }
    
    /**
     * Normal 크롭이미지를 얻는다.
     */
    private Bitmap getTransformationImage() throws Exception {
        // The crop rectangle and rotation come from the highlight. With region decoding the
        // rotated crop is decoded straight from imageUri; otherwise it is cut from previewBitmap
        // in two steps.
        HighlightView highlightView = cropImageView.getHighlightView();
        RectF cropRect = highlightView.getCropRect();
        
        Bitmap bitmap = null;
        float degreesBuf = highlightView.getRotateDegrees();
        if (ableToRegionDecoding) {
            bitmap = cropHelper.getRotatedRegionCropBitmap(imageUri, previewBitmap, cropRect, degreesBuf);
        } else {
            float width = cropRect.width();
            float height = cropRect.height();
            // Without region decoding, the bounding box of the rotated crop is cut first, and its
            // longer side is capped at 1536 pixels. For example, a 3072 x 2000 box gets scale 0.5
            // and is cut at 1536 x 1000.
            RectF rotatedRect = cropHelper.mapRectByDegrees(cropRect, degreesBuf);
            float scale = 1;
            if (Math.max(rotatedRect.width(), rotatedRect.height()) > 1536) {
                scale = 1536 / Math.max(rotatedRect.width(), rotatedRect.height());
            }
            
            int scaledWidth = (int) (rotatedRect.width() * scale);
            int scaledHeight = (int) (rotatedRect.height() * scale);
            
            bitmap = cropHelper.getBaseCropBitmap(previewBitmap, GraphicUtils.roundRect(rotatedRect), scaledWidth, scaledHeight);
            
            // When rotated, the box is turned back and trimmed to the unrotated crop size scaled
            // by the same factor, for example a 2000 x 1200 crop at scale 0.5 gives 1000 x 600.
            if (degreesBuf != 0) {
                Size resultSize = new Size(Math.round(width * scale), Math.round(height * scale));
                
                bitmap = cropHelper.getRotatedBitmap(bitmap, resultSize, degreesBuf);
            }
        }
        
        // A vertical flip is applied last, as a 180 degree rotation. The unflipped bitmap is
        // released only when a new bitmap was actually created.
        if (highlightView.isVerticalFlip()) {
            Bitmap flipped = getVerticalFlipBitmap(bitmap);
            if (flipped != bitmap) {
                BitmapHelper.releaseBitmapSafely(bitmap);
            }

            bitmap = flipped;
        }
        return bitmap;
    }
    
    /**
     * 목표 면적에 맞도록 이미지를 축소한다
     */
    private Bitmap getResultImage(Bitmap croppedImage) {
        // Scales so that the result's area is at most half the target area, and never enlarges.
        // For example, 2000 x 1000 (2,000,000 px) with target 1,000,000 gives sqrt(min(1, 0.25)) =
        // 0.5, so 1000 x 500. A target of 0 keeps the size.
        float shortenScale = 1.f;
        if (photoStampParam.getEffectiveTargetImageArea() != 0) {
            float previewImageArea = croppedImage.getWidth() * croppedImage.getHeight();
            shortenScale = (float) Math.sqrt(Math.min(1.f, photoStampParam.getEffectiveTargetImageArea() / previewImageArea / 2.f));
        }
        
        Bitmap transformedBitmap = Util.transform(croppedImage, (int) (croppedImage.getWidth() * shortenScale), (int) (croppedImage.getHeight() * shortenScale), true);
        // The input is released when a new bitmap was returned, so callers must treat the argument
        // as consumed in that case.
        if (croppedImage != transformedBitmap) {
            BitmapHelper.releaseBitmapSafely(croppedImage);
        }
        return transformedBitmap;
    }
    
    /**
     * 저장중인경우 세이브 버튼클릭 이벤트를 처리하지않고, 이미지에 터치이벤트가 불리지 않도록 한다.
     */
    private void setSavingStatus(boolean saving) {
        // Image touches are blocked for exactly as long as a save is in progress.
        this.saving = saving;
        cropImageView.setIgnoreTouchStatus(saving);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // The preview bitmap and parsed paths belong to this activity and are freed with it.
        BitmapHelper.releaseBitmapSafely(previewBitmap);
        shapePathItemHashMap.clear();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful border result is forwarded. The reply intent uses the output URI
        // string as its action and carries the BorderResult. Any still-running shape parse is
        // cancelled and its dialog closed before finishing.
        if (requestCode == REQ_CODE_SHAPE_CROP && resultCode == RESULT_OK) {
            Bundle bundle = new Bundle();
            BorderResult borderResult = (BorderResult)data.getParcelableExtra("resultBorder");
            bundle.putParcelable("resultBorder", borderResult);
            setResult(RESULT_OK, new Intent(saveUri.toString()).putExtras(bundle));
            dismissShapePathLoadDialog();
            if (isRunningShapePathLoadTask()) {
                shapePathLoadTask.cancel();
            }
            finish();
        } 
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The current mode's display info is stored first, so the crop view's own saved state
        // includes it.
        CropMode cropMode = cropImageView.getCropMode();
        if (cropMode == CropMode.PHOTO_STAMP_NORMAL) {
            cropImageView.saveShapeCropDisplayInfo(shapeCropThumbAdapter.getSelectedItemName());
        } else if (cropMode == CropMode.PHOTO_STAMP_FREE) {
            cropImageView.saveFreeDrawCropDisplayInfo();
        }
        
        cropImageView.onSaveInstanceState(outState);
        // The list scroll and selection are saved separately because the adapter and list are not
        // part of the crop view's state.
        outState.putInt(PARAM_FIRST_VISIBLE_SCROLL_POS, shapeCropListView.getScrollXPosition());
        outState.putInt(PARAM_SELECTED_POSITION, shapeCropThumbAdapter.getSelectedIndex());
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, whose edit param was discarded on recreation. If the bitmap or
        // shape paths are not ready yet, the restored selection is parked and shown by the load
        // result handler; otherwise the shape or free-draw crop is displayed at once.
        cropImageView.onRestoreInstanceState(savedInstanceState);
        shapeCropListView.setScrollXPosition(savedInstanceState.getInt(PARAM_FIRST_VISIBLE_SCROLL_POS, 0));
        int selectedPosition = savedInstanceState.getInt(PARAM_SELECTED_POSITION);
        shapeCropThumbAdapter.setSelectedIndex(selectedPosition);
        
        String selectedItemName = shapeCropThumbAdapter.getSelectedItemName();
        CropMode cropMode = cropImageView.getCropMode();
        if (cropMode == CropMode.PHOTO_STAMP_FREE && bitmapLoadCompleted) {
            cropImageView.displayFreeDrawCrop();
        }
        
        if (isRunningShapePathLoadTask() || !bitmapLoadCompleted) {
            remainedShapePathPosition = selectedPosition;
            remainedShapePathName = selectedItemName;
            showShapePathLoadDialog();
        } else {            
            if (cropMode == CropMode.PHOTO_STAMP_NORMAL) {
                cropImageView.displayShapeCrop(selectedItemName);
            }
        }
        
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    /**
     * 외부로 부터 crop edit 정보를 입력 받는다. 필요한 정보를 바로 적용시킨다.  
     * @param photoStampEditParam
     */
    private void restoreInstanceStateWithEditParam(PhotoStampEditParam photoStampEditParam) {
        // Applies an edit state passed in through the intent, using the same defer-or-display
        // logic as onRestoreInstanceState. A null param, including every recreation case, changes
        // nothing.
        if (photoStampEditParam == null) {
            return;

        }
        cropImageView.restoreInstanceStateWithEditParam(photoStampEditParam);
        
        boolean shapeMode = photoStampEditParam.cropMode == CropMode.PHOTO_STAMP_NORMAL;
        if (shapeMode) {
            shapeCropListView.setScrollXPosition(photoStampEditParam.cropListScrollXPosition);
            int selectedPosition = photoStampEditParam.cropListSelectedPosition;
            shapeCropThumbAdapter.setSelectedIndex(selectedPosition);
            
            String selectedItemName = shapeCropThumbAdapter.getSelectedItemName();
            if (isRunningShapePathLoadTask() || !bitmapLoadCompleted) {
                remainedShapePathPosition = photoStampEditParam.cropListSelectedPosition;
                remainedShapePathName = selectedItemName;
                showShapePathLoadDialog();
            } else {            
                if (photoStampEditParam.cropMode == CropMode.PHOTO_STAMP_NORMAL) {
                    cropImageView.displayShapeCrop(selectedItemName);
                }
            }
        } else {
            CropMode cropMode = cropImageView.getCropMode();
            
            // Setting the progress fires the seekbar listener, which pushes the matching divide
            // value into the crop view.
            curveSeekbar.setProgress(photoStampEditParam.freeDrawCurveSeekbarProgress);
            
            if (cropMode == CropMode.PHOTO_STAMP_FREE && bitmapLoadCompleted) {
                cropImageView.displayFreeDrawCrop();
            }
        }
    }
    
    @Override
    public EditMode getEditMode() {
        // photoStampParam is always non-null after onCreate, because a default instance replaces a
        // missing extra.
        return photoStampParam.editMode;
    }
    
    /**
     * Callback that the crop view uses to ask for the curve seekbar panel; the activity's
     * implementation opens it with animation and hides the edit button.
     */
    public interface OnCurveEditorOpenListener {
        void open();
    }
}
