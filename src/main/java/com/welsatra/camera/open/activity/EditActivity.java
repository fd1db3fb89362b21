/*
 * Hosts the photo editor: it loads the input image, keeps a temp copy of the original, and holds
 * the working bitmaps that EditFragment edits and that the beauty, share and save steps read. On
 * first creation, loadImage either takes a cached bitmap and copies the original in the
 * background, or copies and decodes inside a progress task; either way it then adds EditFragment.
 * loadingAndBeauty, showBeautyFragment, combineBeautyImage and hideBeauty move fragmentState from
 * EDIT through RUNNING to BEAUTY and back; each returns early when the state is not the one it
 * expects. saveImage, saveGIF and saveVideo build their output on SAVE_IO_EXECUTOR, post percent
 * progress to one shared status dialog, and end in the share fragments or a result for the caller.
 * onSaveInstanceState stores the fields and temp files that the restore branch of onCreate reads
 * back after the activity is recreated.
 */
package com.welsatra.camera.open.activity;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.welsatra.camera.open.CameraApplication;
import com.welsatra.camera.open.CommonEventDispatcher;
import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.fragment.BeautyFragment;
import com.welsatra.camera.open.activity.fragment.EditFragment;
import com.welsatra.camera.open.activity.param.BeautyModel;
import com.welsatra.camera.open.activity.param.EditParam;
import com.welsatra.camera.open.common.attribute.BusAware;
import com.welsatra.camera.open.common.exception.SaveException;
import com.welsatra.camera.open.common.helper.CameraImageCaptureHelper;
import com.welsatra.camera.open.common.helper.CustomToastHelper;
import com.welsatra.camera.open.common.helper.DelayedRunner;
import com.welsatra.camera.open.common.helper.ExifHelper;
import com.welsatra.camera.open.common.helper.GlobalProfileHelper;
import com.welsatra.camera.open.common.helper.NewMarkHelper;
import com.welsatra.camera.open.common.helper.SimpleProgressAsyncTask;
import com.welsatra.camera.open.common.helper.SimpleProgressDialog;
import com.welsatra.camera.open.common.model.CameraLaunchType;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.common.model.NewMarkType;
import com.welsatra.camera.open.common.otto.MainThreadBus;
import com.welsatra.camera.open.common.preference.BasicPreferenceAsyncImpl;
import com.welsatra.camera.open.common.preference.HandyPreference;
import com.welsatra.camera.open.common.preference.SavePreferenceAsyncImpl;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.strategy.DeviceStrategy;
import com.welsatra.camera.open.common.util.ELog;
import com.welsatra.camera.open.common.util.PermissionHelper;
import com.welsatra.camera.open.common.util.PhotoBitmapOperator;
import com.welsatra.camera.open.common.util.PhotoBitmapOperatorImpl;
import com.welsatra.camera.open.common.util.PhotoSaveEventListener;
import com.welsatra.camera.open.common.util.StorageUtil;
import com.welsatra.camera.open.crop.helper.Util;
import com.welsatra.camera.open.edit.bottom.EditUIChanger;
import com.welsatra.camera.open.edit.controller.EditRestorable;
import com.welsatra.camera.open.edit.filter.FilterModel;
import com.welsatra.camera.open.edit.filter.FilterTypeHolder;
import com.welsatra.camera.open.edit.fx.model.Fx2Model;
import com.welsatra.camera.open.edit.model.FrameTabType;
import com.welsatra.camera.open.edit.model.PhotoInputType;
import com.welsatra.camera.open.edit.model.StampTabType;
import com.welsatra.camera.open.edit.stamp.StampCtrl;
import com.welsatra.camera.open.edit.util.EditImageCache;
import com.welsatra.camera.open.edit.util.EditImageUtil;
import com.welsatra.camera.open.edit.util.EditTempUtil;
import com.welsatra.camera.open.edit.watermark.Watermark;
import com.welsatra.camera.open.motion.OutputInfo;
import com.welsatra.camera.open.motion.VideoStampEncoder;
import com.welsatra.camera.open.motion.gif.GifMakerHelper;
import com.welsatra.camera.open.resource.service.ResourceCleanerService;
import com.welsatra.camera.open.share.fragment.ShareFragment;
import com.welsatra.camera.open.share.fragment.ShareMoreFragment;
import com.welsatra.camera.open.share.fragment.VideoShareFragment;
import com.welsatra.camera.open.share.model.UriHolder;
import com.welsatra.camera.open.shooting.controller.CameraResetHolder;
import com.welsatra.camera.open.shooting.controller.SaveTaskAdjuster;
import com.welsatra.camera.open.shooting.model.ExifInfo;
import com.welsatra.camera.open.shooting.model.ExifLocation;
import com.welsatra.camera.open.shooting.record.utils.MediaScannerUtil;
import com.welsatra.camera.open.shooting.record.utils.VideoFileUtil;
import com.welsatra.common.android.image.BitmapPaintHolder;
import com.welsatra.common.android.image.HandyProfiler;
import com.welsatra.common.android.utils.UriUtils;
import com.welsatra.common.android.utils.helper.EndAnimatorListener;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.util.GraphicUtils;
import com.welsatra.common.android.utils.util.ImageLoader;
import com.welsatra.common.android.utils.util.NeloLogHelper;
import com.welsatra.common.android.utils.widget.CustomAlertDialog;
import com.welsatra.common.android.utils.widget.StatusChangeDialog;
import com.bumptech.glide.Glide;
import com.nhn.android.common.image.filter.FilterOasisRenderer;
import com.squareup.otto.Bus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.io.IOUtils;
import jp.naver.android.commons.lang.LogObject;

/**
 * Implements the photo-save callback (onPhotoSaveComplete), state hand-off on configuration
 * change, the event bus provider, positioning for progress dialogs, and getSavedPhotoImage for the
 * share screen.
 */
