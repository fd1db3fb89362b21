/*
 * The home screen builds its helper controllers, wires a ViewPager menu with arrow buttons, and
 * turns swipe gestures and menu clicks into launches of camera, album, collage, paint, shop,
 * campaign and settings screens. setBtnEnabled is the shared gate: most launch paths call it with
 * false, and while it is false dispatchTouchEvent drops every touch. onResume turns the gate back
 * on, re-applies the style and registers for new-mark updates. onPause undoes that registration,
 * and onDestroy releases the controllers and the Rx subscription. Crop and gallery state passes
 * through the saved-instance Bundle, and activity results end at the crop channel.
 */
package com.welsatra.camera.open.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.welsatra.camera.open.CommonEventDispatcher;
import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.param.CameraParam;
import com.welsatra.camera.open.activity.param.CropParam;
import com.welsatra.camera.open.activity.param.EditParam;
import com.welsatra.camera.open.activity.param.RequestConst;
import com.welsatra.camera.open.common.attribute.AlbumStartable;
import com.welsatra.camera.open.common.attribute.CameraStartable;
import com.welsatra.camera.open.common.attribute.ViewFindableById;
import com.welsatra.camera.open.common.controller.CampaignCtrl;
import com.welsatra.camera.open.common.controller.HomeThumbnailCtrl;
import com.welsatra.camera.open.common.helper.AlbumToCropChannel;
import com.welsatra.camera.open.common.helper.CustomToastHelper;
import com.welsatra.camera.open.common.helper.GlobalProfileHelper;
import com.welsatra.camera.open.common.helper.NewMarkHelper;
import com.welsatra.camera.open.common.helper.SimpleGalleryStater;
import com.welsatra.camera.open.common.home.HomeStyleApplier;
import com.welsatra.camera.open.common.model.CameraLaunchType;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.common.model.NewMarkType;
import com.welsatra.camera.open.common.model.SettingTypeForNewmark;
import com.welsatra.camera.open.common.preference.AppPreferenceAsyncImpl;
import com.welsatra.camera.open.common.preference.GalleryPreference;
import com.welsatra.camera.open.common.push.PushRegisterEx;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.SkinController;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.util.ELog;
import com.welsatra.camera.open.crop.CropImageActivity;
import com.welsatra.camera.open.edit.model.PhotoInputType;
import com.welsatra.camera.open.gallery.helper.ScrollPositionPreferencesHelper;
import com.welsatra.camera.open.home.HomeAdapter;
import com.welsatra.camera.open.home.HomePagerAdapter;
import com.welsatra.camera.open.home.model.HomeMenu;
import com.welsatra.camera.open.home.model.MenuType;
import com.welsatra.camera.open.resource.model.EventType;
import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.resource.model.NewmarkOverallContainer;
import com.welsatra.camera.open.resource.service.ResourceCleanerService;
import com.welsatra.camera.open.shooting.controller.SwipeAnimationCtrl;
import com.welsatra.camera.open.shop.ShopActivity;
import com.welsatra.camera.open.shooting.controller.SwipeGestureDetector;
import com.welsatra.common.android.notice.LineNoticeCallback;
import com.welsatra.common.android.notice.board.model.BoardNewCount;
import com.welsatra.common.android.notice.model.NoticeCallbackResult;
import com.welsatra.common.android.notice.notification.model.UnifiedNotices;
import com.welsatra.common.android.utils.attribute.PausedAware;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.util.DeviceUtils;
import com.welsatra.common.android.utils.util.LANHelper;

import it.sephiroth.android.library.widget.AdapterView;

import jp.naver.android.commons.AppConfig;

import rx.Subscriber;
import rx.Subscription;

