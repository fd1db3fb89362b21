/*
 * Describes a sound, given by resource id or name, and the trigger that plays it. It can be built
 * directly or through Builder, and both default the trigger to ALWAYS.
 */
package com.elbenix.kale.android.camera.shooting.sticker;

public class SoundItem {

    public int resourceId;
    public String resourceName;

    public TriggerType triggerType;

    private SoundItem(Builder builder) {
        resourceName = builder.resourceName;
        resourceId = builder.resourceId;
        triggerType = builder.triggerType;
    }

    public SoundItem() {
        triggerType = TriggerType.ALWAYS;
    }

    /**
     * Only triggerType and resourceId have public setters. resourceName is a package-visible
     * field, so outside callers get items with resourceName left null.
     */
    public static final class Builder {
        private int resourceId;
        String resourceName;
        TriggerType triggerType;

        public Builder() {
            this.triggerType = TriggerType.ALWAYS;
        }

        public Builder triggerType(TriggerType triggerType) {
            this.triggerType = triggerType;
            return this;
        }

        public Builder resourceId(int resourceId) {
            this.resourceId = resourceId;
            return this;
        }

        public SoundItem build() {
            return new SoundItem(this);
        }
    }
}
