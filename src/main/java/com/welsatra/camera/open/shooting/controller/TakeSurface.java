/*
 * Sets up the camera preview surface and the overlay guides drawn over it. ViewEx looks up its
 * views in onCreate and reports surface creation and destruction to the camera controller as a
 * readiness flag. It refreshes the timer text and the touch, level and grid guides on ready and on
 * bus events for ready-to-shot status and camera mode. Ctrl fades a mask view in and out as a
 * transition, holding the view model's animating flag for the whole run. Constructing ViewEx
 * registers it as tc.takeSurface, which Ctrl uses to reach the mask.
 */
package com.welsatra.camera.open.shooting.controller;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.helper.AlphaAnimatorHelper;
import com.welsatra.camera.open.common.widget.LiveTouchInterceptableLayout;
import com.welsatra.camera.open.shooting.model.CameraModelIntf;
import com.welsatra.camera.open.shooting.model.Orientation;
import com.welsatra.camera.open.shooting.widget.LevelView;
import com.welsatra.common.android.utils.helper.EndAnimatorListener;
import com.welsatra.common.android.utils.widget.RotatableTextView;
import com.nhn.android.common.image.filter.FilterOasisRenderer;
import com.squareup.otto.Subscribe;

public class TakeSurface {
	public static class Ctrl extends BaseCtrl {
		public Ctrl(TakeCtrl tc) {
			super(tc);
		}

		/**
		 * Fades alphaMaskSurface to opaque over 300 ms and then back to transparent over 300 ms,
		 * 600 ms in total. The animating flag is set before start and cleared only in the end
		 * listener, which then refreshes the out-of-focus UI.
		 */
		public void runTransitionAnimation() {
			// 화면전환 애니메이션 처리
			{
				AnimatorSet as = new AnimatorSet();
                tc.vm.setAnimating(true);
				as.playSequentially(
						ObjectAnimator.ofFloat(tc.takeSurface.alphaMaskSurface, "alpha", 1).setDuration(300),
						ObjectAnimator.ofFloat(tc.takeSurface.alphaMaskSurface, "alpha", 0).setDuration(300)
				);
				as.addListener(new EndAnimatorListener() {
					@Override
					public void onAnimationEnd(Animator animation) {
                        tc.vm.setAnimating(false);
						tc.fx2Ctrl.updateOutFocusUI(true);
					}
				});

				as.start();
			}
		}
	}

	public static class ViewEx extends BaseViewEx {
		public LiveTouchInterceptableLayout gestureView;
		public FilterOasisRenderer surfaceView;
		public TextView debugText;
		public RotatableTextView timerText;
		public LevelView levelGuide;
		public View gridGuide;
		public View touchGuide;
		public CameraTouchCtrlLayout centerControlLayout;
		public FrameLayout overlayMenuLayout;
		public View alphaMaskSurface;
		public FrameLayout surfaceHolderView;
		public SurfaceHolder surfaceHolder;
		public View takeTopMenu;
		/**
		 * Loaded once per instance and replayed by animateTimerText.
		 */
		Animation ani = AnimationUtils.loadAnimation(tc.owner, R.anim.camera_count_down);
		public final Ctrl ctrl;
        public View fullModeVisibility;

        /**
         * Static, so one value is shared by every instance; it is read only in onReady.
         */
        static boolean debug;

        public ViewEx(TakeCtrl tc) {
			super(tc);
			// Registered before Ctrl is built, so Ctrl's animation finds alphaMaskSurface through
			// tc.takeSurface.
			tc.takeSurface = this;
			ctrl = new Ctrl(tc);
		}

