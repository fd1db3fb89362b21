/*
 * Drives tap-to-focus on screen. It turns a tapped point into a focus center clamped to the
 * visible surface and into a camera focus area, shows it on FocusView, and plays a sound on a
 * manual focus result. onReady takes collaborators from TakeCtrl and calls init, which builds the
 * two MediaPlayers on a background executor. initialized becomes true only after that load, and
 * autoFocus and onAutoFocus do nothing before it. The focus center is shared with LiveFx2Ctrl:
 * setting pushes it there, and reading prefers that controller's non-null value.
 */
package com.welsatra.camera.open.shooting.controller;

import android.app.Activity;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.view.View;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.helper.MediaPlayerHelper;
import com.welsatra.camera.open.common.preference.CameraPreference;
import com.welsatra.camera.open.common.preference.CameraPreferenceAsyncImpl;
import com.welsatra.camera.open.shooting.helper.FocusUtil;
import com.welsatra.camera.open.shooting.live.controller.LiveFx2Ctrl;
import com.welsatra.camera.open.shooting.model.CameraModel;
import com.welsatra.camera.open.shooting.model.PopupType;
import com.welsatra.camera.open.shooting.widget.FocusView;
import com.welsatra.common.android.utils.helper.AudioHelper;
import com.welsatra.common.android.utils.helper.HandyExecutor;
import com.welsatra.common.android.utils.util.GraphicUtils;
import com.squareup.otto.Subscribe;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class FocusCtrlImpl extends BaseCtrl implements FocusCtrl {
	static final float FOCUS_RECT_HALF_WIDTH_IN_DP = 20f;
	private static final LogObject LOG = new LogObject("FocusController");
	private Activity owner;
	private CameraModel model;
	private FocusView focusView;
	private CameraPreference pref;
	/**
	 * Focus area computed by FocusUtil from surface-local coordinates. It is null after an
	 * autoFocus with no point or when focus areas are unsupported.
	 */
	Rect focusRect;
	private LayoutComposer composer;
	/** must not be null forever */
	private PointF globalFocusCenter = new PointF(GraphicUtils.INVALID_POINT.x,
			GraphicUtils.INVALID_POINT.y);
	private LiveFx2Ctrl fx2Ctrl;
	/**
	 * Volatile because the background load sets it while UI calls read it.
	 */
	private volatile boolean initialized = false;
	private MediaPlayer focusPlayer;
	private MediaPlayer focusFailedPlayer;

	/**
	 * Side length in pixels used for both the width and the height of the tap area.
	 */
	int focusLength = GraphicUtils.dipsToPixels(50);

	public FocusCtrlImpl(TakeCtrl tc) {
		super(tc);
	}

	@Override
	public void onReady() {
		super.onReady();
		this.owner = tc.owner;
		this.model = tc.cm;
		this.composer = tc.composer;
		this.fx2Ctrl = tc.fx2Ctrl;
		this.draggableFocusRectHalfWidth = GraphicUtils
				.dipsToPixels(FOCUS_RECT_HALF_WIDTH_IN_DP);
		this.pref = CameraPreferenceAsyncImpl.instance();
		focusView = ((FocusView) tc.vf.findViewById(R.id.focus_view));
		focusView.setTC(tc);
		focusView.setFocusCtrl(this);
		init();
	}

	@Subscribe
	public void setVisibleFocusView(ViewModel.FocusVisibilityStatus status) {
		focusView
				.setVisibility(tc.vm.ableToShowFocus() ? View.VISIBLE
						: View.GONE);
	}

	private boolean ableToShowFocusUI() {
		return initialized && model.isCameraOpened() && !tc.vm.isStickerMode();
	}

	@Override
	public void init() {
		// Dropping the old players first makes a repeated init reload them. On the first call,
		// release returns at once because nothing is loaded.
		release();
		HandyExecutor.execute(new Runnable() {

			@Override
			public void run() {
				loadInstantly();
			}

		});
	}

	private synchronized void loadInstantly() {
		try {
			focusPlayer = MediaPlayerHelper.build(owner, R.raw.focus);
			focusFailedPlayer = MediaPlayerHelper.build(owner, R.raw.focus_failed);
		} catch (Exception e) {
			LOG.warn(e);
		}
		// Set even when building a player throws, so focus UI still works without sound. The null
		// players are skipped when started.
		initialized = true;
	}

	@Override
	public void release() {
		if (!initialized)
			return;
		// Cleared before clearing the marker so autoFocus and onAutoFocus stop at once, while
		// players are released in the background.
		initialized = false;
		clear();

		HandyExecutor.execute(new Runnable() {

			@Override
			public void run() {
				unloadInstantly();
			}

		});
	}

	private synchronized void unloadInstantly() {
		releasePlayerSafely(focusPlayer);
		releasePlayerSafely(focusFailedPlayer);
		focusPlayer = null;
		focusFailedPlayer = null;
	}

	@Override
	public Rect getFocusRect() {
		return focusRect;
	}

	RectF draggableFocusRect = new RectF();
	private int draggableFocusRectHalfWidth;

	@Override
	public RectF getDraggableGlobalFocusRect() {
		if (tc.vm.getPopupType().isSticker()) {
			return null;
		}

		if (!tc.tm.getEffectiveTouchShotType().isOn()) {
			return null;
		}

		if (!model.isFocusAreaSupported() || !model.canAutoFocus()) {
			return null;
		}

		if (tc.vm.getCameraMode() == ViewModel.CameraMode.VIDEO) {
			return null;
		}
		PointF globalFocusCenter = getGlobalFocusCenter();
		draggableFocusRect.set(
				globalFocusCenter.x - draggableFocusRectHalfWidth,
				globalFocusCenter.y - draggableFocusRectHalfWidth,
				globalFocusCenter.x + draggableFocusRectHalfWidth, globalFocusCenter.y
						+ draggableFocusRectHalfWidth);
		return draggableFocusRect;
	}

	@Override
	public void autoFocus(PointF tappingPoint, boolean manual) {
		if (!ableToShowFocusUI()) {
			return;
		}

		// Automatic focus in video mode only clears the marker; only a manual tap shows one.
		if (!manual && tc.vm.getCameraMode() == ViewModel.CameraMode.VIDEO) {
			focusView.clearFocusPoint();
			return;
		}

		LOG.debug("=== autoFocus " + tappingPoint);

		// A null tap point falls back to the surface center.
		setGlobalFocusCenter(tappingPoint);
		// Reset first so an old area is not kept when no new one is computed below.
		focusRect = null;

		focusView.setDefaultCenter(getGlobalSurfaceCenter());
		focusView.setFocusSize(manual ? FocusView.FocusSize.SMALL : FocusView.FocusSize.BIG);
		if (tappingPoint != null && model.isFocusAreaSupported()) {
			updateFocusRect(tappingPoint);
		}

		focusView.setFocusPoint(tappingPoint);
	}

	private void updateFocusRect(PointF globalPoint) {
		// Converts a global point to surface-local by subtracting the surface origin; for example,
		// tap (500, 700) on a surface at (0, 100) gives (500, 600).
		Rect globalSurfaceRect = composer.getGlobalSurfaceRect();
		PointF surfacePoint = new PointF(globalPoint.x
				- globalSurfaceRect.left, globalPoint.y - globalSurfaceRect.top);
		if (AppConfig.isDebug()) {
			LOG.debug(String
					.format(
							"surfacePoint = %s, globalPoint = %s,  globalSurfaceRect = %s",
							surfacePoint, globalPoint,
							globalSurfaceRect.toShortString()));
		}
		focusRect = FocusUtil.calculateTapArea(focusLength, focusLength, 1,
				surfacePoint, globalSurfaceRect.width(),
				globalSurfaceRect.height());
	}

	private PointF getGlobalSurfaceCenter() {
		Rect globalVisibleSurfaceRect = composer
				.getGlobalVisibleSurfaceRect();

		// Integer halving: a visible rect with left 0 and width 1081 gives center x 540.
		PointF globalSurfaceCenter = new PointF(
				globalVisibleSurfaceRect.left
						+ globalVisibleSurfaceRect.width() / 2,
				globalVisibleSurfaceRect.top
						+ globalVisibleSurfaceRect.height()
						/ 2);
		return globalSurfaceCenter;
	}

	@Override
	public void onAutoFocus(boolean success, boolean manual) {
		if (!ableToShowFocusUI()) {
			return;
		}

		LOG.debug("=== onAutoFocus (" + success + ", " + manual + ")");
		focusView.setDefaultCenter(getGlobalSurfaceCenter());
		focusView.setFocusSize(manual ? FocusView.FocusSize.SMALL : FocusView.FocusSize.BIG);
		// Sound plays only for manual focus, with the preference on and the audio check passing.
		if (manual && pref.getFocusSoundOn() && AudioHelper.canSound(owner)) {
			if (success) {
				startPlayerSafely(focusPlayer);
			} else {
				startPlayerSafely(focusFailedPlayer);
			}
		}

		focusView.setFocusResult(success);
	}

	/**
	 * Shares the object lock with load and unload. Players left null by a failed load or after
	 * unload are skipped.
	 */
	private synchronized void startPlayerSafely(MediaPlayer player) {
		if (player == null) {
			return;
		}

		player.start();
	}

	private void releasePlayerSafely(MediaPlayer player) {
		if (player == null) {
			return;
		}

		player.release();
	}

	@Override
	public void clear() {
		LOG.debug("=== clear ===");
		focusView.clearFocusPoint();
	}

	@Subscribe
	public void onStatus(PopupType.PopupOpenStatus status) {
		invalidate();
	}

	@Override
	public void invalidate() {
		focusView.invalidate();
	}

	@Override
	public void setGlobalFocusCenter(PointF point) {
		if (point == null) {
			point = getGlobalSurfaceCenter();
		}
		// Overwrites the shared PointF in place, clamps it to the visible surface, and then hands
		// the same object to fx2Ctrl.
		globalFocusCenter.set(point.x, point.y);
		trimFocusCenter();
		fx2Ctrl.setGlobalFocusCenter(globalFocusCenter);
		focusView.invalidate();
	}

	/**
	 * it must be inside of the rect of visible surface.
	 */
	private void trimFocusCenter() {
		// Each axis is clamped independently, and the bounds include right and bottom; for
		// example, x = -10 with left 0 becomes 0.
		Rect rect = composer.getGlobalVisibleSurfaceRect();

		if (globalFocusCenter.x < rect.left) {
			globalFocusCenter.x = rect.left;
		} else if (globalFocusCenter.x > rect.right) {
			globalFocusCenter.x = rect.right;
		}

		if (globalFocusCenter.y < rect.top) {
			globalFocusCenter.y = rect.top;
		} else if (globalFocusCenter.y > rect.bottom) {
			globalFocusCenter.y = rect.bottom;
		}
	}

	@Override
	public PointF getGlobalFocusCenter() {
		// fx2Ctrl's center wins when present. Otherwise the INVALID_POINT marker is replaced
		// lazily by the surface center.
		PointF fx2FocusCenter = fx2Ctrl.getGlobalFocusCenter();
		if(fx2FocusCenter != null) {
			return fx2FocusCenter;
		}
		if(globalFocusCenter.equals(GraphicUtils.INVALID_POINT)) {
			globalFocusCenter.set(getGlobalSurfaceCenter());
		}
		return globalFocusCenter;
	}

}
