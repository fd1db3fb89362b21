package com.elbenix.kale.android.camera.shooting.sticker;

import android.media.MediaPlayer;

import com.welsatra.camera.open.shooting.controller.BaseCtrl;
import com.welsatra.camera.open.shooting.controller.TakeCtrl;
import com.welsatra.camera.open.shooting.model.CameraModel;
import com.welsatra.common.android.utils.helper.CustomAsyncTask;
import com.linecorp.b612.android.filter.oasis.FilterOasisParam;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * Plays sticker background music and face-triggered effects; all player work runs on one sound
 * thread to keep it ordered.
 */
public class StickerSound$Ctrl extends BaseCtrl {
    public static final ExecutorService SOUND_EXECUTOR = CustomAsyncTask.getNewSingleThreadExecutor();
    public static final Scheduler SOUND_SCHEDULER = Schedulers.from(SOUND_EXECUTOR);
    private StickerSound$SafeMediaPlayer bgmSound = StickerSound$SafeMediaPlayer.NULL;
    /**
     * Both players start as the shared NULL instance, whose release does nothing since it has no
     * player.
     */
    private StickerSound$SafeMediaPlayer effectSound = this.bgmSound;
    public StickerSound$ViewModel model;

    public StickerSound$Ctrl(TakeCtrl tc) {
        super(tc);
        tc.stickerSound = this;
        this.model = new StickerSound$ViewModel();
        ArrayList arrayList = this.subscriptions;
        CameraModel cameraModel = tc.cm;
        // The sticker is treated as NULL until the preview is ready
        arrayList.add(Observable.combineLatest(CameraModel.readyToPreview, this.model.loadedSticker, new Func2<Boolean, Sticker, Sticker>() {
            public Sticker call(Boolean state, Sticker sticker) {
                if (!state.booleanValue()) {
                    return Sticker.NULL;
                }
                return sticker;
            }
        }).distinctUntilChanged().observeOn(SOUND_SCHEDULER).subscribe(new Action1<Sticker>() {
            public void call(Sticker sticker) {
                StickerSound$Ctrl.this.load(sticker);
            }
        }));
        FaceModel faceModel = FilterOasisParam.getFaceModel();
        // Reports only transitions between no face and some face, not every change in face count.
        this.subscriptions.add(faceModel.faceNum.distinctUntilChanged().map(new Func1<Integer, Boolean>() {
            public Boolean call(Integer faceNum) {
                return Boolean.valueOf(faceNum.intValue() > 0);
            }
        }).distinctUntilChanged().observeOn(SOUND_SCHEDULER).subscribe(new Action1<Boolean>() {
            public void call(Boolean hasFace) {
                ActivatedSound status = new ActivatedSound();
                status.faceId = ActivatedSound.INVALID_FACE_ID;
                // Uses INVALID_FACE_ID because these events are not tied to one face.
                status.triggerType = hasFace.booleanValue() ? TriggerType.FACE_DETECT : TriggerType.ALL_FACE_GONE;
                StickerSound$Ctrl.this.onActivatedEffect(status);
            }
        }));
    }

    public void onDestroy() {
        super.onDestroy();
        close();
    }

    /**
     * Moves bus events onto the sound executor so they never race the player on another thread.
     */
    @Subscribe
    public void onStatus(final ActivatedSound status) {
        SOUND_EXECUTOR.execute(new Runnable() {
            public void run() {
                StickerSound$Ctrl.this.onActivatedEffect(status);
            }
        });
    }

    /**
     * Ignored when the sticker has no sound; a playing begin-trigger effect is not interrupted
     * unless all faces are gone.
     */
    private void onActivatedEffect(ActivatedSound status) {
        if (this.model.hasSound()) {
            if (!status.triggerType.isAllFaceGone() && isEffectPlaying()) {
                return;
            }
            if (status.triggerType.isSoundEndTrigger()) {
                if (this.model.isStopEffect(status)) {
                    this.effectSound.release();
                }
            } else if (this.model.hasEffect(status.triggerType)) {
                this.model.activatedSound.set(status);
                StickerSound$SoundEffect soundEffect = this.model.getSoundEffect();
                this.effectSound.release();
                this.effectSound = new StickerSound$SafeMediaPlayer(soundEffect.uri, soundEffect.triggerType.useLoop());
                this.effectSound.start();
                // When such an effect finishes and a face is still visible, FACE_DETECT is raised
                // again on the sound thread.
                if (soundEffect.nextType == TriggerType.FACE_DETECT) {
                    this.effectSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                            if (FilterOasisParam.getFaceModel().faceNum.getValue().intValue() != 0) {
                                final ActivatedSound status = new ActivatedSound();
                                status.faceId = ActivatedSound.INVALID_FACE_ID;
                                status.triggerType = TriggerType.FACE_DETECT;
                                StickerSound$Ctrl.SOUND_EXECUTOR.execute(new Runnable() {
                                    public void run() {
                                        StickerSound$Ctrl.this.onActivatedEffect(status);
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }
    }

    private boolean isEffectPlaying() {
        return this.model.getSoundEffect().triggerType.isSoundBeginTrigger() && this.effectSound.isPlaying();
    }

    public void setSticker(Sticker sticker) {
        this.model.loadedSticker.onNext(sticker);
    }

    /**
     * Releases both current players before building the new sticker's sounds, so old audio never
     * overlaps new.
     */
    private void load(Sticker sticker) {
        close();
        this.model.build(sticker);
        this.bgmSound = new StickerSound$SafeMediaPlayer(this.model.bgmUri, true);
        this.bgmSound.start();
    }

    private void close() {
        this.bgmSound.release();
        this.effectSound.release();
    }
}
