/*
 * Acts as the central controller of the camera shooting screen: it builds the screen's view pieces
 * and sub-controllers, then relays the fragment lifecycle to them. The constructor copies the
 * models out of TakeModel, and onCreateView creates the views, composes the layout, calls
 * initController and calls onReady on every lifecycle-aware part. Later lifecycle calls fan out
 * through the lifeAwares and backPressables arrays, so both arrays must be filled first. Camera
 * errors arrive through the CameraEventListener callbacks and are handled on the main thread.
 * Screen-height changes pass through a PublishSubject that asks the camera controller to refresh
 * its UI.
 */
package com.welsatra.camera.open.shooting.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.WindowManager;

import com.welsatra.camera.open.CommonEventDispatcher;
import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.CameraActivity;
import com.welsatra.camera.open.activity.FragmentStatus;
import com.welsatra.camera.open.activity.fragment.CameraFragment;
import com.welsatra.camera.open.activity.param.CameraParam;
import com.welsatra.camera.open.activity.param.RequestConst;
import com.welsatra.camera.open.common.attribute.AlbumStartable;
import com.welsatra.camera.open.common.attribute.ViewFindableById;
import com.welsatra.camera.open.common.helper.AnimatingAwareHelper;
import com.welsatra.camera.open.common.helper.CustomToastHelper;
import com.welsatra.camera.open.common.helper.EventDisabler;
import com.welsatra.camera.open.common.preference.CameraPreferenceAsyncImpl;
import com.welsatra.camera.open.common.preference.CameraStatePreferenceAsyncImpl;
import com.welsatra.camera.open.common.preference.SavePreference;
import com.welsatra.camera.open.common.preference.SavePreferenceAsyncImpl;
import com.welsatra.camera.open.common.tooltip.SimpleTooltipCtrl;
import com.welsatra.camera.open.common.tooltip.TooltipCtrl;
import com.welsatra.camera.open.common.util.BusHolder;
import com.welsatra.camera.open.common.util.MainHandler;
import com.welsatra.camera.open.edit.model.EditModel;
import com.welsatra.camera.open.gallery.enums.GalleryType;
import com.welsatra.camera.open.gallery.enums.StartMode;
import com.welsatra.camera.open.gallery.util.GalleryIntentBuilder;
import com.welsatra.camera.open.shooting.live.controller.LiveFx2Ctrl;
import com.welsatra.camera.open.shooting.live.controller.LiveFx2Param;
import com.welsatra.camera.open.shooting.live.model.FilterRandomModel;
import com.welsatra.camera.open.shooting.model.CameraModel;
import com.welsatra.camera.open.shooting.model.CameraResource;
import com.welsatra.camera.open.shooting.model.PopupType;
import com.welsatra.camera.open.shooting.record.model.VideoModel;
import com.welsatra.camera.open.shooting.record.video.VideoCtrl;
import com.welsatra.common.android.utils.attribute.BackPressable;
import com.welsatra.common.android.utils.attribute.LifeTimeAware;
import com.welsatra.common.android.utils.helper.CameraImageCacheHelper;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.elbenix.kale.android.camera.shooting.sticker.FaceDetection;
import com.elbenix.kale.android.camera.shooting.sticker.StickerPopup;
import com.elbenix.kale.android.camera.shooting.sticker.StickerSettings;
import com.elbenix.kale.android.camera.shooting.sticker.StickerSound;
import com.nhn.android.common.image.filter.CameraRenderCtrl;
import com.squareup.otto.Bus;

import java.security.InvalidParameterException;

import jp.naver.android.commons.lang.LogObject;

import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

