/*
 * Hosts the gallery screen and stacks fragments on one container: a folder list at the root, a
 * photo list, a full-screen photo pager, and info, share and preview panes above them. It observes
 * the shared GalleryModel singleton, and the first load notification builds the starting fragments
 * from the start mode passed in the intent. Later notifications only refresh the fragments already
 * shown. In collage mode it also keeps a bottom bar with the selected items, their count and an
 * attach button that returns the selection to the caller. Back handling, the multi-selection bar
 * and several lookups all depend on the name of the top back-stack entry, which getTag reads.
 */
package com.welsatra.camera.open.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.param.CameraParam;
import com.welsatra.camera.open.common.gtm.GTMPreference;
import com.welsatra.camera.open.common.helper.BaseActivityHelper;
import com.welsatra.camera.open.common.preference.GalleryPreference;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.util.PermissionHelper;
import com.welsatra.camera.open.crop.helper.CameraResultChainHelper;
import com.welsatra.camera.open.gallery.animation.ZoomAnimationCtrl;
import com.welsatra.camera.open.gallery.attribute.Refreshable;
import com.welsatra.camera.open.gallery.enums.GalleryType;
import com.welsatra.camera.open.gallery.enums.StartMode;
import com.welsatra.camera.open.gallery.fragment.FolderListFragment;
import com.welsatra.camera.open.gallery.fragment.InfoFragment;
import com.welsatra.camera.open.gallery.fragment.PhotoListFragment;
import com.welsatra.camera.open.gallery.fragment.PhotoPagerFragment;
import com.welsatra.camera.open.gallery.media.MediaItem;
import com.welsatra.camera.open.gallery.media.MediaSet;
import com.welsatra.camera.open.gallery.model.CollageGalleryModel;
import com.welsatra.camera.open.gallery.model.GalleryModel;
import com.welsatra.camera.open.gallery.model.GalleryPosition;
import com.welsatra.camera.open.gallery.view.ImageHorizontalScrollView;
import com.welsatra.camera.open.share.fragment.ShareFragment;
import com.welsatra.camera.open.share.fragment.ShareMoreFragment;
import com.welsatra.camera.open.share.fragment.VideoShareFragment;
import com.welsatra.common.android.utils.attribute.BackPressable;
import com.welsatra.common.android.utils.util.DeviceUtils;
import com.welsatra.common.android.utils.util.NetworkUtils;
import com.welsatra.common.android.utils.widget.CustomAlertDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import jp.naver.android.commons.lang.LogObject;
import jp.naver.android.commons.nstat.NstatFactory;

