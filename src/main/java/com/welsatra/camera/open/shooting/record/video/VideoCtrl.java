/*
 * Runs the video recording session on the shooting screen by turning take-button presses, back
 * presses and renderer callbacks into RecordStatus changes on the VideoModel it shares with
 * TakeCtrl. A recording is made of clips: startRecord resets the model and opens the first slice,
 * pauseRecord requests a pause, resumeRecord opens a further slice, and cancelRecord first selects
 * the last clip and then removes it. Status changes go through setStatus, which updates the view
 * model type and posts the status on the event bus. On FINISH, setStatus queues the model for
 * muxing and opens the end screen. Renderer frames are forwarded to a per-slice ScreenEncoder, and
 * each frame's timestamp drives the auto-save limit.
 */
package com.welsatra.camera.open.shooting.record.video;

import android.Manifest;
import android.content.pm.PackageManager;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.util.PermissionHelper;
import com.welsatra.camera.open.common.util.StorageUtil;
import com.welsatra.camera.open.edit.filter.FilterModel;
import com.welsatra.camera.open.shooting.controller.BaseCtrl;
import com.welsatra.camera.open.shooting.controller.TakeCtrl;
import com.welsatra.camera.open.shooting.model.AspectRatioType;
import com.welsatra.camera.open.shooting.model.TakeViewModelType;
import com.welsatra.camera.open.shooting.record.audio.AudioRecorder;
import com.welsatra.camera.open.shooting.record.model.RecordStatus;
import com.welsatra.camera.open.shooting.record.model.VideoClip;
import com.welsatra.camera.open.shooting.record.model.VideoError;
import com.welsatra.camera.open.shooting.record.model.VideoModel;
import com.welsatra.camera.open.shooting.record.video.encoder.FFmpegScreenEncoder;
import com.welsatra.camera.open.shooting.record.video.encoder.MediaCodecScreenEncoder;
import com.welsatra.camera.open.shooting.record.video.encoder.ScreenEncoder;
import com.welsatra.camera.open.shooting.record.video.encoder.WindowSurface;
import com.welsatra.common.android.utils.attribute.BackPressable;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.nstat.NStatSaveHelper;
import com.welsatra.common.android.utils.widget.CustomAlertDialog;
import com.linecorp.b612.android.filter.oasis.filter.FilterOasisScreenDisplayFilter;

import java.nio.FloatBuffer;

import jp.naver.android.commons.lang.LogObject;

public class VideoCtrl extends BaseCtrl implements ScreenEncoder, BackPressable {

    private static final LogObject LOG = new LogObject("LCVideo (VideoCtrl)");

    private ScreenEncoder screenEncoder;
    private AudioRecorder audioRecorder;

    /**
     * Fixed at construction from the SDK level; when false the constructor skips its setup, and
     * toggleRecord and setStatus return at once.
     */
    private final boolean isVideoEnable = isVideoRecordSupported();
    private final VideoModel videoModel;

    public VideoCtrl(TakeCtrl takeCtrl) {
        super(takeCtrl);

        videoModel = takeCtrl.videoModel;

        // init
        if (!isVideoEnable) {
            return;
        }
        videoModel.setSaveRequest(false);
        takeCtrl.videoModel.setIsCancel(false);

        // Registers this controller with the renderer so the renderer can deliver the encoding
        // callbacks implemented below.
        takeCtrl.renderCtrl.getRenderer().setVideoCtrl(this);
    }

    private void sendEvent(String eclick) {
        NStatHelper.sendEvent(tc.cp.getEditMode(), "vdo_tap", eclick);
    }

    private void sendEvent(String eclick, String gdid) {
        NStatHelper.sendEvent(tc.cp.getEditMode(), "vdo_tap", eclick, gdid);
    }

    public void toggleRecord() {
        if (!isVideoEnable) {
            return;
        }

        // IDLE starts a new recording, RECODING requests a pause and PAUSED opens another slice;
        // any other status leaves the switch without effect.
        switch (videoModel.getRecordStatus()) {
            case IDLE :
                sendEvent("takebuttonstart");
                startRecord();
                break;
            case RECODING :
                sendEvent("takebuttonstop");
                pauseRecord();
                break;
            case PAUSED :
                resumeRecord();
                break;
        }
    }

    public void startRecord() {
        // With too little storage only a dialog is shown, so the model is not reset and the status
        // does not change.
        if (!StorageUtil.isEnoughRecord()) {
            new CustomAlertDialog.Builder(tc.owner)
                    .contentText(R.string.video_share_save_lack_of_storage)
                    .positiveText(R.string.ok)
                    .positiveStyle(StyleGuide.RED)
                    .show();
            return;
        }

        LOG.debug("start");

        videoModel.reset(); // 초기화
        makeNewSlice(true); // 새로 시작하는 녹화의 경우 isStart=true
    }