public class TakeCtrl implements AlbumStartable, CameraEventListener {
    public static final LogObject LOG = new LogObject("CameraCtrl");
    public final CameraActivity owner;
    public final CameraFragment fragment;
    public TakeModel tm;
    public EditModel em;
    public ViewModel vm;
    public CameraParam cp;
    public CameraResource cr;
    public static CommonEventDispatcher dispatcher = CommonEventDispatcher.instance();
    public final Bus bus;
    public ViewFindableById vf;
    public LayoutComposer composer;
    public CameraCtrl cameraCtrl;
    public CameraRenderCtrl renderCtrl;
    public LiveFx2Ctrl fx2Ctrl;
    public LiveFx2Param fx2Param;
    public AlbumPreviewCtrl albumCtrl;
    public FocusCtrlImpl focusCtrl;
    public Bus gBus = BusHolder.gBus;
    public CameraPreferenceAsyncImpl cameraPref = CameraPreferenceAsyncImpl.instance();
    public SavePreferenceAsyncImpl savePref = SavePreferenceAsyncImpl.instance();
    public CameraStatePreferenceAsyncImpl statePref = CameraStatePreferenceAsyncImpl.instance();
    public TooltipCtrl tooltipCtrl;
    public SimpleTooltipCtrl simpleTooltipCtrl;
    public EventDisabler eventDisabler;
    public CameraOverlayCtrl overlayCtrl;
    public CameraModel cm;
    public VideoCtrl videoCtrl;
    public TakeSurface.ViewEx takeSurface;
    public TopMainMenu.ViewEx topMainMenu;
    public TopSettingsPopup.ViewEx topSettingsPopup;
    public BottomMainMenu.ViewEx bottomMainMenu;
    public BottomPopup.ViewEx bottomPopup;
    public TakeMain.ViewEx takeMain;
    public StickerPopup.ViewEx stickerPopup;
    public FaceDetection.ViewEx faceDetection;
    public StickerSound.Ctrl stickerSound;
    public BottomDetail.ViewEx stickerDetail;
    public SectionGuide.ViewEx sectionGuide;
    public StickerSettings.ViewEx stickerSettings;
    public LiveFilter.ViewEx liveFilter;
    public SwipeGestureDetector swipeGestureDetector;
    public VideoModel videoModel;
    public SwipeAnimationCtrl swipeAnimationCtrl;
    private BackPressable[] backPressables;
    public Bundle savedState;
    private CompositeSubscription subscription = new CompositeSubscription();
    private PublishSubject<Integer> screenHeightObservable = PublishSubject.create();

    /**
     * Fails fast with InvalidParameterException unless the activity is a CameraActivity. The
     * shared models are then copied from tm, so TakeModel must already hold em, vm, cm, cp, cr and
     * videoModel. The composer is created here, before any view exists, because onCreateView calls
     * composer.init right after building the views.
     */
    public TakeCtrl(Activity activity, CameraFragment fragment, TakeModel tm) {
        if (!(activity instanceof CameraActivity)) {
            throw new InvalidParameterException("owner must be CameraActivity");
        }

        this.owner = (CameraActivity) activity;
        this.fragment = fragment;
        this.vf = fragment;
        this.tm = tm;
        this.em = tm.em;
        this.vm = tm.vm;
        this.cm = tm.cm;
        this.cp = tm.cp;
        this.cr = tm.cr;
        this.bus = this.cm.getBus();
        this.fx2Param = tm.cm.fx2Param;
        this.composer = new LayoutComposer(this);
        this.videoModel = tm.videoModel;
    }

    public Resources getResources() {
        return this.owner.getResources();
    }

