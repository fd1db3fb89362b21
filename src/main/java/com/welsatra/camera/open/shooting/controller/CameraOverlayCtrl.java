/*
 * Runs the zoom and exposure slider overlays on the camera preview, and routes out-focus gestures
 * from fx2Ctrl to the focus and overlay logic. onReady finds the views, wires the slider listeners
 * and registers this object with the camera model. It then sets inited and calls refresh. User
 * drags go to cameraCtrl, and model callbacks push values back into the sliders. A slider is shown
 * only while enabled() holds and its popup rules allow it, and it stays up only if its preference
 * is on. Otherwise it fades out through a Handler-posted AlphaAnimation. Bus events for
 * ready-to-shoot and popup status rerun refresh.
 */
package com.welsatra.camera.open.shooting.controller;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.attribute.ViewFindableById;
import com.welsatra.camera.open.common.preference.CameraPreference;
import com.welsatra.camera.open.common.preference.CameraPreferenceAsyncImpl;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.camera.open.common.widget.OutFocusView;
import com.welsatra.camera.open.shooting.live.controller.LiveFx2Ctrl;
import com.welsatra.camera.open.shooting.model.CameraModel;
import com.welsatra.camera.open.shooting.model.CameraModelIntf;
import com.welsatra.camera.open.shooting.model.OnCameraStateChangedListener;
import com.welsatra.camera.open.shooting.model.OnZoomChangedListener;
import com.welsatra.camera.open.shooting.model.Orientation;
import com.welsatra.camera.open.shooting.model.PopupType;
import com.welsatra.camera.open.shooting.widget.CustomSeekBar;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.squareup.otto.Subscribe;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class CameraOverlayCtrl extends BaseCtrl implements OnZoomChangedListener, OnCameraStateChangedListener {
	private static final LogObject LOG = new LogObject("CameraCtrl");
	/**
	 * Used as the animation start offset, so a slider stays opaque for 1500 ms and then fades over
	 * FADE_OUT_DURATION (500 ms), hiding about 2000 ms after the fade is posted.
	 */
	static final int FADE_OUT_DELAY = 1500;
	static final int FADE_OUT_DURATION = 500;

	CameraModel cm;
	CameraCtrl cameraCtrl;
	public CustomSeekBar zoomSeekBar;
	public CustomSeekBar exposureSeekBar;

	private CameraTouchCtrlLayout controlLayout;

	/**
	 * True only inside showZoomControlForAWhile and showExposureControlForAWhile. While it is
	 * true, updateSeekBarVisibility asks a slider it makes visible to highlight itself.
	 */
	private boolean highlightedForAWhile;

	private LiveFx2Ctrl fx2Ctrl;

	private FocusCtrl focusCtrl;

	/**
	 * False until the end of onReady. The hide methods and onOrientation check it because the
	 * views and model fields are null before then.
	 */
	boolean inited = false;

	/**
	 * While an out-focus drag transaction is open, the overlay is hidden. After fx2Ctrl commits,
	 * the overlay is shown again.
	 */
	OutFocusView.OnCustomGestureListener customGestureListener = new OutFocusView.OnCustomGestureListener() {

		@Override
		public void onBeginTransaction() {
			fx2Ctrl.beginTransaction();
			hide();
			LiveFx2Ctrl.sendEvent("outfocusdrag");
		}

		@Override
		public void onEndTransaction() {
			fx2Ctrl.commit();
			show();
		}

		@Override
		public void onViewInited() {
			fx2Ctrl.onViewInited();
		}

		@Override
		public void onFirstTouchDown() {

		}

		@Override
		public void onAdjusted() {
			fx2Ctrl.onParamAdjusted();
		}

		@Override
		public void onFocusCenterChanged(boolean selectedByDragAction) {
			fx2Ctrl.onFocusCenterChanged(selectedByDragAction);
		}

		@Override
		public void onOutFocusCenterChangedByUser() {
			// Copies the out-focus center the user picked into the focus controller, so focusing
			// follows the same point.
			focusCtrl.setGlobalFocusCenter(fx2Ctrl.getGlobalFocusCenter());
		}

		@Override
		public void onTapUp() {
			LiveFx2Ctrl.sendEvent("outfocustap");
		}
	};

	private ViewFindableById vf;
	private CameraPreference pref = CameraPreferenceAsyncImpl.instance();

	public CameraOverlayCtrl(TakeCtrl ctrl) {
		super(ctrl);
	}

	@Override
	public void onReady() {
		super.onReady();

		// Needs tc's cameraCtrl, cm and vf to be set first. controlLayout must be found before
		// initExposure and initZoom, because both add touch consumers to it.
		cameraCtrl = tc.cameraCtrl;
		focusCtrl = cameraCtrl.getFocusCtrl();
		cm = tc.cm;
		vf = tc.vf;
		
		controlLayout = (CameraTouchCtrlLayout) vf.findViewById(R.id.center_control_layout);
		
		initExposure(vf);
		initZoom(vf, cameraCtrl);
		
		controlLayout.setController(tc);
		initTouch();
		
		// Set before refresh, because refresh goes through enabled() and the hide methods, and
		// both return early while inited is false.
		this.inited = true;
		refresh();
		
	}

	private void initTouch() {
		fx2Ctrl = tc.fx2Ctrl;
		fx2Ctrl.gestureControl.touchConsumable = controlLayout;
		fx2Ctrl.setOnCustomGestureListener(customGestureListener);
	}

	public void show() {
		tc.takeSurface.showControl(true);
	}

	public void hide() {
		tc.takeSurface.showControl(false);
	}

	private void refreshExposureView() {
		// Hiding first drops any queued fade and running animation. After the range and value are
		// reset, the slider comes back only if its preference is on.
		hideExposureControl();
		exposureSeekBar.setMax(cm.getMaxZeroBasedExposure());
		if (cm.isExposureZeroProgressPadded()) {
			// With padding, the tick sits at the midpoint. For example, a max of 12 puts the tick
			// at 6.
			exposureSeekBar.setTickProgress(cm.getMaxZeroBasedExposure() / 2);
		}

		exposureSeekBar.setProgress(cm.getZeroBasedExposure(), false);
		// An exposure index other than 0 gets the skin accent color, and index 0 gets white. The
		// zoom slider uses the same rule for zoom 0.
		updateSeekBarColor(exposureSeekBar, cm.getExposureIndex() != 0);
		if (pref.isExposureOn()) {
			showExposureControl();
		}
		
	}
	
	private void initExposure(ViewFindableById vf) {
		exposureSeekBar = (CustomSeekBar) vf.findViewById(R.id.exposure_seek_bar);
		controlLayout.addTouchConsumer(new CameraTouchCtrlLayout.TouchConsumer((View) exposureSeekBar.getParent(), exposureSeekBar));
		exposureSeekBar.setOnSeekBarChangeListener(new CustomSeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(CustomSeekBar seekBar) {
				NStatHelper.sendEvent(CameraOverlayCtrl.this.tc.cp.getEditMode(), "cmr_tap", "exposureslider");
				hideExposureControlWithDelay();
			}

			@Override
			public void onStartTrackingTouch(CustomSeekBar seekBar) {
				showExposureControl();
			}

			@Override
			public void onProgressChanged(CustomSeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags go to cameraCtrl. The model-driven setProgress calls in
				// onExposureChanged and refresh pass false, so they don't loop back into the
				// camera.
				if (fromUser) {
					cameraCtrl.setZeroBasedExposure(progress);
				}
			}

			@Override
			public void onUpdatePopup(CustomSeekBar seekBar, TextView textView) {
				textView.setText(cm.getExposureString());
			}
		});
		// Makes onExposureChanged run on model state changes, which keeps the slider in sync when
		// exposure changes elsewhere.
		cm.setOnStateChangedListener(this);
	}

	private void initZoom(ViewFindableById vf, final CameraCtrl cameraCtrl) {
		zoomSeekBar = (CustomSeekBar) vf.findViewById(R.id.zoom_seek_bar);
		controlLayout.addTouchConsumer(new CameraTouchCtrlLayout.TouchConsumer((View) zoomSeekBar.getParent(), zoomSeekBar));
		zoomSeekBar.setOnSeekBarChangeListener(new CustomSeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(CustomSeekBar seekBar) {
				NStatHelper.sendEvent(CameraOverlayCtrl.this.tc.cp.getEditMode(), "cmr_tap", "slider");
				hideZoomControlWithDelay();
			}

			@Override
			public void onUpdatePopup(CustomSeekBar seekBar, TextView textView) {
				textView.setText(cm.getZoomString());
			}

			@Override
			public void onStartTrackingTouch(CustomSeekBar seekBar) {
				showZoomControl();
			}

			@Override
			public void onProgressChanged(CustomSeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					cameraCtrl.setZoom(progress);
				}
			}
		});
		// Makes onZoomChanged run for zoom changes from any source, such as pinch zoom.
		cm.registerOnZoomChangedListener(this);
	}

	private void enableZoomControl(boolean enable) {
		if (AppConfig.isDebug())
			LOG.debug("enableZoomControl " + enable);
		// Clearing the flag before clearAnimation makes an interrupted fade's onAnimationEnd skip
		// its hide. Without it, showing the slider mid-fade would hide it again at once.
		zoomFadeOutStarted = false;
		updateSeekBarVisibility(zoomSeekBar, enable, fadeOutZoomRunnable);
	}

	private void updateSeekBarVisibility(CustomSeekBar seekBar, boolean enabled, Runnable runnable) {
		// Drops a fade that was posted but hasn't started, and stops a running one. A hide queued
		// earlier therefore can't override this visibility change.
		handler.removeCallbacks(runnable);
		seekBar.clearAnimation();

		seekBar.setVisibility(enabled ? View.VISIBLE : View.GONE);
		if (enabled && highlightedForAWhile) {
			seekBar.setHighlightedForAWhile();
		}
		((View) seekBar.getParent()).setVisibility(enabled ? View.VISIBLE : View.GONE);

	}

	void refreshZoomView() {
		hideZoomControl();

		zoomSeekBar.setMax(cm.getMaxZoom());
		zoomSeekBar.setProgress(cm.getZoom(), false);
		updateSeekBarColor(zoomSeekBar, cm.getZoom() != 0);

		if (pref.isZoomOn()) {
			showZoomControl();
		}
	}

	private void updateSeekBarColor(CustomSeekBar seekBar, boolean activated) {
		seekBar.setColor(activated ? SkinHelper.getColorFromAttr(R.attr.color_cm01_06) : Color.WHITE);
	}

	@Override
	public void onZoomChanged(int from, int to) {

		// Ignored while the camera isn't ready. refresh resyncs the slider once the ready status
		// event arrives.
		if (!enabled()) {
			return;
		}

		zoomSeekBar.setProgress(cm.getZoom(), false);
		updateSeekBarColor(zoomSeekBar, cm.getZoom() != 0);
	}

	// ------------------------------------------------------------------------
	// control ability

	private boolean isAbleToShowExposureControl() {
		
		if (!enabled()) {
			return false;
		}
		
		// Exposure is hidden while a sticker popup is open. Zoom, below, is also hidden while a
		// filter popup is open.
		return !tc.vm.getPopupType().isSticker() && cm.isExposureSupported();
	}

	private boolean isAbleToShowZoomControl() {
		
		if (!enabled()) {
			return false;
		}
		
		return !tc.vm.getPopupType().isSticker() && !tc.vm.getPopupType().isFilter() && cm.isZoomSupported();
	}

	// --------------------------------- zoom -------------------------

	public void showZoomControl() {
		if (!isAbleToShowZoomControl()) {
			return;
		}

		enableZoomControl(true);
	}

	public void hideZoomControl() {
		
		if (!inited) {
			return;
		}
		enableZoomControl(false);
	}

	public void hideZoomControlWithDelay() {

		// No fade when the preference keeps zoom visible, or when the slider is already hidden, so
		// nothing is queued for an invisible view.
		if (pref.isZoomOn()) {
			return;
		}

		if (!inited) {
			return;
		}

		if (!cm.isZoomSupported()) {
			return;
		}

		if (zoomSeekBar.getVisibility() != View.VISIBLE) {
			return;
		}

		LOG.debug("hideZoomControlWithDelay");
		// Removing before posting leaves at most one queued fade. The post itself has no delay,
		// since the 1500 ms wait comes from the animation's start offset.
		handler.removeCallbacks(fadeOutZoomRunnable);
		handler.post(fadeOutZoomRunnable);
	}

	/**
	 * The Handler binds to the Looper of the thread that constructs this controller, so the fade
	 * runnables run on that thread.
	 */
	Handler handler = new Handler();
	boolean zoomFadeOutStarted = false;
	boolean exposureFadeOutStarted = false;

	void fadeOutZoomControl() {
		LOG.debug("fadeOutZoomControl BEGIN");

		Animation fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setStartOffset(FADE_OUT_DELAY);
		fadeOut.setDuration(FADE_OUT_DURATION);
		zoomSeekBar.startAnimation(fadeOut);
		fadeOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Set when the fade actually begins. enableZoomControl resets it to false, which
				// marks the animation as cancelled for onAnimationEnd.
				zoomFadeOutStarted = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				LOG.debug("fadeOutZoomControl END");
				if (zoomFadeOutStarted) {
					// animation has not canceled
					hideZoomControl();
				}
			}
		});
	}

	Runnable fadeOutZoomRunnable = new Runnable() {
		@Override
		public void run() {
			fadeOutZoomControl();
		}
	};

	private void fadeOutExposureControl() {
		LOG.debug("fadeOutExposureControl BEGIN");

		Animation fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setStartOffset(FADE_OUT_DELAY);
		fadeOut.setDuration(FADE_OUT_DURATION);
		exposureSeekBar.startAnimation(fadeOut);
		fadeOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Same cancellation scheme as the zoom fade: enableExposureControl clears this
				// flag.
				exposureFadeOutStarted = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				LOG.debug("fadeOutExposureControl END");
				if (exposureFadeOutStarted) {
					// animation has not canceled
					hideExposureControl();
				}
			}
		});
	}

	Runnable fadeOutExposureRunnable = new Runnable() {
		@Override
		public void run() {
			fadeOutExposureControl();
		}
	};

	// --------------------------------- orientation ------------------------

	@Subscribe
	public void onOrientation(Orientation orientation) {

		// The sliders are null before onReady, so orientation events arriving early are dropped.
		// The next event rotates them.
		if (!inited) {
			return;
		}

		zoomSeekBar.setOrientation(orientation.degree, true);
		exposureSeekBar.setOrientation(orientation.degree, true);
	}

	// --------------------------------- exposure -------------------------

	public void showExposureControl() {
		if (!isAbleToShowExposureControl()) {
			return;
		}
		enableExposureControl(true);
	}

	public void hideExposureControl() {
		
		if (!inited) {
			return;
		}

		enableExposureControl(false);
	}

	public void hideExposureControlWithDelay() {

		if (pref.isExposureOn()) {
			return;
		}

		if (!inited) {
			return;
		}

		if (!cm.isExposureSupported()) {
			return;
		}

		if (exposureSeekBar.getVisibility() != View.VISIBLE) {
			return;
		}

		LOG.debug("hideExposureControlWithDelay");
		handler.removeCallbacks(fadeOutExposureRunnable);
		handler.post(fadeOutExposureRunnable);
	}

	private void enableExposureControl(boolean enable) {
		if (AppConfig.isDebug())
			LOG.debug("enableExposureControl " + enable);
		exposureFadeOutStarted = false;
		updateSeekBarVisibility(exposureSeekBar, enable, fadeOutExposureRunnable);
	}

	@Override
	public void onExposureChanged() {
		if (!enabled()) {
			return;
		}

		exposureSeekBar.setProgress(cm.getZeroBasedExposure(), false);
		updateSeekBarColor(exposureSeekBar, cm.getExposureIndex() != 0);
	}

	// --------------------------------------------------------------------

	public void showOverlayControlForAWhile() {

		showZoomControlForAWhile();
		showExposureControlForAWhile();
	}

	public void hideOverlayControlWithDelay() {

		hideZoomControlWithDelay();
		hideExposureControlWithDelay();
	}

	// --------------------------------- ready status ------------------------

	public boolean enabled() {
		// Every show path and model callback goes through this check: the controller must be
		// initialized and the camera must report it is ready to shoot.
		return inited && tc.cm.isReadyToShot();
	}

	/**
	 * Otto bus subscriber. A change in ready status recomputes touch enablement and both slider
	 * views.
	 */
	@Subscribe
	public void onStatus(CameraModelIntf.ReadyToShotStatus o) {
		refresh();
	}

	@Subscribe
	public void onStatus(PopupType.PopupOpenStatus o) {
		refresh();
	}

	// --------------------------------------------------------------------

	public CameraTouchCtrlLayout getTouchControlLayout() {
		return controlLayout;
	}

	public void setZoomedByPinch(boolean pinched) {

		// Pinch zoom drives the zoom slider's start and stop tracking, so a pinch shows and ends
		// the slider like a drag on it.
		if (pinched) {
			zoomSeekBar.onStartTrackingTouch();
		} else {
			zoomSeekBar.onStopTrackingTouch();
		}
	}

	public void refresh() {
		// Touch on the control layout follows enabled(). The highlight flag is cleared so a
		// refresh never highlights a slider.
		controlLayout.setEnabled(enabled());
		setHighlightedForAWhile(false);
		refreshView();
	}

	private void setHighlightedForAWhile(boolean highlightedForAWhile) {
		this.highlightedForAWhile = highlightedForAWhile;
	}
	
	void refreshView() {
		refreshZoomView();
		refreshExposureView();
	}

	public void showZoomControlForAWhile() {
		// The flag is true only for the show call, so only that call highlights the slider.
		// hideZoomControlWithDelay then queues the fade unless the zoom preference keeps the
		// slider on.
		setHighlightedForAWhile(true);
		showZoomControl();
		hideZoomControlWithDelay();
		setHighlightedForAWhile(false);
	}

	public void showExposureControlForAWhile() {
		setHighlightedForAWhile(true);
		showExposureControl();
		hideExposureControlWithDelay();
		setHighlightedForAWhile(false);
	}

	public void hideAlbumStater() {
		controlLayout.resetAlbumStarter();
	}
	
	public void update() {
		// Passes the take controller to each slider's update.
		exposureSeekBar.update(tc);
		zoomSeekBar.update(tc);
	}
}