		@Override
		protected void onCreate() {
			overlayMenuLayout = (FrameLayout) vf.findViewById(R.id.overlay_menu_layout);
            fullModeVisibility = overlayMenuLayout.findViewById(R.id.full_mode_visibility_view);
			takeTopMenu = vf.findViewById(R.id.take_top_menu);
			gridGuide = vf.findViewById(R.id.grid_guide);
			surfaceHolderView = (FrameLayout) vf.findViewById(R.id.camera_surface_holder);
			// Each layout change of the holder recomputes the section guide's capture rectangle so
			// it matches the new bounds.
			surfaceHolderView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
						@Override
						public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
							tc.sectionGuide.ctrl.updateCaptureRect();
						}
					}
			);
			surfaceView = (FilterOasisRenderer) vf.findViewById(R.id.camera_surface);
			surfaceHolder = surfaceView.getHolder();
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			// Only creation and destruction are forwarded; size changes are ignored.
			surfaceHolder.addCallback(new SurfaceHolder.Callback() {
				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					tc.cameraCtrl.setSurfaceReady(true);
				}

				@Override
				public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				}

				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
					tc.cameraCtrl.setSurfaceReady(false);
				}
			});

			debugText = (TextView) vf.findViewById(R.id.debug_text);
			timerText = (RotatableTextView) vf.findViewById(R.id.take_timer_tv);
			levelGuide = (LevelView) vf.findViewById(R.id.level_guide);
			touchGuide = vf.findViewById(R.id.touch_guide);
			centerControlLayout = (CameraTouchCtrlLayout) vf.findViewById(R.id.center_control_layout);
			gestureView = (LiveTouchInterceptableLayout) vf.findViewById(R.id.gesture_layout);
			alphaMaskSurface = vf.findViewById(R.id.alpha_mask_surface);
		}

        public static void setDebug(boolean debug) {
            ViewEx.debug = debug;
        }

        @Subscribe
		public void onOrientationChanged(Orientation orientation) {
			levelGuide.setOrientation(orientation.degree, true);
		}

		@Override
		public void onReady() {
			super.onReady();
            // Debug polling starts only if setDebug(true) ran before the view became ready.
            if (debug) updateDebugTextWithTime();
			gestureView.setTakeCtrl(tc);
			update();
		}

		@Subscribe
		public void onStatus(CameraModelIntf.ReadyToShotStatus readyToShotStatus) {
			updateTimerText();
		}

		@Subscribe
		public void onStatus(ViewModel.CameraMode cameraMode) {
			update();
		}

		/**
		 * Reschedules itself every 500 ms on the surface view's queue; the destroyed check stops
		 * the chain from scheduling again.
		 */
		private void updateDebugTextWithTime() {
            if (destroyed)
                return;
			surfaceView.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Visible only while the camera is open, and the text is refreshed on each
					// tick.
					debugText.setVisibility(tc.cm.isCameraOpened() ? View.VISIBLE : View.GONE);
					debugText.setText(tc.cm.getDebugString());
					updateDebugTextWithTime();
				}
			}, 500);
		}

		/**
		 * Which views fade over 300 ms depends on the effective ratio. ONE_TO_ONE fades the center
		 * controls and filter buttons, THREE_TO_FOUR also fades the top menu, and NINE_TO_SIXTEEN
		 * fades only fullModeVisibility. Any other ratio changes nothing.
		 */
		public void showControl(boolean show) {
            switch (tc.tm.curMode.getEffAspectRatioType()) {
                case ONE_TO_ONE:
                    AlphaAnimatorHelper.show(new View[]{centerControlLayout, tc.bottomPopup.filterPopupBtns}, show, true, 300);
                    break;
                case THREE_TO_FOUR:
                    AlphaAnimatorHelper.show(new View[]{centerControlLayout, takeTopMenu, tc.bottomPopup.filterPopupBtns}, show, true, 300);
                    break;
                case NINE_TO_SIXTEEN:
                    AlphaAnimatorHelper.show(fullModeVisibility, show, true, 300);
                    break;
            }
		}

		/**
		 * The checks run in order: no remaining time or not ready to shot gives an empty string,
		 * and a positive count shows the countdown. A negative count shows the configured timer
		 * seconds only when the timer view is on. Example: remaining 3 gives "3"; remaining -1
		 * with the timer on and a timer type of 5 seconds gives "5".
		 */
		private String getTimerText() {
			int remainedSec = tc.cameraCtrl.getTimerRemainedTime();

			if (remainedSec == 0 || !tc.cm.isReadyToShot())
				return "";
			if (remainedSec > 0)
				return Integer.toString(remainedSec);
			if (!tc.vm.takeViewModelType.timer())
				return "";
			return Integer.toString(tc.statePref.getTimerType().second);
		}

		/**
		 * Runs on ready and on every camera-mode event, so all four indicators follow the view
		 * model.
		 */
		private void update() {
			updateTimerText();
			updateTouchGuide();
			updateLevel();
			updateGrid();
		}

		public void updateTimerText() {
			timerText.setText(getTimerText());
		}

		public void animateTimerText() {
			updateTimerText();
			// Clearing first restarts the countdown animation from its beginning instead of
			// letting an earlier run continue.
			timerText.clearAnimation();
			timerText.startAnimation(ani);
		}

		public void cancelTimerTextAnimation() {
			timerText.clearAnimation();
		}

		public void updateLevel() {
			// Each guide's visibility follows its flag on the view model type and is animated
			// rather than set at once.
			AlphaAnimatorHelper.show(tc.takeSurface.levelGuide, tc.vm.takeViewModelType.level(), true);
		}

		public void updateGrid() {
			AlphaAnimatorHelper.show(tc.takeSurface.gridGuide, tc.vm.takeViewModelType.grid(), true);
		}

		public void updateTouchGuide() {
			AlphaAnimatorHelper.show(tc.takeSurface.touchGuide, tc.vm.takeViewModelType.touch(), true);
		}
	}
}