public class LineGalleryActivity extends FragmentActivity implements Observer, ShareFragment.ShareImage {
    private static final String NCLICK_AREA_CODE_DELETEBTN = "deletebtn";
    private static final String NCLICK_AREA_CODE_PHT = "pht";
    public static final String TAG_PHOTO_END = "PHOTO_END";
    public static final String TAG_PHOTO_INFO = "PHOTO_INFO";
    public static final String TAG_PHOTO_LIST = "PHOTO_LIST";
    public static final String TAG_PHOTO_SHARE = "PHOTO_SHARE";
    public static final String TAG_PREVIEW_END = "PREVIEW_END";
    private boolean admobEnabled;
    private View bottomHistoryLayout;
    private CameraParam cameraParam;
    private LinearLayout detailBottom;
    private ImageHorizontalScrollView detailImgScrollView;
    private TextView detailSelectedPhotoText;
    private GalleryType galleryType;
    private boolean goSettings;
    private boolean isDirectOpen;
    private boolean isFromCamera;
    private boolean isHideExtraButton;
    private boolean isInited;
    private boolean isPaused;
    private boolean isPhotoStamp;
    private boolean isShowPermissionDialog;
    /**
     * Logger used only by update to trace whether a load notification arrived before or after the
     * gallery was built.
     */
    private LogObject LOG = new LogObject("Gallery");
    /**
     * Same singleton that onCreate registers with and onDestroy unregisters from, so this field
     * and GalleryModel.getInstance() refer to one object.
     */
    private GalleryModel model = GalleryModel.getInstance();
    /**
     * Stays NONE unless the intent carries a start mode, which makes initGallery open just the
     * folder list.
     */
    private StartMode startMode = StartMode.NONE;
    private boolean isStartWithAnimation = false;
    private View progressLayout;
    private BaseActivityHelper baseActivityHelper = new BaseActivityHelper(this, true);
    /**
     * Upper bound shown in the collage counter. It stays 0 outside collage mode, and then the
     * counter shows only the plain selected count.
     */
    private int selectableCount;
    private ZoomAnimationCtrl zoomAnimationCtrl = new ZoomAnimationCtrl();
    /**
     * These keys hold the same strings that onCreate and onSaveInstanceState use as literals, so
     * state saved under one is read back under the other.
     */
    private final String KEY_INITED = "Gallery.KEY_INITED";
    private final String KEY_SHOW_DIALOG = "Gallery.KEY_SHOW_DIALOG";
    /**
     * Each thumbnail in the collage strip carries its MediaItem as its view tag. A tap opens a
     * read-only preview pager for that item.
     */
    private View.OnClickListener scrollImageClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            showSelectionPhoto((MediaItem) view.getTag());
        }
    };
    /**
     * Items that came in through the intent are flagged external and sit in the model's previous
     * list, so each is removed from the list it was added to. The counter is then updated without
     * resetting the strip, the thumbnail is dropped from the strip, and open fragments refresh
     * their selection marks.
     */
    private View.OnClickListener scrollDelBtnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            MediaItem mediaItem = (MediaItem) view.getTag();
            if (mediaItem.mIsExternalEntryImageItem) {
                CollageGalleryModel.getInstance().removeFromPrev(mediaItem);
            } else {
                CollageGalleryModel.getInstance().removeItem(mediaItem);
            }
            setBottomActionBarVisibility(false);
            detailImgScrollView.removeItem(mediaItem);
            refreshChildFragment();
        }
    };

    /**
     * Registers as an observer before loadIfNeeded, so a load that finishes later still reaches
     * update and builds the gallery. On a fresh start with data already loaded, the gallery is
     * built at once. On recreation, isInited is read back from the bundle, so the fragments the
     * framework restores are not opened a second time.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        baseActivityHelper.onCreate();
        setContentView(R.layout.gallery_main);
        progressLayout = findViewById(R.id.gallery_loading_layout);
        GalleryModel.getInstance().addObserver(this);
        // initData must run after setContentView, because in collage mode it looks up the bottom
        // bar views.
        initData(getIntent());
        zoomAnimationCtrl.restore(bundle);
        model.loadIfNeeded();
        if (!model.isLoaded()) {
            progressLayout.setVisibility(View.VISIBLE);
        }
        if (bundle == null) {
            if (model.isLoaded()) {
                initGallery();
                return;
            }
            return;
        }
        // After recreation the collage selection is restored from the bundle and the bar is
        // rebuilt, including the strip contents. The bar is shown only if the restored top entry
        // is not an end, info or preview pane.
        if (galleryType == GalleryType.COLLAGE) {
            CollageGalleryModel.getInstance().restore(bundle);
            setBottomActionBarVisibility(true);
            setVisibleMultiSelectionLayout();
        }
        isInited = bundle.getBoolean("Gallery.KEY_INITED", false);
        isShowPermissionDialog = bundle.getBoolean("Gallery.KEY_SHOW_DIALOG", false);
    }

    /**
     * The model calls this when a load completes. The first call builds the fragment stack; later
     * calls only tell the visible fragments to refresh.
     */
    public void update(Observable observable, Object obj) {
        LOG.debug("gallery updated: " + isInited);
        progressLayout.setVisibility(View.GONE);
        if (!isInited) {
            initGallery();
        } else {
            refreshChildFragment();
        }
    }

    /**
     * Asks for the gallery permission at most once at a time: the flag stays set until
     * onRequestPermissionsResult clears it. When the user comes back from the settings screen with
     * the permission granted, the media is reloaded. goSettings is cleared on every start, so that
     * reload happens only once.
     */
    protected void onStart() {
        super.onStart();
        if (!isShowPermissionDialog) {
            if (!PermissionHelper.checkPermission(PermissionHelper.Entry.GALLERY, this)) {
                isShowPermissionDialog = true;
            } else if (goSettings) {
                model.loadAsync(-1);
            }
        }
        goSettings = false;
    }

    protected void onResume() {
        super.onResume();
        // Lets the model reload any folder it marked dirty while this screen was in the
        // background.
        GalleryModel.getInstance().refreshFolderIfDirty();
        isPaused = false;
        baseActivityHelper.onResume();
    }

    /**
     * With an empty back stack, the pager can still be on screen: the END start mode adds it
     * without a back-stack entry. In that case it is found by its fragment tag instead.
     */
    private boolean isPagerFragment() {
        String tag = getTag();
        if (tag == null) {
            return startMode == StartMode.END && getSupportFragmentManager().findFragmentByTag(TAG_PHOTO_END) != null;
        }
        return TAG_PHOTO_END.equals(tag);
    }

    /**
     * The pager sees every touch before normal dispatch, and normal dispatch still runs afterwards
     * for all events.
     */
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if (isPagerFragment()) {
            Fragment findFragmentByTag = getSupportFragmentManager().findFragmentByTag(TAG_PHOTO_END);
            if (findFragmentByTag instanceof PhotoPagerFragment) {
                ((PhotoPagerFragment) findFragmentByTag).dispatchTouchEvent(motionEvent);
            }
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    protected void onPause() {
        super.onPause();
        isPaused = true;
        baseActivityHelper.onPause();
    }

    public boolean isPaused() {
        return isPaused;
    }

    /**
     * Returns the name of the top back-stack entry, or null when the stack is empty. The names are
     * the TAG_ constants passed to addToBackStack, so a pane added without a stack entry never
     * shows up here.
     */
    public String getTag() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            return null;
        }
        return getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1) != null ? getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName() : null;
    }

    /**
     * The collage selection is saved only in collage mode, matching the restore in onCreate.
     */
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("Gallery.KEY_INITED", isInited);
        bundle.putBoolean("Gallery.KEY_SHOW_DIALOG", isShowPermissionDialog);
        zoomAnimationCtrl.save(bundle);
        if (galleryType == GalleryType.COLLAGE) {
            CollageGalleryModel.getInstance().save(bundle);
        }
    }

    /**
     * Ignored while a zoom transition runs. On the root screen in SAVED mode, a fresh
     * GalleryPosition replaces the stored one before the activity closes. With one or two entries,
     * a photo list in multi-select mode only leaves that mode and consumes the press. A photo
     * pager is closed with its list's close animation, and the selection bar comes back when an
     * end or preview pane is left. The share panes then get a chance to consume the press before
     * the default pop or finish runs.
     */
    public void onBackPressed() {
        if (zoomAnimationCtrl.isAnimating()) {
            return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            if (startMode == StartMode.SAVED) {
                GalleryPreference.setGalleryPosition(new GalleryPosition());
            }
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 1 || getSupportFragmentManager().getBackStackEntryCount() == 2) {
            String tag = getTag();
            if (TAG_PHOTO_LIST.equals(tag)) {
                PhotoListFragment photoListFragment = (PhotoListFragment) getSupportFragmentManager().findFragmentByTag(TAG_PHOTO_LIST);
                if (photoListFragment != null && photoListFragment.isSelectMode()) {
                    NstatFactory.click("agy", "multiselectcancel");
                    photoListFragment.setSelectMode(false);
                    return;
                }
            } else if (TAG_PHOTO_END.equals(tag)) {
                closeEndFragment();
            }
            if (TAG_PHOTO_END.equals(tag) || TAG_PREVIEW_END.equals(tag)) {
                setVisibleMultiSelectionLayout(true);
            }
        } else {
            if (TAG_PHOTO_END.equals(getTag())) {
                closeEndFragment();
            }
        }
        // The ShareMoreFragment entry always takes the press itself. The photo share pane consumes
        // it only when it implements BackPressable and its onBackPressed returns true.
        if ("ShareMoreFragment".equals(getTag())) {
            ((ShareMoreFragment) getSupportFragmentManager().findFragmentByTag("ShareMoreFragment")).onBackPressed();
        } else if (!TAG_PHOTO_SHARE.equals(getTag()) || !(getSupportFragmentManager().findFragmentByTag(TAG_PHOTO_SHARE) instanceof BackPressable) || !((BackPressable) getSupportFragmentManager().findFragmentByTag(TAG_PHOTO_SHARE)).onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * The list fragment may be missing, for example when the pager was opened straight from the
     * END start mode. Then only the pager is told to close.
     */
    private void closeEndFragment() {
        ((PhotoPagerFragment) getSupportFragmentManager().findFragmentByTag(TAG_PHOTO_END)).onBackPressed();
        PhotoListFragment photoListFragment = (PhotoListFragment) getSupportFragmentManager().findFragmentByTag(TAG_PHOTO_LIST);
        if (photoListFragment != null) {
            photoListFragment.startCloseAnimation();
        }
    }

    /**
     * The model is a process-wide singleton, so deleting the observer stops it from calling back
     * into a destroyed activity. The collage selection is cleared so the next gallery starts
     * empty.
     */
    protected void onDestroy() {
        GalleryModel.getInstance().deleteObserver(this);
        CollageGalleryModel.getInstance().clear();
        super.onDestroy();
        baseActivityHelper.onDestroy();
    }

    /**
     * Reads every launch option from the intent. Ads are turned on only for galleries that are not
     * multi-select, and only when the network is up and the remote flag allows them.
     */
    private void initData(Intent intent) {
        cameraParam = (CameraParam) intent.getParcelableExtra("camera");
        if (intent.hasExtra("gallery.const.startMode")) {
            startMode = (StartMode) intent.getSerializableExtra("gallery.const.startMode");
        }
        isStartWithAnimation = intent.getBooleanExtra("isStartWithAnimation", false);
        galleryType = (GalleryType) intent.getSerializableExtra("gallaryType");
        admobEnabled = !galleryType.isMultiSelect() && NetworkUtils.isNetworkAvaliable() && GTMPreference.instance().admobOnOff();
        isFromCamera = intent.getBooleanExtra("gallery.const.isFromCamera", false);
        isDirectOpen = intent.getBooleanExtra("gallery.const.direct_open", false);
        isHideExtraButton = intent.getBooleanExtra("gallery.const.hideExtraButton", false);
        switch (galleryType) {
            case ALBUM:
                isPhotoStamp = intent.getBooleanExtra("gallery.const.isPhotoStamp", false);
                return;
            // Builds the collage bar before any counter update, because
            // setBottomActionBarVisibility writes into its views. The selectable count defaults to
            // 2. The model is cleared first, then each item passed in by the caller is flagged
            // external and put into the previous-selection list, so the delete button can later
            // tell it apart.
            case COLLAGE:
                selectableCount = intent.getIntExtra("gallery.const.KEY_COLLAGE_SELECTABLE_COUNT", 2);
                initCollageView();
                CollageGalleryModel.getInstance().clear();
                ArrayList parcelableArrayListExtra = intent.getParcelableArrayListExtra("gallery.const.KEY_COLLAGE_BEFORE_SELECTED_ITEMS");
                if (parcelableArrayListExtra != null) {
                    Iterator it = parcelableArrayListExtra.iterator();
                    while (it.hasNext()) {
                        MediaItem mediaItem = (MediaItem) it.next();
                        mediaItem.mIsExternalEntryImageItem = true;
                        CollageGalleryModel.getInstance().addToPrev(mediaItem);
                    }
                }
                setBottomActionBarVisibility(true);
                setVisibleMultiSelectionLayout();
                return;
            default:
                return;
        }
    }

    /**
     * Runs at most once per activity instance, and never while paused. A paused call leaves
     * isInited false, so a later update can still build the stack. SAVED restores the folder list,
     * then the saved bucket, then the saved photo if it still exists in the model. END opens the
     * newest item on bucket 0 with info shown, or the folder list when there is no item.
     */
    private void initGallery() {
        if (!isInited && !isPaused) {
            isInited = true;
            switch (startMode) {
                case NONE:
                    openFolderList();
                    return;
                case SAVED:
                    openFolderList();
                    GalleryPosition galleryPosition = GalleryPreference.getGalleryPosition();
                    switch (galleryPosition.getDepth()) {
                        case LIST:
                            openPhotoList(galleryPosition.getBucketId(), galleryPosition.getBucketName());
                            return;
                        case END:
                            openPhotoList(galleryPosition.getBucketId(), galleryPosition.getBucketName());
                            MediaItem findItemById = GalleryModel.getInstance().findItemById(galleryPosition.getPhotoId());
                            if (findItemById != null) {
                                openPhotoEnd(galleryPosition.getBucketId(), galleryPosition.getBucketName(), findItemById);
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                case END:
                    MediaItem lastItem = GalleryModel.getInstance().getLastItem();
                    if (lastItem == null) {
                        openFolderList();
                        return;
                    } else {
                        // backToList true keeps this pager off the back stack, so Back leaves the
                        // screen rather than popping to an empty container.
                        openPhotoEnd(0, getString(R.string.gallery_camera), lastItem, true, true);
                        return;
                    }
                default:
                    return;
            }
        }
    }

    /**
     * Pushes the photo list for bucket 0, labelled with the camera string, on top of the folder
     * list root.
     */
    public void openAllFolder() {
        openFolderList();
        openPhotoList(0, getString(R.string.gallery_camera));
    }

    /**
     * Uses replace and no back-stack entry, so the folder list is always the root and any pane
     * stacked above it is dropped.
     */
    public void openFolderList() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("gallaryType", galleryType);
        bundle.putBoolean("gallery.const.isImageOnly", isImageOnly());
        Fragment folderListFragment = new FolderListFragment();
        folderListFragment.setArguments(bundle);
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.replace(R.id.fragment_container, folderListFragment);
        beginTransaction.commit();
    }

    /**
     * True in collage mode, for photo stamps, or when extra buttons are hidden. Each fragment
     * receives this flag to limit what it shows.
     */
    private boolean isImageOnly() {
        return galleryType == GalleryType.COLLAGE || isPhotoStamp || isHideExtraButton;
    }

    /**
     * Replaces the container content and records TAG_PHOTO_LIST, so Back returns to the folder
     * list. The sort order is read from preferences on each open.
     */
    public void openPhotoList(long bucketId, String bucketName) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("gallaryType", galleryType);
        bundle.putLong("bucketId", bucketId);
        bundle.putString("bucketName", bucketName);
        bundle.putSerializable("sortType", GalleryPreference.getSortType());
        bundle.putBoolean("gallery.const.isFromCamera", isFromCamera);
        bundle.putBoolean("gallery.const.admobEnabled", admobEnabled);
        bundle.putBoolean("gallery.const.hideExtraButton", isHideExtraButton);
        bundle.putBoolean("gallery.const.isImageOnly", isImageOnly());
        Fragment photoListFragment = new PhotoListFragment();
        photoListFragment.setArguments(bundle);
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.replace(R.id.fragment_container, photoListFragment, TAG_PHOTO_LIST);
        beginTransaction.addToBackStack(TAG_PHOTO_LIST);
        beginTransaction.commit();
    }

    public void openPhotoEnd(long bucketId, String bucketName, MediaItem mediaItem) {
        openPhotoEnd(bucketId, bucketName, mediaItem, false);
    }

    public void openPhotoEnd(long bucketId, String bucketName, MediaItem mediaItem, boolean backToList) {
        openPhotoEnd(bucketId, bucketName, mediaItem, backToList, false);
    }

    /**
     * The pager is added, not replaced, so the photo list stays under it; closeEndFragment relies
     * on this to run the list's close animation. With backToList false it gets a TAG_PHOTO_END
     * entry that Back pops. With true it has no entry and is found only by its fragment tag. The
     * camera parameters are forwarded only when the intent provided them.
     */
    public void openPhotoEnd(long bucketId, String bucketName, MediaItem mediaItem, boolean backToList, boolean infoVisible) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("gallaryType", galleryType);
        bundle.putLong("bucketId", bucketId);
        bundle.putString("bucketName", bucketName);
        bundle.putString("uri", mediaItem.mContentUri);
        bundle.putBoolean("gallery.const.showSelect", true);
        bundle.putBoolean("gallery.const.direct_open", isDirectOpen);
        bundle.putBoolean("gallery.const.isFromCamera", isFromCamera);
        bundle.putBoolean("gallery.const.hideExtraButton", isHideExtraButton);
        bundle.putBoolean("gallery.const.backToList", backToList);
        bundle.putBoolean("gallery.const.info.visible", infoVisible);
        bundle.putBoolean("gallery.const.isImageOnly", isImageOnly());
        if (cameraParam != null) {
            bundle.putParcelable("camera", cameraParam);
        }
        Fragment photoPagerFragment = new PhotoPagerFragment();
        photoPagerFragment.setArguments(bundle);
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.add(R.id.fragment_container, photoPagerFragment, TAG_PHOTO_END);
        if (!backToList) {
            beginTransaction.addToBackStack(TAG_PHOTO_END);
        }
        beginTransaction.commit();
        setVisibleMultiSelectionLayout(false);
    }

    /**
     * Fills rect with the view's bounds in window coordinates. For example, a 300x400 view at
     * window position (10, 200) gives left 10, top 200, right 310, bottom 600.
     */
    private static void updateViewRect(View view, Rect rect) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        rect.left = location[0];
        rect.top = location[1];
        rect.right = location[0] + view.getWidth();
        rect.bottom = location[1] + view.getHeight();
    }

    /**
     * Stacks the info pane above the current content. While it is on top, getTag returns
     * TAG_PHOTO_INFO and the multi-selection bar is kept hidden.
     */
    public void openPhotoInfo(MediaItem mediaItem) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("gallery.const.photoItem", mediaItem);
        Fragment infoFragment = new InfoFragment();
        infoFragment.setArguments(bundle);
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.add(R.id.fragment_container, infoFragment, TAG_PHOTO_INFO);
        beginTransaction.addToBackStack(TAG_PHOTO_INFO);
        beginTransaction.commit();
    }

    /**
     * Opens a preview of one collage selection with the select control turned off. The pager is
     * added with no fragment tag, so lookups by TAG_PHOTO_END skip it. Its entry is named
     * TAG_PREVIEW_END, which back handling and the bar visibility check for.
     */
    public void showSelectionPhoto(MediaItem mediaItem) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("gallaryType", galleryType);
        bundle.putLong("bucketId", 0);
        bundle.putString("uri", mediaItem.mContentUri);
        bundle.putBoolean("gallery.const.showSelect", false);
        bundle.putBoolean("gallery.const.direct_open", isDirectOpen);
        bundle.putBoolean("gallery.key.preview", true);
        bundle.putBoolean("gallery.const.info.visible", true);
        Fragment photoPagerFragment = new PhotoPagerFragment();
        photoPagerFragment.setArguments(bundle);
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.replace(R.id.fragment_container, photoPagerFragment);
        beginTransaction.addToBackStack(TAG_PREVIEW_END);
        beginTransaction.commit();
        setVisibleMultiSelectionLayout(false);
    }

    /**
     * Videos get a video share pane. Photos get the photo share pane, with a preview area that
     * runs from the top of the screen to its full height. commitAllowingStateLoss lets this run
     * even after the state has been saved.
     */
    public void showShareFragment(MediaItem mediaItem) {
        Fragment shareFragment;
        if (mediaItem.isVideo()) {
            shareFragment = VideoShareFragment.newInstance(mediaItem);
        } else {
            Bundle bundle = new Bundle();
            bundle.putParcelable("share.const.savedPhotoPath", mediaItem.getUri());
            bundle.putInt("share.const.previewTop", 0);
            bundle.putInt("share.const.previewHeight", DeviceUtils.getDisplayHeight());
            shareFragment = new ShareFragment();
            shareFragment.setArguments(bundle);
        }
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.add(R.id.fragment_container, shareFragment, TAG_PHOTO_SHARE);
        beginTransaction.addToBackStack(TAG_PHOTO_SHARE);
        beginTransaction.commitAllowingStateLoss();
    }

    /**
     * Every result is handed to the camera result chain, which gets this activity as its context.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        new CameraResultChainHelper(this).onActivityResultAtGallery(requestCode, resultCode, data);
    }

    public void finishWithoutAnimation() {
        isStartWithAnimation = false;
        finish();
    }

    /**
     * The exit transition is overridden after super.finish, and only for launches that came in
     * with an animation. finishWithoutAnimation clears that flag first.
     */
    public void finish() {
        super.finish();
        if (isStartWithAnimation) {
            overridePendingTransition(R.anim.gallery_end_enter, R.anim.gallery_end_exit);
        }
    }

    public void cancel(GalleryPosition galleryPosition) {
        NstatFactory.click("agy", "cancel");
        cancel(galleryPosition, false);
    }

    /**
     * In SAVED mode, the given position is stored so the next launch can reopen the same folder
     * and photo.
     */
    public void cancel(GalleryPosition galleryPosition, boolean withoutAnimation) {
        if (withoutAnimation) {
            isStartWithAnimation = false;
        }
        if (startMode == StartMode.SAVED) {
            GalleryPreference.setGalleryPosition(galleryPosition);
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Wires the collage bar: thumbnail taps and delete taps go to the two listeners above, the
     * attach button returns the selection, and the skin is applied to the attach button and the
     * scroll indicator image when they exist.
     */
    private void initCollageView() {
        detailBottom = (LinearLayout) findViewById(R.id.gallery_bottom_collage_attach);
        detailBottom.setVisibility(View.VISIBLE);
        detailImgScrollView = (ImageHorizontalScrollView) findViewById(R.id.bottom_detail_horizontal_scroll);
        detailImgScrollView.init(this);
        detailImgScrollView.setOnImageClickListener(scrollImageClickListener);
        detailImgScrollView.setOnDelBtnClickListener(scrollDelBtnClickListener);
        detailSelectedPhotoText = (TextView) detailBottom.findViewById(R.id.bottom_detail_selected_photo_text);
        TextView textView = (TextView) findViewById(R.id.bottom_detail_layout_attach);
        if (textView != null) {
            textView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    LineGalleryActivity.this.onClickCollageAttach();
                }
            });
            ResType.BG.apply(StyleGuide.P1_01, Option.DEFAULT, textView);
        }
        ImageView imageView = (ImageView) findViewById(R.id.bottom_detail_horizontal_scrollable_img);
        if (imageView != null) {
            ResType.IMAGE.apply(StyleGuide.BG01_03, Option.DEFAULT, imageView);
        }
    }

    /**
     * Copies every selected item into the stream extra and returns it with RESULT_OK, ending the
     * gallery.
     */
    public void onClickCollageAttach() {
        ArrayList arrayList = new ArrayList<>();
        arrayList.addAll(CollageGalleryModel.getInstance().getAllMediaSet().getItems());
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("android.intent.extra.STREAM", arrayList);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Before the first build there are no gallery fragments to refresh, so nothing is done. After
     * that, every attached fragment that implements Refreshable is refreshed.
     */
    public void refreshChildFragment() {
        if (isInited && getSupportFragmentManager() != null) {
            Iterator<Fragment> it = getSupportFragmentManager().getFragments().iterator();
            while (it.hasNext()) {
                Fragment fragment = it.next();
                if (fragment instanceof Refreshable) {
                    ((Refreshable) fragment).refresh();
                }
            }
        }
    }

    /**
     * selected is the item's state before the tap, so true removes it and false adds it. The strip
     * is changed one item at a time, which is why the counter update passes false and does not
     * reset the strip.
     */
    public void onCollageSelectedItem(MediaItem mediaItem, boolean selected) {
        CollageGalleryModel instance = CollageGalleryModel.getInstance();
        if (selected) {
            instance.removeItem(mediaItem);
            detailImgScrollView.removeItem(mediaItem);
        } else {
            instance.addItem(mediaItem);
            detailImgScrollView.addItem(mediaItem);
        }
        setBottomActionBarVisibility(false);
    }

    private void setBottomActionBarVisibility(boolean updateScrollView) {
        setBottomActionBarVisibility(CollageGalleryModel.getInstance().getAllMediaSet(), updateScrollView);
    }

    /**
     * With a limit set, the counter shows the selected count, then " / ", then the larger of the
     * count and the limit. For example, 2 of 3 shows the limit 3 without colour. 5 of 3 shows 5 on
     * the right, with both parts coloured. The first span ends one character before the prefix
     * end, leaving out the trailing space. With true, the strip is also reset from the whole set.
     */
    private void setBottomActionBarVisibility(MediaSet mediaSet, boolean updateScrollView) {
        int size = mediaSet.size();
        String selectedText = String.format(getString(R.string.selected_photo), Integer.valueOf(size));
        if (selectableCount > 0) {
            String prefix = selectedText + " / ";
            String limitText = String.format(getString(R.string.selected_photo_layout), Integer.valueOf(size > selectableCount ? size : selectableCount));
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(prefix);
            spannableStringBuilder.append(limitText);
            // Highlight the counts when more photos are selected than allowed (33 = SPAN_EXCLUSIVE_INCLUSIVE)
            if (size > selectableCount) {
                spannableStringBuilder.setSpan(new ForegroundColorSpan(SkinHelper.getColorFromAttr(R.attr.color_fg02_01)), 0, prefix.length() - 1, 33);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(SkinHelper.getColorFromAttr(R.attr.color_p1_01)), prefix.length(), prefix.length() + limitText.length(), 33);
            }
            detailSelectedPhotoText.setText(spannableStringBuilder);
        } else {
            detailSelectedPhotoText.setText(selectedText);
        }
        if (updateScrollView) {
            ImageHorizontalScrollView imageHorizontalScrollView = (ImageHorizontalScrollView) detailBottom.findViewById(R.id.bottom_detail_horizontal_scroll);
            if (imageHorizontalScrollView != null) {
                imageHorizontalScrollView.setMediaSet(mediaSet);
            }
        }
    }

    /**
     * The bar is hidden whenever an end, info or preview pane is on top of the back stack, and
     * shown otherwise.
     */
    private void setVisibleMultiSelectionLayout() {
        String tag = getTag();
        setVisibleMultiSelectionLayout(!TAG_PHOTO_END.equals(tag) && !TAG_PHOTO_INFO.equals(tag) && !TAG_PREVIEW_END.equals(tag));
    }

    /**
     * Each bar is changed only when its view exists. In this class detailBottom is set only in
     * collage mode.
     */
    private void setVisibleMultiSelectionLayout(boolean visible) {
        int visibility = 0;
        if (detailBottom != null) {
            detailBottom.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (bottomHistoryLayout != null) {
            View view = bottomHistoryLayout;
            if (!visible) {
                visibility = View.GONE;
            }
            view.setVisibility(visibility);
        }
    }

    /**
     * The video message is chosen only when every item is a video; an empty list counts as all
     * videos. For example, [video, photo] stops at the photo and uses the photo message. Cancel or
     * dismiss leaves the files in place, and the caller's dismiss listener is passed on.
     */
    public void showDeleteDialog(final List<MediaItem> list, final boolean refreshFolder, DialogInterface.OnDismissListener onDismissListener) {
        boolean allVideos = true;
        Iterator<MediaItem> it = list.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            } else if (!it.next().isVideo()) {
                allVideos = false;
                break;
            }
        }
        CustomAlertDialog.show(this, allVideos ? R.string.gallery_alert_delete_video : R.string.gallery_alert_delete_current_photo_confirm, R.string.btn_delete, R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                // -1 is the positive (delete) button
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The zoom controller is reset after deleting, so a return animation does not
                    // target an item that was removed.
                    LineGalleryActivity.this.deleteFile(list, refreshFolder);
                    LineGalleryActivity.this.zoomAnimationCtrl.reset();
                }
            }
        }, onDismissListener);
    }

    /**
     * Logs the delete click, then hands the list to the model. refreshFolder tells the model
     * whether the folder list should also be updated.
     */
    private void deleteFile(List<MediaItem> list, boolean refreshFolder) {
        NstatFactory.click(NCLICK_AREA_CODE_PHT, NCLICK_AREA_CODE_DELETEBTN);
        GalleryModel.getInstance().removeList(this, list, refreshFolder);
    }

    public ZoomAnimationCtrl getZoomAnimationCtrl() {
        return zoomAnimationCtrl;
    }

    /**
     * Records which pager position and content URI the pager closed on, so the zoom controller can
     * animate back to that item.
     */
    public void onReturnedFromEndFragment(int position, String contentUri) {
        zoomAnimationCtrl.position = position;
        zoomAnimationCtrl.contentUri = contentUri;
    }

    /**
     * Tells the pager that the opening zoom has finished, if a pager with the end tag is attached.
     */
    public void openEndAnimationFinished() {
        PhotoPagerFragment photoPagerFragment = (PhotoPagerFragment) getSupportFragmentManager().findFragmentByTag(TAG_PHOTO_END);
        if (photoPagerFragment != null) {
            photoPagerFragment.onAnimationEnd();
        }
    }

    /**
     * Returns the pager's drawing cache, or null when no pager with the end tag is attached.
     */
    public Bitmap getSavedPhotoImage() {
        PhotoPagerFragment photoPagerFragment = (PhotoPagerFragment) getSupportFragmentManager().findFragmentByTag(TAG_PHOTO_END);
        if (photoPagerFragment != null) {
            return photoPagerFragment.getDrawingCache();
        }
        return null;
    }

    /**
     * Handles only the gallery request code. The flag is cleared first so onStart may ask again.
     * On grant, the loading indicator is shown and a reload starts; its completion reaches update.
     * The settings choice sets goSettings so onStart reloads on return, and a refusal closes the
     * gallery.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PermissionHelper.Entry.GALLERY.getRequestCode()) {
            isShowPermissionDialog = false;
            new PermissionHelper.PermissionResultHandler(this, PermissionHelper.Entry.GALLERY, grantResults).successAction(new Runnable() {
                public void run() {
                    LineGalleryActivity.this.progressLayout.setVisibility(View.VISIBLE);
                    LineGalleryActivity.this.model.loadAsync(-1);
                }
            }).settingAction(new Runnable() {
                public void run() {
                    LineGalleryActivity.this.goSettings = true;
                }
            }).failedAction(new Runnable() {
                public void run() {
                    LineGalleryActivity.this.finish();
                }
            }).run();
        }
    }
}
