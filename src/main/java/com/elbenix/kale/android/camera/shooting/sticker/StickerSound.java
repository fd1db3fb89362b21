/*
 * Drives sticker audio: background music that loops while a sticker is loaded, and effects that
 * are started and stopped by face events. Ctrl listens to preview readiness, the chosen sticker
 * and the face count. It turns these into load calls or ActivatedSound events, all handled on the
 * single SOUND_EXECUTOR thread. ViewModel turns a sticker's sound items into a background uri and
 * a map of SoundEffect keyed by start trigger, and records which event started the current effect.
 * SafeMediaPlayer wraps each MediaPlayer so that failures are logged instead of thrown.
 */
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
import android.net.Uri;
import com.elbenix.kale.android.config.KaleConfig;
import java.io.File;
import java.util.EnumMap;
import java.util.Locale;
import jp.naver.android.commons.lang.StringUtils;
import rx.subjects.BehaviorSubject;
import jp.naver.android.commons.lang.LogObject;

/**
 * Container of the StickerSound classes; TakeCtrl uses them as StickerSound.Ctrl.
 */
public class StickerSound {

/**
 * Plays sticker background music and face-triggered effects; all player work runs on one sound
 * thread to keep it ordered.
 */
public static class Ctrl extends BaseCtrl {
    public static final ExecutorService SOUND_EXECUTOR = CustomAsyncTask.getNewSingleThreadExecutor();
    /**
     * The scheduler wraps the same executor, so Rx work and the onStatus runnables share one
     * thread and run in the order they are submitted.
     */
    public static final Scheduler SOUND_SCHEDULER = Schedulers.from(SOUND_EXECUTOR);
    private SafeMediaPlayer bgmSound = SafeMediaPlayer.NULL;
    /**
     * Both players start as the shared NULL instance, whose release does nothing since it has no
     * player.
     */
    private SafeMediaPlayer effectSound = this.bgmSound;
    public ViewModel model;

