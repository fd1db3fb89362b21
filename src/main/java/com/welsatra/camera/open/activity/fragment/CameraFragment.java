/*
 * Hosts the camera shooting screen inside a CameraActivity and hands each lifecycle callback on to
 * a TakeCtrl controller. onAttach must run first: it registers the fragment with the activity and
 * keeps the activity's CameraResource and CameraParam. onCreate uses these to build the
 * CameraModel and TakeModel, and onCreateView inflates the layout and builds the controller and
 * the broadcast message helper on top of them. Key and back events are ignored until onCreateView
 * sets the inited flag. Location updates run between onResume and onPause only while the
 * photo-location preference is on. Camera and video permission results are routed back into the
 * controller.
 */
package com.welsatra.camera.open.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welsatra.camera.open.CommonEventDispatcher;
import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.CameraActivity;
import com.welsatra.camera.open.activity.param.CameraParam;
import com.welsatra.camera.open.common.attribute.ViewFindableById;
import com.welsatra.camera.open.common.helper.AnimatingAwareHelper;
import com.welsatra.camera.open.common.helper.GlobalProfileHelper;
import com.welsatra.camera.open.common.model.CameraLaunchType;
import com.welsatra.camera.open.common.preference.SavePreference;
import com.welsatra.camera.open.common.preference.SavePreferenceAsyncImpl;
import com.welsatra.camera.open.common.util.LocationUtil;
import com.welsatra.camera.open.common.util.PermissionHelper;
import com.welsatra.camera.open.crop.helper.CameraResultChainHelper;
import com.welsatra.camera.open.edit.controller.EditRestorable;
import com.welsatra.camera.open.resource.service.ResourceCleanerService;
import com.welsatra.camera.open.shooting.controller.TakeCtrl;
import com.welsatra.camera.open.shooting.controller.TakeModel;
import com.welsatra.camera.open.shooting.model.CameraModel;
import com.welsatra.camera.open.shooting.model.CameraResource;
import com.welsatra.camera.open.shooting.receiver.CliqBroadcastMessageHelper;

import jp.naver.android.common.exception.AssertException;
import jp.naver.android.commons.AppConfig;

public class CameraFragment extends LoggingV4Fragment implements ViewFindableById, EditRestorable {

    /**
     * Inflated in onCreateView; findViewById dereferences it, so view lookups before then would
     * hit null.
     */
    View rootView;

    private TakeModel tm;
    private TakeCtrl tc;

    private CliqBroadcastMessageHelper messageHelper;

    /**
     * Stays false until the first onResume of this instance finishes, so the resource cleaner runs
     * at most once per fragment instance.
     */
    boolean resumedOnceAfterCreated = false;

    private CameraResource cameraResource;
    private CameraParam cameraParam;

    private LocationUtil locationUtil;
    
    /**
     * Set only at the end of onCreateView, after tc exists; the key and back handlers read it so
     * they never reach a null controller.
     */
    private boolean inited = false;

    /**
     * Read on every resume to decide whether location updates should run.
     */
    SavePreference savePreference = SavePreferenceAsyncImpl.instance();

    @Override
    public View findViewById(int id) {
        // Lets controllers that were given this fragment as a ViewFindableById look up views
        // inside its own layout rather than the whole activity.
        return rootView.findViewById(id);
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast and getCameraResource below depend on this, and the fields are filled before
        // super.onAttach so later callbacks can read them.
        AssertException.assertTrue(activity instanceof CameraActivity);
        CameraActivity cameraActivity = (CameraActivity) activity;
        cameraActivity.setCameraFragment(this);
        this.cameraResource = cameraActivity.getCameraResource();
        // getCameraLaunchType reads its value from this param, so it is only usable after attach.
        this.cameraParam = cameraResource.getCameraParam();
        super.onAttach(activity);
    }