    /**
     * Sets tm.tc before any view is built so the views can reach this controller through the
     * model. The view objects are not stored here. TakeMain.ViewEx, for example, stores itself as
     * tc.takeMain in its constructor. TakeMain.ViewEx is built after TakeSurface, TopMainMenu and
     * BottomMainMenu, whose widgets its rotatable list reads.
     */
    public void onCreateView(Bundle savedState) {
        this.savedState = savedState;

        //Main View Creations
        this.tm.tc = this;
        this.tm.setFragmentStatus(FragmentStatus.CREATE);
        new TakeSurface.ViewEx(this);
        new TopSettingsPopup.ViewEx(this);
        new TopMainMenu.ViewEx(this);
        new BottomMainMenu.ViewEx(this);
        new BottomPopup.ViewEx(this);
        new FaceDetection.ViewEx(this);
        new StickerPopup.ViewEx(this);
        new StickerSound.Ctrl(this);
        new TakeMain.ViewEx(this);
        new BottomDetail.ViewEx(this);
        new SectionGuide.ViewEx(this);
        new StickerSettings.ViewEx(this);

        //Layout Compose
        this.composer.init();


        CustomToastHelper.hide(this.owner);

        //Controllers
        initController();
        // Calls getInstance only to create the shared filter-random model now. onStop later saves
        // its history.
        FilterRandomModel.getInstance();

        //Lifecycle-aware components
        LifeTimeAware[] timeAwares = new LifeTimeAware[]{ //
                this.overlayCtrl, //
                this.topMainMenu, this.topMainMenu.ctrl, //
                this.bottomMainMenu, this.bottomMainMenu.ctrl, //
                this.bottomPopup, this.bottomPopup.ctrl, //
                this.takeSurface, this.takeSurface.ctrl, //
                this.takeMain, this.takeMain.ctrl, //
                this.stickerPopup, this.stickerPopup.ctrl, //
                this.liveFilter, this.liveFilter.ctrl, //
                this.sectionGuide, this.sectionGuide.ctrl, //
                this.cameraCtrl, //
                this.albumCtrl, //
                this.faceDetection, this.faceDetection.ctrl, //
                this.topSettingsPopup, this.topSettingsPopup.ctrl, //
                this.focusCtrl, //
                this.stickerDetail, this.stickerDetail.ctrl, //
                this.stickerSettings, this.stickerSettings.ctrl, //
                this.stickerSound, //
        };
        // Until this assignment lifeAwares is the empty array from its declaration, so
        // onDestroyView or onDestroy before onCreateView loops over nothing.
        this.lifeAwares = timeAwares;
        for (LifeTimeAware ta : this.lifeAwares) {
            ta.onReady();
        }


        // Applies the camera model's current orientation at once so the rotatable widgets start
        // out facing the right way.
        this.takeMain.onOrientationChanged(tm.cm.getOrientation());

    }


    /**
     * Each screen-height value pushed by updateScreenHeight triggers cameraCtrl.updateUi(false,
     * true); the height itself is ignored. Heights emitted before this subscription, or after
     * onDestroyView clears it, are dropped because a PublishSubject does not replay.
     */
    public void onActivityCreate() {
        subscription.add(screenHeightObservable.subscribe(height -> {
            cameraCtrl.updateUi(false, true);
        }));
    }

    /**
     * The order matters: the render controller and this controller are handed to the camera model
     * before CameraCtrl is built and initialised. LiveFilter is created here rather than in
     * onCreateView, and sectionGuide receives cameraCtrl only after cameraCtrl.init.
     */
    private void initController() {
        overlayCtrl = new CameraOverlayCtrl(this);

        renderCtrl = new CameraRenderCtrl(this);
        cm.setCameraRenderCtrl(renderCtrl);
        cm.setTakeCtrl(this);
        albumCtrl = new AlbumPreviewCtrl(this);
        this.eventDisabler = new EventDisabler(this.owner);
        focusCtrl = new FocusCtrlImpl(this);
        cameraCtrl = new CameraCtrl(this); //카메라 관련한 Ctrl
        tooltipCtrl = cr.getTooltipCtrl();
        simpleTooltipCtrl = tooltipCtrl.simpleCtrl;
        fx2Ctrl = new LiveFx2Ctrl(this);
        liveFilter = new LiveFilter.ViewEx(this);
        cameraCtrl.init();
        sectionGuide.ctrl.setCameraCtrl(cameraCtrl);
        swipeAnimationCtrl = new SwipeAnimationCtrl(vf, this, null);
        // Marks the view model as animating only while a swipe animation runs. onResume also
        // clears the flag in case an animation was left in that state.
        swipeAnimationCtrl.setSwipeAnimationListener(new SwipeAnimationCtrl.OnSwipeAnimationListener() {
            @Override
            public void onStarted() {
                vm.setAnimating(true);
            }

            @Override
            public void onCanceled() {
                vm.setAnimating(false);
            }
        });

        videoCtrl = new VideoCtrl(this);

        // Back presses are offered to these handlers in this order, and the first one that
        // consumes the press stops the chain, so tooltips close before the popups and video
        // controls.
        backPressables = new BackPressable[]{//
                tooltipCtrl, //
                topSettingsPopup.ctrl, //
                stickerSettings.ctrl, //
                sectionGuide.ctrl, //
                stickerPopup.ctrl, //
                bottomPopup.ctrl, //
                videoCtrl, //
        };

    }

