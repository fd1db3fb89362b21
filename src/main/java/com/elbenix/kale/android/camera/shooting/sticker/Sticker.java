/*
 * Holds one sticker's listing data together with its downloaded contents, and derives from them
 * the URLs, the face-slot mapping, trigger summaries and the filter lookup image. Gson fills the
 * plain fields. setDownloaded must then attach a DownloadedSticker so that each item's owner
 * points back here. All the aggregate methods iterate downloaded.items, so they see whatever set
 * was attached last. The NULL instance stands in where no sticker is chosen, and stickers holds
 * entries assembled in code rather than read from JSON.
 */
package com.elbenix.kale.android.camera.shooting.sticker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elbenix.kale.android.config.KaleConfig;
import com.linecorp.b612.android.filter.oasis.filter.sticker.BuiltInSticker;

import java.io.File;
import java.util.Collections;
import java.util.Date;

/**
 * A sticker of the overview list, read by Gson from the server JSON (fields by name). Its items
 * and sounds (downloaded) come from the sticker's own JSON once it is on the device, or are built
 * in for LOCAL stickers.
 */
public class Sticker {
    public static final long INVALID_ID = -1;

    /**
     * Perspective of 3D-posed face items: frustum planes and the depth of the model plane.
     */
    public static float near = 1.0f;
    public static float far = 100.0f;
    public static float zeroZ = 4.0f;

    /**
     * Shared sentinel that isNull tests by identity. Its fields keep the defaults, including
     * INVALID_ID, so it must not be modified.
     */
    public static final Sticker NULL = new Sticker();

    public long stickerId = INVALID_ID;
    public String name = "";
    public String thumbnail = "";
    public long modifiedDate;
    public Date newmarkEndDate = new Date(0);
    public DownloadType downloadType = DownloadType.MANUAL;
    public StickerType stickerType = StickerType.NORMAL;
    public boolean sound;
    public boolean hasMouthSound;
    public boolean hasEyeSound;

    // debug switches
    public boolean debugEffect;
    public boolean blendOff;

    /**
     * Marked transient, so Gson neither reads nor writes it. It stays DownloadedSticker.NULL until
     * setDownloaded replaces it.
     */
    public transient DownloadedSticker downloaded = DownloadedSticker.NULL;

    /**
     * Built-in stickers offered in debug mode.
     */
    public static Sticker[] stickers = {buildLegStretch()};

    private static Sticker buildLegStretch() {
        Sticker sticker = new Sticker();
        // A fixed negative id that is distinct from INVALID_ID (-1).
        sticker.stickerId = -100;
        sticker.name = BuiltInSticker.LEG_STRETCH.name();
        sticker.downloadType = DownloadType.LOCAL;
        DownloadedSticker downloaded = new DownloadedSticker();
        downloaded.items = Collections.singletonList(new StickerItem.Builder()
                .drawType(DrawType.BUILT_IN)
                .resourceName(BuiltInSticker.LEG_STRETCH.name())
                .build());
        // Goes through setDownloaded instead of assigning the field, so that the single item's
        // owner is set.
        sticker.setDownloaded(downloaded);
        return sticker;
    }

    public enum DownloadType {
        /** built into the app, never downloaded */
        LOCAL,
        /** downloaded when the user picks it */
        MANUAL,
        /** downloaded as soon as the list arrives */
        AUTO;

        public boolean isLocal() {
            return this == LOCAL;
        }

        public boolean isRemote() {
            return this != LOCAL;
        }

        public boolean isManual() {
            return this == MANUAL;
        }
    }

    public enum StickerType {
        NORMAL,
        /** the zip is encrypted with a password built from the sticker */
        ZIP_PASSWORD;

        public boolean isZipPassword() {
            return this == ZIP_PASSWORD;
        }
    }

    /**
     * Where a background item is pinned in the frame, as a shift in units of the item's size.
     */
    public enum AnchorType {
        CENTER(0, 0),
        TOP(0, 0.5f),
        BOTTOM(0, -0.5f),
        LEFT(-0.5f, 0),
        RIGHT(0.5f, 0),
        TOP_LEFT(-0.5f, 0.5f),
        TOP_RIGHT(0.5f, 0.5f),
        BOTTOM_LEFT(-0.5f, -0.5f),
        BOTTOM_RIGHT(0.5f, -0.5f);

        public final float translateX;
        public final float translateY;