    private CameraLaunchType getCameraLaunchType() {
        return cameraParam.getCameraLaunchType();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CameraActivity cameraActivity = (CameraActivity) getActivity();

        // The model shares the activity's bus; TakeModel gets the saved bundle so it can restore
        // its state after recreation.
        CameraModel cm = new CameraModel(cameraActivity, cameraParam, cameraActivity.getBus());
        tm = new TakeModel(cm, cameraResource, savedInstanceState);
        
        GlobalProfileHelper.INSTANCE.tock("CameraFragment.onCreate");
    }
    
    boolean isInited() {
        return inited;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOG.debug("=== CameraFragment.onCreateView ");
        
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.take_main, container, false);
        
        // Controller
        tc = new TakeCtrl(getActivity(), this, tm);
        
        this.savedState = savedInstanceState;
        // The controller needs both tm from onCreate and the inflated rootView, since it takes
        // this fragment for view lookups, so it cannot be built earlier.
        tc.onCreateView(savedState);

        // 이하는 카메라 생성과 관계없이 수정가능한 추가부분
        messageHelper = new CliqBroadcastMessageHelper(getActivity(), tc);

        restoreStateByConfigChanged();
        
        // CameraFragment#onCreateView까지 왔다면 CameraEntryActivity가 사용자에게 보여질 준비가 되었다고 판단.
        CommonEventDispatcher.instance().onEntryActivityReady(getActivity());
        
