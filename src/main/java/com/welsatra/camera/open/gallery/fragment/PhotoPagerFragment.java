/*
 * Shows a swipeable full-screen pager over a set of gallery items, with a top bar (position, total
 * count, select checkbox) and a bottom bar (info, share, delete and an action button).
 * onCreateView reads the arguments and picks the set, from the collage model in preview mode or
 * from the gallery model by bucket, then builds the views and the pager and moves to the item
 * whose URI was passed in. Each page change updates currentPosition and contentUri together, tells
 * the neighbouring pages they are hidden and redraws the bars. Page fragments register themselves
 * by position in fragmentMap, and that map is emptied whenever the set is reloaded or the view is
 * destroyed. The action button either returns the chosen URI as the activity result or loads the
 * bitmap into EditImageCache and opens the editor, and a downward single-finger drag closes the
 * pager.
 */
package com.welsatra.camera.open.gallery.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.interfaces.IFragmentSwipable;
import android.support.v4.interfaces.IFragmentSwipableContainer;
import android.support.v4.view.StoppableViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.EditActivity;
import com.welsatra.camera.open.activity.LineGalleryActivity;
import com.welsatra.camera.open.activity.fragment.LoggingV4Fragment;
import com.welsatra.camera.open.activity.param.CameraParam;
import com.welsatra.camera.open.activity.param.EditParam;
import com.welsatra.camera.open.activity.param.RequestConst;
import com.welsatra.camera.open.common.helper.CustomToastHelper;
import com.welsatra.camera.open.common.helper.SimpleProgressAsyncTask;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.strategy.DeviceStrategy;
import com.welsatra.camera.open.edit.model.PhotoInputType;
import com.welsatra.camera.open.edit.util.EditImageCache;
import com.welsatra.camera.open.gallery.adapter.PhotoPagerAdapter;
import com.welsatra.camera.open.gallery.animation.GalleryPrivateCache;
import com.welsatra.camera.open.gallery.attribute.Refreshable;
import com.welsatra.camera.open.gallery.enums.GalleryType;
import com.welsatra.camera.open.gallery.media.MediaItem;
import com.welsatra.camera.open.gallery.media.MediaSet;
import com.welsatra.camera.open.gallery.model.CollageGalleryModel;
import com.welsatra.camera.open.gallery.model.GalleryModel;
import com.welsatra.camera.open.gallery.model.GalleryPosition;
import com.welsatra.camera.open.gallery.util.ImageUtil;
import com.welsatra.camera.open.gallery.util.SwipeUtils;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import jp.naver.android.commons.lang.StringUtils;
import jp.naver.android.commons.nstat.NstatFactory;
import jp.naver.cafe.android.lang.NaverCafeStringUtils;

/**
 * Image pager fragment
 */
