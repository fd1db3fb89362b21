/*
 * Lets the user choose a crop rectangle on a preview of the input image and turns it into an
 * output bitmap. onCreate reads a CropParam and wires the buttons, then loadBitmap asks CropHelper
 * for the preview. The load callback sets the default ratio through CropRatioUtil, builds the
 * ratio popup, sets the display scale and hands the bitmap to CropImageView. A save click crops on
 * a background task and scales the result to the output size, then decideSaveAction returns it
 * inline, passes it to startImageDeco or writes it as JPEG to the output URI. The chosen ratio
 * survives recreation through the saved-state bundle and the restore fields.
 */
package com.welsatra.camera.open.crop;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welsatra.camera.open.CommonEventDispatcher;
import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.BaseActivity;
import com.welsatra.camera.open.activity.param.CropParam;
import com.welsatra.camera.open.common.attribute.EditModeAware;
import com.welsatra.camera.open.common.helper.CustomToastHelper;
import com.welsatra.camera.open.common.helper.NStatExecHelper;
import com.welsatra.camera.open.common.helper.SimpleProgressDialog;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.util.StorageUtil;
import com.welsatra.camera.open.crop.helper.CropHelper;
import com.welsatra.camera.open.crop.helper.CropRatioUtil;
import com.welsatra.camera.open.crop.helper.Util;
import com.welsatra.camera.open.crop.model.CropRatio;
import com.welsatra.camera.open.crop.view.CropImageView;
import com.welsatra.camera.open.edit.model.Size;
import com.welsatra.camera.open.gallery.widget.AutoFitButton;
import com.welsatra.camera.open.shooting.model.ExifLocation;
import com.welsatra.common.android.image.MemoryProfileHelper;
import com.welsatra.common.android.image.SafeBitmap;
import com.welsatra.common.android.utils.exception.OutOfMemoryException;
import com.welsatra.common.android.utils.helper.BitmapHelper;
import com.welsatra.common.android.utils.helper.ErrorCodeHelper;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.util.BitmapEx;
import com.welsatra.common.android.utils.util.GraphicUtils;
import com.linecorp.android.common.jpegturbo.JpegTurbo;

import jp.naver.android.commons.AppConfig;

/**
 * Screen for cropping an image.
 */
public class CropImageActivity extends BaseActivity implements EditModeAware {

    /**
     * Area code sent with every button event on this screen.
     */
    public static final String AREA_CODE_CRP = "cmr_crp";

    /**
     * Request codes matched in onActivityResult: a share result of RESULT_OK finishes this screen,
     * and the deco result is forwarded to the caller unchanged.
     */
    private static final int REQ_CODE_SHARE = 100;
    private static final int REQ_CODE_DECO_WITH_LINECAMERA = 200;

    public static final float RATIO_THRESHOLD = 0.01f;

    /**
     * Bundle keys under which onSaveInstanceState stores the three CropRatioUtil values and
     * onRestoreInstanceState reads them back.
     */
    private static final String PARAM_CROP_RATIO = "paramCropRatio";
    private static final String PARAM_ASPECT_RATIO = "paramAspectRatio";
    private static final String PARAM_EFFECTIVE_ASPECT_RATIO = "paramEffectiveAspectRatio";

    /**
     * Shown only on the auto-crop path, and dismissed in the load callback just before the
     * automatic save starts.
     */
    private SimpleProgressDialog progressDialog;
    /**
     * Set by showSaveProgressDialog and nulled by dismissSaveProgressDialog, so the dismiss calls
     * on the many exit paths can repeat without effect.
     */
    private SimpleProgressDialog saveDialog;
    private ImageView ratioIV;
    /**
     * Its visibility also serves as a flag: updateRatioView does nothing while it is hidden, which
     * happens when the caller fixes the ratio through cropRatioWrapper.
     */
    private View ratioBtnLayout;
    private LinearLayout ratioPopupLayout;
    private CropHelper cropHelper;
    /** from input or source **/
    CropParam cropParam;

    private CropImageView cropImageView;
    /**
     * Target size from CropRatioUtil. If either value is zero, getResultImage returns the crop
     * unscaled. Set by setDefaultRatio and setCropRatio, and, for a free ratio, again by the
     * background save task.
     */
    private int outputWidth;
    private int outputHeight;
    /**
     * Bitmap shown for cropping, which may be smaller than the source (see setDisplayScale).
     * Released in onDestroy and when the size-check dialog is dismissed.
     */
    public Bitmap previewBitmap;