    /**
     * Clears the final-shot state left from the previous session. A camera reset runs if either
     * the view model reserved one or CameraResetHolder has one pending. Because of the
     * short-circuit, the holder is not popped when vm.resetReserved is already true.
     */
    public void onStart() {
        this.tm.setFragmentStatus(FragmentStatus.START);


        tm.finalShot = false;
        sectionGuide.ctrl.resetIfFinalShot();
        if (vm.resetReserved || CameraResetHolder.INSTANCE.pop()) {
            vm.resetReserved = false;
            stickerPopup.ctrl.reset();
            bottomPopup.ctrl.setPopup(PopupType.CLOSE);
        }

        CameraImageCacheHelper.clearMemoryCache(false);

        // Opens the camera whose id the current mode gives. onStop pairs this with
        // cameraCtrl.release, and it pairs the keep-screen-on flag below with clearFlags.
        cameraCtrl.open(tm.curMode.getCameraId(), false);
        videoModel.setCheckDoneAudioPermission(false);

        owner.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


    }

    public void onResume() {
        this.tm.setFragmentStatus(FragmentStatus.RESUME);

        overlayCtrl.hideAlbumStater();
        vm.setAnimating(false);
        cameraCtrl.onResume();
        liveFilter.ctrl.onResume();
        swipeAnimationCtrl.reset();
    }

    public void onPause() {
        this.tm.setFragmentStatus(FragmentStatus.PAUSE);

        this.cameraCtrl.onPause();
        this.takeSurface.levelGuide.enableOrientationEventListener(false);
        CustomToastHelper.hide(this.owner);

    }

    public void onStop() {
        this.tm.setFragmentStatus(FragmentStatus.STOP);

        this.cameraCtrl.release();
        owner.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        FilterRandomModel.getInstance().saveFilterHistroy();

    }

    /**
     * Hides tooltips before the components tear down their views. It then clears the Rx
     * subscriptions so no screen-height update reaches a destroyed camera UI.
     */
    public void onDestroyView() {
        this.tm.setFragmentStatus(FragmentStatus.DESTROY);
        this.tooltipCtrl.hideAll();
        for (LifeTimeAware ta : this.lifeAwares) {
            ta.onDestroyView();
        }
        subscription.clear();

    }

    public void onDestroy() {
        for (LifeTimeAware ta : this.lifeAwares) {
            ta.onDestroy();
        }
    }

    public void onSaveState(Bundle outState) {
        this.sectionGuide.ctrl.onSaveState(outState);
        stickerSettings.model.onSaveState(outState);
    }

    public void sendEvent(String action) {
        sendEvent(action, null);
    }

    /**
     * The event category depends on the current camera mode: video mode logs under "vdo_tap",
     * anything else under "cmr_tap". The edit mode comes from CameraParam.
     */
    public void sendEvent(String action, String label) {
        NStatHelper.sendEvent(cp.getEditMode(), //
                vm.getCameraMode().isVideo() ? "vdo_tap" : "cmr_tap", //
                action, label);
    }

    /**
     * Closes only the bottom popup, then runs the callback at once on the same thread, so then
     * must not be null.
     */
    public void closeAllPopup(final Runnable then) {
        bottomPopup.ctrl.close();
        then.run();
    }

    LifeTimeAware[] lifeAwares = new LifeTimeAware[0];

