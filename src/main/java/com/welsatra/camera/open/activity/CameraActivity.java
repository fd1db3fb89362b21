/*
 * Hosts the camera screen. The static starters put a CameraParam into the intent under "camera".
 * onCreate rebuilds it through buildCameraParam, gives it to a shared CameraResource and, on a
 * fresh start, places a CameraFragment in camera_container. Back presses, key events and activity
 * results go first to any share screen found by tag, then to the camera fragment, and only then to
 * the default handling. A MainThreadBus is registered in onCreate and unregistered in onDestroy;
 * it carries ScreenHeightEvent whenever the galaxy view's vertical bounds change.
 */
package com.welsatra.camera.open.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.welsatra.camera.open.CommonEventDispatcher;
import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.fragment.CameraFragment;
import com.welsatra.camera.open.activity.param.CameraParam;
import com.welsatra.camera.open.common.attribute.BusAware;
import com.welsatra.camera.open.common.helper.GlobalProfileHelper;
import com.welsatra.camera.open.common.helper.NStatExecHelper;
import com.welsatra.camera.open.common.helper.NewMarkHelper;
import com.welsatra.camera.open.common.otto.MainThreadBus;
import com.welsatra.camera.open.common.preference.BasicPreferenceAsyncImpl;
import com.welsatra.camera.open.common.preference.SavePreferenceAsyncImpl;
import com.welsatra.camera.open.common.preference.TooltipPreferenceAsyncImpl;
import com.welsatra.camera.open.common.push.PushRegisterEx;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.tooltip.TooltipCtrl;
import com.welsatra.camera.open.common.util.LocationUtil;
import com.welsatra.camera.open.common.util.LowProfileModeUtil;
import com.welsatra.camera.open.share.fragment.VideoSaveFragment;
import com.welsatra.camera.open.shooting.model.CameraResource;
import com.welsatra.camera.open.shooting.record.model.VideoModel;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.util.DeviceUtils;
import com.welsatra.common.android.utils.widget.CustomAlertDialog;
import com.squareup.otto.Bus;

import jp.naver.android.commons.lang.LogObject;

public class CameraActivity extends BaseFragmentActivity implements BusAware {

	/**
	 * checkTooltip increments the stored count before comparing it. Stored counts 0 to 3 become 1
	 * to 4 and are saved; a stored 4 becomes 5, which clears the flag and shows the dialog
	 * instead.
	 */
	static final int HOME_ALERT_MAX = 5; // 홈 설정 알림 최대 노출 횟수

	static CommonEventDispatcher dispatcher = CommonEventDispatcher.instance();
	public static final LogObject LOG = new LogObject("njapp");

	CameraResource cameraResource = new CameraResource();
	/**
	 * Set once in onCreate by the overridable buildCameraParam.
	 */
	CameraParam cameraParam;
	
	private TooltipCtrl tooltipCtrl;
	private CameraFragment cameraFragment = null;
	/**
	 * True only between onResume and onPause; the key handlers drop input while it is false.
	 */
	private boolean isForeground = false;

	/**
	 * Posted on this activity's bus with the galaxy view's new height.
	 */
	public class ScreenHeightEvent {
		private int value;

		public int getValue(){ return value; }

		public ScreenHeightEvent(int _value){
			value=_value;
		}
	}

