/*
 * Starts an image picker (the system album or the in-app gallery), sends the picked image into a
 * crop screen, and passes the crop result to a ChannelStrategy built once in the constructor from
 * StrategyType. The host forwards its activity results to onActivityResult, which sends pick codes
 * to onAlbumResult and then to runCropActivity, and sends crop codes to the strategy's
 * onCropResult. Strategies copy owner, fragment and cropRatioWrapper when they are built, so those
 * fields must be set before getNewChannelStrategy runs. The photo-stamp path keeps photoStampParam
 * and photoStampImageUri on the channel between launch and result, and onSaveState and
 * onRestoreState carry them across activity recreation.
 */
package com.welsatra.camera.open.common.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.param.CropParam;
import com.welsatra.camera.open.activity.param.CropRatioWrapper;
import com.welsatra.camera.open.activity.param.PhotoStampParam;
import com.welsatra.camera.open.activity.param.RequestConst;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.crop.CropImageActivity;
import com.welsatra.camera.open.crop.CropPhotoStampActivity;
import com.welsatra.camera.open.crop.helper.CropImageHelper;
import com.welsatra.camera.open.crop.model.BorderResult;
import com.welsatra.camera.open.gallery.enums.GalleryType;
import com.welsatra.camera.open.gallery.enums.StartMode;
import com.welsatra.camera.open.gallery.util.GalleryIntentBuilder;
import com.welsatra.common.android.image.PlatformUtils;
import com.welsatra.common.android.utils.exception.OutOfMemoryException;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.bitmap.loader.BitmapLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.naver.android.commons.lang.LogObject;
import jp.naver.android.commons.lang.StringUtils;

/**
 * Routes an album pick into a crop screen and hands the result to a strategy chosen by
 * StrategyType. Request codes (RequestConst): REQ_PICK_PICTURE and REQ_PICK_PICTURE_FOR_LIVE_STAMP are
 * album picks, REQ_CROP_IMAGE and REQ_CROP_IMAGE_FOR_LIVE_STAMP are crop results, and the two
 * FOR_LIVE_STAMP codes count only for LIVE_PHOTO_STAMP.
 */
public class AlbumToCropChannel {
    protected static final LogObject LOG = new LogObject(AlbumToCropChannel.class.getSimpleName());
    /**
     * Area code sent with the "photoselect" statistics event when a pick returns RESULT_OK.
     */
    static final String AREA_CODE_PTA = "cmr_pta";
    /**
     * Bundle keys used by onSaveState and onRestoreState; the two methods must use the same keys
     * for state to survive recreation.
     */
    static final String STATE_ABLE_TO_BEAUTYFY = "ableToBeautify";
    static final String STATE_CROP_IMAGE_URI = "saveCropImageUri";
    static final String STATE_EDIT_MODE = "editMode";
    static final String STATE_PHOTO_STAMP_PARAM = "photoStampParam";
    /**
     * File name that getExternalSavedPhotoPath appends to the external cache directory.
     */
    public static final String TEMP_CROP_AND_SEPERATED_LINECAMERA_EDIT = "tmp_external_output.tmp";
    /**
     * Defaults to EDIT. It is sent with the pick statistics event and copied into the CropParam by
     * CopAndEditChannelStrategy when the crop screen is launched.
     */
    private EditMode editMode = EditMode.EDIT;
    private Activity owner;
    /**
     * Built once by a constructor and never replaced, so the strategy type of a channel cannot
     * change after construction.
     */
    private ChannelStrategy channelStrategy;
    private Fragment fragment;
    private CropRatioWrapper cropRatioWrapper;

    /**
     * Always uses CROP_ONLY with no listener. cropRatioWrapper is assigned before the strategy is
     * built because CopOnlyChannelStrategy copies the ratio in its constructor; in the other order
     * the strategy would keep null.
     */
    public AlbumToCropChannel(Activity owner, CropRatioWrapper cropRatioWrapper) {
        this.owner = owner;
        strategyType = StrategyType.CROP_ONLY;
        this.cropRatioWrapper = cropRatioWrapper;
        channelStrategy = strategyType.getNewChannelStrategy(this, null);
    }

