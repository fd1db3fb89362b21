/*
 * Keeps an in-memory cache in front of CameraPreferenceImpl so that most reads avoid touching
 * storage. Each getter loads its field from impl on first use and then returns the cached value.
 * Most setters hand the storage write to HandyExecutor and update the field on the calling thread,
 * and many also post a menu type on the shared Otto bus so UI subscribers can redraw. setContext
 * must run before the first instance() call, because the constructor builds impl from the static
 * context.
 */
package com.welsatra.camera.open.common.preference;

import android.content.Context;
import android.net.Uri;

import com.welsatra.camera.open.common.receiver.SettingsChangedReceiver;
import com.welsatra.camera.open.common.util.BusHolder;
import com.welsatra.camera.open.shooting.controller.TopMenuType;
import com.welsatra.camera.open.shooting.controller.TopSettingsPopup;
import com.welsatra.camera.open.shooting.model.AspectRatioType;
import com.welsatra.camera.open.shooting.model.CameraModel;
import com.welsatra.camera.open.shooting.model.FlashType;
import com.welsatra.camera.open.shooting.model.TouchShotType;
import com.welsatra.common.android.utils.helper.HandyExecutor;
import com.squareup.otto.Bus;

/**
 * {@link CameraPreferenceAsyncImpl} is a class which reduces and avoids IO operations as much as possible.
 */
public class CameraPreferenceAsyncImpl implements CameraPreference, Refreshable {
    /**
     * Backing store that does the real preference reads and writes; the fields below cache its
     * values.
     */
    public CameraPreferenceImpl impl;
    static Context context;

    /**
     * Shared Otto bus; setters post TopSettingsPopup.MenuType or TopMenuType values on it to
     * announce which setting changed.
     */
    static Bus bus = BusHolder.gBus;

    /**
     * Reads the static context at construction, so a null context here passes null into
     * CameraPreferenceImpl.
     */
    private CameraPreferenceAsyncImpl() {
        impl = new CameraPreferenceImpl(context);
    }

    static CameraPreferenceAsyncImpl instance;

    /**
     * Lazily creates the single instance on first call, and later calls return the same object, so
     * its cached fields are shared by every caller.
     */
    public static CameraPreferenceAsyncImpl instance() {
        if (instance == null) {
            instance = new CameraPreferenceAsyncImpl();
        }
        return instance;
    }

    public static void setContext(final Context context) {
        CameraPreferenceAsyncImpl.context = context;
    }

    FlashType flashType;

    @Override
    public void setFlashType(final FlashType type) {
        // The write is only queued here, and the cache line after it is what makes the new value
        // visible to getFlashType immediately.
        HandyExecutor.execute(new Runnable() {
            @Override
            public void run() {
                impl.setFlashType(type);
            }
        });
        flashType = type;
        bus.post(TopSettingsPopup.MenuType.FLASH);
    }

    @Override
    public FlashType getFlashType() {
        // A null field means the value has not been loaded yet, so impl is read once and the
        // result is kept.
        if (flashType == null) {
            flashType = impl.getFlashType();
        }

        return flashType;
    }

    AspectRatioType pictureAspectRatioType;

    @Override
    public AspectRatioType getPictureAspectRatioType() {
        if (pictureAspectRatioType == null) {
            pictureAspectRatioType = impl.getPictureAspectRatioType();
        }

        return pictureAspectRatioType;
    }

    @Override
    public void setPictureAspectRatioType(final AspectRatioType type) {
        HandyExecutor.execute(new Runnable() {
            @Override
            public void run() {
                impl.setPictureAspectRatioType(type);
            }
        });
        pictureAspectRatioType = type;
        bus.post(TopMenuType.RATIO);
    }

    AspectRatioType videoAspectRatioType;
    @Override
    public AspectRatioType getVideoAspectRatioType() {
        if (videoAspectRatioType == null) {
            videoAspectRatioType = impl.getVideoAspectRatioType();
        }
        return videoAspectRatioType;
    }

    @Override
    public void setVideoAspectRatioType(final AspectRatioType type) {
        HandyExecutor.execute(new Runnable() {
            @Override
            public void run() {
                impl.setVideoAspectRatioType(type);
            }
        });
        videoAspectRatioType = type;
        bus.post(TopMenuType.RATIO);
    }

    /**
     * Cached camera ids have no bus post in their setters, so listeners are not told when the
     * camera changes.
     */
    Integer pictureCameraId;
    Boolean pictureFacingFront;