	/**
	 * Camera 실행
	 *
	 * @param activity    호출하는 activity
	 * @param buildCamera camera 실행에 필요한 각종 parameter
	 */
	public static void startActivity(Activity activity, CameraParam buildCamera) {

		Intent intent = new Intent(activity, CameraActivity.class);
		intent.putExtra("camera", buildCamera);
		activity.startActivity(intent);
	}
	public static void startActivityForResult(Activity activity, CameraParam buildCamera, int requestCode) {

		Intent intent = new Intent(activity, CameraActivity.class);
		intent.putExtra("camera", buildCamera);
		activity.startActivityForResult(intent, requestCode);
	}
	public static void startActivityForResult(Fragment fragment, CameraParam buildCamera, int requestCode) {

		Intent intent = new Intent(fragment.getActivity(), CameraActivity.class);
		intent.putExtra("camera", buildCamera);
		fragment.startActivityForResult(intent, requestCode);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Paired with the unregister in onDestroy; the bus field already exists because field
		// initializers run before onCreate.
		bus.register(this);

		// Starts a profile timing that the tock at the end of onCreate closes.
		GlobalProfileHelper.INSTANCE.tick();

		cameraParam = buildCameraParam();

		// A non-null bundle means the activity is being recreated, so the exec stat is sent only
		// on a real launch.
		if (savedInstanceState == null ? true : false) {
			NStatExecHelper.sendEvent(this, savedInstanceState, NStatExecHelper.ExecType.CAMERA);
		}
		
		cameraResource.setCameraParam(cameraParam);
		
		// activity stared
		dispatcher.onEntryActivityStarted(this);

		boolean galleryDisabled = cameraParam.getCameraLaunchType().isGalleryDisabled();

		cameraResource.setLineGalleryEnabled(!galleryDisabled);

		// super.onCreate runs only after the resource is configured and the dispatcher has been
		// notified.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.camera_main);

		// Needs the decor view, so it must come after setContentView.
		tooltipCtrl = new TooltipCtrl(this, getWindow().getDecorView());
		
		// also Resource must has new TooltipMgr instance
		cameraResource.setTooltipCtrl(tooltipCtrl);
		
		// On recreation the fragment manager restores its own fragments, so no new one is added.
		// cameraFragment then stays null until setCameraFragment is called, and isFragmentReady
		// reports false.
		if (savedInstanceState == null) {

			initCameraFragment();

		}
		
		checkTooltip(savedInstanceState == null);
		
		GlobalProfileHelper.INSTANCE.tock("CameraActivity.onCreate");

		NewMarkHelper.instance().runVersionUpdateIfNotLoaded();


		galaxyView = findViewById(R.id.galaxy_view);
		// Runs on every layout pass but acts only when top or bottom moved. For example, top 0 and
		// bottom 1920 store a height of 1920 and post it.
		galaxyView.addOnLayoutChangeListener(
				(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) ->
				{

					if (top != oldTop || bottom != oldBottom ) {
						DeviceUtils.setExtendableDisplayHeight(bottom - top);
						getBus().post(new ScreenHeightEvent(DeviceUtils.getExtendableDisplayHeight()));
					}

		});

	}


