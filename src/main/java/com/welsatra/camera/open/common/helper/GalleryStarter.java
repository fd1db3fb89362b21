/*
 * Opens the app's album activity through an AlbumToCropChannel. A failure is reported to a
 * listener or shown as a warning toast, and a separate listener is called whenever no activity was
 * started.
 */
package com.welsatra.camera.open.common.helper;

import android.app.Activity;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.param.PhotoStampParam;
import com.welsatra.camera.open.activity.param.RequestConst;

import jp.naver.android.commons.lang.LogObject;

public class GalleryStarter {
    private static final LogObject LOG = new LogObject("GalleryStarter");

    private Activity owner;
    private AlbumToCropChannel cropChannel;
    private PhotoStampParam photoStampParam;
    private GalleryStartFailListener startFailListener;
    /**
     * Called when the channel returns false or throws; it may be null, in which case nothing is
     * called.
     */
    private final OnNoNeedToChangeActivityListener onNoNeedToChangeActivityListener;

    public interface GalleryStartFailListener {
        public void onFailed(Exception e);
    }

    public interface OnNoNeedToChangeActivityListener {
        public void onNoNeedToChangeActivity();
    }

    public GalleryStarter(Activity owner, AlbumToCropChannel atcChannel, PhotoStampParam photoStampParam, GalleryStartFailListener startFailListener, OnNoNeedToChangeActivityListener noNeedToChangeActivityListener) {
        this.owner = owner;
        this.cropChannel = atcChannel;

        this.photoStampParam = photoStampParam;

        this.startFailListener = startFailListener;
        this.onNoNeedToChangeActivityListener = noNeedToChangeActivityListener;
    }

    public GalleryStarter(Activity owner, AlbumToCropChannel atcChannel, GalleryStartFailListener startFailListener, OnNoNeedToChangeActivityListener noNeedToChangeActivityListener) {
        // Builds the PhotoStampParam from the channel's deco edit type.
        this(owner, atcChannel, new PhotoStampParam(atcChannel.getDecoEditType()), startFailListener, noNeedToChangeActivityListener);
    }

    public GalleryStarter(Activity owner, AlbumToCropChannel atcChannel, PhotoStampParam photoStampParam) {
        // With no listeners, failures show a toast and a false result triggers nothing.
        this(owner, atcChannel, photoStampParam, null, null);
    }

    /**
     * Uses request code REQ_PICK_PICTURE by default.
     */
    public void start(boolean isChannelBelt) {
        start(RequestConst.REQ_PICK_PICTURE, isChannelBelt);
    }

    public void start(int requestCode, boolean isChannelBelt) {
        // A thrown exception also ends in false, so after a failure both the failure handling and
        // this listener run.
        if (startLineCameraAlbumActivity(requestCode, isChannelBelt) == false) {
            runNoNeedToChangeActivityListener();
        }
    }

    private void runNoNeedToChangeActivityListener() {
        if (this.onNoNeedToChangeActivityListener != null) {
            this.onNoNeedToChangeActivityListener.onNoNeedToChangeActivity();
        }
    }

    private boolean startLineCameraAlbumActivity(int requestCode, boolean isChannelBelt) {
        try {
            return cropChannel.startLineCameraAlbumActivity(photoStampParam, requestCode, isChannelBelt);
        } catch (Exception e) {
            LOG.warn(e);
            // Without a failure listener, the warning toast is shown on the owner activity.
            if (startFailListener == null) {
                CustomToastHelper.showWarn(owner, R.string.failed_to_load_galley);
            } else {
                startFailListener.onFailed(e);
            }
        }
        return false;
    }
}