    // caption returned from the share screen
    private String prevCaption;

    /**
     * Stays null until the preview has loaded, which is why onSaveInstanceState and
     * onRestoreInstanceState check it before use.
     */
    private CropRatioUtil cropRatioUtil = null;

    /**
     * Starts from the API level alone. The load callback then ANDs in whether the format supports
     * region decoding. The final value picks getRegionCropBitmap over getBaseCropBitmap at save
     * time.
     */
    private boolean ableToRegionDecoding = false;
    /**
     * True only when the caller requests auto crop and canAutoCrop accepts the image. It makes the
     * load callback save at once and skips onEntryActivityReady.
     */
    private boolean autoCropFlag = false;
    /** true while onSaveClicked: save action **/
    public boolean saving;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_layout);

        // Build.VERSION_CODES.HONEYCOMB = 11
        ableToRegionDecoding = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);

        //parse parameters
        cropParam = getIntent().getParcelableExtra("crop");

        // With no "crop" parcelable in the intent, the launch is counted as a crop event and the
        // parameters are built from the raw intent instead.
        if (cropParam == null) {
            //send Crop event
            NStatExecHelper.sendEvent(this, savedInstanceState,
                    NStatExecHelper.ExecType.CROP);

            CropParam.Builder cropParamBuilder = new CropParam.Builder(this,
                    getIntent());
            cropParam = cropParamBuilder.build();
        }

        // Log
        if (AppConfig.isDebug()) {
            LOG.info("cropParam:" + cropParam);
        }

        // Find View
        cropImageView = (CropImageView) findViewById(R.id.image);
        // ignore touches until the bitmap is loaded
        cropImageView.setIgnoreTouchStatus(true);
        // The bottom bar's height is handed to CropHelper.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) (findViewById(
                R.id.crop_bottom_layout).getLayoutParams());

        cropHelper = new CropHelper(this, layoutParams.height);
        // Check storage
        StorageUtil.checkStorage(this);

        // Autocrop
        if (cropParam.autoCropFlag) {
            // The root view is hidden and a progress dialog is shown, so the user sees only
            // progress while the automatic crop and save run.
            if (canAutoCrop()) {
                //set member variable
                autoCropFlag = true;
                //auto crop only occurs with ableToGoToShare
                cropParam.ableToGoToShare = true;
                //show progress dialog
                progressDialog = SimpleProgressDialog.show(this);
                //hide source
                final View root = findViewById(R.id.root);
                root.setVisibility(View.INVISIBLE);
            }
        }
        // Init buttons
        initButtons();
        // Set bitmap
        loadBitmap();

        // Only the interactive path reports the screen as ready; the auto-crop path moves on to
        // saving without it.
        if (!autoCropFlag) {
            CommonEventDispatcher.instance().onEntryActivityReady(this);
        }
    }

    /*
     * Auto crop is allowed only if the short side is at least 0.5525 of the long side
     */
    private boolean canAutoCrop() {
        // Works only on a URI with a file path; any other URI returns false and disables auto
        // crop.
        final Uri uri = cropParam.inputImageUri;
        if (uri == null || uri.getPath() == null) {
            return false;
        }

        // get image size w/o decoding bitmap
        final BitmapFactory.Options opt = new BitmapFactory.Options();
        // Reads only the image bounds into opt.outWidth and opt.outHeight, without allocating
        // pixels.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uri.getPath(), opt);

        // check aspect ratio
        final float inputRatio = (float) Math.min(opt.outWidth, opt.outHeight)
                / (float) Math.max(opt.outWidth, opt.outHeight);

        // Short side over long side, so orientation does not matter: 3000x4000 gives 0.75 and
        // passes, while 1080x2400 gives 0.45 and fails.
        return inputRatio >= 0.5525f;
    }

    /*
     * determine whether use regionDecoding or not
     */
    private void loadBitmap() {

        // The current ableToRegionDecoding (the API-level check) is passed in, and the rest of the
        // setup runs only inside the completion callback.
        cropHelper.loadBitmap(cropParam.inputImageUri,
                new CropHelper.OnBitmapLoadListener() {
                    @Override
                    public void onLoadCompleted(Bitmap bitmap,
                            ExifLocation exifLocation,
                            boolean isRegionDecodableFormat) {
                        // Region decoding needs both platform support and a decodable format;
                        // either one false forces the base-crop path.
                        ableToRegionDecoding = ableToRegionDecoding
                                && isRegionDecodableFormat;

                        previewBitmap = bitmap;

                        LOG.debug("srcBitmap "
                                + BitmapEx.toString(previewBitmap)
                                + ", ableToRegionDecoding = "
                                + ableToRegionDecoding
                                + ", isRegionDecodableFormat = "
                                + isRegionDecodableFormat);

                        // check bitmap ether valid or not
                        if (!cropHelper.checkAvailableBitmap(previewBitmap)) {
                            // An unusable bitmap ends the screen here, before cropRatioUtil or the
                            // view is set up.
                            CustomToastHelper.showWarn(CropImageActivity.this,
                                    R.string.photo_load_error);
                            finish();
                            return;
                        }
                        // set input ratio
                        setDefaultRatio();
                        initRatioPopup();

                        // check out-of-memory
                        cropHelper.checkBitmapSize(ableToRegionDecoding,
                                new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        BitmapHelper
                                                .releaseBitmapSafely(previewBitmap);
                                        setResult(RESULT_CANCELED);
                                        finish();
                                    }
                                });

                        // The display scale is set before startCrop gives the bitmap to the view.
                        setDisplayScale();
                        startCrop();
                        // Touches are enabled only now that the view has a bitmap and a ratio
                        // (onCreate disabled them).
                        cropImageView
                                .setIgnoreTouchStatus(false);
                        //if autoCropFlag is true, start save immediately
                        if (autoCropFlag) {
                            // Auto crop saves through the same path as the save button, with
                            // DECO_ACTION.
                            progressDialog.dismiss();
                            onSaveClicked(SaveAfter.DECO_ACTION);
                        }
                    }
                }, ableToRegionDecoding);

    }

    /*
     * Init save, cancel buttons
     */
    private void initButtons() {
        // The ratio and share controls are set up first; the save and beauty buttons follow.
        initOptionalButtons();

        final AutoFitButton saveBtn = (AutoFitButton) findViewById(R.id.save_btn);
        // The label depends on whether the result goes on to editing.
        saveBtn.setText(cropParam.ableToGoToEdit ? R.string.crop_save_text
                : R.string.crop_select_text);
        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                NStatHelper.sendEvent(getEditMode(), AREA_CODE_CRP, "designbutton");
                // save image output
                onSaveClicked(SaveAfter.DECO_ACTION);
            }
        });

        View beautyBtn = findViewById(R.id.beauty_btn);
        // Both buttons get the same OK-button background style.
        ResType.BG
                       .apply(StyleGuide.OK_BTN, Option.RIPPLE_DEEPCOPY, saveBtn, beautyBtn)
                       ;

        // Only one of the two buttons stays visible: onlyCropImage hides beauty, and BEAUTY mode
        // hides save. The spacer is shown and the remaining button is given weight 0 with
        // wrap-content size.
        if (cropParam.onlyCropImage) {
            findViewById(R.id.padding_view_if_only_one_btn_visible).setVisibility(View.VISIBLE);
            beautyBtn.setVisibility(View.GONE);
            saveBtn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
        } else if (cropParam.editMode == EditMode.BEAUTY) {
            findViewById(R.id.padding_view_if_only_one_btn_visible).setVisibility(View.VISIBLE);
            saveBtn.setVisibility(View.GONE);
            beautyBtn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
        }

        beautyBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBeautyClicked();
            }
        });
    }

    /**
     * Switches cropParam.editMode to BEAUTY and then runs the same save path as the save button.
     */
    protected void onBeautyClicked() {
        NStatHelper.sendEvent(getEditMode(), AREA_CODE_CRP, "beautybutton");

        cropParam.editMode = EditMode.BEAUTY;

        onSaveClicked(SaveAfter.DECO_ACTION);
    }

    private void initOptionalButtons() {
        // The popup starts hidden; rationBtnClickListener toggles it.
        ratioPopupLayout = (LinearLayout) findViewById(R.id.crop_ratio_tooltip_layout);
        ratioPopupLayout.setVisibility(View.GONE);

        ratioBtnLayout = findViewById(R.id.ratio_btn_layout);
        ratioIV = (ImageView) findViewById(R.id.ratio_iv);
        ResType.IMAGE.apply(StyleGuide.FG02_01, Option.DEFAULT, ratioIV);
        // A caller-supplied ratio wrapper removes the user's ratio choice.
        if (cropParam.cropRatioWrapper != null) {
            ratioBtnLayout.setVisibility(View.GONE);
        } else {
            ratioBtnLayout.setVisibility(View.VISIBLE);
            ratioBtnLayout.setOnClickListener(rationBtnClickListener);
        }

        View shareBtn = findViewById(R.id.share_btn);
        ResType.IMAGE.apply(StyleGuide.FG02_01, Option.DEFAULT, shareBtn);
        // The share button appears only when the parameters allow sharing directly; its save uses
        // SHARE_ACTION.
        if (cropParam.ableToGoToShareDirectly()) {
            shareBtn.setVisibility(View.VISIBLE);
            shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // send share area event
                    NStatHelper.sendEvent(AREA_CODE_CRP, "sharebutton");
                    // call onSaveCliked to create bitmap object
                    onSaveClicked(SaveAfter.SHARE_ACTION);
                }
            });
        } else {
            shareBtn.setVisibility(View.GONE);
        }

    }

    private void initRatioPopup() {
        // Six ratios; each button is found inside the popup by that ratio's btnId.
        CropRatio[] cropRatios = new CropRatio[] { CropRatio.ONE_TO_ONE,
                CropRatio.THREE_TO_FOUR, CropRatio.FOUR_TO_THREE,
                CropRatio.FREE, CropRatio.FULL, CropRatio.LINE };
        for (final CropRatio cropRatio : cropRatios) {
            ImageButton button = (ImageButton) ratioPopupLayout
                    .findViewById(cropRatio.btnId);
            ResType.IMAGE.apply(button, StyleGuide.SIMPLE_FG);
            ResType.BG
                    .apply(button, Option.DEFAULT, new StyleGuide[] { StyleGuide.BG01_01_100,
                            StyleGuide.LINE01_01 });
            // A click closes the popup and applies that ratio through setCropRatio.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCropRatio(cropRatio);
                }
            });
        }
        // The FULL option is hidden when CropRatioUtil reports that full mode is not supported.
        if (!cropRatioUtil.isSupportFullModeDisplay()) {
            ratioPopupLayout.findViewById(CropRatio.FULL.btnId).setVisibility(
                    View.GONE);
        }
        // style guide BG01-01-100 + LINE01-01
        ImageView line = (ImageView) ratioPopupLayout
                .findViewById(R.id.crop_button_background);
        // The popup's background line gets the same two style guides as the buttons.
        ResType.BG
                .apply(line, Option.DEFAULT, new StyleGuide[] { StyleGuide.BG01_01_100,
                StyleGuide.LINE01_01 });
    }

    /**
     * Sets the crop ratio.
     *
     * @param newCropRatio the new crop ratio
     */
    private void setCropRatio(CropRatio newCropRatio) {
        // Closes the popup, then has CropRatioUtil recompute the ratio from the preview size and
        // the edit mode.
        ratioPopupLayout.setVisibility(View.GONE);
        cropRatioUtil.setCropRatio(newCropRatio, previewBitmap.getWidth(),
                previewBitmap.getHeight(), getEditMode());

        // apply ratio to crop image view
        Size effectiveAspectRatio = cropRatioUtil.getEffectiveAspectRatio();
        // The third argument fixes the aspect ratio for every choice except FREE.
        cropImageView.setAspectRatio(effectiveAspectRatio.width,
                effectiveAspectRatio.height, newCropRatio != CropRatio.FREE);
        Size outputSize = cropRatioUtil.getOutputSize();
        outputWidth = outputSize.width;
        outputHeight = outputSize.height;
        // update view
        updateRatioView();
        // Re-sets the bitmap so the highlight is rebuilt under the new ratio.
        startCrop();
    }

    @Override
    public void onBackPressed() {
        NStatHelper.sendEvent(getEditMode(), AREA_CODE_CRP, "backbutton");
        super.onBackPressed();
    }

    // initial set
    private void setDefaultRatio() {
        // A new CropRatioUtil is built on each load. Restored values win, but only once, since
        // they are cleared right after use.
        cropRatioUtil = new CropRatioUtil();
        // 저장된 상태가 있으면 그 비율을 복원함
        if ((restoreCropRatio != null) && (restoreAspectRatio != null)
                && (restoreEffectiveAspectRatio != null)) {
            cropRatioUtil.restoreCropRatio(restoreCropRatio, restoreAspectRatio,
                    restoreEffectiveAspectRatio);
            // onRestoreInstanceState에서 저장했던 데이터는 한번만 씀, 이후에는 새롭게 저장된 데이터 이용
            restoreCropRatio = null;
            restoreAspectRatio = null;
            restoreEffectiveAspectRatio = null;
        } else {
            // Without restored values the ratio comes from the caller's wrapper and the preview
            // size.
            cropRatioUtil.init(this, cropParam.cropRatioWrapper,
                    previewBitmap.getWidth(), previewBitmap.getHeight());
        }
        Size effectiveAspectRatio = cropRatioUtil.getEffectiveAspectRatio();
        // The ratio is locked unless CropRatioUtil reports a free ratio.
        cropImageView.setAspectRatio(effectiveAspectRatio.width,
                effectiveAspectRatio.height, !cropRatioUtil.isFreeRatio());
        Size outputSize = cropRatioUtil.getOutputSize();
        outputWidth = outputSize.width;
        outputHeight = outputSize.height;
        // update view
        updateRatioView();
    }

    // set ratio view
    private void updateRatioView() {
        // No icon update while the ratio button is hidden.
        if (ratioBtnLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        ratioIV.setImageResource(cropRatioUtil.getCropRatioIconId());
        ResType.IMAGE.apply(StyleGuide.FG02_01, Option.DEFAULT, ratioIV);
    }

    /**
     * Resets the view's base image and recomputes the default selection; called after load and
     * after every ratio change.
     */
    private void startCrop() {
        cropImageView.setImageBitmapResetBase(previewBitmap, true);
        cropImageView.computeDefaultRatio();
    }

    /**
     * Sets the display scale.
     */
    private void setDisplayScale() {

        // The smaller of the two axis scales is used. Example: a 1000x750 preview of a 4000x3000
        // source gives 0.25 on both axes.
        Size originBitmapSize = cropHelper.getOriginBitmapSize();

        float scaleX = (float) previewBitmap.getWidth()
                / (float) originBitmapSize.width;
        float scaleY = (float) previewBitmap.getHeight()
                / (float) originBitmapSize.height;
        float scale = Math.min(scaleX, scaleY);
        cropImageView.setDisplayScale(scale);

    }

    /**
     * Show save progress dialog.
     */
    private void showSaveProgressDialog() {
        saveDialog = SimpleProgressDialog.show(this);
    }

    /**
     * Dismiss save progress dialog.
     */
    private void dismissSaveProgressDialog() {
        if (saveDialog == null) {
            return;
        }
        saveDialog.dismiss();
        saveDialog = null;
    }

    /**
     * Crops the selected area in the background and continues with the save action.
     *
     * @param saveAfter
     */
    private void onSaveClicked(final SaveAfter saveAfter) {
        // ignore double-click
        if (saving) {
            // The flag is set before the background work and cleared only on failure paths, so
            // further clicks are ignored while a save is in progress.
            return;
        }

        setSavingStatus(true);
        showSaveProgressDialog();

        // Cropping runs off the UI thread, and onResult then continues with the bitmap.
        HandyAsyncTaskEx crop = new HandyAsyncTaskEx(
                new HandyAsyncCommandEx() {
                    // Kept as a field so onResult can use the bitmap built in
                    // executeExceptionSafely.
                    Bitmap croppedImage;

                    @Override
                    public boolean executeExceptionSafely() throws Exception {
                        // get select rect
                        RectF selectRect = cropImageView.getHighlightView()
                                .getCropRect();
                        // Selection size rounded to whole pixels, in the selection rectangle's own
                        // coordinates.
                        int width = Math.round(selectRect.width());
                        int height = Math.round(selectRect.height());

                        // A free ratio has no fixed output size, so the output size is derived
                        // from the selection made at save time.
                        if (cropRatioUtil.isFreeRatio()) {
                            cropRatioUtil.setAspectRatio(width, height);
                            Size outputSize = cropRatioUtil.getOutputSize();
                            outputWidth = outputSize.width;
                            outputHeight = outputSize.height;
                        }

                        // get crop bitmap
                        if (ableToRegionDecoding) {
                            // The region path crops from the source URI. Width and height are
                            // taken from the bitmap it returns, so getResultImage compares the
                            // output size with the decoded size.
                            croppedImage = cropHelper.getRegionCropBitmap(
                                    cropParam.inputImageUri, previewBitmap,
                                    selectRect);
                            width = croppedImage.getWidth();
                            height = croppedImage.getHeight();
                        } else {
                            // Without region decoding, the crop is cut from the preview bitmap
                            // using the rounded rectangle.
                            croppedImage = cropHelper.getBaseCropBitmap(
                                    previewBitmap, GraphicUtils
                                            .roundRect(selectRect), width,
                                    height);
                        }

                        // get result image
                        Bitmap resultImage = getResultImage(croppedImage,
                                width, height);
                        // When scaling produced a new bitmap, the unscaled crop is released and
                        // the field now holds the result.
                        if (croppedImage != resultImage) {
                            BitmapHelper.releaseBitmapSafely(croppedImage);
                            croppedImage = resultImage;
                        }

                        // check bitmap
                        return cropHelper.checkAvailableBitmap(croppedImage);
                    }

                    @Override
                    public void onResult(boolean success, Exception ex) {
                        // On failure the dialog is closed and saving is cleared so the user can
                        // retry. An OutOfMemoryException gets its own message, and any other error
                        // gets the generic one; both carry the error code suffix.
                        if (!success) {
                            dismissSaveProgressDialog();
                            setSavingStatus(false);
                            // check OutOfMemoryException
                            int errorMsgId = ex instanceof OutOfMemoryException ? R.string.exception_out_of_memory
                                    : R.string.failed_to_save_photo_for_editing;
                            CustomToastHelper.showWarn(CropImageActivity.this,
                                    errorMsgId, ErrorCodeHelper
                                            .getErrorCodeSuffix(ex));
                            return;
                        }
                        //action after crop completed
                        decideSaveAction(croppedImage, saveAfter);
                    }

                });

        crop.executeOnMultiThreaded();

    }

    private void decideSaveAction(final Bitmap croppedImage, final SaveAfter saveAfter) {

        // Picks one of three outcomes for the cropped bitmap.
        Bundle bundle = getIntent().getExtras();

        // Handle inline-data
        if (bundle != null && (bundle.getParcelable("data") != null || bundle.getBoolean("return-data"))) {
            dismissSaveProgressDialog();
            bundle = new Bundle();
            bundle.putParcelable("data", croppedImage);
            setResult(RESULT_OK, (new Intent()).setAction("inline-data").putExtras(bundle));
            finish();
        } else if (cropParam.ableToGoToEdit && SaveAfter.DECO_ACTION == saveAfter) {
            startImageDeco(croppedImage);
        } else {
            saveOutput(croppedImage, saveAfter);
        }

    }

    private Bitmap getResultImage(Bitmap croppedImage, int width, int height) {
        // With no target size the crop is returned as is.
        if (outputWidth == 0 || outputHeight == 0) {
            return croppedImage;
        }

        Size computedOutputSize = getComputedOutputSize(width, height);
        // Scales the crop to the computed size; when a new bitmap is returned, the input is
        // recycled.
        Bitmap resultImage = Util.transform(croppedImage,
                computedOutputSize.width, computedOutputSize.height, true);
        if (croppedImage != resultImage) {
            croppedImage.recycle();
        }
        return resultImage;
    }


    /**
     * Computes the output size for the cropped image.
     *
     * @param width the width
     * @param height the height
     * @return the output size
     */
    private Size getComputedOutputSize(int width, int height) {

        // 리턴될 출력 사이즈
        int outputX;
        int outputY;

        // 잘린 사진의 가로세로가 모두 출력 사이즈 이상이면 출력 사이즈를 그대로 사용함.
        boolean keepImageSizeFlag = width >= outputWidth
                && height >= outputHeight;

        // Example: a 2000x1500 crop with a 1080x810 target gives 1080x810.
        if (keepImageSizeFlag) {
            //outputX, outputY default value
            outputX = outputWidth;
            outputY = outputHeight;
        } else {
            // minimum acceptable size for small crops
            int acceptImageSize = 640;
            // Only when both sides are under 640 is the crop enlarged so its long side becomes
            // 640, keeping the proportions. A square crop such as 500x500 keeps the 640x640 set
            // here.
            if (width < acceptImageSize && height < acceptImageSize) {
                outputX = acceptImageSize;
                outputY = acceptImageSize;

                if (width > height) {
                    // 가로가길고 세로가짧은경우
                    float ratio = (float) acceptImageSize / (float) width;
                    outputX = acceptImageSize;
                    // The cast truncates, so the short side can be one pixel under the exact
                    // proportion.
                    outputY = (int) ((float) height * ratio);
                } else if (width < height) {
                    // ex): 세로가길고 가로가 짧은경우
                    float ratio = (float) acceptImageSize / (float) height;
                    outputX = (int) ((float) width * ratio);
                    outputY = acceptImageSize;
                }
            } else {
                // 원본이미지가 충분히 큰 경우에는 그대로 사용함.
                outputX = width;
                outputY = height;
            }
        }

        LOG.debug("getComputedOutputSize:width = " + width + ", height = "
                + height + ", outputWidth = " + outputWidth
                + ", outputHeight = " + outputHeight + ", outputX = " + outputX
                + ", outputY = " + outputY);

        return new Size(outputX, outputY);
    }

    /**
     * DECO_ACTION comes from the save button, the beauty button and auto crop; SHARE_ACTION comes
     * from the share button.
     */
    enum SaveAfter {
        DECO_ACTION, SHARE_ACTION,
    }

    private void startImageDeco(Bitmap croppedImage) {
        LOG.debug("startImageDeco = " + croppedImage.getWidth() + ", height = "
                + croppedImage.getHeight());

        new SafeBitmap(croppedImage,
                "CropImageActivity.cropPicture");

    }

    private void saveOutput(Bitmap croppedImage, final SaveAfter saveAfter) {

        // Without an output URI there is nowhere to write. The crop is released and the screen
        // closes with a warning.
        if (cropParam.outputImageUri == null) {
            dismissSaveProgressDialog();

            LOG.error("saveOutput:not defined image url");
            CustomToastHelper.showWarn(CropImageActivity.this,
                    R.string.exception_temporal_toast);
            BitmapHelper.releaseBitmapSafely(croppedImage);
            finish();
            return;
        }

        final Bitmap finalBmp = croppedImage;
        new HandyAsyncTaskEx(new HandyAsyncCommandEx() {
            @Override
            public boolean executeExceptionSafely() {
                try {
                    // Writes JPEG at quality 100 to the URI's file path. The finally block
                    // releases the bitmap whether the write succeeds, fails or throws.
                    String path = cropParam.outputImageUri.getPath();
                    if (!JpegTurbo.compressSafely(finalBmp, 100, path)) {
                        return false;
                    }
                } catch (Exception e) {
                    LOG.error("saveOutput:Can not open file: "
                            + cropParam.outputImageUri, e);
                    return false;
                } finally {
                    BitmapHelper.releaseBitmapSafely(finalBmp);
                }

                return true;
            }

            @Override
            public void onResult(boolean success, Exception ex) {
                // On failure, saving is cleared so the user can try again.
                if (!success) {
                    dismissSaveProgressDialog();
                    setSavingStatus(false);
                    CustomToastHelper.showWarn(CropImageActivity.this,
                            R.string.failed_to_save_photo_for_editing);
                    return;
                }
                if (saveAfter == SaveAfter.SHARE_ACTION) {
                    processShareAction(finalBmp.getWidth(), finalBmp.getHeight());
                } else {
                    dismissSaveProgressDialog();
                    Bundle bundle = new Bundle();
                    // On success the result intent's action carries the output URI string, with an
                    // empty extras bundle.
                    setResult(RESULT_OK, new Intent(cropParam.outputImageUri.toString()).putExtras(bundle));
                    finish();
                }

            }
        }).executeOnMultiThreaded();
    }

    private void processShareAction(int width, int height) {

        LOG.debug("gotoshare > Bitmap:"
                + ((previewBitmap != null) ? previewBitmap.toString() : "null")
                + "/isCropped:" + isCropped() + "width:" + width + "/height:"
                + height);

    }

    /**
     * Delegates to the highlight view.
     */
    private boolean isCropped() {

        return cropImageView.getHighlightView().isImageCropped();
    }

    /**
     * Toggles the ratio popup between GONE and VISIBLE.
     */
    private View.OnClickListener rationBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ratioPopupLayout.getVisibility() == View.GONE) {
                ratioPopupLayout.setVisibility(View.VISIBLE);
            } else {
                ratioPopupLayout.setVisibility(View.GONE);
            }

        }
    };

    /**
     * Sets the saving status.
     *
     * @param flag the new saving status
     */
    private void setSavingStatus(boolean flag) {
        // Blocks crop-view touches for as long as a save is in progress, so the selection cannot
        // change under the background crop.
        saving = flag;
        // block touches on the crop view while saving
        cropImageView.setIgnoreTouchStatus(flag);
    }

    @Override
    protected void onDestroy() {

        // Releases the preview, then logs heap usage.
        BitmapHelper.releaseBitmapSafely(previewBitmap);
        MemoryProfileHelper.infoHeapMemoryInfo("CropImageActivity.onDestroy");
        super.onDestroy();
    }

    /**
     * Set only when a share is cancelled, from the returned intent's extras.
     */
    private boolean reentry = false;
    /**
     * Filled by onRestoreInstanceState. They are applied at once if cropRatioUtil exists,
     * otherwise by the next setDefaultRatio, and nulled after use so later loads call init.
     */
    private CropRatio restoreCropRatio = null;
    private Size restoreAspectRatio = null;
    private Size restoreEffectiveAspectRatio = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful share ends this screen with the same result code.
        if (requestCode == REQ_CODE_SHARE) {
            if (resultCode == RESULT_OK) {
                LOG.debug("== share completed ==");

                setResult(resultCode);
                finish();
            } else {
                // share cancelled
                if (data != null) {
                    // A cancelled share may return a reentry flag and a caption; missing extras
                    // leave the defaults.
                    reentry = data.getBooleanExtra("reentryImageDeco", false);
                    prevCaption = data.getStringExtra("caption");
                }
            }
        } else if (requestCode == REQ_CODE_DECO_WITH_LINECAMERA) {
            // The deco result and its data are passed straight back to the caller.
            setResult(resultCode, data);
            finish();
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Ratio values are saved only after the preview has loaded.
        if (cropRatioUtil != null) {
            outState.putSerializable(PARAM_CROP_RATIO,
                    cropRatioUtil.getCropRatio());
            outState.putSerializable(PARAM_ASPECT_RATIO,
                    cropRatioUtil.getAspectRatio());
            outState.putSerializable(PARAM_EFFECTIVE_ASPECT_RATIO,
                    cropRatioUtil.getEffectiveAspectRatio());
        }
        // The crop view's own state is saved in every case.
        cropImageView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        restoreCropRatio = (CropRatio) savedInstanceState
                .getSerializable(PARAM_CROP_RATIO);
        restoreAspectRatio = (Size) savedInstanceState
                .getSerializable(PARAM_ASPECT_RATIO);
        restoreEffectiveAspectRatio = (Size) savedInstanceState
                .getSerializable(PARAM_EFFECTIVE_ASPECT_RATIO);
        // Nothing is applied unless all three values are present.
        if ((restoreCropRatio != null) && (restoreAspectRatio != null)
                && (restoreEffectiveAspectRatio != null)) {
            // If the preview has already loaded, the values are applied now; otherwise
            // setDefaultRatio picks them up once loading completes.
            if (cropRatioUtil != null) {
                cropRatioUtil.restoreCropRatio(restoreCropRatio, restoreAspectRatio,
                        restoreEffectiveAspectRatio);
                restoreCropRatio = null;
                restoreAspectRatio = null;
                restoreEffectiveAspectRatio = null;
            }
            // The crop view's state is restored only together with a complete ratio set.
            cropImageView.onRestoreInstanceState(savedInstanceState);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public EditMode getEditMode() {
        // Delegates to cropParam, which onBeautyClicked can change.
        return cropParam.getEditMode();
    }

}