public class HomeActivity extends BaseActivity implements ViewFindableById, NewMarkHelper.OnNewMarkUpdated, PausedAware,
        AlbumStartable, CameraStartable, AdapterView.OnItemClickListener, CampaignCtrl.onCampaignChangedListener,
        HomeAdapter.OnHomeMenuReadyListener {

    /**
     * Every NStatHelper.sendEvent call in this class tags its event with this area code.
     */
    public static final String AREA_CODE = "hom_mem";

    private static final String FOODIE_DOWNLOAD_URL = "https://play.google.com/store/apps/details?id=com.example.mealapp";

    /**
     * Static, so it is fetched once per class load and shared by all HomeActivity instances.
     */
    private static CommonEventDispatcher dispatcher = CommonEventDispatcher.instance();
    /**
     * Assigned by subscribeOverviewContainer during onCreate and unsubscribed in onDestroy.
     */
    private Subscription subscription;

    private ImageButton settingButton;
    private View cameraTooltip;
    private ViewPager pager;
    private HomePagerAdapter pagerAdapter;
    private ImageButton leftScroll;
    private ImageButton rightScroll;

    // ad
    private ViewGroup adContainer;

    private HomeThumbnailCtrl homeThumbnailCtrl;
    private CampaignCtrl campaignCtrl;
    private SwipeAnimationCtrl swipeAnimationCtrl;
    private SwipeGestureDetector swipeGestureDetector;
    private SimpleGalleryStater simpleGalleryStater;

    private AppPreferenceAsyncImpl preference;

    private NewMarkHelper newMarkHelper;

    /**
     * True from onPause until the next onResume, and reported through getPaused.
     */
    private boolean paused;
    /**
     * Mirrors the setting button's clickability and, when false, makes dispatchTouchEvent return
     * false for every event.
     */
    private boolean clickable;
    /**
     * Starts false, so ResourceCleanerService runs only on the first onResume of this instance.
     */
    private boolean resumedOnceAfterCreated;

    private ImageView skinImage;
    private HomeStyleApplier homeApplier;
    private View galaxyView;

    private AlbumToCropChannel cropChannel;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings back an existing HomeActivity in the task and clears the
     * activities above it rather than stacking a new copy, and the calling activity is then
     * finished.
     */
    public static void startActivityFromCamera(final Activity activity) {
        final Intent intent = new Intent(activity, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void onBackPressed() {
        adContainer.getVisibility();
        super.onBackPressed();
    }

    /**
     * The singletons are fetched at construction, so they are ready before onCreate and before any
     * lifecycle callback uses them.
     */
    public HomeActivity() {
        newMarkHelper = NewMarkHelper.instance();
        preference = AppPreferenceAsyncImpl.instance();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_activity);

        ((GlobalProfileHelper.INSTANCE)).tick();

        // Controllers must exist first because initViews hands homeApplier to HomePagerAdapter and
        // its page listener calls campaignCtrl.
        initControllers();
        initViews();

        dispatcher.onEntryActivityStarted(this);
        dispatcher.onEntryActivityReady(this);

        // A null Bundle means a fresh start, so gallery scroll positions are reset. A recreated
        // activity instead restores the crop and gallery state written in onSaveInstanceState.
        boolean newlyCreated = (savedInstanceState == null);

        if (newlyCreated) {
            ScrollPositionPreferencesHelper.onAppStart(this);
            GalleryPreference.resetPosition();
        } else {
            cropChannel.onRestoreState(savedInstanceState);
            simpleGalleryStater.onRestoreInstanceState(savedInstanceState);
        }

        subscribeOverviewContainer();

        (GlobalProfileHelper.INSTANCE).tock("HomeActivity.onCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();


        // While swipeAnimationCtrl reports completed, dispatchTouchEvent ignores touches, so
        // resetting here lets gestures work again after returning.
        swipeAnimationCtrl.reset();

        paused = false;

        homeApplier.load();
        initCameraTooltip();

        pagerAdapter.updateLayout();

        campaignCtrl.onResume();

        // This re-enables the buttons and touches that the last launch turned off before leaving
        // this screen.
        setBtnEnabled(true);
        NStatHelper.sendAppStart();
        newMarkHelper.registerListener(this);
        newMarkHelper.runVersionUpdateIfNotLoaded();

        // The check keeps the cleaner to one run per created instance, and later resumes skip it.
        if (!resumedOnceAfterCreated) {
            ResourceCleanerService.instance().run();
        }
        resumedOnceAfterCreated = true;

        (GlobalProfileHelper.INSTANCE).tock("HomeActivity.onResume");
    }

    @Override
    protected void onPause() {
        // The flag is set before the listeners are torn down, so getPaused already reports true
        // during the rest of the pause.
        paused = true;
        campaignCtrl.onPause();
        newMarkHelper.unregisterListener(this);

        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Crop and gallery state is written before super, which onCreate reads back when the
        // Bundle is non-null.
        cropChannel.onSaveState(outState);
        simpleGalleryStater.onSaveInstanceState(outState);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        PushRegisterEx.instance().release();
        homeThumbnailCtrl.release();
        homeApplier.release();
        campaignCtrl.release();

        // subscription is set in onCreate, so it is non-null by the time onDestroy runs.
        subscription.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (AppConfig.isDebug()) {
            LOG.debug(String.format("== onActivityResult (%s), (%s), %d, %d, %s", this, this, requestCode,
                    resultCode, data));
        }

        // A cancel from request REQ_PICK_PICTURE resets the swipe animation; all other cancels are ignored
        // without touching the crop channel.
        if (resultCode == RESULT_CANCELED) {
            if (requestCode == RequestConst.REQ_PICK_PICTURE) {
                swipeAnimationCtrl.reset();
            }
            return;
        }
        // Picked image from request REQ_B612 goes to the crop screen in beauty mode with auto-crop,
        // and the result returns as REQ_CROP_IMAGE.
        if (requestCode == RequestConst.REQ_B612) {

            // This needs a non-null result Intent that carries the picked image URI.
            final Uri inputImageUri = data.getData();

            // The builder starts from this activity's own launch Intent, and the fields below then
            // override editing behavior.
            CropParam param = new CropParam.Builder(this, getIntent()).setInputImageUri(inputImageUri).build();
            param.editMode = EditMode.BEAUTY;
            param.ableToGoToCamera = false;
            param.ableToGoToEdit = true;
            param.autoCropFlag = true;

            final Intent intent = new Intent(this, CropImageActivity.class);
            intent.putExtra("crop", (Parcelable) param);
            // The crop result returns here with REQ_CROP_IMAGE. Since that is not REQ_B612, a
            // non-cancel result falls through to cropChannel.
            startActivityForResult(intent, RequestConst.REQ_CROP_IMAGE);
            return;
        }

        // Every non-cancel result other than REQ_B612, including REQ_CROP_IMAGE, is handled by the
        // crop channel.
        cropChannel.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Every startActivityForResult call on this activity turns off the buttons and touch gate
        // before launching.
        setBtnEnabled(false);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean getPaused() {
        return paused;
    }

    private void subscribeOverviewContainer() {
        // The subscriber only logs each event, and errors just print a stack trace with no UI
        // change.
        subscription = NewmarkOverallContainer.instance().subscribe(new Subscriber<EventType>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(EventType eventType) {
                ELog.d("HOME shop thumbnail loaded");
            }
        });
    }

    private void initControllers() {

        campaignCtrl = new CampaignCtrl(this);

        homeThumbnailCtrl = new HomeThumbnailCtrl(this);

        swipeAnimationCtrl = new SwipeAnimationCtrl(this, this, this);
        // The detector runs in HOME mode and feeds raw touch moves into swipeAnimationCtrl. The
        // null listener means no other swipe callback fires.
        swipeGestureDetector = new SwipeGestureDetector(SwipeGestureDetector.Mode.HOME, swipeAnimationCtrl, new SwipeGestureDetector.NullOnSwipeListener());

        // Album picks are routed to crop and then edit through the CROP_AND_EDIT strategy.
        cropChannel = new AlbumToCropChannel(this, AlbumToCropChannel.StrategyType.CROP_AND_EDIT);

        homeApplier = new HomeStyleApplier(this);

        simpleGalleryStater = new SimpleGalleryStater(this);
        simpleGalleryStater.setListener(new SimpleGalleryStater.SimpleGalleryListener() {
            @Override
            public void onError(Exception e) {
                CustomToastHelper.showErrorMessage(HomeActivity.this, R.string.failed_to_load_galley, e);
            }

            // Album start turned off the buttons, so a cancel has to reset the swipe state and
            // turn them back on.
            @Override
            public void onCancel() {
                swipeAnimationCtrl.reset();
                setBtnEnabled(true);
            }
        });
    }

    private void initViews() {
        pager = (ViewPager) findViewById(R.id.home_menu_pager);
        skinImage = (ImageView) findViewById(R.id.home_image_skin);
        settingButton = (ImageButton) findViewById(R.id.home_button_setting);
        cameraTooltip = findViewById(R.id.home_tooltip_camera);
        adContainer = (ViewGroup) findViewById(R.id.adview_container);

        // Arrow buttons must exist before the page listener below can call updateScrollButton.
        initScrollButton();

        pagerAdapter = new HomePagerAdapter(homeApplier, skinImage, this, this);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                campaignCtrl.onPageSelected(position);
                updateScrollButton(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        galaxyView = findViewById(R.id.galaxy_view);
        // Only changes to the vertical bounds update the stored height, and width-only changes are
        // ignored. For example, top 0 and bottom 1920 store 1920.
        galaxyView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (top != oldTop || bottom != oldBottom) {
                int height = bottom - top;
                DeviceUtils.setExtendableDisplayHeight(height);
            }
        });
    }

    private void updateScrollButton(final int position) {
        // Page 0 shows only the right arrow, and any other page shows only the left arrow. For
        // example, position 1 gives left VISIBLE and right GONE.
        boolean leftShow = position != 0;

        leftScroll.setVisibility(leftShow ? View.VISIBLE : View.GONE);
        rightScroll.setVisibility(!leftShow ? View.VISIBLE : View.GONE);
    }

    private void initScrollButton() {
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The left arrow moves one page back and any other clicked view moves one page
                // forward.
                int delta = v.getId() == R.id.home_left_scroll ? -1 : 1;
                pager.setCurrentItem(pager.getCurrentItem() + delta);
            }
        };

        leftScroll = (ImageButton) findViewById(R.id.home_left_scroll);
        rightScroll = (ImageButton) findViewById(R.id.home_right_scroll);

        // Skins other than the LINE camera skin restyle both arrows with style guide P2_01 on a
        // deep copy of the drawable.
        if (!SkinController.INSTANCE.getSkinType().isLINECamera()) {
            ResType.IMAGE.apply(leftScroll, Option.DEEPCOPY, new StyleGuide[]{StyleGuide.P2_01});
            ResType.IMAGE.apply(rightScroll, Option.DEEPCOPY, new StyleGuide[]{StyleGuide.P2_01});
        }

        leftScroll.setOnClickListener(clickListener);
        rightScroll.setOnClickListener(clickListener);

        // This matches what updateScrollButton(0) shows for the first page.
        leftScroll.setVisibility(View.GONE);
    }

    private void initCameraTooltip() {
        // The tooltip shows only when both the pull-to-camera flag and the camera-clicked flag are
        // true.
        boolean visible = preference.pullToCameraVisible() && preference.isCameraClicked();
        cameraTooltip.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBtnEnabled(final boolean bEnable) {
        settingButton.setClickable(bEnable);
        clickable = bEnable;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The set of menu items depends on the current page, and position indexes into that page's
        // array.
        HomeMenu[] menu = HomeMenu.values(pager.getCurrentItem());
        switch (menu[position]) {
            case CAMERA: {
                NStatHelper.sendEvent(AREA_CODE, "camera");
                runCamera(CameraLaunchType.HOME);
            }
            break;
            case ALBUM: {
                NStatHelper.sendEvent(AREA_CODE, "gallery");
                setBtnEnabled(false);
                simpleGalleryStater.start(SimpleGalleryStater.AnimationType.Normal);
            }
            break;
            case COLLAGE: {
                NStatHelper.sendEvent(AREA_CODE, "collagecollage");

                EditParam param = new EditParam((new CameraParam()));
                param.cameraParam.setCameraLaunchType(CameraLaunchType.NULL);
                param.editMode = EditMode.COLLAGE;
                param.photoInputType = PhotoInputType.COLLAGE;
                EditActivity.startActivity(this, param);
            }
            break;
            case PAINT: {
                NStatHelper.sendEvent(AREA_CODE, "paint");
                setBtnEnabled(false);
                Intent intent = new Intent(this, DrawModeActivity.class);
                intent.putExtra("camera", new CameraParam());
                overridePendingTransition(R.anim.gallery_start_enter, R.anim.gallery_start_exit);
                startActivity(intent);
            }
            break;
            case SHOP: {
                NStatHelper.sendEvent(AREA_CODE, "shop");
                setBtnEnabled(false);
                ShopActivity.startActivity(this, ResourceType.STAMP);
            }
            break;
            case CAMPAIGN:
                setBtnEnabled(false);
                // Buttons stay off until campaignCtrl runs the callback, which turns them back on.
                campaignCtrl.process(() -> setBtnEnabled(true), pager.getCurrentItem());
                break;
        }
    }

    private void runCamera(CameraLaunchType cameraLaunchType) {
        setBtnEnabled(false);

        CameraParam param = new CameraParam();
        param.setCameraLaunchType(cameraLaunchType);

        CameraActivity.startActivity(this, param);
        // initCameraTooltip and startCameraActivityFromGesture later read this flag.
        preference.setCameraClicked(true);
    }

    @Override
    public void startAlbumActivityFromGesture() {
        simpleGalleryStater.start(SimpleGalleryStater.AnimationType.Gesture);
    }

    @Override
    public void startCameraActivityFromGesture() {
        NStatHelper.sendEvent(AREA_CODE, "flicktocamera");

        setBtnEnabled(false);

        CameraParam param = new CameraParam();
        param.setCameraLaunchType(CameraLaunchType.HOME_GESTURE);
        param.isStartWithAnimation = true;

        CameraActivity.startActivity(this, param);
        // After the camera has been opened once, a gesture launch hides the pull-to-camera tooltip
        // on later resumes.
        if (preference.isCameraClicked()) {
            preference.setPullToCameraVisible(false);
        }
    }


    public void onClickSettingBtn(View view) {
        NStatHelper.sendEvent(AREA_CODE, "setting");
        setBtnEnabled(false);
        dispatcher.onClickSettingsBtn(this);
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        // While the gate is open and the swipe is not completed, each event goes to the detector
        // and then to normal dispatch. Both kinds of down event start tracking, and CANCEL is
        // treated like UP. Otherwise the method returns false without dispatching, so no view
        // receives the touch.
        if (clickable && !swipeAnimationCtrl.isCompleted()) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    swipeGestureDetector.onActionPointerDown(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    swipeGestureDetector.onActionMove(event);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    swipeGestureDetector.onActionPointerDown(event);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    swipeGestureDetector.onActionPointerUp(event);
                    break;
            }
            return super.dispatchTouchEvent(event);
        }

        return false;
    }

    //액션바 설정버튼 newmark display
    @Override
    public void onNewMarkUpdated() {
        initBottomIconNewMark();

    }

    private void initBottomIconNewMark() {
        // A failed notice call leaves the mark unchanged. On success the mark is hidden first and
        // shown again only if newCountResult holds and either the board new count is above 0 or
        // the SHARE_ENABLE setting newmark is visible.
        final View settingNewmark = findViewById(R.id.home_setting_newmark);
        LANHelper.getNotice(true, new LineNoticeCallback<UnifiedNotices>() {
            @Override
            public void onResult(final boolean success, final NoticeCallbackResult<UnifiedNotices> result) {
                boolean shareEnableNewmarkShowing;

                if (!success) {
                    return;
                }

                settingNewmark.setVisibility(View.GONE);
                UnifiedNotices unifiedNotices = result.getData();
                if (unifiedNotices.newCountResult) {
                    BoardNewCount boardNewCount = unifiedNotices.newCount;
                    shareEnableNewmarkShowing = newMarkHelper.isNewMarkVisible(
                            SettingTypeForNewmark.SHARE_ENABLE.id, NewMarkType.SETTING);
                    if (boardNewCount.getNewCount() > 0 || shareEnableNewmarkShowing) {
                        settingNewmark.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onUpdate(final HomeMenu menu, final MenuType menuType, final HomeAdapter.HomeViewHolder viewHolder) {
        // Only SHOP and CAMPAIGN menus get their thumbnails refreshed, and other menus are
        // ignored.
        switch (menu) {
            case SHOP:
                homeThumbnailCtrl.update(viewHolder, menuType);
                break;
            case CAMPAIGN:
                campaignCtrl.update(viewHolder, menuType);
                break;
        }
    }

    public void showFacebookAd() {
    }

    /** No ad service is linked, so a Facebook campaign's ad is never loaded and stays hidden. */
    public boolean isFacebookAdLoaded() {
        return false;
    }
}