	/**
	 * The home alert is considered only for a home-camera launch and only on a fresh create.
	 */
	private void checkTooltip(boolean first) {
		if (cameraParam.getCameraLaunchType().isHomeCamera() == false)
			return; // 홈 카메라 아니면, 보여줄 필요 없음
		if (!first)
			return; // 생성 때만 보여줌

		TooltipPreferenceAsyncImpl tooltipPref = TooltipPreferenceAsyncImpl.instance();
		// The same key 5000 is used for the flag and for the count.
		if (tooltipPref.getNeedToShowTooltipFlag(5000)) {
			int shownCount = tooltipPref.pref.getCheckedTooltipCount(5000);
			shownCount++;
			if (shownCount < HOME_ALERT_MAX) {
				tooltipPref.pref.updateCheckedTooltipCount(5000, shownCount);
			} else {
				// The flag is cleared before the dialog is shown, so after this launch the counter
				// path is skipped while the flag stays clear. Choosing OK turns the use-home flag
				// off.
				tooltipPref.clearNeedToShowTooltipFlag(5000);
				new CustomAlertDialog.Builder(this).contentText(R.string.camera_home_alert_message).negativeText(R.string.cancel).positiveText(R.string.camera_home_ok)
						.positiveListener(new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								NStatHelper.sendEvent("hom_mem", "defaultcameraok");
								BasicPreferenceAsyncImpl.instance().setUseHomeFlag(false);
							}

						}).negativeListener(new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								NStatHelper.sendEvent("hom_mem", "defaultcameracancel");
							}

						}).titleStyle(StyleGuide.FG04_01).cancelable(false).show();
			}
		}
	}

	/**
	 * Hook that subclasses override to adjust the parameters parsed from the intent.
	 */
	protected CameraParam buildCameraParam() {
		return CameraParam.build(getIntent());
	}

	@Override
	protected void onResume() {
		
		LowProfileModeUtil.setup(this);
		super.onResume();
		isForeground = true;
		
		GlobalProfileHelper.INSTANCE.tock("CameraActivity.onResume");
		NStatHelper.sendAppStart();

		// While this activity is shown, the hardware volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
	
		// Back handling goes in this order: the share-more screen is popped; the video save screen
		// is asked first and popped if it declines; the camera fragment is asked; otherwise the
		// default handling runs.
		Fragment findFragmentByTag = getSupportFragmentManager().findFragmentByTag("ShareMoreFragment");
		if(findFragmentByTag != null) {
			getSupportFragmentManager().popBackStack();
			return;
		}

		VideoSaveFragment vsFragment = getVideoShareFragment();
		if (vsFragment != null) {
			boolean handed = vsFragment.onBackPressed();
			if (handed == false)
				getSupportFragmentManager().popBackStack();
			return;
		}

		if (isFragmentReady() == true && cameraFragment.onBackPressed() == true)
			return;
		
		super.onBackPressed();
	}

	@Override
	public void finish() {
			
		super.finish();
	}

	private void initCameraFragment() {
		Bundle bundle = new Bundle();
		// replace removes whatever already sits in camera_container.
		bundle.putInt("keyid", 0);
		cameraFragment = new CameraFragment();
		cameraFragment.setArguments(bundle);
		
		getSupportFragmentManager().beginTransaction().replace(R.id.camera_container, cameraFragment).commit();
	}

	public void initVideoEndFragment(VideoModel videoEnd) {

		Location location = null;
		// Location is looked up only when GPS saving is enabled; otherwise null is passed.
		if (SavePreferenceAsyncImpl.instance().isTakenPhotoGPSInfoSaving()) {
			location = new LocationUtil().getCurrentLocation();
		}

		VideoSaveFragment videoSaveFragment = VideoSaveFragment.newInstance(videoEnd, location);

		// The tag and back-stack name "VideoShare" are what getVideoShareFragment looks up for the
		// back and key routing.
		getSupportFragmentManager().beginTransaction().
				setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out).
				replace(R.id.camera_container, videoSaveFragment, "VideoShare").
				addToBackStack("VideoShare").commit();

	}


	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
	}
	
	@Override
	protected void onDestroy() {
		
		// Unregisters before teardown so no bus event reaches a destroyed activity.
		bus.unregister(this);
		
		PushRegisterEx.instance().release();

		super.onDestroy();
	}

	private View galaxyView;
	public void onUserInteraction() {
		super.onUserInteraction();
		// Any touch or key input hides every visible tooltip.
		tooltipCtrl.hideAll();
	}

	private boolean isForeground() {
		// Key input is handled only while the activity is resumed and a camera fragment is known.
		return isForeground && isFragmentReady();
	}

	/*
	 * Enter 키는 카메라 키로 바꿔서 전달.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		
	    if (KeyEvent.KEYCODE_ENTER == event.getKeyCode()) {
	        // The new KeyEvent keeps only the action; the repeat count and meta state reset to
	        // zero.
	        return super.dispatchKeyEvent(new KeyEvent(event.getAction(), KeyEvent.KEYCODE_CAMERA));
	    }

		return super.dispatchKeyEvent(event);
	}

	private VideoSaveFragment getVideoShareFragment() {
		// Returns null when no video save screen is present.
		Fragment shareFrag = getSupportFragmentManager().findFragmentByTag("VideoShare");

		return (VideoSaveFragment) shareFrag;
	}

	private boolean isVideoShare() {
		return getVideoShareFragment() != null;
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Returning false leaves the event unhandled without calling super.
		if (isForeground() == false)
			return false;

		// While the video save screen is present, the camera fragment is bypassed.
		if (isVideoShare() == true)
			return super.onKeyUp(keyCode, event);

		if (cameraFragment.onKeyUp(keyCode, event) == true)
			return true;

		return super.onKeyUp(keyCode, event);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (isForeground() == false)
			return false;

		if (isVideoShare() == true)
			return super.onKeyDown(keyCode, event);

		if (cameraFragment.onKeyDown(keyCode, event) == true)
			return true;

		return super.onKeyDown(keyCode, event);
	}

	
	public CameraResource getCameraResource() {
		return cameraResource;
	}
	
	private boolean isFragmentReady() {
		return cameraFragment != null;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// pass it to fragment (CameraFragment).
		if (isFragmentReady())
			cameraFragment.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	public Fragment getCameraFragment() {
		return cameraFragment;
	}

	private Bus bus = new MainThreadBus();

	@Override
	public Bus getBus() {
		return bus;
	}
	/**
	 * Lets a restored fragment reattach itself after recreation, when onCreate does not create
	 * one.
	 */
	public void setCameraFragment(CameraFragment _cameraFragment){
		cameraFragment = _cameraFragment;
	}

}