        AnchorType(float translateX, float translateY) {
            this.translateX = translateX;
            this.translateY = translateY;
        }
    }

    public boolean isNull() {
        return this == NULL;
    }

    /**
     * Links the items back to this sticker.
     */
    public void setDownloaded(DownloadedSticker downloaded) {
        this.downloaded = downloaded;
        // Mutates the given items in place. Items shared between two stickers end up owned by
        // whichever sticker called this last.
        for (StickerItem item : downloaded.items) {
            item.owner = this;
        }
    }

    public String thumbnailUrl() {
        // Built as cdn + "sticker/{id}/{thumbnail}". ".png" is appended only when the server
        // config's isLC() is true. For example, id 12 with thumbnail "a" gives cdn +
        // "sticker/12/a.png" in that case.
        return new StringBuilder(KaleConfig.INSTANCE.server.cdnServer)
                .append("sticker/")
                .append(stickerId)
                .append('/')
                .append(thumbnail)
                .append(KaleConfig.INSTANCE.server.isLC() ? ".png" : "")
                .toString();
    }

    /**
     * The zip of this version of the sticker: cdn + "sticker/{id}/{modifiedDate}.zip".
     */
    public String getDownloadUrl() {
        // Putting modifiedDate in the path gives every revision of a sticker a distinct URL.
        return new StringBuilder(KaleConfig.INSTANCE.server.cdnServer)
                .append("sticker/")
                .append(stickerId)
                .append('/')
                .append(modifiedDate)
                .append(".zip")
                .toString();
    }

    private int getMaxFaceIdx() {
        // Starts at 0, so a sticker with no items, or with only faceIdx 0, counts as single-face.
        int max = 0;
        for (StickerItem item : downloaded.items) {
            max = Math.max(max, item.faceIdx);
        }
        return max;
    }

    public boolean hasMultiFace() {
        return getMaxFaceIdx() > 0;
    }

    /**
     * Faces take the item sets of a multi-face sticker in turn: face slot n uses the items of
     * faceIdx n modulo the number of sets.
     */
    public int getEffectiveFaceIdx(int faceId) {
        // Example: items with faceIdx 0 and 1 give a maximum of 1, so faces 0, 1, 2 and 3 map to
        // 0, 1, 0 and 1. A negative faceId gives a negative result, because Java's % keeps the
        // sign of the dividend.
        return faceId % (getMaxFaceIdx() + 1);
    }

    /**
     * The most demanding trigger of the items; ALWAYS without items.
     */
    public TriggerType getMaxTriggerType() {
        TriggerType max = TriggerType.ALWAYS;
        for (StickerItem item : downloaded.items) {
            TriggerType type = item.getTriggerType();
            // The ordinal of TriggerType serves as the ranking, so reordering that enum changes
            // the result. Items with a null trigger are skipped.
            if (type != null && type.ordinal() > max.ordinal()) {
                max = type;
            }
        }
        return max;
    }

    /**
     * Longest play time in ms of the items with the trigger; 0 if none has it.
     */
    public long getEffectMaxDuration(TriggerType triggerType) {
        long max = 0;
        for (StickerItem item : downloaded.items) {
            // Compared by identity, so passing null selects the items whose trigger is null.
            if (item.getTriggerType() == triggerType) {
                max = Math.max(max, item.getTotalDuration());
            }
        }
        return max;
    }

    /**
     * The colour lookup image of the sticker's filter: a built-in resource or a file of the
     * sticker; null when it has none or it can not be read.
     */
    public Bitmap buildLutBitmap() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Stops density scaling when decoding a resource, so the bitmap has the exact pixel
        // dimensions of its source.
        options.inScaled = false;
        // A resource id takes precedence over a file name. A value of 0 means there is no
        // resource.
        if (downloaded.filterResourceId != 0) {
            return BitmapFactory.decodeResource(KaleConfig.INSTANCE.context.getResources(), downloaded.filterResourceId, options);
        }
        if (downloaded.filterResourceName == null || downloaded.filterResourceName.isEmpty()) {
            return null;
        }
        File file = new File(StickerHelper.getResourcePath(this, downloaded.filterResourceName));
        // decodeFile also returns null for a file that exists but cannot be decoded.
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath(), options) : null;
    }

    @Override
    public String toString() {
        return "Sticker(" + stickerId + ", " + name + ", " + downloadType + ")";
    }
}