    public AlbumToCropChannel(Activity owner, StrategyType strategyType, CropRatioWrapper cropRatioWrapper, OnCropResultListener onCropResultListener) {
        this.owner = owner;
        this.strategyType = strategyType;
        this.cropRatioWrapper = cropRatioWrapper;
        channelStrategy = strategyType.getNewChannelStrategy(this, onCropResultListener);
    }
    /**
     * cropRatioWrapper stays null here, so crop-only and theme strategies built through this
     * constructor pass a null ratio to CropParam.
     */
    public AlbumToCropChannel(Activity owner, StrategyType strategyType, OnCropResultListener onCropResultListener) {
        this.owner = owner;
        this.strategyType = strategyType;
        channelStrategy = strategyType.getNewChannelStrategy(this, onCropResultListener);
    }

    /**
     * owner comes from fragment.getActivity(), so the fragment must be attached. fragment is set
     * before the strategy is built so that the photo-stamp and theme strategies capture it and
     * start their activities through the fragment.
     */
    public AlbumToCropChannel(Fragment fragment, StrategyType strategyType, CropRatioWrapper cropRatioWrapper, OnCropResultListener onCropResultListener) {
        this.owner = fragment.getActivity();
        this.fragment = fragment;
        this.strategyType = strategyType;
        this.cropRatioWrapper = cropRatioWrapper;
        channelStrategy = strategyType.getNewChannelStrategy(this, onCropResultListener);
    }

    /**
     * Same as the fragment constructor above, but without a crop ratio.
     */
    public AlbumToCropChannel(Fragment fragment, StrategyType strategyType, OnCropResultListener onCropResultListener) {
        this.owner = fragment.getActivity();
        this.fragment = fragment;
        this.strategyType = strategyType;
        channelStrategy = strategyType.getNewChannelStrategy(this, onCropResultListener);
    }

    public void setDecoEditType(EditMode editMode) {
        this.editMode = editMode;
    }

    public EditMode getDecoEditType() {
        return this.editMode;
    }

    /**
     * Passes a null listener, so the photo-stamp and theme strategies drop their results in
     * sendResult.
     */
    public AlbumToCropChannel(Activity owner, StrategyType strategyType) {
        this(owner, strategyType, (OnCropResultListener)null);
    }

    /**
     * Both overloads use REQ_CROP_IMAGE even for LIVE_PHOTO_STAMP, so a result started here is routed
     * as a crop result for every strategy type.
     */
    static void executeCrop(Activity owner, Intent cropImageActivityIntent) {
        owner.startActivityForResult(cropImageActivityIntent, RequestConst.REQ_CROP_IMAGE);
    }
    /**
     * Starting the activity from the fragment sends the result to the fragment's onActivityResult
     * instead of the activity's.
     */
    static void executeCrop(Fragment owner, Intent cropImageActivityIntent) {
        owner.startActivityForResult(cropImageActivityIntent, RequestConst.REQ_CROP_IMAGE);
    }

    /**
     * Example: with a cache directory D, the result is D + "/" + "tmp_external_output.tmp".
     */
    public static String getExternalSavedPhotoPath() {
        String path = PlatformUtils.getExternalCacheDir().getAbsolutePath() + "/";
        return path + AlbumToCropChannel.TEMP_CROP_AND_SEPERATED_LINECAMERA_EDIT;
    }