public class EditActivity extends BaseFragmentActivity implements PhotoSaveEventListener, EditRestorable,
        BusAware, SimpleProgressDialog.DialogPositionUpdatable, ShareFragment.ShareImage {
    /**
     * Area code that finishDecoWithAlert passes to sendEvent for the cancel-confirmation events;
     * sendEvent also adds the current edit mode.
     */
    public static final String AREA_CODE = "cmr_edt";
    public static final String AREA_CODE_DMC = "cmr_dmc";
    public static final String AREA_CODE_DRM = "cmr_drm";

    private static LogObject LOG = new LogObject("EditActivity");

    /**
     * Fragment tags; the restore branch of onCreate and onBackPressed look fragments up by these
     * tags, because the fragment manager re-creates them after recreation.
     */
    public static final String FRAGMENT_EDIT = "FRAGMENT_EDIT";
    private static final String FRAGMENT_SHARE = "FRAGMENT_SHARE";

    public static final int REQ_CODE_SELECT_BRUSH = 2;
    public static final int REQ_CODE_SELECT_FONT = 3;
    public static final int REQ_CODE_WRITE_TEXT = 4;

    public static final int REQ_CODE_COLLAGE_TAKE_PHOTO_FROM_CAMERA = 7;
    public static final int REQ_CODE_COLLAGE_TAKE_PHOTO_FROM_ALBUM = 8;
    public static final int REQ_CODE_COLLAGE_TAKE_PHOTO_FROM_CROP = 9;

    /**
     * Request code passed to dismiss(requestCode) on a successful save; the dismiss listeners act
     * only when they receive this value, and error paths dismiss with -1 so those listeners do
     * nothing.
     */
    private static final int REQ_STATUS_CHANGE_DIALOG = 1;

    /**
     * Milliseconds; used both as the delay before setFragmentState applies a new state and as the
     * positive errorTime that makes dismissStatusChangeDialog show the "saved" message.
     */
    private static final int SAVE_DIALOG_DELAY = 500;
    /**
     * How long, in milliseconds, the status dialog keeps showing its final message and icon before
     * it dismisses itself.
     */
    private static final int STATUS_CHAGE_DIALOG_DELAY = 1000;

    private static final String KEY_BEAUTY_MODEL = "EDIT.KEY.BeautyModel";
    private static final String KEY_CHANGE_ORIGINAL = "EDIT.KEY_CHANGE_ORIGINAL";
    public static final String FRAGMENT_STAMP_MANAGER = "FRAGMENT_STAMP_MANAGER";

    private static final String FRAGMENT_BEAUTY = "FRAGMENT_BEAUTY";
    private BeautyFragment beautyFragment;
    private BeautyModel beautyModel;

    private FilterOasisRenderer renderer;
    private FragmentState fragmentState = FragmentState.EDIT;
    private FrameLayout offscreen;
    /**
     * Working copy made by prepareImages; it is independent of cropSourceImage, so changing it
     * leaves the source untouched. Others may replace it through setCropImage, and
     * combineBeautyImage sets it to null.
     */
    private Bitmap cropImage;
    private Bitmap cropSourceImage; // 누적되고 있는 결과 사진(color filter는 적용 되지 않음)
    /**
     * Combined result built by saveImage; it is handed to photoBitmapOperator and returned to the
     * share screen by getSavedPhotoImage.
     */
    private Bitmap savedImage;
    private EditParam editParam;
    /**
     * GPS position read from the input image's EXIF in copyOriginal and kept across recreation;
     * the GIF and video saves attach it only when the edited-photo GPS preference is on.
     */
    private ExifLocation gpsLocation;
    /**
     * Set once on first creation and saved in the instance state; EditTempUtil derives the temp
     * original's path from it, so a recreated activity finds the same file.
     */
    private long firstCreateTime;
    private EditFragment editFragment;
    /**
     * One dialog shared by all three save paths; showStatusChangeDialog replaces it, and
     * updateDialogProgress and dismissStatusChangeDialog act on whichever instance is current.
     */
    private StatusChangeDialog statusDialog;
    public Bus bus = new MainThreadBus();
    private PhotoBitmapOperator photoBitmapOperator;
    /**
     * Becomes true only after combineBeautyImage succeeds; from then on cropSourceImage stands in
     * for the original file in getOriginalImage and getOriginalPhotoForVideo, and
     * onSaveInstanceState writes it to a temp file.
     */
    private boolean isChangeOriginal;
    /**
     * Set in onPause and cleared in onResume; while it is true getEditUIChanger returns null, and
     * the end of the beauty exit animation keeps the beauty fragment in place.
     */
    private boolean isPaused = false;


    private final String KEY_CREATE_TIME = "EDIT_ACTIVITY_CREATE_TIME";
    private final String KEY_LOCATION = "EDIT_LOCATION";
    private final String KEY_TAKEN_TIME = "EDIT_TAKEN_TIME";
    private final String KEY_INPUT_URI = "EDIT_INPUT_URI";
    private final String KEY_FROM_CAMERA_CACHE_MAX_LENGTH = "EDIT_FROM_CAMERA_CACHE_MAX_LENGTH";
    private final String KEY_IS_JPEG_FORMAT = "EDIT_KEY_IS_JPEG_FORMAT";

    /**
     * Relative names appended to the temp root: the first holds the image given to the beauty
     * fragment (written by loadingAndBeauty), the second the beauty result (written by
     * onSaveInstanceState).
     */
    private final String BEAUTY_SOURCE_TEMP_FILE_NAME = "/EDIT.ONCREATE.BEAUTY.SOURCE.PHOTO";
    private final String BEAUTY_TEMP_FILE_NAME = "/EDIT.ONSAVEINSTANCE.BEAUTY.PHOTO";
    private final String FRAMGENT_STATE = "EDIT_ACITIVITY.FRAMGENT_STATE";

    /**
     * When false, every decode of the original is passed through makeWhiteBGImage, or loaded with
     * the matching flag set, before use.
     */
    private boolean isJpegFormat;

    /**
     * Percent values for the save dialog: per-frame progress runs from 5 up to 95 for video and up
     * to 80 for GIF, then the task posts 100 at the end.
     */
    private final int PROGRESS_START = 5;
    private final int PROGRESS_END = 95;
    private final int PROGRESS_GIF_END = 80;
    /**
     * Milliseconds between frames in GIF and video output, so 1000 ms of stamp animation gives
     * about 30 frames.
     */
    private final int FRAME_DURATION = 33;

    /**
     * Output of the last video save; saveVideo reuses them when the edit is unchanged, and
     * showVideoFragment receives them.
     */
    private File videoFile;
    private Uri videoUri;

    /**
     * Long side of the camera cache bitmap, stored on the cache path of loadImage and kept across
     * recreation, so that loadImageSync decodes at the same size; 0 means the device's crop source
     * maximum is used.
     */
    private int fromCameraCacheMaxLength;

    /**
     * Built while the activity is being constructed, so it posts to the main thread; background
     * save tasks use it to update dialog progress.
     */
    private Handler mainHandler = new Handler();

    /**
     * Copy of the last result code set through setResultEx.
     */
    int resultCode = 0;

    /**
     * Ticked when a save starts; onPhotoSaveComplete reads it back, but only in debug builds.
     */
    private HandyProfiler timeToSave = new HandyProfiler(LOG);

    /**
     * Builds parameters from the caller's intent, forces EDIT mode, and picks the camera launch
     * type: NULL when the home-flag preference is set, otherwise ROOT.
     */
    public static void startActivity(final Activity activity, final Uri inputUri, final PhotoInputType type) {
        EditParam params = new EditParam.Builder(activity, activity.getIntent())
                .setInputImageUri(inputUri)
                .setPhotoInputType(type)
                .build();

        CameraLaunchType launchType = BasicPreferenceAsyncImpl.instance().getUseHomeFlag() ? CameraLaunchType.NULL : CameraLaunchType.ROOT;
        params.cameraParam.setCameraLaunchType(launchType);
        params.editMode = EditMode.EDIT;
        startActivity(activity, params);
    }

    /**
     * Puts the parameters under the "edit" extra, which getEditParam(Intent) reads back.
     */
    public static void startActivity(final Activity activity, final EditParam param) {
        Intent intent = new Intent(activity, EditActivity.class);
        intent.putExtra("edit", param);
        activity.startActivity(intent);
    }

    public Bus getBus() {
        return bus;
    }

    /**
     * Anchors the dialog to the top and offsets it to half the decoration area height minus 55 dp;
     * for example, a 1000 px area at density 2 gives 500 − 110 = 390 px. showStatusChangeDialog
     * calls this before show.
     */
    @Override
    public void update(final Dialog dialog) {
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.TOP;
        params.y = editFragment.getEditModel().getDecoAreaSize().height / 2 - GraphicUtils.dipsToPixels(55);
    }

    /**
     * Returns null when no EditFragment exists yet; otherwise the fragment's bundle is the whole
     * saved state.
     */
    @Override
    public Bundle saveStateByConfigChanged() {
        if (editFragment == null) {
            return null;
        }
        return editFragment.saveStateByConfigChanged();
    }

    @Override
    public void restoreStateByConfigChanged() {
        // do nothing
    }

    /**
     * EditFragment gets the key event first; a true return consumes it, and the activity's default
     * handling does not run.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (editFragment != null) {
            if (editFragment.onKeyUp(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (editFragment != null) {
            if (editFragment.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * There are two branches. On recreation the fields are read back from savedInstanceState and
     * the bitmap is decoded at once on the main thread. On first creation the image is loaded,
     * asynchronously when it is not in the cache. Collage mode skips the image load in both
     * branches.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CameraResetHolder.INSTANCE.setReset(true);
        setContentView(R.layout.edit_activity);
        // Paired with decreaseEditedCount in onDestroy, so the count tracks how many edit screens
        // are alive.
        ResourceCleanerService.instance().increaseEditedCount();

        GlobalProfileHelper.INSTANCE.tock("ImageDecoActivity.onCreate");
        editParam = getEditParam(getIntent());

        // The operator receives savedInstanceState so it can restore its own save state;
        // onSaveInstanceState calls its onSaveState to match.
        photoBitmapOperator = new PhotoBitmapOperatorImpl(this, editParam.isExternalRequest(), savedInstanceState);
        photoBitmapOperator.setImageCaptureUriFromExternalApp(editParam.getCaptureUriFromExternalApp());

        renderer = findViewById(R.id.renderer);
        offscreen = findViewById(R.id.edit_layout_offscreen);

        // On recreation the permission may have been revoked while the app was in the background;
        // the dialog then finishes the activity when OK is pressed.
        if (savedInstanceState != null) {
            if (!PermissionHelper.checkOnlyPermission(this, PermissionHelper.Entry.EDIT)) {
                showErrorNoPermission(R.string.alert_permission_edit_exit);
                return;
            }

            // The fragment manager has already re-created the fragment; if it is missing, nothing
            // exists that could show the restored image, so the activity ends through the error
            // dialog.
            editFragment = (EditFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_EDIT);
            if (editFragment == null) {
                showErrorDialog(InitPhotoResultType.CANNOT_LOAD_FROM_FILE);
                return;
            }

            // The input URI is restored explicitly because, for camera input, copyOriginal
            // replaces the one from the intent with the URI the camera save produced.
            editParam.inputImageUri = savedInstanceState.getParcelable(KEY_INPUT_URI);
            firstCreateTime = savedInstanceState.getLong(KEY_CREATE_TIME, 0);

            gpsLocation = savedInstanceState.getParcelable(KEY_LOCATION);
            beautyModel = savedInstanceState.getParcelable(KEY_BEAUTY_MODEL);

            fromCameraCacheMaxLength = savedInstanceState.getInt(KEY_FROM_CAMERA_CACHE_MAX_LENGTH);
            isJpegFormat = savedInstanceState.getBoolean(KEY_IS_JPEG_FORMAT);

            // Collage images come from EditFragment rather than cropSourceImage, so no bitmap is
            // reloaded here.
            if (editParam.getEditMode() == EditMode.COLLAGE) {
                return;
            }

            fragmentState = (FragmentState) savedInstanceState.getSerializable(FRAMGENT_STATE);
            isChangeOriginal = savedInstanceState.getBoolean(KEY_CHANGE_ORIGINAL);
            // After a beauty combine, the result saved to a temp file by onSaveInstanceState is
            // the source; otherwise the temp copy of the original is decoded again.
            if (isChangeOriginal) {
                cropSourceImage = loadBeautyImageSync();
            } else {
                cropSourceImage = loadImageSync();
            }
            if (cropSourceImage == null) {
                showErrorDialog(InitPhotoResultType.CANNOT_LOAD_FROM_FILE);
                return;
            }

            // The beauty fragment only gets its source bitmap back when the saved state was
            // BEAUTY; the bitmap comes from the file written by loadingAndBeauty.
            beautyFragment = (BeautyFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_BEAUTY);
            if (beautyFragment != null && fragmentState == FragmentState.BEAUTY) {
                initBeautyFragment(loadBeautySourceImageSync());
            }
        } else {
            // First creation: the stat is sent, an empty beauty model is made, and the timestamp
            // that names the temp original is set.
            editParam.photoInputType.sendNStat();
            beautyModel = new BeautyModel();
            firstCreateTime = System.currentTimeMillis();

            // A permission check applies only to a collage that has a photo list; collage mode
            // goes straight to EditFragment without loadImage.
            if (editParam.getEditMode() == EditMode.COLLAGE) {
                if (editParam.arrayList != null) {
                    if (!PermissionHelper.checkOnlyPermission(this, PermissionHelper.Entry.EDIT)) {
                        showErrorNoPermission(R.string.alert_permission_storage);
                        return;
                    }
                }
                showEditFragment();
            } else {
                loadImage();
            }

            // These resets and dispatches run only on first creation, not when the activity is
            // recreated.
            FrameTabType.resetGridYPosition();
            StampTabType.resetGridYPosition();
            CommonEventDispatcher.instance().onEntryActivityReady(this);
            NewMarkHelper.instance().runVersionUpdateIfNotLoaded();
        }
    }

    /**
     * Hides the editor and shows an alert that cannot be cancelled; its only button finishes the
     * activity.
     */
    private void showErrorNoPermission(int msgId) {
        findViewById(R.id.edit_main_container).setVisibility(View.INVISIBLE);
        new CustomAlertDialog.Builder(this)
                .contentText(msgId)
                .positiveText(R.string.ok)
                .positiveStyle(StyleGuide.RED)
                .positiveListener((dialog, which) -> finish())
                .cancelable(false)
                .show();
    }

    /**
     * Used after the cache path has already shown the editor; the copy runs on the save I/O
     * executor, and a failure shows the load error, whose OK button finishes the activity.
     */
    private void copyOriginalAsync() {
        HandyAsyncTaskEx task = new HandyAsyncTaskEx(new HandyAsyncCommandEx() {

            @Override
            public boolean executeExceptionSafely() throws Exception {
                copyOriginal();
                return true;
            }

            @Override
            public void onResult(final boolean isSuccess, final Exception ex) {
                if (isSuccess) {
                    return;
                }

                LOG.warn(ex);
                showImageLoadError();
            }
        });

        task.executeOnExecutor(ThreadingPolicy.SAVE_IO_EXECUTOR);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Glide.clearMemory 는 UI thread 에서 동작함.
        Glide.get(this).clearMemory();
        isPaused = false;
        if (editParam.startEditType.isFilter()) {
            GlobalProfileHelper.INSTANCE.tock("render EditActivity");
        }

        // Paired with onPause, which pauses and hides the renderer; the renderer is shown again
        // before it resumes.
        renderer.setVisibility(View.VISIBLE);
        renderer.onResume();
    }

    /**
     * Any touch hides the tooltips of EditFragment and, when present, of the beauty fragment.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (editFragment == null) {
            return;
        }

        if (editFragment.getToolTipCtrl() != null) {
            editFragment.getToolTipCtrl().hideAll();
        }

        if (beautyFragment != null && beautyFragment.getToolTipCtrl() != null) {
            beautyFragment.getToolTipCtrl().hideAll();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
        renderer.onPause();
        renderer.setVisibility(View.GONE);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Everything written here is read back by the restore branch of onCreate. KEY_CHANGE_ORIGINAL
     * is written only when true, so getBoolean gives false in every other case.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_INPUT_URI, editParam.inputImageUri);
        outState.putParcelable(KEY_BEAUTY_MODEL, beautyModel);
        outState.putLong(KEY_CREATE_TIME, firstCreateTime);
        outState.putSerializable(FRAMGENT_STATE, fragmentState);
        outState.putParcelable(KEY_LOCATION, gpsLocation);
        outState.putInt(KEY_FROM_CAMERA_CACHE_MAX_LENGTH, fromCameraCacheMaxLength);
        outState.putBoolean(KEY_IS_JPEG_FORMAT, isJpegFormat);

        photoBitmapOperator.onSaveState(outState);

        if (!isChangeOriginal) {
            return;
        }

        outState.putBoolean(KEY_CHANGE_ORIGINAL, true);

        // The bitmap reference is taken here on the main thread; the file is then encoded on the
        // save I/O executor, whose result is ignored.
        Bitmap bitmap = getCropSourceImage();
        String filePath = EditTempUtil.getTempRoot() + BEAUTY_TEMP_FILE_NAME;
        HandyAsyncTaskEx task = new HandyAsyncTaskEx(new HandyAsyncCommandEx() {

            @Override
            public boolean executeExceptionSafely() throws Exception {
                long startTime = System.currentTimeMillis();
                EditImageUtil.saveImage(filePath, bitmap);
                LOG.debug("save image duration: " + (System.currentTimeMillis() - startTime));
                return false;
            }

            @Override
            public void onResult(final boolean isSuccess, final Exception ex) {
            }
        });

        task.executeOnExecutor(ThreadingPolicy.SAVE_IO_EXECUTOR);
    }

    /**
     * Drops the bitmap references and clears the static image cache, so a later EditActivity does
     * not pop a stale bitmap.
     */
    @Override
    protected void onDestroy() {
        ELog.d("main -- onDestroy");
        cropSourceImage = null;
        cropImage = null;
        EditImageCache.clear();
        ResourceCleanerService.instance().decreaseEditedCount();
        super.onDestroy();
    }

    /**
     * Callers must handle null, which is returned while paused or before EditFragment exists.
     */
    public EditUIChanger getEditUIChanger() {
        if (isPaused) {
            return null;
        }

        if (editFragment == null) {
            return null;
        }
        return editFragment.getEditUiChanger();
    }

    /**
     * Lazily fills the field from the launching intent if it is still null.
     */
    public EditParam getEditParam() {
        if (editParam == null) {
            editParam = getEditParam(getIntent());
        }
        return editParam;
    }

    /**
     * Also assigns the field as a side effect. When the intent has no "edit" parcelable, a default
     * parameter set is built from the raw intent.
     */
    private EditParam getEditParam(Intent intent) {
        editParam = intent.getParcelableExtra("edit");
        if (editParam != null) {
            return editParam;
        } else {
            return new EditParam(new EditParam.Builder(this, intent));
        }
    }

    /**
     * Blocks until SaveTaskAdjuster reports the pending camera save ready. For camera input it
     * takes the saved URI and clears it, so the URI is used only once. The input is then copied in
     * 1 KB chunks into the temp file named by firstCreateTime, and the GPS position is read from
     * the source's EXIF.
     */
    private void copyOriginal() throws IOException {
        final HandyProfiler profiler = new HandyProfiler(GlobalProfileHelper.INSTANCE.LOG);

        SaveTaskAdjuster.INSTANCE.waitUntilSaveReady(editParam);
        if (editParam.photoInputType.isCamera()) {
            editParam.inputImageUri = SaveTaskAdjuster.INSTANCE.savedUri;
            SaveTaskAdjuster.INSTANCE.savedUri = null;
        }
        final Uri uri = editParam.getInputImageUri();
        profiler.tick();
        int copiedBytes = 0;

        EditTempUtil.getTempRoot().mkdirs();
        InputStream is = null;
        OutputStream os = null;
        try {
            is = getContentResolver().openInputStream(uri);
            os = new FileOutputStream(EditTempUtil.getOriginalImagePath(firstCreateTime));
            LOG.debug("original file saved: " + EditTempUtil.getOriginalImagePath(firstCreateTime));
            byte[] buffer = new byte[1024];
            int length;
            // The loop stops when read returns 0 or -1; both streams are closed in finally, even
            // if opening or writing fails.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
                copiedBytes += length;
            }
        } finally {
            IOUtils.close(is);
            IOUtils.close(os);
        }
        gpsLocation = ExifHelper.getExifLocationFromUri(getContentResolver(), uri);

        profiler.tockWithDebug("EditActivity.copyOriginal size: " + copiedBytes);
    }

    /**
     * A file URI for the temp copy; every later decode of the original goes through it rather than
     * through the input URI.
     */
    private Uri getOriginalUri() {
        return Uri.fromFile(EditTempUtil.getOriginalImagePath(firstCreateTime));
    }

    /**
     * Used on recreation. The long-side limit is the device's crop source maximum unless a camera
     * cache length was stored, so the reload matches the first load. Returns null on a failed
     * decode or an IOException.
     */
    private Bitmap loadImageSync() {
        HandyProfiler profiler = new HandyProfiler(LOG);

        try {
            profiler.tick();
            int originalLongLength = DeviceStrategy.getCropSourceMax(this);
            if (fromCameraCacheMaxLength != 0) {
                originalLongLength = fromCameraCacheMaxLength;
            }
            int wrapedContentWidth = 640;

            Bitmap loaded = ImageLoader.loadBitmap(getContentResolver(), getOriginalUri(), wrapedContentWidth, originalLongLength);
            if (loaded == null) {
                return null;
            }

            if (!isJpegFormat) {
                loaded = ImageLoader.makeWhiteBGImage(loaded);
            }

            // A null config means Bitmap could not report its pixel format; copying to mutable
            // ARGB_8888 gives later drawing a known format.
            if (loaded.getConfig() == null) {
                loaded = loaded.copy(Bitmap.Config.ARGB_8888, true);
            }

            return loaded;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            profiler.tockWithDebug("loadImageSync completed");
        }
    }

    /**
     * BitmapFactory.decodeFile returns null when the file is missing or unreadable, so callers get
     * null rather than an exception.
     */
    private Bitmap loadBeautySourceImageSync() {
        try {
            String filePath = EditTempUtil.getTempRoot() + BEAUTY_SOURCE_TEMP_FILE_NAME;
            return BitmapFactory.decodeFile(filePath);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private Bitmap loadBeautyImageSync() {
        try {
            String filePath = EditTempUtil.getTempRoot() + BEAUTY_TEMP_FILE_NAME;
            return BitmapFactory.decodeFile(filePath);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Without permission it returns at once; onRequestPermissionsResult calls this method again
     * once permission is granted. A bitmap in the cache is used straight away. Otherwise copy,
     * format check and decode run in a non-cancelable progress task, and EditFragment is shown
     * only after that task succeeds.
     */
    private void loadImage() {
        if (!PermissionHelper.checkPermission(PermissionHelper.Entry.EDIT, this)) {
            return;
        }

        final HandyProfiler imageLoadProfiler = new HandyProfiler(LOG);
        imageLoadProfiler.tick();

        final Bitmap cache = EditImageCache.pop();
        final Uri uri = editParam.getInputImageUri();
        if (cache != null) {
            // Camera input is treated as JPEG without checking the file, and the cache's long side
            // is stored for later reloads; other input is checked through the content resolver.
            if (editParam.photoInputType.isCamera()) {
                isJpegFormat = true;
                fromCameraCacheMaxLength = Math.max(cache.getWidth(), cache.getHeight());
            } else {
                isJpegFormat = Util.isJpegFormat(getContentResolver(), uri);
            }

            Bitmap bitmap = cache;
            if (!isJpegFormat) {
                bitmap = ImageLoader.makeWhiteBGImage(bitmap);
            }

            prepareImages(bitmap);
            imageLoadProfiler.tockWithDebug("load image from cache, size is " + cropSourceImage.getWidth() + ", " + cropSourceImage.getHeight());
            showEditFragment();
            copyOriginalAsync();
            return;
        }

        // The uncached path leaves fromCameraCacheMaxLength at 0, so the device's crop source
        // maximum also applies to reloads.
        SimpleProgressAsyncTask task = new SimpleProgressAsyncTask(this, new HandyAsyncCommandEx() {

            @Override
            public boolean executeExceptionSafely() throws Exception {
                copyOriginal();

                isJpegFormat = Util.isJpegFormat(getContentResolver(), editParam.getInputImageUri());

                int originalLongLength = DeviceStrategy.getCropSourceMax(EditActivity.this);
                int wrapedContentWidth = 640;
                Bitmap loaded = ImageLoader.loadBitmap(getContentResolver(), getOriginalUri(), wrapedContentWidth, originalLongLength);
                if (loaded == null) {
                    return false;
                }

                if (!isJpegFormat) {
                    loaded = ImageLoader.makeWhiteBGImage(loaded);
                }

                prepareImages(loaded);

                if (cropSourceImage == null) {
                    return false;
                }

                return true;
            }

            @Override
            public void onResult(final boolean isSuccess, final Exception ex) {
                // Fails when the copy throws, the decode returns null, or no crop source was
                // prepared; the error dialog then finishes the activity.
                if (!isSuccess || cropSourceImage == null) {
                    showErrorDialog(InitPhotoResultType.CANNOT_LOAD_FROM_FILE);
                    return;
                }

                imageLoadProfiler.tockWithDebug("load image from uri, size is " + cropSourceImage.getWidth() + ", "
                        + cropSourceImage.getHeight());
                showEditFragment();
            }
        });
        task.setCancelable(false);
        task.executeOnExecutor(ThreadingPolicy.SAVE_IO_EXECUTOR);
    }

    /**
     * A bitmap with a null config is first copied to mutable ARGB_8888. cropImage is always a
     * separate mutable copy of the resulting source.
     */
    private void prepareImages(@NonNull final Bitmap cache) {
        cropSourceImage = cache.getConfig() == null ? cache.copy(Bitmap.Config.ARGB_8888, true) : cache;
        cropImage = cropSourceImage.copy(cropSourceImage.getConfig(), true);
    }

    public Bitmap getCropSourceImage() {
        return cropSourceImage;
    }

    public void setCropImage(final Bitmap image) {
        cropImage = image;
    }

    public Bitmap getCropImage() {
        return cropImage;
    }

    /**
     * Without EditFragment the ORIGINAL filter is reported.
     */
    public FilterTypeHolder getCurrentFilter() {
        if (editFragment == null) {
            return new FilterTypeHolder(FilterModel.ORIGINAL);
        }
        return editFragment.getFilterCtrl().getCurrentFilterHolder();
    }

    /**
     * Decodes at a width of 640 with the device's maximum edit size as the long-side limit.
     */
    public Bitmap getOriginalImage() {
        return getOriginalImage(640, DeviceStrategy.strategy.getMaxEditSize());
    }

    /**
     * After a beauty combine this returns the cropSourceImage instance itself, not a copy.
     * Otherwise it decodes the temp original, applying the white background when the file is not
     * JPEG, and returns null on IOException.
     */
    public Bitmap getOriginalImage(int wrapContentWidht, int originalLongLength) {
        if (isChangeOriginal) {
            return cropSourceImage;
        } else {
            try {
                return ImageLoader.loadBitmap(getContentResolver(), getOriginalUri(), wrapContentWidht, originalLongLength, !isJpegFormat);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    @Override
    public Bitmap getSavedPhotoImage() {
        return savedImage;
    }

    public boolean isChangeOriginal() {
        return isChangeOriginal;
    }

    /**
     * The new state takes effect only 500 ms later. Until then combineBeautyImage and hideBeauty
     * still see the previous state and return early; for example, BEAUTY set by showBeautyFragment
     * follows RUNNING from loadingAndBeauty. The direct assignments elsewhere in this class bypass
     * this delay.
     */
    public void setFragmentState(final FragmentState fragmentState) {
        DelayedRunner.runDelayed(() -> this.fragmentState = fragmentState, SAVE_DIALOG_DELAY);
    }

    /**
     * Order of handling: without EditFragment, default back. In BEAUTY, the beauty fragment
     * decides, and a true result hides it with the cancel check. When a share fragment is up, the
     * "more" sheet goes first; otherwise a video share is popped and the bar restored, or a photo
     * share handles back, and EditFragment is brought to the front. Otherwise EditFragment decides
     * whether the activity may finish.
     */
    @Override
    public void onBackPressed() {
        if (editFragment == null) {
            super.onBackPressed();
            return;
        }

        if (fragmentState == FragmentState.BEAUTY) {
            if (beautyFragment == null) {
                beautyFragment = (BeautyFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_BEAUTY);
                if (beautyFragment == null) {
                    super.onBackPressed();
                    return;
                }
            }
            if (beautyFragment.onBackPressed()) {
                hideBeauty(beautyFragment.isModifiedByUser());
            }
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_SHARE);
            boolean isShare = (fragment != null);
            if (isShare) {
                ShareMoreFragment fragmentMore = (ShareMoreFragment) getSupportFragmentManager()
                        .findFragmentByTag("ShareMoreFragment");
                if (fragmentMore != null) {
                    fragmentMore.onBackPressed();
                } else {
                    if (fragment instanceof VideoShareFragment) {
                        getSupportFragmentManager().popBackStack();
                        editFragment.restoreGNB();
                    } else {
                        ShareFragment shareFragment = (ShareFragment) fragment;
                        shareFragment.onBackPressed();
                    }
                    editFragment.bringToFront();
                }
            } else {
                boolean canFinish = editFragment.onBackPressed();
                if (canFinish) {
                    finishDecoWithAlert();
                }
            }
        }
    }

    public EditFragment getEditFragment() {
        return editFragment;
    }

    /**
     * Allowed only from EDIT; RUNNING blocks reentry until the task ends. A transformed photo is
     * combined from the original in CROP mode. Otherwise cropSourceImage is used, scaled with 1280
     * as the limit when its long side is larger: 4000×3000 gets scaled, 1280×720 is used as is.
     * The source is written to a temp file so a recreated activity can give it back to the beauty
     * fragment.
     */
    public void loadingAndBeauty() {
        if (fragmentState != FragmentState.EDIT) {
            return;
        }

        fragmentState = FragmentState.RUNNING;

        SimpleProgressAsyncTask task = new SimpleProgressAsyncTask(this, new HandyAsyncCommandEx() {
            Bitmap beautySourceImage;

            @Override
            public boolean executeExceptionSafely() throws Exception {
                if (editFragment.getPhotoTransformer().isEdited()) {
                    Bitmap originalPhoto = getOriginalPhotoImage();
                    beautySourceImage = editFragment.getCombineImage(originalPhoto, CombineMode.CROP);

                } else {
                    if (Math.max(cropSourceImage.getWidth(), cropSourceImage.getHeight()) > 1280) {
                        beautySourceImage = ImageLoader.scaleBitmap(cropSourceImage, 1280);
                    } else {
                        beautySourceImage = cropSourceImage;
                    }
                }

                if (beautySourceImage != null) {
                    String filePath = EditTempUtil.getTempRoot() + BEAUTY_SOURCE_TEMP_FILE_NAME;
                    long startTime = System.currentTimeMillis();
                    EditImageUtil.saveImage(filePath, beautySourceImage);
                    LOG.debug("save image duration: " + (System.currentTimeMillis() - startTime));
                }
                return beautySourceImage != null;
            }

            @Override
            public void onResult(final boolean isSuccess, final Exception ex) {
                if (!isSuccess) {

                    // On failure the state goes back to EDIT right away so beauty can be tried
                    // again; the error dialog finishes the activity when OK is pressed.
                    showErrorDialog(InitPhotoResultType.CANNOT_LOAD_FROM_FILE);
                    fragmentState = FragmentState.EDIT;

                } else {

                    // The beauty screen starts from the current filter and a new Fx2Model built
                    // from the editor's.
                    beautyModel.filterTypeHolder = getCurrentFilter();
                    beautyModel.fx2Model = new Fx2Model(editFragment.getFilterHandler().getFx2Model());
                    beautyFragment = new BeautyFragment();
                    initBeautyFragment(beautySourceImage);
                    showBeautyFragment();
                }
            }
        }, this);

        task.setCancelable(false);
        task.executeOnExecutor(ThreadingPolicy.SAVE_IO_EXECUTOR);
    }

    /**
     * Reuses an existing instance. If commit throws, for example after the state has been saved,
     * the activity finishes, because nothing could show the image.
     */
    public void showEditFragment() {
        if (editFragment == null) {
            editFragment = new EditFragment();
        }
        try {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.edit_main_container, editFragment, FRAGMENT_EDIT)
                    .commit();
        } catch (Exception e) {
            LOG.warn(e);
            finish();
        }
    }

    public void initBeautyFragment(Bitmap sourceBitmap) {
        beautyFragment.setBeautySourceImage(sourceBitmap);
    }

    public RectF getPreviewRect() {
        return editFragment.getPreviewRect();
    }

    /**
     * Added to the back stack so that popBackStack in hideBeauty removes it with the slide-down
     * animation; if the transaction throws, the state is set back to EDIT, again after the delay.
     */
    public void showBeautyFragment() {
        try {
            setFragmentState(FragmentState.BEAUTY);
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_up, 0, 0, R.anim.slide_down)
                    .add(R.id.edit_main_container, beautyFragment, FRAGMENT_BEAUTY)
                    .addToBackStack(null)
                    .commit();
            EditUIChanger.setGnbNewMarkEnable(this, NewMarkType.BEAUTY, false);

        } catch (Exception e) {
            LOG.warn(e);
            setFragmentState(FragmentState.EDIT);
        }
    }

    /**
     * Shared by the beauty cancel alert and the finish alert, so a second back press cannot stack
     * another dialog while one is showing.
     */
    private boolean isFinishAlertShowing = false;

    /**
     * Allowed only from BEAUTY; RUNNING holds while the exit animation or the cancel alert is
     * pending. With checkCancel and beauty edits, an alert asks first: confirm runs the animation,
     * while "no" or cancelling restores BEAUTY. If the activity is paused when the animation ends,
     * the fragment stays and BEAUTY is restored.
     */
    public void hideBeauty(final boolean checkCancel) {
        if (fragmentState != FragmentState.BEAUTY) {
            return;
        }

        fragmentState = FragmentState.RUNNING;

        final EndAnimatorListener listener = new EndAnimatorListener() {
            @Override
            public void onAnimationEnd(final Animator animator) {
                isFinishAlertShowing = false;
                if (isPaused) {
                    fragmentState = FragmentState.BEAUTY;
                    return;
                }
                beautyFragment = null;
                getSupportFragmentManager().popBackStack();
                setFragmentState(FragmentState.EDIT);
            }
        };

        if (checkCancel && beautyFragment.isEdited()) {
            if (isFinishAlertShowing) {
                LOG.warn("== isFinishAlertShowing ==");
                return;
            }
            isFinishAlertShowing = true;

            new CustomAlertDialog.Builder(this)
                    .contentText(R.string.beauty_cancel)
                    .positiveText(R.string.alert_cancel_message_positive)
                    .positiveStyle(StyleGuide.RED)
                    .positiveListener((dialog, which) -> beautyFragment.beautyEndAnimation(listener))
                    .negativeText(R.string.alert_common_cancel)
                    .negativeListener((dialog, which) -> fragmentState = FragmentState.BEAUTY)
                    .onDismissListener(dialog -> isFinishAlertShowing = false)
                    .onCancelListener(dialog -> fragmentState = FragmentState.BEAUTY)
                    .show();
        } else {
            beautyFragment.beautyEndAnimation(listener);
        }
    }

    public boolean isBeautyDecorated() {
        if (beautyModel == null) {
            return false;
        }
        return beautyModel.isEdited;
    }

    /**
     * The message comes from the result type's errResId, and OK finishes the activity.
     */
    public void showErrorDialog(InitPhotoResultType result) {
        new CustomAlertDialog.Builder(this)
                .contentText(result.errResId)
                .positiveText(R.string.ok)
                .positiveListener((dialog, which) -> finish())
                .show();
    }

    /**
     * Allowed only from BEAUTY. Both crop references are cleared before combining, so after a
     * failure cropSourceImage is null and cropImage stays null even on success. On success BEAUTY
     * is set directly, bypassing the delay, so hideBeauty(false) passes its guard; then beauty is
     * marked applied and the combined image replaces the original.
     */
    public void combineBeautyImage() {
        if (fragmentState != FragmentState.BEAUTY) {
            return;
        }

        fragmentState = FragmentState.RUNNING;

        beautyFragment.showSaveProgress();
        timeToSave.tick();

        final HandyAsyncTaskEx task = new HandyAsyncTaskEx(new HandyAsyncCommandEx() {

            @Override
            public boolean executeExceptionSafely() {
                HandyProfiler profiler = new HandyProfiler(LOG);
                try {
                    cropImage = null;
                    cropSourceImage = null;
                    cropSourceImage = beautyFragment.getCombineImage();
                    return cropSourceImage != null;
                } finally {
                    profiler.tockWithDebug("=== combine === " + false);
                }
            }

            @Override
            public void onResult(final boolean isSuccess, final Exception ex) {
                beautyFragment.dismissSaveProgress();
                if (isSuccess && cropSourceImage != null) {
                    editFragment.changeBitmap(cropSourceImage);
                    fragmentState = FragmentState.BEAUTY;
                    hideBeauty(false);
                    beautyModel.isEdited = true;
                    isChangeOriginal = true;
                } else {
                    LOG.warn("fail to save : " + ex);
                    showImageLoadError();
                }
            }
        });

        task.executeOnExecutor(ThreadingPolicy.SAVE_IO_EXECUTOR);
    }

    /**
     * True once a video save has produced a media URI; saveVideo reuses it when nothing changed.
     */
    private boolean savedVideo() {
        return videoUri != null;
    }

    /**
     * On low storage only the alert is shown, and its OK button re-enables saving. Otherwise
     * prepareVideo is paired with releaseVideo in onResult on both outcomes. Progress runs 1, 3,
     * 5, then per frame up to 80, then 100. Each frame is written as a numbered JPEG in the temp
     * directory, GifMakerHelper joins them, and the temp files are deleted whether the join
     * succeeds or not.
     */
    public void saveGIF(final StatusChangeDialog.OnDialogDismissListener listener) {
        if (!StorageUtil.isEnoughRecord()) {
            new CustomAlertDialog.Builder(this)
                    .contentText(R.string.insufficient_storage_image)
                    .positiveText(R.string.ok)
                    .positiveListener((dialog, which) -> enableSaveButton())
                    .show();
            return;
        }

        final StampCtrl stampCtrl = editFragment.getStampCtrl();
        stampCtrl.prepareVideo();

        showStatusChangeDialog();
        final HandyAsyncTaskEx task = new HandyAsyncTaskEx(new HandyAsyncCommandEx() {
            private boolean removedOriginal;

            @Override
            public boolean executeExceptionSafely() {
                HandyProfiler profiler = new HandyProfiler(LOG);
                removedOriginal = false;

                try {
                    mainHandler.post(() -> updateDialogProgress(1));
                    VideoFileUtil.deleteTempFiles();

                    // If the original cannot be loaded, removedOriginal stops onResult from
                    // re-enabling the save button.
                    Bitmap originBitmap = getOriginalPhotoForVideo(true);
                    if (originBitmap == null) {
                        removedOriginal = true;
                        throw new SaveException(SaveException.Type.CANNOT_LOAD_IMAGE);
                    }
                    mainHandler.post(() -> updateDialogProgress(3));

                    final OutputInfo output = editFragment.getVideoOutputInfo(OutputInfo.Type.GIF, originBitmap);
                    if (output == null) {
                        throw new SaveException(SaveException.Type.CANNOT_BUILD_IMAGE);
                    }

                    // Drawing baseBitmap at 0,0 onto a target one pixel smaller drops its last
                    // column or row.
                    final Bitmap baseBitmap = output.getBaseBitmap();
                    // width and height are rounded down to even values
                    final Bitmap targetBitmap = Bitmap.createBitmap(baseBitmap.getWidth() % 2 == 0 ? baseBitmap.getWidth() : baseBitmap.getWidth() - 1,
                            baseBitmap.getHeight() % 2 == 0 ? baseBitmap.getHeight() : baseBitmap.getHeight() - 1, Bitmap.Config.ARGB_8888);
                    final Canvas canvas = new Canvas();
                    canvas.setBitmap(targetBitmap);

                    mainHandler.post(() -> updateDialogProgress(PROGRESS_START));

                    Watermark.Ctrl watermarkCtrl = editFragment.getWatermarkCtrl();

                    int mDuration = stampCtrl.getDuration();
                    String path = VideoFileUtil.getTempDir().getAbsolutePath() + "/giftemp_%03d.jpg";
                    int index = 0;
                    int t;
                    // With a 990 ms stamp, t runs 0, 33, …, 957: 30 frames, and t ends at 990,
                    // which is passed on as the GIF length. The first frame reports 33·75/990 =
                    // 2.5, truncated to 2, plus 5 = 7%; the last reports 75 + 5 = 80%.
                    for (t = 0; t < stampCtrl.getDuration(); t += FRAME_DURATION) {
                        canvas.drawBitmap(baseBitmap, 0, 0, BitmapPaintHolder.getPaint());
                        stampCtrl.drawFrame(canvas, output.getScale(), output.getTransX(), output.getTransY(), t);

                        watermarkCtrl.drawCombineBitmap(canvas, output.getScale());

                        int index2 = t + FRAME_DURATION;
                        final int progress = (int) ((float) (index2 * (PROGRESS_GIF_END - PROGRESS_START)) / mDuration) + PROGRESS_START;

                        File file = new File(String.format(Locale.US, path, index));
                        FileOutputStream outputStream = new FileOutputStream(file);
                        targetBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        outputStream.close();

                        mainHandler.post(() -> updateDialogProgress(progress));
                        index++;
                    }

                    boolean result = GifMakerHelper.make(output.getOutputFile(), targetBitmap.getWidth(), t);
                    if (!result) {
                        VideoFileUtil.deleteTempFiles();
                        return false;
                    } else {
                        VideoFileUtil.deleteTempFiles();
                        mainHandler.post(() -> updateDialogProgress(100));
                        // The location goes to the media scanner only when GPS is known and the
                        // edited-photo GPS preference is on.
                        final Location location = gpsLocation != null && SavePreferenceAsyncImpl.instance().isEditedPhotoGPSInfoSaving()
                                ? gpsLocation.getLocation() : null;

                        MediaScannerUtil.updateMediaScanner(CameraApplication.getContext(), output.getOutputFile(), "image/gif", location, t);
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return false;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    profiler.tockWithDebug("=== save video === ");
                }
                return true;
            }

            @Override
            public void onResult(final boolean isSuccess, final Exception ex) {
                editFragment.getStampCtrl().releaseVideo();

                if (!isSuccess) {
                    LOG.warn("fail to save : " + ex);

                    SaveException e = SaveException.build(isSuccess, ex);
                    showSaveError(SaveType.GIF, e);

                    if (!removedOriginal) {
                        enableSaveButton();
                    }
                } else {
                    dismissStatusChangeDialog(REQ_STATUS_CHANGE_DIALOG, SAVE_DIALOG_DELAY,
                            R.string.alert_saved, R.drawable.alert_icon_check, listener);
                }
            }
        });

        task.executeOnExecutor(ThreadingPolicy.SAVE_IO_EXECUTOR);
    }

    /**
     * Restores the next button and the overlapping buttons after a failed or refused save; does
     * nothing when the button is not in the layout.
     */
    private void enableSaveButton() {
        View view = findViewById(R.id.next_btn);
        if (view == null) {
            return;
        }

        view.setClickable(true);
        editFragment.setOverlapBtnVisibility(true, true);
    }

    /**
     * An already saved, unchanged video goes straight to the share fragment. Otherwise the stamps
     * are encoded through VideoStampEncoder over the offscreen layout, the file is registered with
     * the media scanner, and its file and URI are kept for reuse.
     */
    public void saveVideo() {
        if (savedVideo() && !isChanged()) {
            showVideoFragment(videoUri, videoFile);
            return;
        }

        if (!StorageUtil.isEnoughRecord()) {
            new CustomAlertDialog.Builder(this)
                    .contentText(R.string.insufficient_storage_video)
                    .positiveText(R.string.ok)
                    .positiveListener((dialog, which) -> enableSaveButton())
                    .show();
            return;
        }

        final StampCtrl stampCtrl = editFragment.getStampCtrl();
        stampCtrl.prepareVideo();
        final VideoStampEncoder encoder = new VideoStampEncoder(offscreen);

        timeToSave.tick();
        showStatusChangeDialog();
        final HandyAsyncTaskEx task = new HandyAsyncTaskEx(new HandyAsyncCommandEx() {

            private boolean removedOriginal;

            @Override
            public boolean executeExceptionSafely() {
                HandyProfiler profiler = new HandyProfiler(LOG);
                removedOriginal = false;
                try {
                    mainHandler.post(() -> updateDialogProgress(1));

                    Bitmap originBitmap = getOriginalPhotoForVideo(false);
                    if (originBitmap == null) {
                        removedOriginal = true;
                        throw new SaveException(SaveException.Type.CANNOT_LOAD_IMAGE);
                    }

                    mainHandler.post(() -> updateDialogProgress(3));

                    final OutputInfo output = editFragment.getVideoOutputInfo(OutputInfo.Type.VIDEO, originBitmap);
                    if (output == null) {
                        throw new SaveException(SaveException.Type.CANNOT_BUILD_IMAGE);
                    }

                    final Bitmap baseBitmap = output.getBaseBitmap();
                    final Bitmap targetBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    final Canvas canvas = new Canvas();
                    canvas.setBitmap(targetBitmap);

                    mainHandler.post(() -> updateDialogProgress(PROGRESS_START));

                    if (!encoder.startEncoder(output.getOutputFile(), output.getVideoStrideWidth(),
                            output.getVideoStrideHeight())) {
                        return false;
                    }

                    // Repeat count for short stamp animations. For example, a 1200 ms stamp gives
                    // 3000/1200 + 1 = 3 loops, so 3600 ms; a 1000 ms stamp gives 4 loops, so 4000
                    // ms.
                    final int duration;
                    if (stampCtrl.getDuration() < 3000) {
                        // loop으로 동영상을 만들때 3초 이내의 동영상은 3초분 만큼 보여준다.
                        duration = 3000 / stampCtrl.getDuration() + 1;
                    } else {
                        duration = 1;
                    }

                    final int mDuration = duration * stampCtrl.getDuration();
                    final Watermark.Ctrl watermarkCtrl = editFragment.getWatermarkCtrl();

                    // The encoder runs the given runnable, which draws every frame through
                    // drawVideoStampFrames; finishEncoder is called only after drawFrames returns.
                    encoder.drawFrames(new EditActivityStampRunnable(EditActivity.this, mDuration, canvas, baseBitmap,
                            stampCtrl, output, watermarkCtrl, encoder, targetBitmap));
                    encoder.finishEncoder();

                    final Location location = gpsLocation != null && SavePreferenceAsyncImpl.instance().isEditedPhotoGPSInfoSaving() ? gpsLocation.getLocation() : null;

                    mainHandler.post(() -> updateDialogProgress(100));

                    videoFile = output.getOutputFile();
                    videoUri = MediaScannerUtil.updateMediaScanner(CameraApplication.getContext(), output.getOutputFile(), "video/*", location, mDuration);

                    editFragment.sendNClick();
                } finally {
                    profiler.tockWithDebug("=== save video === ");
                }
                return true;
            }

            @Override
            public void onResult(final boolean isSuccess, final Exception ex) {
                // The encoder and the stamp video resources are released on both outcomes.
                encoder.clear();
                editFragment.getStampCtrl().releaseVideo();

                if (!isSuccess) {
                    LOG.warn("fail to save : " + ex);

                    SaveException e = SaveException.build(isSuccess, ex);
                    showSaveError(SaveType.VIDEO, e);

                    if (!removedOriginal) {
                        View view = findViewById(R.id.next_btn);
                        if (view == null) {
                            return;
                        }
                        view.setClickable(true);
                        editFragment.setOverlapBtnVisibility(true, true);
                    }
                } else {
                    // A successful video save resets the beauty edited flag before the saved
                    // dialog leads to the video share fragment.
                    beautyModel.isEdited = false;
                    onVideoSaveCompleted(videoUri, videoFile);
                }
            }
        });

        task.executeOnExecutor(ThreadingPolicy.SAVE_IO_EXECUTOR);
    }

    /**
     * Draws every frame of the stamp video; run by the encoder through EditActivityStampRunnable.
     */
    void drawVideoStampFrames(int mDuration, Canvas canvas, Bitmap baseBitmap, StampCtrl stampCtrl, OutputInfo output,
                              Watermark.Ctrl watermarkCtrl, VideoStampEncoder encoder, Bitmap targetBitmap) {
        // Timestamps are t milliseconds × 1,000,000, so nanoseconds. For mDuration 3600 the first
        // frame reports 33·90/3600 = 0.8, truncated to 0, plus 5 = 5%; the last frame, t = 3597,
        // reports 3630·90/3600 = 90 plus 5 = 95%.
        for (int t = 0; t < mDuration; t += FRAME_DURATION) {
            canvas.drawBitmap(baseBitmap, 0, 0, BitmapPaintHolder.getPaint());
            stampCtrl.drawFrame(canvas, output.getScale(), output.getTransX(), output.getTransY(), t);

            watermarkCtrl.drawCombineBitmap(canvas, output.getScale());
            encoder.drawFrame(targetBitmap, t * 1000000L);
            int index = t + FRAME_DURATION;

            final int progress = (int) ((float) (index * (PROGRESS_END - PROGRESS_START)) / mDuration) + PROGRESS_START;
            mainHandler.post(() -> updateDialogProgress(progress));
        }
    }

    /**
     * The EXIF date uses the colon-separated "yyyy:MM:dd HH:mm:ss" pattern, formatted in an
     * English locale. If this photo was already saved internally and nothing changed since, no
     * combine runs: a null bitmap is passed so the operator works from its earlier save. Otherwise
     * the original is combined in DEFAULT mode in the background. Either way the operator reports
     * back through onPhotoSaveComplete.
     */
    public void saveImage() {
        Date takenTime = getEditFragment().getEditModel().getTakenTime();
        final String takeTime = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.ENGLISH).format(takenTime);

        if (photoBitmapOperator.isInternalEditSaved() && !isChanged()) {
            ExifInfo exifInfo = new ExifInfo();
            exifInfo.location = gpsLocation;
            exifInfo.dateTime = takeTime;
            photoBitmapOperator.saveEditedAsync(null, this, exifInfo, editParam.ableToSaveImage);
            return;
        }

        showStatusChangeDialog();
        timeToSave.tick();
        HandyAsyncTaskEx task = new HandyAsyncTaskEx(new HandyAsyncCommandEx() {

            private boolean removedOriginal;

            @Override
            public boolean executeExceptionSafely() {
                HandyProfiler profiler = new HandyProfiler(LOG);
                removedOriginal = false;
                try {
                    // If the original cannot be loaded, removedOriginal stops onResult from
                    // re-enabling the save button.
                    Bitmap originBitmap = getOriginalPhotoImage();
                    if (originBitmap == null) {
                        removedOriginal = true;
                        throw new SaveException(SaveException.Type.CANNOT_LOAD_IMAGE);
                    }
                    savedImage = editFragment.getCombineImage(originBitmap, CombineMode.DEFAULT);
                    if (savedImage == null) {
                        throw new SaveException(SaveException.Type.CANNOT_BUILD_IMAGE);
                    }
                    editFragment.sendNClick();
                } finally {
                    profiler.tockWithDebug("=== combine === " + (savedImage != null));
                }
                return true;
            }

            @Override
            public void onResult(final boolean isSuccess, final Exception ex) {
                if (!isSuccess) {
                    LOG.warn("fail to save : " + ex);

                    SaveException e = SaveException.build(isSuccess, ex);
                    showSaveError(e);

                    if (!removedOriginal) {
                        View view = findViewById(R.id.next_btn);
                        if (view == null) {
                            return;
                        }
                        view.setClickable(true);
                        editFragment.setOverlapBtnVisibility(true, true);
                    }
                } else {
                    ExifInfo exifInfo = new ExifInfo();
                    exifInfo.location = gpsLocation;
                    exifInfo.dateTime = takeTime;
                    photoBitmapOperator.saveEditedAsync(savedImage, EditActivity.this, exifInfo, editParam.ableToSaveImage);
                }
            }
        });

        task.executeOnExecutor(ThreadingPolicy.SAVE_IO_EXECUTOR);
    }

    /**
     * The overloads differ only in their message: the save type's string resource, or the
     * exception's own message. All of them dismiss the status dialog immediately, report non-null
     * exceptions as warnings, and re-enable saving when OK is pressed.
     */
    public void showSaveError(final SaveType type, final SaveException ex) {
        showSaveError(ex, getString(type.stringResId));
    }

    public void showSaveError(final SaveException ex) {
        showSaveError(ex, ex.getMessage());
    }

    public void showSaveError(final SaveException ex, final String errorMessage) {
        dismissStatusChangeDialog(-1, -1, 0, 0, null);

        if (ex != null) {
            NeloLogHelper.sendWarn(ex);
        }
        new CustomAlertDialog.Builder(this)
                .contentText(errorMessage)
                .positiveText(R.string.ok)
                .positiveListener((dialog, which) -> enableSaveButton())
                .show();
    }

    public void showImageLoadError() {
        showErrorDialog(InitPhotoResultType.CANNOT_LOAD_FROM_FILE);
    }

    public BeautyModel getBeautyModel() {
        return beautyModel;
    }

    /**
     * Collage images come from EditFragment; otherwise the original is decoded at the default edit
     * size.
     */
    public Bitmap getOriginalPhotoImage() {
        if (editParam.getEditMode() == EditMode.COLLAGE) {
            return editFragment.getCollageOriginalImage();
        }
        return getOriginalImage();
    }

    /**
     * Collage: long side 640 for GIF and 1280 for video. A transformed photo uses the full-size
     * original from getOriginalImage. After a beauty combine, cropSourceImage itself is returned.
     * Otherwise a video bitmap is decoded with a 640 limit for GIF and 0 for video.
     */
    public Bitmap getOriginalPhotoForVideo(boolean checkGif) {
        if (editParam.getEditMode() == EditMode.COLLAGE) {
            int longLength = checkGif ? 640 : 1280;
            return editFragment.getCollageOriginalImage(longLength);
        }

        if (editFragment.getPhotoTransformer() != null && editFragment.getPhotoTransformer().isEdited()) {
            return getOriginalImage();
        }

        if (isChangeOriginal) {
            return cropSourceImage;
        } else {
            try {
                int maxLength = checkGif ? 640 : 0;
                return ImageLoader.loadVideoBitmap(getContentResolver(), getOriginalUri(), !isJpegFormat, maxLength);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * For a capture request from another app: with no output URI, a bitmap built from the saved
     * photo's path with a limit of 50 × 1024 = 51200 goes into "data" (a toast appears when that
     * fails); otherwise the output URI is set as the result data. Then the activity returns OK.
     * When sharing is disallowed it simply returns OK. Otherwise the "prefShareEnabled"
     * preference, default true, picks the share fragment or returns OK.
     */
    public void nextBtnClickAction() {
        if (editParam.isCaptureRequestedFromExternalApp()) {
            ELog.d("== ImageDecoActivity.transferResult ==");

            Intent intent = new Intent(this, CameraActivity.class);
            if (editParam.getCaptureUriFromExternalApp() == null) {
                String path = UriUtils.getFilePathFromMediaUri(getContentResolver(), Uri.parse(photoBitmapOperator.getInternalPhotoPath()));
                Bitmap bitmap = CameraImageCaptureHelper.makeBitmap(path, 50 * 1024);
                if (bitmap != null) {
                    intent.putExtra("data", bitmap);
                } else {
                    CustomToastHelper.showWarn(this, R.string.exception_out_of_memory);
                }
            } else {
                intent.setData(editParam.getCaptureUriFromExternalApp());
            }
            setResultEx(Activity.RESULT_OK, intent);
            finish();

            return;
        }

        if (!editParam.ableToGoToShare) {
            setResultEx(Activity.RESULT_OK, null);
            finish();
            return;
        }

        final HandyPreference preference = new HandyPreference(this, "prefShareActivity", 0);
        boolean isOnlyShare = preference.getBoolean("prefShareEnabled", true);
        if (isOnlyShare) {
            beautyModel.isEdited = false;
            showShareFragment();
        } else {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Keeps resultCode in step with the result given to the system.
     */
    void setResultEx(int result, Intent intent) {
        resultCode = result;
        setResult(result, intent);
    }

    /**
     * "Decorated" is never reported for a collage. The saved path is the operator's saved URI when
     * anything was edited, and the input URI otherwise. commitAllowingStateLoss lets the
     * transaction go through even after the state has been saved.
     */
    private void showShareFragment() {
        Bundle args = new Bundle();
        args.putBoolean("share.const.isDecorated", isEdited() && editParam.getEditMode() != EditMode.COLLAGE);
        args.putParcelable("share.const.savedPhotoPath", isEdited() ? photoBitmapOperator.getSavedUri() : editParam.getInputImageUri());
        args.putParcelable("share.const.inputPhotoPath", editParam.getInputImageUri());
        args.putInt("share.const.previewTop", 0);
        args.putInt("share.const.previewHeight", editFragment.getEditModel().getDecoAreaSize().height);

        Fragment fragment = new ShareFragment();
        fragment.setArguments(args);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.edit_main_container, fragment, FRAGMENT_SHARE);
        transaction.addToBackStack(FRAGMENT_SHARE);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Tagged with the share tag, so onBackPressed recognises it as a VideoShareFragment and pops
     * it.
     */
    private void showVideoFragment(Uri savedUri, File videoFile) {
        Uri videoPath = Uri.fromFile(videoFile);
        Fragment fragment = VideoShareFragment.newInstance(new UriHolder(savedUri, videoPath));

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.edit_main_container, fragment, FRAGMENT_SHARE);
        transaction.addToBackStack(FRAGMENT_SHARE);
        transaction.commitAllowingStateLoss();

        View view = findViewById(R.id.next_btn);
        if (view != null) {
            view.setClickable(true);
        }
    }

    /**
     * Called by photoBitmapOperator after a save. An error shows the save error and returns before
     * the state is recorded. If the photo was not saved externally, the dialog closes at once and
     * the next action runs; otherwise the "saved" message shows first, and the next action runs
     * when the dialog dismisses with the success code, unless the activity is destroyed by then.
     */
    @Override
    public void onPhotoSaveComplete(final SaveException ex, int width, int height) {
        if (AppConfig.isDebug()) {
            timeToSave.tockWithDebug(String.format("=== onPhotoSaveComplete (%s, %d*%d) ===", ex, width, height));
        }
        View view = findViewById(R.id.next_btn);
        if (view != null) {
            view.setClickable(true);
        }

        StatusChangeDialog.OnDialogDismissListener listener = result -> {
            if (result != REQ_STATUS_CHANGE_DIALOG) {
                return;
            }
            if (isDestroyed()) {
                return;
            }
            nextBtnClickAction();
        };

        if (handleErrorState(ex)) {
            return;
        }

        if (!photoBitmapOperator.isExternalEditSaved()) {
            dismissStatusChangeDialog(-1, -1, 0, 0, null);
            nextBtnClickAction();
        } else {
            dismissStatusChangeDialog(REQ_STATUS_CHANGE_DIALOG, SAVE_DIALOG_DELAY, R.string.alert_saved, R.drawable.alert_icon_check, listener);
        }
        editFragment.saveCurrentState();
        editFragment.getEditUiChanger().setNextBtnImgToSave(editFragment.buildSaveBtnVisible());
    }

    /**
     * Shows the "saved" message, then opens the video share fragment when the dialog dismisses
     * with the success code, unless the activity is destroyed; the editor's current state is
     * recorded right away.
     */
    private void onVideoSaveCompleted(Uri savedUri, File videoFile) {
        StatusChangeDialog.OnDialogDismissListener listener = (result) -> {
            if (result != REQ_STATUS_CHANGE_DIALOG) {
                return;
            }
            if (isDestroyed()) {
                return;
            }
            showVideoFragment(savedUri, videoFile);
        };

        dismissStatusChangeDialog(REQ_STATUS_CHANGE_DIALOG, SAVE_DIALOG_DELAY, R.string.alert_saved,
                R.drawable.alert_icon_check, listener);
        editFragment.saveCurrentState();
        editFragment.getEditUiChanger().setNextBtnImgToSave(editFragment.buildSaveBtnVisible());
    }

    /**
     * Returns true, after showing the error, only for a non-null exception, so the caller stops.
     */
    private boolean handleErrorState(final SaveException exception) {
        if (exception == null) {
            return false;
        }

        showSaveError(exception);

        return true;
    }

    /**
     * Not cancelable, so a save cannot be interrupted from the dialog; it is positioned through
     * update before it is shown.
     */
    public void showStatusChangeDialog() {
        statusDialog = new StatusChangeDialog.Builder(this).setProgressBar(true).create();
        statusDialog.setCancelable(false);
        update(statusDialog);
        statusDialog.show();
    }

    /**
     * Posted from background tasks; ignored once the dialog is gone or hidden.
     */
    private void updateDialogProgress(int progress) {
        if (statusDialog != null && statusDialog.isShowing()) {
            statusDialog.setMessage(progress + "%");
        }
    }

    /**
     * A non-positive errorTime dismisses at once with no delay. A positive value only selects the
     * other path, which shows the final message and icon for the fixed 1000 ms and passes
     * requestCode to the listener.
     */
    private void dismissStatusChangeDialog(final int requestCode, final int errorTime,
            final int message, final int drawableRes, final StatusChangeDialog.OnDialogDismissListener listener) {
        if (statusDialog == null) {
            return;
        }

        if (errorTime <= 0) {
            statusDialog.setDelayMillsBeforeDismiss(0);
            statusDialog.dismiss();
            return;
        }

        statusDialog.show();
        statusDialog.setDelayMillsBeforeDismiss(STATUS_CHAGE_DIALOG_DELAY);
        statusDialog.setProgress(false);
        statusDialog.setMessage(message);
        statusDialog.setIcon(drawableRes);
        statusDialog.setOnDismissListener(listener);
        statusDialog.dismiss(requestCode);
    }

    /**
     * Only a user-modified edit asks for confirmation; confirming records the event, sets
     * RESULT_CANCELED and finishes. Without modifications it finishes without setting a result
     * here.
     */
    private void finishDecoWithAlert() {
        if (editFragment != null && editFragment.isModifiedByUser()) {
            if (isFinishAlertShowing) {
                LOG.warn("== isFinishAlertShowing ==");
                return;
            }
            isFinishAlertShowing = true;

            new CustomAlertDialog.Builder(this)
                    .contentText(R.string.cancel_message)
                    .positiveText(R.string.alert_cancel_message_positive)
                    .positiveStyle(StyleGuide.RED)
                    .positiveListener((dialog, which) -> {
                        sendEvent(AREA_CODE, "editcancelok");
                        setResultEx(Activity.RESULT_CANCELED, null);
                        finish();
                    })
                    .negativeText(R.string.alert_common_cancel)
                    .negativeListener((dialog, which) -> sendEvent(AREA_CODE, "editcancelno"))
                    .onDismissListener(dialog -> isFinishAlertShowing = false)
                    .show();
        } else {
            finish();
        }
    }

    /**
     * False before EditFragment exists; used to decide whether an earlier saved photo or video can
     * be reused.
     */
    public boolean isChanged(){
        if (editFragment == null) {
            return false;
        }
        return editFragment.isChanged();
    }

    /**
     * True for edits made in EditFragment or for a beauty result that replaced the original;
     * showShareFragment uses it to choose which URI to share.
     */
    public boolean isEdited() {
        return editFragment.isEdited() || isChangeOriginal;
    }

    /**
     * showErrorDialog shows errResId as its message; SUCCEEDED carries 0 because it never leads to
     * a dialog.
     */
    public enum InitPhotoResultType {
        SUCCEEDED(0), CANNOT_LOAD_FROM_FILE(R.string.photo_load_error), BELOW_MINIMUM_SIZE(R.string.crop_limited_px);

        public final int errResId;

        InitPhotoResultType(int resId) {
            this.errResId = resId;
        }
    }

    /**
     * Passed to EditFragment.getCombineImage: DEFAULT for the photo save and CROP for the beauty
     * source.
     */
    public enum CombineMode {
        DEFAULT, CROP, VIDEO, GIF;
    }

    /**
     * Message resource that showSaveError(SaveType, SaveException) shows when a video or GIF save
     * fails.
     */
    enum SaveType {
        VIDEO(R.string.video_saving_fail), GIF(R.string.image_saving_fail);

        final int stringResId;

        SaveType(final int resId) {
            stringResId = resId;
        }
    }

    /**
     * The current edit mode is sent along with each event.
     */
    public void sendEvent(String valueA, String valueB) {
        NStatHelper.sendEvent(editParam.getEditMode(), valueA, valueB);
    }

    public void sendEvent(String valueA, String valueB, String valueType) {
        NStatHelper.sendEvent(editParam.getEditMode(), valueA, valueB, valueType);
    }

    /**
     * RUNNING marks an asynchronous beauty transition; during it loadingAndBeauty,
     * combineBeautyImage and hideBeauty return early.
     */
    enum FragmentState {
        EDIT, RUNNING, BEAUTY,
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the edit permission request is handled here: a grant runs loadImage again, a
        // refusal finishes the activity, and ableToGoToHome is passed to the handler's run.
        if (requestCode != PermissionHelper.Entry.EDIT.getRequestCode()) {
            return;
        }

        new PermissionHelper.PermissionResultHandler(this, PermissionHelper.Entry.EDIT, grantResults).successAction(this::loadImage).failedAction(this::finish)
                .run(editParam.ableToGoToHome);
    }
}
