package com.elbenix.kale.android.camera.shooting.sticker;

import android.net.Uri;

import com.elbenix.kale.android.config.KaleConfig;

import java.io.File;
import java.util.EnumMap;
import java.util.Locale;

import jp.naver.android.commons.lang.StringUtils;

import rx.subjects.BehaviorSubject;

/**
 * Sound data built from the loaded sticker: one background uri plus effects keyed by their start
 * trigger.
 */
public class StickerSound$ViewModel {
    Uri bgmUri;
    BehaviorSubject<Sticker> loadedSticker = BehaviorSubject.create(Sticker.NULL);
    ActivatedSound activatedSound = new ActivatedSound();
    private final EnumMap<TriggerType, StickerSound$SoundEffect> effects = new EnumMap(TriggerType.class);

    /**
     * Items with ALWAYS or no trigger become the background music; if several do, the last wins.
     */
    public void build(Sticker sticker) {
        reset();
        if (sticker.sound) {
            for (SoundItem soundItem : sticker.downloaded.soundItems) {
                TriggerType triggerType = soundItem.triggerType;
                if (triggerType == TriggerType.ALWAYS || triggerType == null) {
                    this.bgmUri = getResourceUri(soundItem);
                } else {
                    StickerSound$SoundEffect effect = new StickerSound$SoundEffect(triggerType, getResourceUri(soundItem));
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
        return Uri.fromFile(new File(StickerHelper.getResourcePath((Sticker) this.loadedSticker.getValue(), item.resourceName)));
    }

    /**
     * ALL_FACE_GONE stops a matching effect for any face; other end triggers must come from the
     * face that started it.
     */
    public boolean isStopEffect(ActivatedSound status) {
        boolean result = false;
        if (getSoundEffect() == StickerSound$SoundEffect.NULL) {
            return false;
        }
        if (status.triggerType.isAllFaceGone() && getSoundEffect().endType == status.triggerType) {
            return true;
        }
        if (getSoundEffect().endType == status.triggerType && this.activatedSound.faceId == status.faceId) {
            result = true;
        }
        return result;
    }

    public boolean hasSound() {
        return ((Sticker) this.loadedSticker.getValue()).sound;
    }

    public StickerSound$SoundEffect getSoundEffect() {
        StickerSound$SoundEffect result = (StickerSound$SoundEffect) this.effects.get(this.activatedSound.triggerType);
        return result == null ? StickerSound$SoundEffect.NULL : result;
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