    /**
     * Factory for the strategy of each type. Only PHOTO_STAMP, LIVE_PHOTO_STAMP and
     * THEME_BACKGROUND use the listener; CROP_ONLY and CROP_AND_EDIT ignore it.
     */
    public enum StrategyType {
        PHOTO_STAMP {
            @Override
            public ChannelStrategy getNewChannelStrategy(AlbumToCropChannel channel, OnCropResultListener listener) {
                // fromLiveMode false; the flag travels to the crop screen as the "fromLiveMode"
                // extra.
                return new PhotoStampChannelStrategy(channel, listener, false);
            }
        },
        LIVE_PHOTO_STAMP {
            @Override
            public ChannelStrategy getNewChannelStrategy(AlbumToCropChannel channel, OnCropResultListener listener) {
                // Same strategy as PHOTO_STAMP, but with fromLiveMode set to true; it also selects
                // the live-stamp crop request code in runCropActivity.
                return new PhotoStampChannelStrategy(channel, listener, true);
            }
        },
        CROP_ONLY {
            @Override
            public ChannelStrategy getNewChannelStrategy(AlbumToCropChannel channel, OnCropResultListener listener) {
                return new CopOnlyChannelStrategy(channel);
            }
        },
        CROP_AND_EDIT {
            @Override
            public ChannelStrategy getNewChannelStrategy(AlbumToCropChannel channel, OnCropResultListener listener) {
                return new CopAndEditChannelStrategy(channel);
            }
        },
        THEME_BACKGROUND {
            @Override
            public ChannelStrategy getNewChannelStrategy(AlbumToCropChannel channel, OnCropResultListener listener) {
                return new ThemeBgChannelStrategy(channel, listener);
            }
        };

        abstract public ChannelStrategy getNewChannelStrategy(AlbumToCropChannel channel, OnCropResultListener listener);
    }

    /**
     * Set by each start*AlbumActivity call and later sent as the "photoStampParam" extra by
     * PhotoStampChannelStrategy.runCropActivity.
     */
    private PhotoStampParam photoStampParam;
    /**
     * Output Uri prepared before the stamp crop screen starts and read back in onCropResult. It is
     * saved in the Bundle so the result can still be found after the activity is recreated.
     */
    private Uri photoStampImageUri;
    private StrategyType strategyType;
    /**
     * Chooses the exit transition for one animated gallery launch and is then reset to false.
     */
    private boolean noScaleDownAnimation;
    /**
     * Only saved and restored in this class.
     */
    private boolean ableToBeautify = false;
    /**
     * Uses request code REQ_PICK_PICTURE with no stamp parameter, which clears any stamp parameter stored
     * earlier.
     */
    public void startSystemAlbumActivity() {
        startSystemAlbumActivity(null, RequestConst.REQ_PICK_PICTURE);
    }

    /**
     * The parameter is stored before launching so it is available when the pick result reaches
     * runCropActivity. A fragment, when present, is used so the result comes back to it.
     */
    public void startSystemAlbumActivity(PhotoStampParam photoStampParam, int requestCode) {
        this.photoStampParam = photoStampParam;
        Intent albumSelectIntent = new Intent(Intent.ACTION_PICK).setType("image/*");
        if (fragment != null) {
            fragment.startActivityForResult(albumSelectIntent, requestCode);
        } else {
            owner.startActivityForResult(albumSelectIntent, requestCode);
        }
    }

    /**
     * Tells the gallery it is picking for a stamp when either stamp type is in use. The method
     * always returns true.
     */
    public boolean startLineCameraAlbumActivity(PhotoStampParam photoStampParam, int requestCode, boolean isStartWithAnimation) {
        this.photoStampParam = photoStampParam;
        boolean isPhotoStamp = strategyType.equals(StrategyType.PHOTO_STAMP) || strategyType.equals(StrategyType.LIVE_PHOTO_STAMP);
        Intent intent = new GalleryIntentBuilder.Builder(owner, GalleryType.ALBUM)
                .startMode(StartMode.NONE)
                .isPhotoStamp(isPhotoStamp)
                .isHideExtraButton(true)
                .isStartWithAnimation(isStartWithAnimation)
                .build();

        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            owner.startActivityForResult(intent, requestCode);
        }