public class PhotoPagerFragment extends LoggingV4Fragment implements IFragmentSwipableContainer,
        Refreshable {
    /**
     * Area codes passed as the second argument of NstatFactory.click for the info button and the
     * single-select action button.
     */
    private static final String NCLICK_AREA_CODE_INFOBTN = "photoinfo";
    private static final String NCLICK_AREA_CODE_SELECTBTN = "photoselect";
    private GalleryType galleryType;
    private ImageButton closeButton;
    private ImageButton backButton;
    private RelativeLayout infoBarTopLayout;
    private TextView infoBarTopIndexTextView;
    private LinearLayout infoBarBottomLayout;
    private TextView infoBarDivider;
    private TextView infoBarTopTotalCountTextView;
    private ImageView infoBarSelect;
    private ImageView btnInfo;
    private ImageView btnShare;
    private ImageView btnDel;
    private TextView btnAction;
    private StoppableViewPager viewPager;
    /**
     * Index into mediaSet of the page on screen; onPageSelected keeps it in step with contentUri,
     * and updateIndex recomputes it from contentUri after a reload.
     */
    private int currentPosition;
    /**
     * URI of the current item, first taken from the "uri" argument; it is the key used to find the
     * position again once mediaSet has been replaced.
     */
    private String contentUri;
    /**
     * The items being paged; loadPhoto replaces it, and initViewPager hands the current reference
     * to each new adapter.
     */
    private MediaSet mediaSet;
    private PhotoPagerAdapter imageAdapter;
    private Animation alphaAnimation;
    private Animation showAlphaAnimation;
    /**
     * Set when a fade is started on the bars and cleared when the hide fade ends; while it is set,
     * a hide request skips the fade and hides the bars at once.
     */
    private boolean isAnimationRunning;
    /**
     * Length of both fades in milliseconds.
     */
    private static final long ANIM_DURATION = 500;
    private View view;
    /**
     * Page fragments keyed by adapter position, filled through registerFragment; until a page
     * registers, lookups for its position return null.
     */
    private HashMap<Integer, IFragmentSwipable> fragmentMap = new HashMap<Integer, IFragmentSwipable>();
    private boolean isFromCamera;
    private boolean isImageOnly;

    /**
     * Whether the top and bottom bars should show; toggleMode flips or sets it, and it is saved
     * across recreation.
     */
    private boolean isInfoBarVisible = false;
    private boolean isDirectOpen;
    private long bucketId;
    private String bucketName;
    private boolean showSelectButton = true;
    /**
     * Copied into the EditParam handed to the editor in direct-open mode; initArgs replaces it
     * with the "camera" argument, which is null when that key is absent.
     */
    private CameraParam cameraParam = new CameraParam();
    private boolean isPreviewMode;
    private boolean isHideExtranButton;
    private boolean isBackToList;

    /**
     * Reads every setting from the arguments bundle; a missing key yields false, 0 or null, except
     * showSelect, which defaults to true.
     */
    private void initArgs(Bundle savedInstanceState) {
        galleryType = (GalleryType) savedInstanceState.getSerializable("gallaryType");
        bucketId = savedInstanceState.getLong("bucketId");
        bucketName = savedInstanceState.getString("bucketName");
        contentUri = savedInstanceState.getString("uri");
        showSelectButton = savedInstanceState.getBoolean("gallery.const.showSelect", true);
        isDirectOpen = savedInstanceState
                .getBoolean("gallery.const.direct_open");
        isFromCamera = savedInstanceState
                .getBoolean("gallery.const.isFromCamera", false);
        isPreviewMode = savedInstanceState
                .getBoolean("gallery.key.preview");
        isHideExtranButton = savedInstanceState
                .getBoolean("gallery.const.hideExtraButton");
        isBackToList = savedInstanceState.getBoolean("gallery.const.backToList");
        isInfoBarVisible = savedInstanceState.getBoolean("gallery.const.info.visible");
        isImageOnly = savedInstanceState.getBoolean("gallery.const.isImageOnly");
        cameraParam = savedInstanceState.getParcelable("camera");
    }

    /**
     * The arguments are read first, and then a saved state overrides four flags, so a recreated
     * fragment keeps its earlier info bar, direct-open, camera and image-only settings. The order
     * of the final calls matters: initView needs mediaSet, initViewPager needs the inflated view,
     * and updateIndex must set currentPosition before updateCurrentItem moves the pager.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.gallery_viewpager_fragment, container, false);
        initArgs(getArguments());
        // In a saved state a missing key means the info bar is visible, whereas in the arguments a
        // missing key means it is hidden.
        if (savedInstanceState != null) {
            isInfoBarVisible = savedInstanceState.getBoolean("gallery.const.info.visible", true);
            isDirectOpen = savedInstanceState.getBoolean("gallery.const.direct_open", false);
            isFromCamera = savedInstanceState.getBoolean("gallery.const.isFromCamera", false);
            isImageOnly = savedInstanceState.getBoolean("gallery.const.isImageOnly", false);
        }
        // Preview mode pages over the collage model's full set; otherwise the bucket's items are
        // fetched with isImageOnly passed through.
        if (isPreviewMode) {
            mediaSet = CollageGalleryModel.getInstance().getAllMediaSet();
        } else {
            mediaSet = GalleryModel.getInstance().getMediaSet(bucketId, isImageOnly);
        }
        initView();
        initViewPager();
        updateIndex();
        updateCurrentItem();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pops this fragment once the gallery has loaded and the set is empty, so coming back to
        // an emptied bucket does not show a blank pager.
        closeIfEmpty();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Gives the adapter an empty set and then detaches it, and drops the registered pages, so the
     * pager keeps no old items after the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearFragmentLocked();
        imageAdapter.setItems(new MediaSet());
        viewPager.setAdapter(null);
        viewPager.invalidate();
    }

    /**
     * Fetches mediaSet again as onCreateView does, except that outside preview mode the second
     * argument is whether the gallery type is COLLAGE rather than isImageOnly. The registered
     * pages are dropped because positions in the new set may now refer to different items.
     */
    private void loadPhoto() {
        if (isPreviewMode) {
            mediaSet = CollageGalleryModel.getInstance().getAllMediaSet();
        } else {
            mediaSet = GalleryModel.getInstance().getMediaSet(bucketId, (galleryType == GalleryType.COLLAGE));
        }
        clearFragmentLocked();
    }

    /**
     * With ct of 3 the label is the chosen string, a space and "3"; multi-select uses
     * selected_photo_attach and otherwise gallery_attach. When ct is zero or less, the plain
     * selected_photo_attach text appears with no count.
     */
    private void setBottomActionBtnForMultiSelect(int ct) {
        if (ct > 0) {
            final int resId = galleryType.isMultiSelect() ? R.string.selected_photo_attach
                    : R.string.gallery_attach;
            String btnText = getResources().getString(resId) + " " + ct;
            btnAction.setText(btnText);
        } else {
            btnAction.setText(R.string.selected_photo_attach);
        }
    }

    /**
     * Blocks the bar buttons while a share, delete or result flow is under way, so a second tap
     * cannot start another; the action button and the checkbox are not affected.
     */
    private void disableButtons() {
        closeButton.setClickable(false);
        backButton.setClickable(false);
        btnInfo.setClickable(false);
        btnShare.setClickable(false);
        btnDel.setClickable(false);
    }

    /**
     * Public counterpart of disableButtons; the delete dialog's dismiss listener calls it.
     */
    public void enableButtons() {
        closeButton.setClickable(true);
        backButton.setClickable(true);
        btnInfo.setClickable(true);
        btnShare.setClickable(true);
        btnDel.setClickable(true);
    }

    /**
     * Builds a new adapter over the current mediaSet each time it runs, which refresh relies on to
     * rebuild the pager after a reload. Pages are separated by 2 dp, and this fragment is set as
     * the pager's container so that pages can register and query it.
     */
    private void initViewPager() {
        viewPager = (StoppableViewPager) view.findViewById(R.id.view_pager);
        viewPager.setPageMargin(ImageUtil.dipsToPixels(2));
        imageAdapter = new PhotoPagerAdapter(getChildFragmentManager(), mediaSet, this, galleryType);
        viewPager.setAdapter(imageAdapter);
        viewPager.setContainer(this);

        viewPager.setOnPageChangeListener(new StoppableViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Reselecting the same page does nothing, and a position at or beyond the current
                // set size is ignored before mediaSet.getItem is reached.
                if (currentPosition == position) {
                    return;
                }
                if (mediaSet.size() <= position) {
                    return;
                }
                SwipeUtils.record();

                final MediaItem item = mediaSet.getItem(position);
                // Position and URI are updated first, because updateEditButton,
                // triggerOnHiddenToNeighbors and updateInfoBars all read currentPosition.
                currentPosition = position;
                contentUri = item.mContentUri;
                updateEditButton(item);
                triggerOnHiddenToNeighbors();
                updateInfoBars();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 1: the user started dragging
                if (state == 1) {
                    // Only a video page has onHidden called when a drag begins, before any new
                    // page is selected; image pages are left as they are.
                    final IFragmentSwipable fragment = getCurrentFragment();
                    if (fragment != null && fragment.getType() == IFragmentSwipable.Type.VIDEO) {
                        fragment.onHidden();
                    }
                }
            }
        });
    }

    /**
     * The action button is shown only for non-video items; a null item leaves the button
     * unchanged.
     */
    private void updateEditButton(MediaItem item) {
        if (item == null) {
            return;
        }
        btnAction.setVisibility(item.isVideo() ? View.GONE : View.VISIBLE);
    }

    /**
     * Finds where contentUri sits in a possibly reloaded set, and an empty URI selects the first
     * item. If the URI is gone, the old position is clamped: with 5 items and currentPosition 7 it
     * becomes 4, and any position below 1 becomes 0.
     */
    private void updateIndex() {
        if (StringUtils.isEmpty(contentUri)) {
            currentPosition = 0;
        } else {
            int pos = mediaSet.indexOfItemByUri(contentUri);
            if (pos >= 0) {
                currentPosition = pos;
            } else {
                if (currentPosition < 1) {
                    currentPosition = 0;
                } else if (currentPosition >= mediaSet.size()) {
                    currentPosition = mediaSet.size() - 1;
                }
            }
        }
        updateEditButton(mediaSet.getItem(currentPosition));
    }

    /**
     * Moves the pager to currentPosition and redraws the bars for that item.
     */
    private void updateCurrentItem() {
        viewPager.setCurrentItem(currentPosition);
        updateInfoBars();
    }

    /**
     * Returns at once if no page is registered at currentPosition; otherwise it forwards the call
     * to that page, forces the bars visible and fades them in over ANIM_DURATION.
     */
    public void onAnimationEnd() {
        if (getCurrentFragment() == null) {
            return;
        }
        getCurrentFragment().onAnimationEnd();
        toggleMode(true);
        infoBarTopLayout.clearAnimation();
        infoBarBottomLayout.clearAnimation();
        isAnimationRunning = true;
        infoBarTopLayout.startAnimation(showAlphaAnimation);
        infoBarBottomLayout.startAnimation(showAlphaAnimation);
    }

    /**
     * Returns the current page's bitmap, or null when no page is registered; onBackPressed stores
     * it in GalleryPrivateCache under contentUri.
     */
    public Bitmap getDrawingCache() {
        final IFragmentSwipable fragment = getCurrentFragment();
        if (fragment == null) {
            return null;
        }
        return fragment.getBitmapFromImageView();
    }

    /**
     * Binds the views, wires the button listeners, applies the style guide, switches between
     * multi-select and single-select layouts and builds the two fades.
     */
    private void initView() {
        closeButton = (ImageButton) view.findViewById(R.id.close_button);
        backButton = (ImageButton) view.findViewById(R.id.gallery_all_photos);

        infoBarTopLayout = (RelativeLayout) view.findViewById(R.id.infobar_top_layout);
        infoBarTopIndexTextView = (TextView) view.findViewById(R.id.infobar_top_index_textview);
        infoBarDivider = (TextView) view.findViewById(R.id.infobar_divider);
        infoBarTopTotalCountTextView = (TextView) view
                .findViewById(R.id.infobar_top_total_count_textview);

        infoBarSelect = (ImageView) view.findViewById(R.id.infobar_top_select);

        infoBarBottomLayout = (LinearLayout) view.findViewById(R.id.infobar_bottom_layout);
        btnInfo = (ImageView) view.findViewById(R.id.btn_info);
        btnShare = (ImageView) view.findViewById(R.id.btn_share);
        btnDel = (ImageView) view.findViewById(R.id.btn_del);
        btnAction = (TextView) view.findViewById(R.id.btn_action);

        // The bars start hidden unless the info bar flag is set or the pager was opened from the
        // camera.
        if (!isInfoBarVisible && !isFromCamera) {
            infoBarTopLayout.setVisibility(View.GONE);
            infoBarBottomLayout.setVisibility(View.GONE);
        }

        FrameLayout emptyView = ((FrameLayout) view.findViewById(R.id.empty_view));

        closeButton.setOnClickListener(v -> closeGallery());
        // In back-to-list mode, back removes this fragment and opens the folder list; otherwise
        // the activity receives the position and URI before its own back handling runs.
        if (isBackToList) {
            backButton.setOnClickListener(v -> PhotoPagerFragment.this.onBackPressed());
        } else {
            backButton.setOnClickListener(v -> {
                ((LineGalleryActivity) getActivity())
                        .onReturnedFromEndFragment(currentPosition, contentUri);
                getActivity().onBackPressed();
            });
        }
        infoBarSelect.setOnClickListener(v -> clickSelectImage());
        btnAction.setText(R.string.gallery_select);
        btnAction.setOnClickListener(v -> clickAttach());
        if (isHideExtranButton) {
            btnShare.setVisibility(View.GONE);
        } else {
            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // A null item at currentPosition ends the tap before any button is disabled.
                    final MediaItem selectedItem =
                            mediaSet.getItem(currentPosition);
                    if (selectedItem == null) {
                        return;
                    }
                    disableButtons();
                    // For a video, the current page is assumed to be a VideoEndFragment; posting
                    // to the view runs the hide after this click has finished being handled.
                    if (selectedItem.isVideo()) {
                        final VideoEndFragment fragment = (VideoEndFragment) getCurrentFragment();
                        v.post(new Runnable() {
                            @Override
                            public void run() {
                                fragment.onHidden();
                                fragment.hideVideoView();
                            }
                        });
                    }
                    ((LineGalleryActivity) getActivity()).showShareFragment(selectedItem);
                }
            });
        }

        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early for a negative position or one beyond the set size; otherwise the
                // current item is sent to the delete dialog as a one-item list.
                if (currentPosition < 0) {
                    return;
                }
                if (mediaSet.size() < currentPosition) {
                    return;
                }
                disableButtons();
                final ArrayList<MediaItem> items = new ArrayList<MediaItem>();
                items.add(mediaSet
                        .getItem(currentPosition));

                // True only when the item at position 0 is being deleted.
                final boolean isLast = currentPosition == 0;
                NStatHelper.sendEvent("agy", "photodelete");
                ((LineGalleryActivity) getActivity()).showDeleteDialog(items,
                        isLast, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // The buttons stay disabled until the dialog is dismissed,
                                // whatever choice was made in it.
                                enableButtons();
                            }
                        });
            }
        });
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NstatFactory.click("agy", NCLICK_AREA_CODE_INFOBTN);
                ((LineGalleryActivity) getActivity()).openPhotoInfo(mediaSet
                        .getItem(currentPosition));
            }
        });

        // Applies the skin's image and background styles to the empty view, the bar buttons, the
        // checkbox, and the close and back buttons.
        ResType.IMAGE.apply(StyleGuide.FG02_10, Option.DEFAULT, emptyView.findViewById(R.id.empty_image));
        ResType.IMAGE.apply(StyleGuide.FG02_01, Option.DEEPCOPY, btnInfo, btnShare, btnDel);
        ResType.BG.apply(StyleGuide.OK_BTN, Option.RIPPLE_DEEPCOPY, btnAction);
        ResType.BG.apply(infoBarSelect, Option.DEFAULT, StyleGuide.ALBUM_CHECKBOX_BG);
        ResType.IMAGE.apply(infoBarSelect, Option.DEFAULT, StyleGuide.ALBUM_CHECKBOX);
        ResType.IMAGE.apply(closeButton, Option.DEFAULT, StyleGuide.FG02_01);
        ResType.IMAGE.apply(backButton, Option.DEFAULT, StyleGuide.FG02_01);

        // Multi-select shows the selected count on the action button and shows the checkbox
        // according to showSelectButton. isShown is always false inside this branch, so share and
        // delete are hidden along with the close button.
        if (galleryType.isMultiSelect()) {
            setBottomActionBtnForMultiSelect(CollageGalleryModel.getInstance()
                    .selectedCount());

            infoBarSelect.setVisibility(View.VISIBLE);
            infoBarSelect.setVisibility(showSelectButton ? View.VISIBLE : View.GONE);

            final boolean isShown = !galleryType.isMultiSelect();
            btnShare.setVisibility(isShown ? View.VISIBLE : View.GONE);
            btnDel.setVisibility(isShown ? View.VISIBLE : View.GONE);
            closeButton.setVisibility(View.GONE);
        } else {
            infoBarSelect.setVisibility(View.GONE);
            infoBarSelect.setVisibility(View.GONE);
        }

        // The fade-out's end listener hides both bars and clears isAnimationRunning so the next
        // hide can animate; the fade-in has no listener.
        alphaAnimation = new AlphaAnimation(1.0F, 0F);
        alphaAnimation.setDuration(ANIM_DURATION);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                infoBarTopLayout.setVisibility(View.GONE);
                infoBarBottomLayout.setVisibility(View.GONE);
                isAnimationRunning = false;
            }
        });
        showAlphaAnimation = new AlphaAnimation(0F, 1.0f);
        showAlphaAnimation.setDuration(ANIM_DURATION);
    }

    /**
     * Back-to-list mode removes this fragment and opens all folders. Otherwise the current page's
     * bitmap is cached under contentUri before the position and URI are reported to the activity.
     */
    public void onBackPressed() {
        if (isBackToList) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .remove(this)
                    .commit();
            ((LineGalleryActivity) getActivity())
                    .openAllFolder();
        } else {
            GalleryPrivateCache.put(contentUri, getDrawingCache());
            ((LineGalleryActivity) getActivity())
                    .onReturnedFromEndFragment(currentPosition, contentUri);
        }
    }

    /**
     * Only four flags are saved; everything else is read again from the arguments when the view is
     * recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("gallery.const.info.visible", isInfoBarVisible);
        outState.putBoolean("gallery.const.direct_open", isDirectOpen);
        outState.putBoolean("gallery.const.isFromCamera", isFromCamera);
        outState.putBoolean("gallery.const.isImageOnly", isImageOnly);
    }

    /**
     * Passes the bucket to cancel, plus the current item's id when an item exists, so the activity
     * gets the bucket and, if present, the item the viewer was on.
     */
    private void closeGallery() {
        final MediaItem item = mediaSet.getItem(currentPosition);
        final GalleryPosition galleryPosition =
                item != null ? new GalleryPosition(bucketId, bucketName, item.mId)
                        : new GalleryPosition(bucketId, bucketName);
        ((LineGalleryActivity) getActivity()).cancel(galleryPosition);
    }

    /**
     * The first fragment registered for a position wins, and later ones are ignored until the map
     * is cleared. These methods synchronize on this fragment, as do getFragmentLocked and
     * clearFragmentLocked.
     */
    private synchronized void registerFragmentLocked(int position, IFragmentSwipable mediaViewFragment) {
        if (!fragmentMap.containsKey(position)) {
            fragmentMap.put(position, mediaViewFragment);
        }
    }

    @Override
    public void registerFragment(int position,
            IFragmentSwipable mediaViewFragment) {
        registerFragmentLocked(position, mediaViewFragment);
    }

    /**
     * Null until the page at currentPosition has registered.
     */
    @Override
    public IFragmentSwipable getCurrentFragment() {
        return getFragmentLocked(currentPosition);
    }

    /**
     * Flips the bars; showing is immediate, and hiding fades unless a fade is already running.
     */
    @Override
    public void toggleMode() {
        isInfoBarVisible ^= true;
        updateInfoBarVisibility(true);
    }

    /**
     * Sets the bars to the given state instead of flipping it.
     */
    @Override
    public void toggleMode(boolean isUpdateInfoBar) {
        isInfoBarVisible = isUpdateInfoBar;
        updateInfoBarVisibility(true);
    }

    /**
     * Showing is immediate, and the bottom bar appears only when the set is non-empty and the
     * current item has a content URI. Hiding returns early when the bottom bar is already gone, so
     * repeated hides do not restart the fade. isNeedAnimation or a running fade decides between
     * fading and hiding at once.
     */
    private void updateInfoBarVisibility(boolean isNeedAnimation) {
        if (isInfoBarVisible) {
            infoBarTopLayout.setVisibility(View.VISIBLE);
            if (mediaSet.size() > 0 && mediaSet.getItem(currentPosition).mContentUri != null) {
                infoBarBottomLayout.setVisibility(View.VISIBLE);
            } else {
                infoBarBottomLayout.setVisibility(View.GONE);
            }
        } else {
            if (infoBarBottomLayout.getVisibility() == View.GONE) {
                return;
            }
            infoBarTopLayout.clearAnimation();
            infoBarBottomLayout.clearAnimation();

            if (isAnimationRunning || !isNeedAnimation) {
                infoBarTopLayout.setVisibility(View.GONE);
                infoBarBottomLayout.setVisibility(View.GONE);
            } else {
                isAnimationRunning = true;
                infoBarTopLayout.startAnimation(alphaAnimation);
                infoBarBottomLayout.startAnimation(alphaAnimation);
            }
        }
    }

    /**
     * Shows a one-based index, so position 0 of 12 items reads "1 / 12". Multi-select uses the
     * totalCount argument and single-select uses mediaSet.size(); updateInfoBars passes
     * mediaSet.size(), so both give the same number.
     */
    private void updateTopInfoBar(int totalCount) {
        if (galleryType.isMultiSelect()) {
            infoBarTopIndexTextView.setText(String.valueOf(currentPosition + 1));
            infoBarDivider.setText("/");
            infoBarTopTotalCountTextView.setText(String.valueOf(totalCount));
        } else {
            infoBarTopIndexTextView.setText(String.valueOf(currentPosition + 1));
            infoBarDivider.setText("/");
            infoBarTopTotalCountTextView.setText(String.valueOf(mediaSet.size()));
        }
    }

    /**
     * Redraws the counter and sets bar visibility without animation; in multi-select the checkbox
     * is then selected only if the collage model's full set contains the current item.
     */
    private void updateInfoBars() {
        updateTopInfoBar(mediaSet.size());
        updateInfoBarVisibility(false);
        if (!galleryType.isMultiSelect()) {
            return;
        }
        final MediaSet memorySet = CollageGalleryModel.getInstance()
                .getAllMediaSet();
        // An empty set leaves the checkbox state unchanged.
        if (0 < mediaSet.size()) {
            if (memorySet.lookupContainsItem(mediaSet
                    .getItem(currentPosition))) {
                infoBarSelect.setSelected(true);
            } else {
                infoBarSelect.setSelected(false);
            }
        }
    }

    /**
     * Only the pages at currentPosition minus one and plus one, within the adapter's count, are
     * notified; at position 0 of 3 only page 1 is told. Pages that are not registered are skipped.
     */
    private void triggerOnHiddenToNeighbors() {
        int lowerBound = currentPosition - 1;
        int upperBound = currentPosition + 1;
        if (lowerBound >= 0) {
            final IFragmentSwipable leftFragment = getFragmentLocked(lowerBound);
            if (leftFragment != null) {
                leftFragment.onHidden();
            }
        }
        if (upperBound < imageAdapter.getCount()) {
            final IFragmentSwipable rightFragment = getFragmentLocked(upperBound);
            if (rightFragment != null) {
                rightFragment.onHidden();
            }
        }
    }

    private synchronized IFragmentSwipable getFragmentLocked(int position) {
        if (fragmentMap.containsKey(position)) {
            return fragmentMap.get(position);
        }
        return null;
    }

    /**
     * Unselecting is always allowed, while selecting is refused with a warning toast once nine
     * items are chosen. The second argument to onCollageSelectedItem is true when removing, and
     * the action button's count is refreshed after either change.
     */
    private void clickSelectImage() {
        final MediaItem item = mediaSet
                .getItem(currentPosition);
        // This is the same view as infoBarSelect, looked up again from the root view.
        final ImageView checkBox = (ImageView) view
                .findViewById(R.id.infobar_top_select);
        if (checkBox.isSelected()) {
            startCheckBoxSelectAnimation(checkBox, false);
            checkBox.setSelected(false);
            ((LineGalleryActivity) getActivity()).onCollageSelectedItem(item,
                    true);
        } else {
            if (CollageGalleryModel.getInstance()
                    .selectedCount() >= 9) {
                CustomToastHelper.showWarn(getActivity(), String.format(getResources()
                                .getString(R.string.gallery_alert_exceed_max_selectable_count),
                        String.valueOf(9)));
                return;
            }
            startCheckBoxSelectAnimation(checkBox, true);
            checkBox.setSelected(true);
            ((LineGalleryActivity) getActivity()).onCollageSelectedItem(item,
                    false);
        }
        setBottomActionBtnForMultiSelect(CollageGalleryModel.getInstance()
                .selectedCount());
    }

    /**
     * The animation plays and the click is recorded only in multi-select mode.
     */
    private void startCheckBoxSelectAnimation(View view, boolean isSelect) {
        if (!galleryType.isMultiSelect()) {
            return;
        }
        NstatFactory.click("agy", "clgphotoaddinend");
        final Animation animation = AnimationUtils.loadAnimation(
                getActivity(),
                isSelect ? R.anim.gallery_multi_select_check_box_enable
                        : R.anim.gallery_multi_select_check_box_disable);
        view.startAnimation(animation);
    }

    private synchronized void clearFragmentLocked() {
        if (fragmentMap != null) {
            fragmentMap.clear();
        }
    }

    /**
     * In multi-select, if getCurrentCount is zero and fewer than nine items are selected, the item
     * on screen is added before the collage attach proceeds. Single-select goes to sendResult.
     */
    public void clickAttach() {
        NstatFactory
                .click("agy", galleryType.isMultiSelect() ? "clgphotoselect"
                        : NCLICK_AREA_CODE_SELECTBTN);
        if (galleryType.isMultiSelect()) {
            if (CollageGalleryModel.getInstance()
                    .getCurrentCount() == 0) {
                if (CollageGalleryModel.getInstance()
                        .selectedCount() < 9) {
                    final MediaItem item = mediaSet.getItem(currentPosition);
                    CollageGalleryModel.getInstance()
                            .addItem(item);
                }
            }
            ((LineGalleryActivity) getActivity()).onClickCollageAttach();
        } else {
            sendResult();
        }
    }

    /**
     * Without direct open, the item's URI is returned as RESULT_OK data and the activity finishes.
     * With direct open, a background task first decodes the bitmap into EditImageCache and then
     * starts the editor.
     */
    private void sendResult() {
        if (mediaSet.size() <= currentPosition) {
            return;
        }
        final MediaItem mediaItem = mediaSet.getItem(currentPosition);
        disableButtons();
        if (mediaItem == null
                || NaverCafeStringUtils.isEmpty(mediaItem.mContentUri)) {
            return;
        }
        if (!isDirectOpen) {
            Intent data = new Intent();
            data.setData(Uri.parse(mediaItem.mContentUri));
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        } else {
            final Uri uri = Uri.parse(mediaItem.mContentUri);
            // The task cannot be cancelled; the bitmap is pushed in executeExceptionSafely before
            // onResult runs, so the editor finds it in EditImageCache.
            SimpleProgressAsyncTask task = new SimpleProgressAsyncTask(getActivity(),
                    new HandyAsyncCommandEx() {
                        @Override
                        public boolean executeExceptionSafely() throws Exception {
                            EditImageCache.push(ImageLoader.loadBitmap(
                                    getActivity().getContentResolver(),
                                    uri, 640, DeviceStrategy.getCropSourceMax(getActivity())));
                            return true;
                        }

                        @Override
                        public void onResult(boolean success, Exception e) {
                            // The activity may be gone when loading finishes, and then no editor
                            // is opened.
                            if (getActivity() == null) {
                                return; // stop process
                            }
                            // Under the gallery activity, the editor receives an EditParam built
                            // from cameraParam; any other host uses EditActivity's static starter
                            // with the URI alone.
                            if (getActivity() instanceof LineGalleryActivity) {
                                LineGalleryActivity activity = (LineGalleryActivity) getActivity();
                                EditParam editParam = new EditParam(cameraParam);
                                editParam.inputImageUri = uri;
                                editParam.photoInputType = PhotoInputType.LC_GALLERY;
                                Intent intent = new Intent(activity, EditActivity.class);
                                intent.putExtra("edit", editParam);
                                // An external request keeps the gallery open to receive the
                                // editor's result under REQ_EDIT. Otherwise the gallery
                                // finishes once the editor starts.
                                if (editParam.isExternalRequest()) {
                                    activity.startActivityForResult(intent, RequestConst.REQ_EDIT);
                                } else {
                                    activity.startActivity(intent);
                                    activity.finishWithoutAnimation();
                                }
                            } else {
                                EditActivity.startActivity(getActivity(), uri,
                                        PhotoInputType.LC_GALLERY);
                            }
                        }
                    });
            task.setCancelable(false);
            task.executeOnMultiThreaded();
        }
    }

    /**
     * Returns the URI of the item at the position, or an empty string for a position at or beyond
     * the set size.
     */
    @Override
    public Object getContent(int position) {
        if (position < mediaSet.size()) {
            return mediaSet.getItem(position).mContentUri;
        } else {
            return "";
        }
    }

    @Override
    public boolean isFromCamera() {
        return isFromCamera;
    }

    /**
     * Reloads the set and locates the current item again. While the activity is paused, the pager
     * is rebuilt in place. Otherwise, unless the activity's tag is "PHOTO_SHARE", this page is
     * removed and a new end view is opened at the current item; if the set is empty, only
     * back-to-list mode opens the folder list.
     */
    @Override
    public void refresh() {
        loadPhoto();
        updateIndex();
        if (((LineGalleryActivity) getActivity()).isPaused()) {
            initViewPager();
            updateCurrentItem();
        } else if (!"PHOTO_SHARE".equals(((LineGalleryActivity) getActivity()).getTag())) {
            if (isBackToList) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
            } else {
                getActivity().getSupportFragmentManager().popBackStack();
            }
            if (mediaSet.size() == 0) {
                if (isBackToList) {
                    ((LineGalleryActivity) getActivity()).openFolderList();
                }
            } else {
                ((LineGalleryActivity) getActivity()).openPhotoEnd(bucketId, bucketName, mediaSet.getItem(currentPosition), isBackToList, true);
            }
        }
    }

    /**
     * Checking isLoaded first prevents an empty set from closing the pager before the gallery has
     * finished loading.
     */
    private void closeIfEmpty() {
        if (GalleryModel.getInstance().isLoaded()
                && mediaSet.size() == 0) {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Receives events only through dispatchTouchEvent, which passes the root view.
     */
    private final VerticalSwipeDetector verticalSwipeDetector = new VerticalSwipeDetector();

    public void dispatchTouchEvent(MotionEvent ev) {
        verticalSwipeDetector.onTouch(view, ev);
    }

    /**
     * Delegates to the current page and is false when no page is registered there.
     */
    public boolean canSwipeUp() {
        final IFragmentSwipable fragment = getFragmentLocked(currentPosition);
        return fragment != null && fragment.canSwipeUp();
    }

    /**
     * Pixel thresholds for the close gesture: a horizontal drift of more than 120 abandons it, and
     * more than 50 of downward travel closes the pager.
     */
    private static final int SWIPE_MAX_OFF_PATH = 120;
    private static final int SWIPE_MIN_DISTANCE = 50;

    /**
     * Tracks one finger from a start point and closes the pager on a mostly vertical downward
     * drag; a null startPoint means no gesture is being tracked.
     */
    private class VerticalSwipeDetector implements View.OnTouchListener {
        PointF startPoint;

        /**
         * A gesture starts only when the current page allows it; otherwise startPoint is left as
         * it was.
         */
        public void onActionPointerDown(MotionEvent event) {
            if (canSwipeUp()) {
                startPoint = new PointF(event.getX(), event.getY());
            }
        }

        /**
         * Starting at (200, 100), a move to (250, 160) has a drift of 50, which is within 120, and
         * a downward travel of 60, which is over 50, so the pager closes. Any move above the start
         * abandons the gesture, and clearing startPoint after firing keeps it from firing twice.
         */
        public void onActionMove(MotionEvent event) {
            if (startPoint == null) {
                return;
            }
            if (event.getPointerCount() != 1) {
                return;
            }
            if (Math.abs(startPoint.x - event.getX()) > SWIPE_MAX_OFF_PATH) {
                startPoint = null;
            } else if (event.getY() < startPoint.y) {
                startPoint = null;
            } else if (event.getY() - startPoint.y > SWIPE_MIN_DISTANCE && canSwipeUp()) {
                if (isBackToList) {
                    closeGallery();
                } else {
                    ((LineGalleryActivity) getActivity()).onReturnedFromEndFragment(currentPosition, contentUri);
                    getActivity().onBackPressed();
                }
                startPoint = null;
            }
        }

        /**
         * Lifting a finger or cancelling ends tracking.
         */
        public void onActionPointerUp(MotionEvent event) {
            startPoint = null;
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            // Events with more than one pointer are not consumed; every single-pointer event is
            // consumed.
            if (event.getPointerCount() != 1) {
                return false;
            }
            // Masking removes the pointer index bits, so pointer-down and pointer-up match their
            // constants.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_DOWN:
                    onActionPointerDown(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    onActionMove(event);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_UP:
                    onActionPointerUp(event);
                    break;
            }
            return true;
        }
    }
}
