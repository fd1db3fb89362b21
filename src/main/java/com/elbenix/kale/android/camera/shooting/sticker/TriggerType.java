/*
 * Classifies what a sticker item or sound waits for and answers, for each kind, three questions:
 * is an item drawn for this face in this frame (checkAbleToDraw, from per-face FaceData), may the
 * hint be hidden (isTriggerOk, from the live FaceModel), and how does a sound start, stop or loop.
 * The drawing check and the hint check read different sources, so they can disagree within one
 * frame.
 */
package com.elbenix.kale.android.camera.shooting.sticker;

import com.welsatra.camera.open.R;

/**
 * What makes a sticker item show or a sound play. The constants are ordered from the least to the
 * most demanding, so the largest one of a sticker names what the user has to do; stringResId is
 * that hint.
 */
public enum TriggerType {
    /**
     * NULL falls to the default branch of checkAbleToDraw and is never drawn, yet isTriggerOk
     * treats it as already satisfied.
     */
    NULL(R.string.video_sticker_tooltip_face),
    ALWAYS(R.string.video_sticker_tooltip_face),
    HEIGHT_DETECT(R.string.video_sticker_tooltip_face),
    FACE_DETECT(R.string.video_sticker_tooltip_face),
    ALL_FACE_GONE(R.string.video_sticker_tooltip_face),
    EXCLUSIVE_EYE_BLINK(R.string.video_sticker_tooltip_face),
    EXCLUSIVE_MOUTH_OPEN_BEGIN(R.string.video_sticker_tooltip_face),
    EYE_BLINK(R.string.video_sticker_tooltip_eye_blink),
    MOUTH_CLOSE(R.string.video_sticker_tooltip_mouth_open),
    MOUTH_OPEN_BEGIN(R.string.video_sticker_tooltip_mouth_open),
    MOUTH_OPEN(R.string.video_sticker_tooltip_mouth_open);

    /**
     * String resource for the hint; every constant before EYE_BLINK shares the face hint.
     */
    public final int stringResId;

    TriggerType(int stringResId) {
        this.stringResId = stringResId;
    }

    public boolean isAllFaceGone() {
        return this == ALL_FACE_GONE;
    }

    /**
     * One-shot effects started by a face event; they play to their end.
     */
    public boolean isSoundBeginTrigger() {
        return this == MOUTH_OPEN_BEGIN || this == EYE_BLINK;
    }

    /**
     * Events that stop a playing effect.
     */
    public boolean isSoundEndTrigger() {
        return this == MOUTH_CLOSE || this == ALL_FACE_GONE;
    }

    /**
     * Sounds that last as long as their state loop; one-shot effects do not.
     */
    public boolean useLoop() {
        return this == ALWAYS || this == FACE_DETECT || this == MOUTH_OPEN;
    }

    /**
     * Whether an item with this trigger is drawn for the face now. Timed effects show from their
     * start time until their end time (FaceData.build sets both); the exclusive ones show outside
     * that time.
     */
    public boolean checkAbleToDraw(FaceData fd, StickerItem item) {
        // Every timed case compares against the owner's frame time, so all faces of one frame are
        // judged at the same instant.
        final long now = fd.owner.currentTimeMillis;
        switch (this) {
            case ALWAYS:
            case HEIGHT_DETECT:
                return true;
            case FACE_DETECT:
                return fd.isValid;
            case ALL_FACE_GONE:
                // This case ignores fd.isValid and reads the owner's face count, so it holds for
                // any face data once no face is tracked.
                return fd.owner.faceNum.getValue() == 0;
            case MOUTH_OPEN:
                return fd.isValid && fd.mouthOpened;
            case MOUTH_CLOSE:
                return fd.isValid && !fd.mouthOpened;
            case MOUTH_OPEN_BEGIN:
                return fd.isValid && isIn(now, fd.mouthStartTime, fd.mouthEndTime);
            case EYE_BLINK:
                return fd.isValid && isIn(now, fd.eyeBlinkStartTime, fd.eyeBlinkEndTime);
            case EXCLUSIVE_MOUTH_OPEN_BEGIN:
                // For a mouth window 1000..1500 and now = 1200, MOUTH_OPEN_BEGIN is true and this
                // is false; at now = 1500 they swap, because the end is excluded.
                return fd.isValid && !isIn(now, fd.mouthStartTime, fd.mouthEndTime);
            case EXCLUSIVE_EYE_BLINK:
                return fd.isValid && !isIn(now, fd.eyeBlinkStartTime, fd.eyeBlinkEndTime);
            default:
                return false;
        }
    }

    private static boolean isIn(long now, long start, long end) {
        // A negative start means no window has been set, so the answer is false. Otherwise the
        // window is half-open: start counts, end does not.
        return start >= 0 && start <= now && now < end;
    }

    /**
     * Whether what this trigger asks of the user is happening, so the hint can be hidden.
     */
    public boolean isTriggerOk(FaceModel faceModel) {
        switch (this) {
            case NULL:
            case ALWAYS:
            case HEIGHT_DETECT:
            case ALL_FACE_GONE:
                return true;
            // Both mouth triggers need a face and the current mouth state, even though
            // MOUTH_OPEN_BEGIN draws from its timed window.
            case MOUTH_OPEN:
            case MOUTH_OPEN_BEGIN:
                return faceModel.faceNum.getValue() > 0 && faceModel.mouthOpened.getValue();
            default:
                // MOUTH_CLOSE, EYE_BLINK, FACE_DETECT and both exclusive kinds land here; they
                // only need some face in view.
                return faceModel.faceNum.getValue() > 0;
        }
    }
}