        // The transition is applied after the launch call, and noScaleDownAnimation is cleared so
        // the no-scale exit applies to one launch only.
        if (isStartWithAnimation) {
            owner.overridePendingTransition(R.anim.gallery_start_enter, noScaleDownAnimation ? R.anim.gallery_start_exit_without_scale : R.anim.gallery_start_exit);
            noScaleDownAnimation = false;
        }
        return true;
    }

    /**
     * Matches the same set of request codes that onActivityResult consumes.
     */
    public boolean isAlbumCropRequest(int requestCode) {
        return requestCode == RequestConst.REQ_PICK_PICTURE ||
                (strategyType == StrategyType.LIVE_PHOTO_STAMP && requestCode == RequestConst.REQ_PICK_PICTURE_FOR_LIVE_STAMP) ||

                requestCode == RequestConst.REQ_CROP_IMAGE ||
                (strategyType == StrategyType.LIVE_PHOTO_STAMP && requestCode == RequestConst.REQ_CROP_IMAGE_FOR_LIVE_STAMP);
    }

    /**
     * Returns true when the code belongs to this channel. The result code is checked later by
     * onAlbumResult or by the strategy. For types other than LIVE_PHOTO_STAMP, the FOR_LIVE_STAMP
     * codes are not consumed and false is returned.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == RequestConst.REQ_PICK_PICTURE ||
            (strategyType == StrategyType.LIVE_PHOTO_STAMP && requestCode == RequestConst.REQ_PICK_PICTURE_FOR_LIVE_STAMP)) {
            onAlbumResult(resultCode, intent);
            return true;

        } else if (requestCode == RequestConst.REQ_CROP_IMAGE ||
                   (strategyType == StrategyType.LIVE_PHOTO_STAMP && requestCode == RequestConst.REQ_CROP_IMAGE_FOR_LIVE_STAMP)) {
            channelStrategy.onCropResult(resultCode, intent);
            return true;
        }
        return false;
    }

    /**
     * Only RESULT_OK is acted on. The statistics event is sent before the data check, so a pick
     * that returns no Uri is still counted and then shows a warning toast.
     */
    public void onAlbumResult(int resultCode, Intent data) {
        switch (resultCode) {
        case Activity.RESULT_OK:
            NStatHelper.sendEvent(this.getDecoEditType(), AREA_CODE_PTA, "photoselect");
            if (data != null && data.getData() != null) {
                channelStrategy.runCropActivity(data.getData());
            } else {
                CustomToastHelper.showWarn(owner, R.string.album_select_error);
            }
            break;
        default:
            /* do nothing */
        }
    }

    /**
     * The strategy object itself is not saved; it is rebuilt by the constructor, and only the
     * channel fields it reads are persisted.
     */
    public void onSaveState(Bundle outState) {
        outState.putSerializable(STATE_EDIT_MODE, editMode);
        outState.putParcelable(STATE_CROP_IMAGE_URI, photoStampImageUri);
        outState.putParcelable(STATE_PHOTO_STAMP_PARAM, photoStampParam);
        outState.putBoolean(STATE_ABLE_TO_BEAUTYFY, ableToBeautify);
    }

    /**
     * getSerializable returns null for a missing key, so a Bundle not written by onSaveState
     * leaves editMode null; ableToBeautify falls back to false.
     */
    public void onRestoreState(Bundle savedInstanceState) {
        editMode = (EditMode) savedInstanceState.getSerializable(STATE_EDIT_MODE);
        photoStampImageUri = savedInstanceState.getParcelable(STATE_CROP_IMAGE_URI);
        photoStampParam = savedInstanceState.getParcelable(STATE_PHOTO_STAMP_PARAM);
        ableToBeautify = savedInstanceState.getBoolean(STATE_ABLE_TO_BEAUTYFY, false);
    }

    /**
     * Only THEME_BACKGROUND takes a new ratio. Other strategies copied the ratio when they were
     * built, so a change here would not reach them. The cast holds because THEME_BACKGROUND always
     * builds a ThemeBgChannelStrategy.
     */
    public void setCropRatio(CropRatioWrapper ratioWrapper) {
        if (strategyType != StrategyType.THEME_BACKGROUND) {
            return;
        }

        this.cropRatioWrapper = ratioWrapper;

        ThemeBgChannelStrategy strategy = (ThemeBgChannelStrategy)channelStrategy;
        strategy.setCropRatio(ratioWrapper);
    }

    @SuppressWarnings("unused")
    public interface OnCropResultListener {
        /**
         * On failure, the photo-stamp strategy passes null for all three arguments; the theme
         * strategy always passes a null border and passes null title and bitmap on failure.
         */
        void onResult(String title, Bitmap croppedBitmap, BorderResult selectedBorderResult);
    }

    /**
     * runCropActivity receives the picked image Uri; onCropResult receives the crop screen's
     * result code and Intent.
     */
    interface ChannelStrategy {
        void runCropActivity(Uri uri);

        void onCropResult(int resultCode, Intent data);
    }

    /**
     * Crops into a stamp through CropPhotoStampActivity, writing to an output Uri kept on the
     * channel, then loads that file and hands it to the listener.
     */
    static class PhotoStampChannelStrategy implements ChannelStrategy {
        private Activity owner;
        private Fragment fragment;
        AlbumToCropChannel cropChannel;
        private OnCropResultListener listener;
        private boolean fromLiveMode;

        public PhotoStampChannelStrategy(AlbumToCropChannel cropChannel, OnCropResultListener listener, boolean fromLiveMode) {
            this.owner = cropChannel.owner;
            this.fragment = cropChannel.fragment;
            this.cropChannel = cropChannel;
            this.listener = listener;
            this.fromLiveMode = fromLiveMode;
        }

        @Override
        public void onCropResult(int resultCode, final Intent data) {
            switch (resultCode) {
            case Activity.RESULT_OK:
                // No prepared output Uri, for example after a state restore without one, so there
                // is no file to load.
                if (cropChannel.photoStampImageUri == null) {
                    CustomToastHelper.showWarn(owner, R.string.album_select_error);
                    return;
                }

                new SimpleProgressAsyncTask(owner, new HandyAsyncCommandEx() {

                    Bitmap bitmap;

                    @Override
                    public boolean executeExceptionSafely() throws Exception {
                        // Loads the file the crop screen wrote to the EXTRA_OUTPUT Uri, using its
                        // path.
                        bitmap = BitmapLoader.loadBitmap(cropChannel.photoStampImageUri.getPath());
                        return true;
                    }

                    @Override
                    public void onResult(boolean result, Exception exception) {
                        // Load failure: an out-of-memory error gets its own message, any other
                        // failure a generic one, and the listener still receives nulls so it can
                        // finish its flow.
                        if (!result) {
                            if (exception instanceof OutOfMemoryException) {
                                CustomToastHelper.showWarn(owner, R.string.exception_out_of_memory);
                            } else {
                                CustomToastHelper.showWarn(owner, R.string.failed_to_load_photo_for_editing);
                            }
                            sendResult(null, null, null);
                            return;
                        }

                        // The temporary output file is deleted once the bitmap is in memory; the
                        // listener gets the bitmap, not the file.
                        File tempFile = new File(cropChannel.photoStampImageUri.getPath());

                        if (tempFile.exists()) {
                            tempFile.delete();
                        }

                        Date date = new Date();
                        // The name is "mystamp_" followed by year-month-day-hour-minute-second
                        // joined by hyphens; Locale.ENGLISH keeps the digits ASCII whatever the
                        // device locale is.
                        String fileName = "mystamp_" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.ENGLISH).format(date);

                        // Border chosen in the crop screen, read from the "resultBorder" extra of
                        // the result Intent.
                        BorderResult result2 = data.getParcelableExtra("resultBorder");
                        sendResult(fileName, bitmap, result2);
                    }
                }).executeOnMultiThreaded();
                break;
            default:
                /* do nothing */
            }
        }

        /**
         * Without a listener the result is dropped.
         */
        private void sendResult(String title, Bitmap bitmap, BorderResult borderResult) {
            if (this.listener == null)
                return;
            this.listener.onResult(title, bitmap, borderResult);
        }

        @Override
        public void runCropActivity(Uri uri) {
            // A new output Uri is prepared for each crop and stored on the channel before launch,
            // so onCropResult and onSaveState can see it.
            Intent intent = new Intent(owner, CropPhotoStampActivity.class);
            intent.setDataAndType(uri, "image/*");
            cropChannel.photoStampImageUri = CropImageHelper.prepareOutputUri(owner);
            if (cropChannel.photoStampImageUri == null) {
                CustomToastHelper.showWarn(owner, R.string.album_select_error);
                return;
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cropChannel.photoStampImageUri);
            intent.putExtra("photoStampParam", cropChannel.photoStampParam);
            intent.putExtra("fromLiveMode", fromLiveMode);
            int requestCode;
            // The live type uses its own crop code, which onActivityResult accepts only for
            // LIVE_PHOTO_STAMP.
            if (cropChannel.strategyType == StrategyType.LIVE_PHOTO_STAMP) {
                requestCode = RequestConst.REQ_CROP_IMAGE_FOR_LIVE_STAMP;
            } else {
                requestCode = RequestConst.REQ_CROP_IMAGE;
            }

            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                owner.startActivityForResult(intent, requestCode);
            }
        }
    }

    /**
     * Opens the crop screen with edit, share, home and camera navigation disabled. onCropResult is
     * empty, so crop results are consumed and ignored.
     */
    static class CopOnlyChannelStrategy implements ChannelStrategy {
        private Activity owner;
        private CropRatioWrapper cropRatioWrapper;

        public CopOnlyChannelStrategy(AlbumToCropChannel cropChannel) {
            this.owner = cropChannel.owner;
            this.cropRatioWrapper = cropChannel.cropRatioWrapper;
        }

        @Override
        public void runCropActivity(Uri uri) {
            Intent intent = new Intent(owner, CropImageActivity.class);
            // CropParam is built from the owner activity's own Intent plus the picked Uri.
            CropParam cropParam = new CropParam.Builder(owner, owner.getIntent()).setInputImageUri(uri).build();
            cropParam.ableToGoToEdit = false;
            cropParam.ableToGoToShare = false;
            cropParam.ableToGoToHome = false;
            cropParam.ableToGoToCamera = false;
            // The ratio copied when the strategy was built; setCropRatio does not update it.
            cropParam.cropRatioWrapper = cropRatioWrapper;

            intent.putExtra("crop", cropParam);
            // Launched from the activity even when the channel was built with a fragment, so the
            // result arrives at the activity.
            executeCrop(owner, intent);
        }

        @Override
        public void onCropResult(int resultCode, Intent data) {

        }
    }

    /**
     * Crops a picked image for a theme background into a fixed internal file, then decodes that
     * file and passes its path and bitmap to the listener.
     */
    static class ThemeBgChannelStrategy implements ChannelStrategy {

        private Activity owner;
        private Fragment fragment;
        private OnCropResultListener listener;
        private CropRatioWrapper cropRatioWrapper;

        public ThemeBgChannelStrategy(AlbumToCropChannel cropChannel, OnCropResultListener listener) {
            this.listener = listener;
            this.owner = cropChannel.owner;
            this.fragment = cropChannel.fragment;
            this.cropRatioWrapper = cropChannel.cropRatioWrapper;
        }

        public void setCropRatio(CropRatioWrapper cropRatioWrapper) {
            this.cropRatioWrapper = cropRatioWrapper;
        }

        @Override
        public void onCropResult(int resultCode, final Intent data) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // A null Intent ends quietly. A blank action shows the album error toast. Only
                    // an Intent with a non-blank action continues to loading.
                    if (data == null) {
                        return;
                    } else if (StringUtils.isBlank(data.getAction())) {
                        CustomToastHelper.showWarn(owner, R.string.album_select_error);
                        return;
                    }

                    new SimpleProgressAsyncTask(owner, new HandyAsyncCommandEx() {
                        String path;
                        Bitmap bitmap;

                        @Override
                        public boolean executeExceptionSafely() throws Exception {
                            // Reads the fixed file "homeBgCropPhotoURI" in the internal files
                            // directory, not a Uri from the result Intent. A failed decode returns
                            // false and takes the generic failure toast path.
                            path = PlatformUtils.getInternalFilesDir()
                                    + "/"
                                    + "homeBgCropPhotoURI";

                            bitmap = BitmapFactory.decodeFile(path);
                            return bitmap != null;
                        }

                        @Override
                        public void onResult(boolean result, Exception exception) {
                            if (!result) {
                                if (exception instanceof OutOfMemoryException) {
                                    CustomToastHelper.showWarn(owner, R.string.exception_out_of_memory);
                                } else {
                                    CustomToastHelper.showWarn(owner, R.string.failed_to_load_photo_for_editing);
                                }
                                sendResult(null, null);
                                return;
                            }
                            // The file path is passed as the listener's title argument.
                            sendResult(path, bitmap);
                        }
                    }).executeOnMultiThreaded();
                    break;
                default:
                    /* do nothing */
            }
        }

        private void sendResult(String title, Bitmap bitmap) {
            if (this.listener == null)
                return;
            this.listener.onResult(title, bitmap, null);
        }

        @Override
        public void runCropActivity(Uri uri) {
            Intent intent = new Intent(owner, CropImageActivity.class);
            CropParam cropParam = new CropParam.Builder(owner, owner.getIntent()).setInputImageUri(uri).build();
            cropParam.ableToGoToEdit = false;
            cropParam.ableToGoToShare = false;
            cropParam.ableToGoToHome = false;
            cropParam.ableToGoToCamera = false;
            // Forces EDIT mode and a crop-only flow; the output goes to the Uri prepared for theme
            // backgrounds.
            cropParam.editMode = EditMode.EDIT;
            cropParam.onlyCropImage = true;
            cropParam.cropRatioWrapper = cropRatioWrapper;
            cropParam.outputImageUri = CropImageHelper.prepareOutputUriForThemeBg(owner);
            intent.putExtra("crop", cropParam);
            // A fragment, when present, is used to launch so the result returns to it.
            if (fragment != null) {
                executeCrop(fragment, intent);
            } else {
                executeCrop(owner, intent);
            }
        }

    }
    /**
     * Opens the crop screen with editing allowed and camera navigation disabled. The edit mode is
     * read from the channel at launch time, so setDecoEditType must be called before the pick
     * returns. onCropResult is empty.
     */
    static class CopAndEditChannelStrategy implements ChannelStrategy {
        private final Activity owner;
        private final AlbumToCropChannel cropChannel;

        public CopAndEditChannelStrategy(AlbumToCropChannel cropChannel) {
            this.owner = cropChannel.owner;
            this.cropChannel = cropChannel;
        }

        @Override
        public void runCropActivity(Uri uri) {
            Intent intent = new Intent(owner, CropImageActivity.class);
            CropParam cropParam = new CropParam.Builder(owner, owner.getIntent()).setInputImageUri(uri).build();
            cropParam.editMode = cropChannel.getDecoEditType();
            cropParam.ableToGoToCamera = false;
            cropParam.ableToGoToEdit = true;

            intent.putExtra("crop", cropParam);
            executeCrop(owner, intent);
        }

        @Override
        public void onCropResult(int resultCode, Intent data) {

        }
    }
}
