package com.elbenix.kale.android.camera.shooting.sticker;

import android.net.Uri;

/**
 * Derives the end and follow-up triggers from the effect's trigger type; unlisted types have
 * neither.
 */
class StickerSound$SoundEffect {
    public static StickerSound$SoundEffect NULL = new StickerSound$SoundEffect(TriggerType.NULL, null);
    final Uri uri;
    final TriggerType triggerType;
    final TriggerType startType;
    final TriggerType endType;
    final TriggerType nextType;

    StickerSound$SoundEffect(TriggerType triggerType, Uri uri) {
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