    private boolean checkRecordingPermission() {
        return tc.owner.checkCallingOrSelfPermission(
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Prepares one recording slice with a new encoder and a new audio recorder on every call, then
     * moves the status to START for the first slice or to PREPARE for later ones.
     */
    public void makeNewSlice(boolean isStart) {

        // 녹음 옵션이 켜진경우에만 적용, 권한을 받았는지 파악하여 권한이 없으면 해당 권한을받게된다.
        if (!videoModel.isDisableAudio() && !videoModel.isCheckDoneAudioPermission()) {
            videoModel.setCheckDoneAudioPermission(true);
            if (!PermissionHelper.checkPermission(PermissionHelper.Entry.VIDEO_RECORD, tc.fragment)) {
                return;
            }
        }

        if (!isStart) {
            // Only resumed slices add a clip here; for the first slice the freshly reset model is
            // left as it is.
            videoModel.addClip();
        }

        // 인코더 설정
        int SDK_INT = android.os.Build.VERSION.SDK_INT;
        // JELLY_BEAN_MR2 and above use MediaCodec, JELLY_BEAN up to MR2 uses FFmpeg (the same
        // split that isFFMpegRecord reports), and anything older throws.
        if (SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            screenEncoder = new MediaCodecScreenEncoder(videoModel);
        } else if (SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            screenEncoder = new FFmpegScreenEncoder(videoModel);
        } else {
            throw new RuntimeException("unsupported version");
        }

        // A missing audio permission does not stop recording; the slice is recorded without sound.
        if (!checkRecordingPermission()) {
            videoModel.setDisableAudio(true);
        }

        // 녹음 옵션
        audioRecorder = new AudioRecorder(videoModel);
        audioRecorder.init();

        // 상태값 변경
        setStatus(isStart ? RecordStatus.START : RecordStatus.PREPARE);
    }

    public void save() {
        setStatus(RecordStatus.SAVE);
        sendEventSave();
    }

    public void sendEventSave() {
        NStatSaveHelper.Builder dataBuilder = new NStatSaveHelper.Builder(NStatSaveHelper.Type.RECORD);

        final FilterModel filterType = tc.statePref.getLiveFilterType();
        if (filterType != FilterModel.ORIGINAL) {
            dataBuilder.setFilter(filterType.getNStatName());
        }
        final AspectRatioType ratio = tc.tm.videoMode.getAspectRatioType();
        dataBuilder.setRatio(ratio.isFull() ? "916" : ratio.nstatShot);
        dataBuilder.setIsFaceFront(tc.cm.isFacingFront());
        dataBuilder.setStickerId(tc.vm.liveState.stickerId);

        dataBuilder.setVideoTime(tc.videoModel.getVideoTime());

        sendEvent("takecomplete", dataBuilder.build().getGdid());
    }

    public void pauseRecord() {

        // Pausing is only possible after recording has started and while not already paused.
        if (!videoModel.isRecordStarted()) {
            return;
        }

        if (videoModel.isPaused()) {
            return;
        }

        LOG.debug("pause");

        setStatus(RecordStatus.PAUSE_REQUEST);
    }

    public void resumeRecord() {
        LOG.debug("resume");

        videoModel.setIsSelected(false);
        makeNewSlice(false);
    }

    /**
     * Unless forced, cancel is a two-step undo: one call selects the last clip and the next
     * removes it, or cancels the whole recording if it is the only clip. For example, with clips
     * [a, b] the calls select b, remove b, select a, then cancel. Forced calls, and calls with no
     * clips, go straight to CANCEL.
     */
    public void cancelRecord(boolean isForce) {

        if (!videoModel.isRecordStarted()) {
            return;
        }

        // 선택취소
        if (!isForce) {
            if (videoModel.isSelected()) {
                // 언두
                sendEvent("takesectionresetok");
                LOG.debug("remove selected clip");

                videoModel.setIsSelected(false);
                if (videoModel.getClipList().size() == 1) {
                    // 1개만 남았을땐 취소
                    setStatus(RecordStatus.CANCEL);
                } else {
                    // 리스트에서 제거
                    videoModel.removeLastClip();
                    tc.bus.post(VideoClip.REMOVED);
                }
                return;
            } else if (videoModel.getClipList().size() != 0) {
                // 취소버튼누를때 제거할대상을 선택함
                sendEvent("takesectionreset");
                LOG.debug("select clip");

                videoModel.setIsSelected(true);
                tc.bus.post(VideoClip.SELECTED);
                return;
            }
        }

        // 테이크 화면으로 돌아감
        LOG.debug("record cancel");
        setStatus(RecordStatus.CANCEL);
    }

    public void cancelForce() {
        tc.vm.takeViewModelType = TakeViewModelType.VIDEO_PRERECORD;
        // The status is written to the model directly rather than through setStatus, so no bus
        // event is posted for IDLE.
        videoModel.setRecordStatus(RecordStatus.IDLE);
        videoModel.reset(); // 초기화
        // Set last, this flag makes every later setStatus and start return early until the
        // constructor of a new controller clears it.
        videoModel.setIsCancel(true);
    }

    public void start() {

        // A start that arrives after cancelForce is dropped so the audio recorder never begins.
        if (videoModel.isCancel()) {
            return;
        }

        // Uses the recorder created by the latest makeNewSlice, so makeNewSlice must have run
        // before start.
        audioRecorder.start();

        videoModel.setBeginTime(System.currentTimeMillis());

        // 사용자가 프리뷰 화면을 터치해서 제거하지 않는한,
        // 아래 이벤트를 기준으로 화면에 녹화 정보를 표시한다.
        setStatus(RecordStatus.READY);
    }

    /**
     * Ignores calls when recording is unsupported, after a cancel, or when the status is
     * unchanged, so bus listeners see each transition once.
     */
    public void setStatus(RecordStatus status) {
        if (!isVideoEnable) {
            return;
        }

        if (videoModel.isCancel()) {
            return;
        }

        if (videoModel.getRecordStatus() == status) {
            return;
        }

        videoModel.setRecordStatus(status);
        TakeViewModelType.transitRecordStatus(tc.vm, status);

        // Event Bus
        tc.bus.post(status);

        if (status == RecordStatus.FINISH) {
            MuxerCtrl.getInstance().addTask(videoModel);
            tc.owner.initVideoEndFragment(videoModel);
        }
    }

    public void updateVideoTime(long presentationTimeUs) {
        videoModel.setRecordTime(presentationTimeUs);
        // Example: once getVideoTime reaches 30000 the status becomes AUTO_SAVE; later frames call
        // setStatus again, but the equal-status check drops them.
        if (videoModel.getVideoTime() >= 30000L) {
            setStatus(RecordStatus.AUTO_SAVE);
        }
    }

    public boolean isReady() {
        // Relies on makeNewSlice having run, because the recorder field stays null until then.
        return audioRecorder.isReady();
    }

    public VideoModel getVideoModel() {
        return videoModel;
    }

    public void error() {
        // Returns the state to IDLE through setStatus, then posts a separate error event.
        setStatus(RecordStatus.IDLE);
        tc.bus.post(VideoError.ERROR);
    }

    // events from renderer
    @Override
    public void startVideoEncoding(WindowSurface surface, int width, int height) {
        screenEncoder.startVideoEncoding(surface, width, height);
    }

    @Override
    public void processVideoEncoding(int textureId, FilterOasisScreenDisplayFilter baseFilter, FloatBuffer cubeBuffer, FloatBuffer textureCubeBuffer, long presentationTimeUs) {
        screenEncoder.processVideoEncoding(textureId, baseFilter, cubeBuffer, textureCubeBuffer, presentationTimeUs);
        // The timestamp is recorded only after the frame is handed to the encoder, and it feeds
        // the auto-save check.
        updateVideoTime(presentationTimeUs);
    }

    public void stop(long timestampNs) {
        // Closes the current clip at the given timestamp and stops audio; the status is left
        // unchanged here.
        videoModel.stopClip(timestampNs);
        audioRecorder.stop();
    }

    @Override
    public void endVideoEncoding() {
        screenEncoder.endVideoEncoding();
    }

    // 여기서 녹화여부 체크
    public static boolean isVideoRecordSupported() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isFFMpegRecord() {
        int SDK_INT = android.os.Build.VERSION.SDK_INT;
        return SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN && SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean hasMediaCodec() {
        return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    // event from activity
    @Override
    public boolean onBackPressed() {
        // Back is consumed only once recording has started: a running recording is paused first,
        // and a paused one goes through the same select-then-remove undo as the cancel button.
        // Otherwise false lets the activity handle back.
        if (!videoModel.isRecordStarted()) {
            return false;
        }

        if (!videoModel.isPaused()) {
            pauseRecord();
            return true;
        }

        cancelRecord(false);
        return true;
    }
}
