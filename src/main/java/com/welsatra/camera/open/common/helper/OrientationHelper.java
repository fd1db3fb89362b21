/*
 * Turns the sensor angle into a UI rotation. Each reading is rounded to the nearest 90 degrees,
 * combined with the display rotation through OrientationUtil, and passed to the listener only when
 * that combined value changes. enable and disable flip a flag at once but switch the platform
 * listener later through HandyExecutor. The flag blocks readings that arrive in between. enable
 * also resets the compensation, so the first reading afterwards is always delivered.
 */
package com.welsatra.camera.open.common.helper;

import android.app.Activity;
import android.view.OrientationEventListener;

import com.welsatra.camera.open.common.util.OrientationUtil;
import com.welsatra.common.android.utils.helper.HandyExecutor;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class OrientationHelper extends OrientationEventListener {

    public static final LogObject LOG = new LogObject("njapp");

    static final int INVALID_ORIENTATION = -1;

    private int mOrientation = 0;
    /**
     * Holds -1 until the first reading after enable, so that reading always differs from it and
     * reaches the listener.
     */
    private int mOrientationCompensation = INVALID_ORIENTATION;
    private Activity owner;
    private OnOrientationChangedListener onOrientationChangedListener;
    private boolean enabled = false;

    public OrientationHelper(Activity owner, OnOrientationChangedListener onOrientationChangedListener) {
        super(owner);
        this.owner = owner;
        this.onOrientationChangedListener = onOrientationChangedListener;
    }

    // 0, 90, 180, 270 중 하나
    public int getDeviceOrientation() {
        return mOrientation;
    }

    // UI 에서 사용할 보정 각도, mOrientationCompensation 이 -1 인 경우는 0
    public int getOrientationCompensation() {
        return mOrientationCompensation == INVALID_ORIENTATION ? 0 : mOrientationCompensation;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (enabled == false) {
            LOG.debug("onOrientationChanged is ignored");
            return;
        }

        // An unknown reading is skipped, so the last rounded orientation stays in place.
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }

        mOrientation = roundOrientation(orientation);

        int orientationCompensation = OrientationUtil.getNormalizedOrientation(mOrientation + OrientationUtil.getDisplayRotation(owner));

        // The listener hears only changes of the combined angle, not every sensor reading.
        if (mOrientationCompensation != orientationCompensation) {
            mOrientationCompensation = orientationCompensation;
            if (AppConfig.isDebug()) {
                LOG.debug(String
                        .format("onOrientationChanged mOrientation = %d, getDisplayRotation = %d, mOrientationCompensation = %d",
                                mOrientation, OrientationUtil.getDisplayRotation(owner),
                                mOrientationCompensation));
            }
            onOrientationChangedListener.onOrientationChanged(orientationCompensation);
        }
    }

    @Override
    public void enable() {
        enabled = true;
        mOrientationCompensation = INVALID_ORIENTATION;
        HandyExecutor.execute(new Runnable() {

            @Override
            public void run() {
                OrientationHelper.super.enable();
            }
        });
    }

    @Override
    public void disable() {
        enabled = false;
        HandyExecutor.execute(new Runnable() {

            @Override
            public void run() {
                OrientationHelper.super.disable();
            }
        });
    }

    /**
     * Rounds to the nearest multiple of 90 and wraps 360 to 0: 44 gives 0, 46 gives 90, and 350
     * gives 0.
     */
    private static int roundOrientation(int orientation) {
        return (((orientation + 45) / 90 * 90) % 360);
    }

    public static interface OnOrientationChangedListener {
        void onOrientationChanged(int compensation);
    }
}
