/*
 * Describes each camera shooting state, one picture state and three video states, as a fixed set
 * of control flags plus methods that compute the flags that depend on live state. Each constant
 * builds its flags through Builder, and the constructor copies them into public fields when the
 * enum class loads. Overridden methods such as level, timer or topCancel read preferences or the
 * TakeCtrl on every call, so their results can change while the builder flags stay put.
 * transitRecordStatus moves a ViewModel's takeViewModelType between the three video states as
 * RecordStatus changes, and it rejects PICTURE.
 */
package com.welsatra.camera.open.shooting.model;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.model.CameraLaunchType;
import com.welsatra.camera.open.common.preference.CameraPreferenceAsyncImpl;
import com.welsatra.camera.open.common.preference.CameraStatePreferenceAsyncImpl;
import com.welsatra.camera.open.shooting.controller.TakeCtrl;
import com.welsatra.camera.open.shooting.controller.ViewModel;
import com.welsatra.camera.open.shooting.record.model.RecordStatus;
import com.elbenix.kale.android.camera.shooting.sticker.FaceDetectorHolder;

public enum  TakeViewModelType {

    /**
     * Picture mode enables every top and bottom control except the video shutter, and its
     * overrides add checks against preferences and the controller.
     */
    PICTURE(new Builder()
            .home(true).ratio(true).collage(true).cameraSwitch(true).more(true).gallery(true).sticker(0)
            .pictureShutter(true).videoShutter(false)
            .takeModeSwitch(true).takeModeSwitchState(0)
            .filter(true)
            .closeLeftSpace(false).closeRightSpace(false)) {
        public boolean topCancel(TakeCtrl tm) {
            // visible only when launched for collage
            if (tm.cm.getCameraParam().getCameraLaunchType() == CameraLaunchType.COLLAGE) {
                return true;
            }

            return false;
        }

        // level, grid and touch read CameraPreferenceAsyncImpl on each call, while timer below
        // reads CameraStatePreferenceAsyncImpl instead.
        public boolean level() {
            return CameraPreferenceAsyncImpl.instance().isLevelOn();
        }

        public boolean grid() {
            return CameraPreferenceAsyncImpl.instance().isGridOn();
        }

        public boolean touch() {
            return CameraPreferenceAsyncImpl.instance().getTouchShotType().isOn();
        }

        public boolean timer() {
            return CameraStatePreferenceAsyncImpl.instance().getTimerType().isOn();
        }

        // Taken from the TakeCtrl's cp on each call, so it follows the controller rather than a
        // stored flag.
        public boolean directEdit(TakeCtrl tm) {
            return tm.cp.isDirectEdit();
        }
    },
    VIDEO_PRERECORD(new Builder()
            .home(true).ratio(true).collage(false).cameraSwitch(true).more(false).gallery(true).sticker(0)
            .pictureShutter(false).videoShutter(true)
            .takeModeSwitch(true).takeModeSwitchState(R.attr.state_idx1)
            .filter(true)
            .closeLeftSpace(false).closeRightSpace(false)
            .switchRightSpace(false)),
    /**
     * While recording, every navigation control and the filter are off, and both close spaces are
     * on; sticker 8 is kept as is because Builder.sticker rewrites only 0.
     */
    VIDEO_RECORDING(new Builder()
            .home(false).ratio(false).collage(false).cameraSwitch(false).more(false).gallery(false).sticker(8)
            .pictureShutter(false).videoShutter(true)
            .takeModeSwitch(false).takeModeSwitchState(R.attr.state_idx1)
            .filter(false)
            .closeLeftSpace(true).closeRightSpace(true)
            .switchRightSpace(false)),
    /**
     * Paused recording brings back the camera switch and the filter, and it turns on the right
     * close space and the right switch space.
     */
    VIDEO_PAUSE_RECORDING(new Builder()
            .home(false).ratio(false).collage(false).cameraSwitch(true).more(false).gallery(false).sticker(0)
            .pictureShutter(false).videoShutter(true)
            .takeModeSwitch(false).takeModeSwitchState(R.attr.state_idx1)
            .filter(true)
            .closeLeftSpace(false).closeRightSpace(true)
            .switchRightSpace(true)) {
        // Always true in the paused state, whatever the launch type.
        public boolean topCancel(TakeCtrl tm) {
            return true;
        }

        // Confirm and cancel at the bottom appear only while isSwitched is false; every other
        // constant inherits false.
        public boolean bottomConfirm(boolean isSwitched) {
            return !isSwitched;
        }

        public boolean bottomCancel(boolean isSwitched) {
            return !isSwitched;
        }
    };

    /**
     * Copied once from the Builder in the constructor, so each constant holds one shared instance
     * of these values for the life of the process.
     */
    public boolean home;
    public boolean ratio;
    public boolean collage;
    public boolean cameraSwitch;
    public boolean more;
    public boolean gallery;
    public int sticker;
    public boolean pictureShutter;
    public boolean videoShutter;
    public boolean takeModeSwitch;
    public int takeModeSwitchState;
    public boolean filter;
    /**
     * No constant here calls Builder.cancel or Builder.confirm, so both fields hold false.
     */
    public boolean cancel;
    public boolean confirm;
    public boolean closeLeftSpace;
    public boolean closeRightSpace;
    public boolean switchRightSpace;