    @Override
    public Integer getPictureCameraId() {
        if (pictureCameraId == null) {
            pictureCameraId = impl.getPictureCameraId();
        }
        return pictureCameraId;
    }

    @Override
    public void setPictureCameraId(final Integer cameraId) {
        HandyExecutor.execute(new Runnable() {
            @Override
            public void run() {
                impl.setPictureCameraId(cameraId);
            }
        });
        pictureCameraId = cameraId;
    }

    Integer videoCameraId;
    Boolean videoFacingFront;

    @Override
    public Integer getVideoCameraId() {
        if (videoCameraId == null) {
            videoCameraId = impl.getVideoCameraId();
        }
        return videoCameraId;
    }

    @Override
    public void setVideoCameraId(final Integer cameraId) {
        HandyExecutor.execute(new Runnable() {
            @Override
            public void run() {
                impl.setVideoCameraId(cameraId);
            }
        });
        videoCameraId = cameraId;
    }

    Boolean selfFlipOn;

    @Override
    public boolean isMirrorMode() {
        if (selfFlipOn == null)
            selfFlipOn = impl.isMirrorMode();
        return selfFlipOn;
    }

    @Override
    public void setMirrorMode(final boolean flip) {
        // The broadcast runs inside the task after impl.setMirrorMode, so receivers see the value
        // already written to storage.
        HandyExecutor.execute(new Runnable() {
            @Override
            public void run() {
                impl.setMirrorMode(flip);
                sendBroadcast();
            }
        });
        selfFlipOn = flip;
        bus.post(TopSettingsPopup.MenuType.MIRROR);
    }

    private Boolean directEditOn;

    @Override
    public boolean isDirectEdit() {
        if (directEditOn == null)
            directEditOn = impl.isDirectEdit();
        return directEditOn;
    }

    @Override
    public void setDirectEdit(final boolean directEditOn) {
        HandyExecutor.execute(new Runnable() {
            @Override
            public void run() {
                impl.setDirectEdit(directEditOn);
            }
        });
        this.directEditOn = directEditOn;
        bus.post(TopSettingsPopup.MenuType.DIRECT_EDIT);
    }

    Boolean focusSoundOn;

    @Override
    public boolean getFocusSoundOn() {
        if (focusSoundOn == null)
            focusSoundOn = impl.getFocusSoundOn();
        return focusSoundOn;
    }

    @Override
    public void setFocusSoundOn(final boolean focusSoundOn) {
        HandyExecutor.execute(new Runnable() {
            @Override
            public void run() {
                impl.setFocusSoundOn(focusSoundOn);
                sendBroadcast();
            }
        });
        this.focusSoundOn = focusSoundOn;
    }

    Boolean levelOn;
    Boolean gridOn;
    TouchShotType touchShotType;
    Boolean isMuteOn;

    Boolean zoomOn;
    Boolean exposureOn;

    /**
     * Reloads the listed caches from impl inside a HandyExecutor task. Fields not listed here,
     * such as flashType, the camera ids, directEditOn, isPreviewCaptureOn and uri, keep whatever
     * value they already cached.
     */
    @Override
    public void refresh() {
        HandyExecutor.execute(new Runnable() {
            @Override
            public void run() {
                selfFlipOn = impl.isMirrorMode();
                focusSoundOn = impl.getFocusSoundOn();
                touchShotType = impl.getTouchShotType();
                gridOn = impl.isGridOn();
                levelOn = impl.isLevelOn();
                zoomOn = impl.isZoomOn();
                exposureOn = impl.isExposureOn();
                focusSoundOn = impl.getFocusSoundOn();
                pictureAspectRatioType = impl.getPictureAspectRatioType();
                videoAspectRatioType = impl.getVideoAspectRatioType();
                isMuteOn = impl.isMuteOn();
            }
        });
    }

    /**
     * Sends a CAMERA_PREFERENCE settings-changed broadcast using the static context; setMirrorMode
     * and setFocusSoundOn call it after their writes.
     */
    @Override
    public void sendBroadcast() {
        SettingsChangedReceiver.sendBroadcast(context,
                                              SettingsChangedReceiver.SettingsType.CAMERA_PREFERENCE);
    }

    @Override
    public TouchShotType getTouchShotType() {
        if (touchShotType == null)
            touchShotType = impl.getTouchShotType();
        return touchShotType;
    }