    /**
     * Always returns true, so the activity never handles back itself. The event is logged first.
     * The press is then swallowed while any animation runs, goes to the first BackPressable that
     * consumes it, or is swallowed while the camera model says changes are unsafe. Only after all
     * of those does the activity finish, via cameraCtrl's alert check.
     */
    public boolean onBackPressed() {
        sendEvent("backbutton");
        if (AnimatingAwareHelper.isAnimating()) {
            return true;
        }
        for (BackPressable bp : this.backPressables) {
            if (bp.onBackPressed()) {
                return true;
            }
        }
        if (!cm.isSafeToChange()) {
            return true;
        }
        cameraCtrl.runActionAfterCheckingAlert(new Runnable() {
            @Override
            public void run() {
                owner.finish();
            }
        });

        return true;
    }

    /**
     * True only when every condition holds: high original-photo resolution, effective preview
     * capture off, the original section, no live-effect, sticker or live-filter change, and the
     * rear camera. If any one fails, the result is false.
     */
    public boolean needToSaveWithoutFilter() {
        return savePref.getPhotoResolution(SavePreference.PhotoType.ORIGINAL).isHigh() &&//
                !cameraPref.isEffectivePreviewCaptureOn(cm) &&//
                statePref.isOriginalSection() &&//
                !fx2Param.isEdited() &&//
                !vm.liveState.isStickerEdited() &&//
                statePref.getLiveFilterType().isOriginal() &&//
                !tm.cm.isFacingFront();
    }

    /**
     * True while a capture is running, the section guide is on its final shot, or a filter
     * animation plays. Any one of these is enough.
     */
    public boolean isActionInProgress() {
        return cm.isCaptureInProgress()//
                || this.sectionGuide.ctrl.guideInfo.isFinalShot//
                || vm.filterAnimating;
    }

    //------------------------화면 이동 ---------------------------------------------
    @Override
    public void startAlbumActivityFromGesture() {
        startAlbumActivity();
    }

    //앨범으로 이동
    public void startAlbumActivity() {
        Intent intent = new GalleryIntentBuilder.Builder(owner, GalleryType.ALBUM)//
                .isStartWithAnimation(true)//
                .isDirectOpen(true)//
                .isFromCamera(true)//
                .startMode(StartMode.END)//
                .isHideExtraButton(cp.isExternalRequest())//
                .cameraParam(cp)//
                .build();
        // REQ_PICK_PICTURE_FROM_CAMERA_FOR_EDIT is the request code the owning activity has to match in
        // onActivityResult for the album result.
        owner.startActivityForResult(intent, RequestConst.REQ_PICK_PICTURE_FROM_CAMERA_FOR_EDIT);
        owner.overridePendingTransition(R.anim.gallery_start_enter, R.anim.gallery_start_exit);
    }

    /**
     * Logs right away, then posts the handling to the main thread, so the camera release and the
     * warning toast run there whatever thread reported the error.
     */
    @Override
    public void onFatalCameraException(final Exception e) {
        LOG.warn("onFatalCameraException", e);
        MainHandler.handler.post(new Runnable() {
            @Override
            public void run() {
                handleFatalCameraException(e);
            }
        });
    }

    private void handleFatalCameraException(final Exception e) {
        cameraCtrl.release();
        CustomToastHelper.showWarn(owner, R.string.cannot_connect_camera);
    }

    /**
     * Same main-thread hand-off as the fatal case, but the camera stays open and only the error
     * message for messageResId is shown.
     */
    @Override
    public void onException(final int messageResId, final Exception e) {
        LOG.warn("onException", e);
        MainHandler.handler.post(new Runnable() {
            @Override
            public void run() {
                handleException(messageResId, e);
            }
        });
    }

    private void handleException(final int messageResId, final Exception e) {
        CustomToastHelper.showErrorMessage(owner, messageResId, e);
    }

    /**
     * Stores the height on the composer before emitting, so the UI refresh triggered by the
     * subscription reads the new value.
     */
    public void updateScreenHeight(int screenHeight) {
        this.composer.screenHeight = screenHeight;
        screenHeightObservable.onNext(screenHeight);
    }
}
