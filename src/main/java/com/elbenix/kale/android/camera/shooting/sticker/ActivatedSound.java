/*
 * Holds a mutable trigger type and face id pair. reset returns it to TriggerType.NULL and
 * INVALID_FACE_ID, and set copies both fields from another instance.
 */
package com.elbenix.kale.android.camera.shooting.sticker;

public class ActivatedSound {
    public static int INVALID_FACE_ID = -1;

    public void reset() {
        this.triggerType = TriggerType.NULL;
        this.faceId = INVALID_FACE_ID;
    }

    public ActivatedSound() {
    }

    public ActivatedSound(TriggerType triggerType, int faceId) {
        this.triggerType = triggerType;
        this.faceId = faceId;
    }

    public TriggerType triggerType = TriggerType.NULL;
    public int faceId = INVALID_FACE_ID;

    /**
     * Copies field by field, so s must not be null.
     */
    public void set(ActivatedSound s) {
        this.triggerType = s.triggerType;
        this.faceId = s.faceId;
    }
}