    @Override
    public void setTouchShotType(final TouchShotType touchShotType) {
        HandyExecutor.execute(new Runnable() {
            @Override
            public void run() {
                impl.setTouchShotType(touchShotType);
            }
        });
        this.touchShotType = touchShotType;
        bus.post(TopSettingsPopup.MenuType.TOUCH_SHOT);
    }

    @Override
    public boolean isGridOn() {
        if (gridOn == null)
            gridOn = impl.isGridOn();
        return gridOn;
    }

    @Override
    public void setGridOn(final boolean gridModeFlag) {
        HandyExecutor.execute(new Runnable() {
            @Override
            public void run() {
                impl.setGridOn(gridModeFlag);
            }
        });
        gridOn = gridModeFlag;
        bus.post(TopSettingsPopup.MenuType.GRID);
    }

    @Override
    public boolean isLevelOn() {
        if (levelOn == null)
            levelOn = impl.isLevelOn();
        return levelOn;
    }

    @Override
    public void setLevelOn(final boolean isInclinometerOn) {
        HandyExecutor.execute(new Runnable() {
            @Override
            public void run() {
                impl.setLevelOn(isInclinometerOn);
            }
        });
        this.levelOn = isInclinometerOn;
        bus.post(TopSettingsPopup.MenuType.LEVEL);
    }

    @Override
    public void setMuteOn(final boolean muteOn) {
        // Returns before any write, post or flash change when the value is unchanged. For example,
        // calling setMuteOn(true) while already muted leaves the flash setting as it was.
        if (isMuteOn() == muteOn)
            return;

        HandyExecutor.execute(new Runnable() {
            @Override
            public void run() {
                impl.setMuteOn(muteOn);
            }
        });
        isMuteOn = muteOn;
        bus.post(TopSettingsPopup.MenuType.MUTE);

        // mute changed -> force flash off
        setFlashType(FlashType.OFF);
    }

    @Override
    public boolean isMuteOn() {
        if (isMuteOn == null)
            isMuteOn = impl.isMuteOn();
        return isMuteOn;
    }

    Boolean isPreviewCaptureOn;

    @Override
    public void setPreviewCaptureOn(final boolean previewCaptureOn) {
        HandyExecutor.execute(new Runnable() {

            @Override
            public void run() {
                impl.setPreviewCaptureOn(previewCaptureOn);
            }
        });
        isPreviewCaptureOn = previewCaptureOn;
    }

    @Override
    public boolean isPreviewCaptureOn() {
        if (isPreviewCaptureOn == null) {
            isPreviewCaptureOn = impl.isPreviewCaptureOn();
        }
        return isPreviewCaptureOn;
    }

    /**
     * Preview capture only takes effect when the model cannot disable the shutter sound and mute
     * is on. For example, with canDisableShutterSound() false, mute on and the stored flag true,
     * this returns true. If the model can disable the sound, it returns false no matter what is
     * stored.
     */
    public boolean isEffectivePreviewCaptureOn(CameraModel cameraModel) {
        if (cameraModel.canDisableShutterSound()) {
            return false;
        }

        if (!isMuteOn()) {
            return false;
        }

        return isPreviewCaptureOn();
    }

    Uri uri;

    @Override
    public void setSavedImageUri(final Uri uri) {
        HandyExecutor.execute(new Runnable() {
            @Override
            public void run() {
                impl.setSavedImageUri(uri);
            }
        });
        this.uri = uri;
    }

    @Override
    public Uri getSavedImageUri() {
        // impl returns EMPTY_URI rather than null when nothing is saved, so after one load the
        // cache stays filled. Storing null through the setter clears the cache and makes the next
        // call read from impl again.
        if (this.uri == null) {
            this.uri = impl.getSavedImageUri();
        }
        return this.uri;
    }

    @Override
    public boolean isZoomOn() {
        if (zoomOn == null) {
            zoomOn = impl.isZoomOn();
        }
        return zoomOn;
    }

    /**
     * Unlike most setters, this writes through impl on the calling thread and posts nothing on the
     * bus.
     */
    @Override
    public void setZoomOn(boolean on) {
        zoomOn = on;
        impl.setZoomOn(on);
    }

    @Override
    public boolean isExposureOn() {
        if (exposureOn == null) {
            exposureOn = impl.isExposureOn();
        }
        return exposureOn;
    }

    @Override
    public void setExposureOn(boolean on) {
        exposureOn = on;
        impl.setExposureOn(on);
    }

}