    public Ctrl(TakeCtrl tc) {
        super(tc);
        tc.stickerSound = this;
        // The model must exist before the subscriptions below, which read model.loadedSticker.
        this.model = new ViewModel();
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
                Ctrl.this.load(sticker);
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
                Ctrl.this.onActivatedEffect(status);
            }
        }));
    }

    public void onDestroy() {
        super.onDestroy();
        // Releases both players so that audio stops together with the controller.
        close();
    }

    /**
     * Moves bus events onto the sound executor so they never race the player on another thread.
     */
    @Subscribe
    public void onStatus(final ActivatedSound status) {
        SOUND_EXECUTOR.execute(new Runnable() {
            public void run() {
                Ctrl.this.onActivatedEffect(status);
            }
        });
    }

    /**
     * Ignored when the sticker has no sound; a playing begin-trigger effect is not interrupted
     * unless all faces are gone.
     */
    private void onActivatedEffect(ActivatedSound status) {
        if (this.model.hasSound()) {
            // Example: while a begin-trigger effect is playing, a MOUTH_CLOSE or FACE_DETECT event
            // is dropped, but ALL_FACE_GONE goes on to the end check.
            if (!status.triggerType.isAllFaceGone() && isEffectPlaying()) {
                return;
            }
            if (status.triggerType.isSoundEndTrigger()) {
                // End triggers only stop the player. activatedSound is left as it was, so
                // getSoundEffect keeps returning the ended effect until a new one starts.
                if (this.model.isStopEffect(status)) {
                    this.effectSound.release();
                }
            } else if (this.model.hasEffect(status.triggerType)) {
                // Must be set before getSoundEffect, which looks the effect up by
                // activatedSound.triggerType.
                this.model.activatedSound.set(status);
                SoundEffect soundEffect = this.model.getSoundEffect();
                // The previous effect is released first, so two effects never play at once.
                this.effectSound.release();
                this.effectSound = new SafeMediaPlayer(soundEffect.uri, soundEffect.triggerType.useLoop());
                this.effectSound.start();
                // When such an effect finishes and a face is still visible, FACE_DETECT is raised
                // again on the sound thread.
                if (soundEffect.nextType == TriggerType.FACE_DETECT) {
                    this.effectSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                            // The completion callback does not run on the sound executor. It
                            // therefore reads the current face count and reposts the event,
                            // instead of calling onActivatedEffect directly.
                            if (FilterOasisParam.getFaceModel().faceNum.getValue().intValue() != 0) {
                                final ActivatedSound status = new ActivatedSound();
                                status.faceId = ActivatedSound.INVALID_FACE_ID;
                                status.triggerType = TriggerType.FACE_DETECT;
                                Ctrl.SOUND_EXECUTOR.execute(new Runnable() {
                                    public void run() {
                                        Ctrl.this.onActivatedEffect(status);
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
        // Checks the effect's own triggerType. A MOUTH_OPEN_BEGIN effect therefore counts as a
        // begin trigger even though it is stored under MOUTH_OPEN.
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
        // For a sticker without sound, bgmUri stays null, so the new player holds nothing and
        // start does nothing.
        this.model.build(sticker);
        this.bgmSound = new SafeMediaPlayer(this.model.bgmUri, true);
        this.bgmSound.start();
    }

    private void close() {
        this.bgmSound.release();
        this.effectSound.release();
    }
}

/**
 * Sound data built from the loaded sticker: one background uri plus effects keyed by their start
 * trigger.
 */
public static class ViewModel {
    Uri bgmUri;
    /**
     * Starts with Sticker.NULL so that combineLatest can emit as soon as preview readiness
     * arrives.
     */
    BehaviorSubject<Sticker> loadedSticker = BehaviorSubject.create(Sticker.NULL);
    ActivatedSound activatedSound = new ActivatedSound();
    /**
     * Keyed by start type, so a later item with the same start type replaces an earlier one. For
     * example, MOUTH_OPEN and MOUTH_OPEN_BEGIN items share one key.
     */
    private final EnumMap<TriggerType, SoundEffect> effects = new EnumMap(TriggerType.class);

    /**
     * Items with ALWAYS or no trigger become the background music; if several do, the last wins.
     */
    public void build(Sticker sticker) {
        // reset runs even for soundless stickers, so switching to one clears the previous
        // sticker's uri and effects.
        reset();
        if (sticker.sound) {
            for (SoundItem soundItem : sticker.downloaded.soundItems) {
                TriggerType triggerType = soundItem.triggerType;
                if (triggerType == TriggerType.ALWAYS || triggerType == null) {
                    this.bgmUri = getResourceUri(soundItem);
                } else {
                    SoundEffect effect = new SoundEffect(triggerType, getResourceUri(soundItem));
                    this.effects.put(effect.startType, effect);
                }
            }
        }
    }

    /**
     * A nonzero resource id takes precedence over a resource name; with neither the item has no
     * uri.
     */
    private Uri getResourceUri(SoundItem item) {
        if (item.resourceId == 0 && StringUtils.isEmpty(item.resourceName)) {
            return null;
        }
        if (item.resourceId != 0) {
            return Uri.parse(String.format(Locale.US, "android.resource://%s/%d", new Object[]{KaleConfig.INSTANCE.context.getPackageName(), Integer.valueOf(item.resourceId)}));
        }
        // getResourcePath lower-cases only image names, so a sound name must match the case of the
        // unzipped file.
        return Uri.fromFile(new File(StickerHelper.getResourcePath(this.loadedSticker.getValue(), item.resourceName)));
    }

    /**
     * ALL_FACE_GONE stops a matching effect for any face; other end triggers must come from the
     * face that started it.
     */
    public boolean isStopEffect(ActivatedSound status) {
        boolean result = false;
        // With no active effect there is nothing to stop.
        if (getSoundEffect() == SoundEffect.NULL) {
            return false;
        }
        if (status.triggerType.isAllFaceGone() && getSoundEffect().endType == status.triggerType) {
            return true;
        }
        // Example: an effect started by face 2's MOUTH_OPEN stops on face 2's MOUTH_CLOSE but not
        // on face 1's.
        if (getSoundEffect().endType == status.triggerType && this.activatedSound.faceId == status.faceId) {
            result = true;
        }
        return result;
    }

    public boolean hasSound() {
        return this.loadedSticker.getValue().sound;
    }

    public SoundEffect getSoundEffect() {
        SoundEffect result = this.effects.get(this.activatedSound.triggerType);
        return result == null ? SoundEffect.NULL : result;
    }

    public boolean hasEffect(TriggerType triggerType) {
        return this.effects.containsKey(triggerType);
    }

    private void reset() {
        this.activatedSound.reset();
        this.effects.clear();
        this.bgmUri = null;
    }
}

/**
 * Derives the end and follow-up triggers from the effect's trigger type; unlisted types have
 * neither.
 */
static class SoundEffect {
    /**
     * NULL's triggerType is TriggerType.NULL, which falls to the switch default, so its end and
     * next types are both null.
     */
    public static SoundEffect NULL = new SoundEffect(TriggerType.NULL, null);
    final Uri uri;
    final TriggerType triggerType;
    final TriggerType startType;
    final TriggerType endType;
    final TriggerType nextType;

    SoundEffect(TriggerType triggerType, Uri uri) {
        TriggerType nextType;
        TriggerType endType;
        this.uri = uri;
        this.triggerType = triggerType;
        switch (triggerType) {
            case MOUTH_OPEN:
                endType = TriggerType.MOUTH_CLOSE;
                nextType = null;
                break;
            // MOUTH_OPEN_BEGIN is stored under MOUTH_OPEN as its start type, but keeps its own
            // triggerType for looping and begin checks.
            case MOUTH_OPEN_BEGIN:
                endType = TriggerType.ALL_FACE_GONE;
                triggerType = TriggerType.MOUTH_OPEN;
                nextType = TriggerType.FACE_DETECT;
                break;
            case EYE_BLINK:
                endType = TriggerType.ALL_FACE_GONE;
                // A nextType of FACE_DETECT makes Ctrl raise face detection again when the clip
                // completes while a face is present.
                nextType = TriggerType.FACE_DETECT;
                break;
            case FACE_DETECT:
                endType = TriggerType.ALL_FACE_GONE;
                nextType = null;
                break;
            default:
                endType = null;
                nextType = null;
                break;
        }
        this.startType = triggerType;
        this.endType = endType;
        this.nextType = nextType;
    }
}

/**
 * MediaPlayer wrapper that swallows and logs errors; with no uri or on failure it holds no player
 * and every call is a no-op.
 */
static class SafeMediaPlayer {
    /**
     * A shared player that holds nothing. Releasing it does nothing, so it can serve as an initial
     * value and be released any number of times.
     */
    public static SafeMediaPlayer NULL = new SafeMediaPlayer(null, false);
    public static LogObject LOG = TakeCtrl.LOG;
    MediaPlayer player;
    private boolean stopped;
    private Uri uri;

    public SafeMediaPlayer(Uri uri, boolean loop) {
        try {
            // Runs while player is still null, so it only affects this instance and does nothing
            // here.
            release();
            if (uri == null) {
                return;
            }
            this.uri = uri;
            // MediaPlayer.create returns null on failure. setLooping on null then throws, and the
            // catch logs it and leaves no player.
            this.player = MediaPlayer.create(KaleConfig.INSTANCE.context, uri);
            this.player.setLooping(loop);
        } catch (Exception e) {
            LOG.warn(e);
            this.player = null;
        }
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        if (this.player != null) {
            this.player.setOnCompletionListener(listener);
        }
    }

    /**
     * A stopped player needs prepare before start can play again.
     */
    public void start() {
        // Returns at once while already playing, so repeated start calls do not restart the clip.
        if (this.player != null && !this.player.isPlaying()) {
            try {
                LOG.debug("start " + this.uri);
                if (this.stopped) {
                    // prepare is synchronous and blocks the calling thread until the player is
                    // ready.
                    this.player.prepare();
                    this.stopped = false;
                }
                this.player.start();
            } catch (Exception e) {
                LOG.warn(e);
            }
        }
    }

    public boolean isPlaying() {
        return this.player == null ? false : this.player.isPlaying();
    }

    private void stop() {
        LOG.debug("stop " + this.uri);
        // Reached only from release, which has already checked that player is not null.
        this.player.stop();
        this.stopped = true;
    }

    /**
     * Clears the completion listener first so stopping does not fire callbacks; the player is
     * dropped even if release throws.
     */
    public void release() {
        if (this.player != null) {
            try {
                this.player.setOnCompletionListener(null);
                stop();
                this.player.release();
            } catch (Exception e) {
                LOG.warn(e);
            } finally {
                // Reset because a released player is never started again.
                this.stopped = false;
                this.player = null;
            }
        }
    }
}

}