    TakeViewModelType(Builder builder) {
        this.home = builder.home;
        this.ratio = builder.ratio;
        this.collage = builder.collage;
        this.cameraSwitch = builder.cameraSwitch;
        this.more = builder.more;
        this.gallery = builder.gallery;
        this.sticker = builder.sticker;
        this.pictureShutter = builder.pictureShutter;
        this.videoShutter = builder.videoShutter;
        this.takeModeSwitch = builder.takeModeSwitch;
        this.takeModeSwitchState = builder.takeModeSwitchState;
        this.filter = builder.filter;
        this.cancel = builder.cancel;
        this.confirm = builder.confirm;
        this.closeLeftSpace = builder.closeLeftSpace;
        this.closeRightSpace = builder.closeRightSpace;
        this.switchRightSpace = builder.switchRightSpace;
    }

    /**
     * Defaults for the constants that don't override these methods.
     */
    public boolean topCancel(TakeCtrl tm) {
        return false;
    }

    public boolean level() {
        return false;
    }

    public boolean grid() {
        return false;
    }

    public boolean touch() {
        return false;
    }

    public boolean timer() {
        return false;
    }

    public boolean directEdit(TakeCtrl tm) {
        return false;
    }

    public boolean bottomConfirm(boolean isSwitched) {
        return false;
    }

    public boolean bottomCancel(boolean isSwitched) {
        return false;
    }

    /**
     * Any setter a constant skips leaves its field at false or 0; for example, PICTURE never calls
     * switchRightSpace, so that flag stays false.
     */
    public static final class Builder {
        private boolean home;
        private boolean ratio;
        private boolean collage;
        private boolean cameraSwitch;
        private boolean more;
        private boolean gallery;
        private int sticker;
        private boolean pictureShutter;
        private boolean videoShutter;
        private boolean takeModeSwitch;
        private int takeModeSwitchState;
        private boolean filter;
        private boolean cancel;
        private boolean confirm;
        private boolean closeLeftSpace;
        private boolean closeRightSpace;
        private boolean switchRightSpace;

        public Builder home(boolean val) {
            home = val;
            return this;
        }

        public Builder ratio(boolean val) {
            ratio = val;
            return this;
        }

        public Builder collage(boolean val) {
            collage = val;
            return this;
        }

        public Builder cameraSwitch(boolean val) {
            cameraSwitch = val;
            return this;
        }

        public Builder more(boolean val) {
            more = val;
            return this;
        }

        public Builder gallery(boolean val) {
            gallery = val;
            return this;
        }

        /**
         * A requested 0 becomes 4 when the face detector is disabled. The builders run while the
         * enum initializes, so the detector is checked only once, when the class loads. PICTURE
         * and VIDEO_PAUSE_RECORDING pass 0 and end up with 4 if it was disabled at that moment.
         */
        public Builder sticker(int val) {
            sticker = val;
            if (sticker == 0 && !FaceDetectorHolder.INSTANCE.isEnabled()) {
                sticker = 4;
            }

            return this;
        }

        public Builder pictureShutter(boolean val) {
            pictureShutter = val;
            return this;
        }

        public Builder videoShutter(boolean val) {
            videoShutter = val;
            return this;
        }

        public Builder takeModeSwitch(boolean val) {
            takeModeSwitch = val;
            return this;
        }

        public Builder takeModeSwitchState(int val) {
            takeModeSwitchState = val;
            return this;
        }

        public Builder filter(boolean val) {
            filter = val;
            return this;
        }

        public Builder cancel(boolean val) {
            cancel = val;
            return this;
        }

        public Builder confirm(boolean val) {
            confirm = val;
            return this;
        }

        public Builder closeLeftSpace(boolean val) {
            closeLeftSpace = val;
            return this;
        }

        public Builder closeRightSpace(boolean val) {
            closeRightSpace = val;
            return this;
        }

        public Builder switchRightSpace(boolean val) {
            switchRightSpace = val;
            return this;
        }
    }

    /**
     * Replaces viewModel.takeViewModelType according to the current type and recordStatus. A
     * status that no case lists leaves the type unchanged; for example, IDLE during
     * VIDEO_PRERECORD does nothing.
     */
    public static void transitRecordStatus(ViewModel viewModel, RecordStatus recordStatus) {
        switch (viewModel.takeViewModelType) {
            case PICTURE:
                // Record status is not tracked in picture mode, so the caller must switch to a
                // video type before calling this.
                throw new UnsupportedOperationException();
            case VIDEO_PRERECORD:
                switch (recordStatus) {
                    case PAUSED:
                        viewModel.takeViewModelType = VIDEO_PAUSE_RECORDING;
                        break;
                    case READY:
                    case RECODING:
                        viewModel.takeViewModelType = VIDEO_RECORDING;
                        break;
                }

                break;
            case VIDEO_RECORDING:
                // From recording, PAUSED goes to the paused state, and IDLE, SAVE, FINISH or
                // CANCEL all return to pre-record; READY and PREPARE keep recording.
                switch (recordStatus) {
                    case PAUSED:
                        viewModel.takeViewModelType = VIDEO_PAUSE_RECORDING;
                        break;
                    case IDLE:
                    case SAVE:
                    case FINISH:
                    case CANCEL:
                        viewModel.takeViewModelType = VIDEO_PRERECORD;
                        break;
                }

                break;
            case VIDEO_PAUSE_RECORDING:
                // Only from the paused state does PREPARE lead back to recording; SAVE and FINISH
                // leave the paused state unchanged.
                switch (recordStatus) {
                    case READY:
                    case RECODING:
                    case PREPARE:
                        viewModel.takeViewModelType = VIDEO_RECORDING;
                        break;
                    case IDLE:
                    case CANCEL:
                        viewModel.takeViewModelType = VIDEO_PRERECORD;
                        break;
                }

                break;
        }
    }
}