        // Everything the event handlers touch exists by now.
        inited = true;
        GlobalProfileHelper.INSTANCE.tock("CameraFragment.onCreateView");
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        // The controller's activity-created step runs only after the framework's own handling.
        tc.onActivityCreate();
    }

    @Override
    public void onStart() {
        super.onStart();
        tc.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so a change to the location preference takes effect the next
        // time the screen resumes.
        startGpsLocationUpdateIfNeeded();
        tc.onResume();

        // Root-camera launches only: the first resume runs the cleaner, and every later resume
        // skips it because the flag is set at the end of this method.
        if (this.getCameraLaunchType().isRootCamera() && !resumedOnceAfterCreated) {
            // 사용 했던 리소스들을 리턴한다. (생성 후 첫 onResume에서만)
            ResourceCleanerService.instance().run();
        }

        // Paired with unregister in onPause, so the receiver is only active while the fragment is
        // resumed.
        messageHelper.register();
        resumedOnceAfterCreated = true;
    }

    @Override
    public void onPause() {
        // Teardown runs in roughly the reverse order of onResume, and super.onPause comes last.
        stopGpsLocationUpdate();
        messageHelper.unregister();
        tc.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        tc.onStop();
    }

    /**
     * Returns true to consume the key and false to let the host handle it. Before init the answer
     * is false. While the event disabler is active the key is swallowed. When the sticker sound
     * model reports a sound the key is left to the host. Otherwise the camera controller decides.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!this.isInited()) {
            return false;
        }
        if (tc.eventDisabler.activated) {
            return true;
        }

        if (tc.stickerSound.model.hasSound()) {
            return false;
        }
        return this.tc.cameraCtrl.processOnKeyDown(keyCode, event);
    }

    /**
     * Same decision order as onKeyDown, so a key's down and up events are treated alike.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!this.isInited()) {
            return false;
        }
        if (tc.eventDisabler.activated) {
            return true;
        }

        if (tc.stickerSound.model.hasSound()) {
            return false;
        }
        return this.tc.cameraCtrl.processOnKeyUp(keyCode, event);
    }

    /**
     * Before init it returns false so the host can fall back to its default back handling; after
     * init the controller decides.
     */
    public boolean onBackPressed() {
        if (!this.isInited()) {
            return false;
        }

        return tc.onBackPressed();
    }

    private Intent getIntent() {
        return getActivity().getIntent();
    }

    /**
     * A null activity means the fragment is detached. Callers use this check to skip work that
     * needs the activity.
     */
    public boolean isFragmentAttached() {
        if (getActivity() == null) {
            LOG.warn("isFragmentAttached return false");
            return false;
        }
        return true;
    }

    @Override
    public void restoreStateByConfigChanged() {
    }

    @Override
    public Bundle saveStateByConfigChanged() {

        // Returns null in two cases: when the fragment is detached, and when the camera resource
        // has a live reset reserved. Otherwise it fills a fresh bundle with the same data
        // onSaveInstanceState writes.
        if (!isFragmentAttached()) {
            return null;
        }

        if (cameraResource.isLiveResetReserved()) {
            LOG.warn("=== saveStateByConfigChanged is skipped since live reset reserved  ===");
            return null;
        }
        
        Bundle bundle = new Bundle();
        onSaveInstanceState(bundle);
        return bundle;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // tc can be null when onCreateView never ran, so the guard avoids a null dereference; the
        // static animation helper is cleared either way.
        if (tc != null) {
            tc.onDestroyView();
        }
        AnimatingAwareHelper.clear();
    }

    @Override
    public void onDestroy() {
        // Guarded for the same reason as in onDestroyView.
        if (tc != null) {
            tc.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // tm is created in onCreate and can be saved unconditionally; tc exists only once the view
        // has been created.
        tm.onSaveState(outState);
        if (tc != null) {
            tc.onSaveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    private Bundle savedState;

    // GPS 위치 정보 처리
    
    private void startGpsLocationUpdateIfNeeded() {
        // With the preference off, running updates are stopped and the helper is dropped, so
        // turning it back on later builds a new one. With it on, the helper is created lazily and
        // started.
        if (!savePreference.isTakenPhotoGPSInfoSaving()) {
            stopGpsLocationUpdate();
            locationUtil = null;
            return;
        }
        if (locationUtil == null) {
            locationUtil = new LocationUtil();
        }
        locationUtil.startLocationUpdates();
    }

    private void stopGpsLocationUpdate() {
        // No-op when updates were never started, which keeps onPause free of null checks.
        if (locationUtil == null) {
            return;
        }
        locationUtil.stopLocationUpdates();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The detailed trace is built and logged only in debug builds.
        if (AppConfig.isDebug()) {
            LOG.debug(String.format("== onActivityResult (%s), (%s), %d, %d, %s", this, getActivity(), requestCode, resultCode, intent));
        }

        // Results that arrive after detach are dropped because the chain helper needs a live
        // activity.
        if (!isFragmentAttached()) {
            return;
        }
        new CameraResultChainHelper(getActivity()).onActivityResultAtCamera(requestCode, resultCode, intent);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each of the three outcomes counts down permissionLatch, so whatever waits on it is
        // released whatever the user chooses. On success the permission flag is set before the
        // countdown, so the waiter sees it. On failure the activity is finished.
        if (requestCode == PermissionHelper.Entry.CAMERA.getRequestCode()) {
            tc.cm.setShowPermissionDialog(false);
            new PermissionHelper.PermissionResultHandler(getActivity(), PermissionHelper.Entry.CAMERA, grantResults)
                    .successAction(new Runnable() {
                        @Override
                        public void run() {
                            tc.tm.cm.setCameraPermission(true);
                            tc.cameraCtrl.permissionLatch.countDown();
                        }
                    })
                    .failedAction(new Runnable() {
                        @Override
                        public void run() {
                            tc.cameraCtrl.permissionLatch.countDown();
                            getActivity().finish();
                        }
                    })
                    .settingAction(new Runnable() {
                        @Override
                        public void run() {
                            tc.cameraCtrl.permissionLatch.countDown();
                        }
                    })
                    .run();
        } else if (requestCode == PermissionHelper.Entry.VIDEO_RECORD.getRequestCode()) {
            // Recording is toggled in both outcomes. On failure, audio is first disabled and its
            // permission check is marked done, so recording starts without sound.
            new PermissionHelper.PermissionResultHandler(getActivity(), PermissionHelper.Entry.VIDEO_RECORD, grantResults)
                    .successAction(new Runnable() {
                        @Override
                        public void run() {
                            tc.videoCtrl.toggleRecord();
                        }
                    })
                    .failedAction(new Runnable() {
                        @Override
                        public void run() {
                            tc.videoModel.setDisableAudio(true);
                            tc.videoModel.setCheckDoneAudioPermission(true);
                            tc.videoCtrl.toggleRecord();
                        }
                    })
                    .run();
        }
    }
}
