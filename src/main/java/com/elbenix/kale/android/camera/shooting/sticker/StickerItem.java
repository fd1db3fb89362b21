/*
 * StickerItem describes one drawable layer of a sticker: which image or frame sequence it draws,
 * how that is laid out on a sprite sheet, how it is timed and where it attaches to a face. The
 * Builder resolves frameCount, then its private constructor copies every value and calls
 * populate(), which parses faceVertices and customData, forces a 1x1 grid for sequences and
 * defaults blendType. Items made with the no-arg constructor get defaults only, so those
 * populate() steps happen only if it is called separately. The timing methods derive a total frame
 * count from the offsets and repeat settings, and getSpriteFrame maps time since face detection
 * onto a sheet frame.
 */
package com.elbenix.kale.android.camera.shooting.sticker;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.linecorp.b612.android.filter.oasis.filter.sticker.BuiltInSticker;
import com.linecorp.b612.android.filter.oasis.utils.Size;
import com.elbenix.kale.android.config.KaleLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.naver.android.commons.lang.StringUtils;

import rx.subjects.BehaviorSubject;

public class StickerItem {
    /**
     * Shared by every item; starts as true and replays its latest value to each new subscriber.
     */
    public static BehaviorSubject<Boolean> supportBlend = BehaviorSubject.create(true);
    /**
     * When false, enabled() treats every item as enabled; when true, each item's own enabled flag
     * decides.
     */
    public static boolean renderSelectedOnly = false;
    public static StickerItem NULL = new StickerItem();
    public Sticker owner;
    public ResourceLocation location;
    public ResourceType resourceType;
    public BlendType blendType;
    public float scale;
    public int resourceId;
    public float translateX;
    public float translateY;
    /**
     * Set by buildScaleXY to the reciprocal of the frame buffer width and height.
     */
    public float xPerPixel;
    public float yPerPixel;
    /**
     * XPixelPerItem = XPixel/ColumnCount
     */
    float xPixelPerItem;
    /**
     * YPixelPerItem = YPixel/RowCount
     */
    float yPixelPerItem;
    /**
     * Filled by populate() only for skin draw types; otherwise it stays an empty array.
     */
    public float[] faceTextureVertices;
    public int rowCount;
    public int columnCount;
    public int faceIdx;
    public int startOffset;
    public int repeatStartOffset; // Start offset of repeating cycle, default 0 for full loop
    public long repeatCount; // Number of repeats, default 1
    public int endOffset; // End offset of playing, default 0 for no end offset
    public int spriteStartOffset; // Only sprite for sprite sheet, start offset of first cycle. Default is 0 for full loop
    public int repeatEndOffset; // Only sprite for sprite sheet. End offset of repeating cycle, default -1 is the last frame
    /**
     * A value of -1 means "derive from the grid"; see getFrameCount().
     */
    private int frameCount;
    private DrawType drawType;
    public Sticker.AnchorType anchorType;
    private TriggerType triggerType;
    public String faceVertices;
    public String resourceName;
    public long groupId;
    public float scaleX;
    public float scaleY;
    public boolean enabled;
    public FaceLocationType faceLocationType;
    public int fps;
    public String customData;
    public List<FaceDistortion> distortions;

    /**
     * Receives a frameCount that build() has already resolved, so later grid changes in populate()
     * leave it alone.
     */
    private StickerItem(Builder builder) {
        this.owner = Sticker.NULL;
        this.faceTextureVertices = new float[]{};
        this.scaleX = 1f;
        this.scaleY = 1f;
        this.enabled = true;
        // Items from the Builder are always marked built-in, unlike the no-arg default of
        // EXTERNAL, so populate() never strips ".zip" from their names.
        this.location = ResourceLocation.BUILT_IN;
        this.scale = builder.scale;
        this.resourceId = builder.resourceId;
        this.translateX = builder.translateX;
        this.translateY = builder.translateY;
        this.rowCount = builder.rowCount;
        this.columnCount = builder.columnCount;
        this.setFrameCount(builder.frameCount);
        this.resourceName = builder.resourceName;
        this.drawType = builder.drawType;
        this.anchorType = builder.anchorType;
        this.startOffset = builder.startOffset;
        this.repeatStartOffset = builder.repeatStartOffset;
        this.repeatCount = builder.repeatCount;
        this.endOffset = builder.endOffset;
        this.groupId = builder.groupId;
        this.faceLocationType = builder.faceLocationType;
        setTriggerType(builder.triggerType);
        this.fps = builder.fps;
        this.spriteStartOffset = builder.spriteStartOffset;
        this.repeatEndOffset = builder.repeatEndOffset;
        this.faceIdx = builder.faceIdx;
        this.faceVertices = builder.faceVertices;
        // Takes the builder's list reference; populate() may replace it with distortions parsed
        // from customData.
        this.distortions = builder.effects;
        this.customData = builder.customData;
        this.resourceType = builder.resourceType;
        this.blendType = builder.blendType;

        // Runs last so it sees every copied field.
        populate();
    }

    /**
     * Defaults only; populate() is not called here.
     */
    public StickerItem() {
        owner = Sticker.NULL;
        location = ResourceLocation.EXTERNAL;
        resourceType = ResourceType.SPRITE;
        blendType = BlendType.NORMAL;
        scale = 1f;
        translateX = 0f;
        translateY = 0f;
        rowCount = 1;
        columnCount = 1;
        frameCount = -1;
        drawType = DrawType.FACE;
        anchorType = Sticker.AnchorType.CENTER;
        triggerType = TriggerType.FACE_DETECT;
        faceVertices = "[]";
        faceTextureVertices = new float[]{};
        faceIdx = 0;
        startOffset = 0;
        repeatStartOffset = 0;
        repeatCount = 1;
        endOffset = 0;
        spriteStartOffset = 0;
        repeatEndOffset = -1;
        groupId = Sticker.INVALID_ID;
        scaleX = 1f;
        scaleY = 1f;
        enabled = true;
        faceLocationType = FaceLocationType.FACE;
        fps = 24;
        distortions = Collections.emptyList();
    }

    public boolean enabled() {
        if (!renderSelectedOnly) {
            return true;
        } else {
            return enabled;
        }
    }

    /**
     * A null location counts as FACE and non-face locations pass through; face locations are split
     * on translateY, e.g. 0 gives FACE_CENTER while -0.1 or -0.2 gives FACE.
     */
    public FaceLocationType getEffectiveFaceLocationType() {
        if (faceLocationType == null) {
            return FaceLocationType.FACE;
        }
        if (!faceLocationType.isFace()) {
            return faceLocationType;
        }
        return translateY > -0.1f ? FaceLocationType.FACE_CENTER : FaceLocationType.FACE;
    }

    public void populate() {
        if (getDrawType().isSkin()) {
            // The brackets let a bare list such as "0.1,0.2" parse as a float array; unlike the
            // customData parse below, a failure here is not caught.
            faceTextureVertices = new Gson()
                    .fromJson("[" + faceVertices + "]", float[].class);
        }
        if (getDrawType().isFaceDistortion() && StringUtils.isNotEmpty(customData)) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Maps each JSON string for an anchor type through FaceAnchorType.get.
            gsonBuilder.registerTypeAdapter(FaceAnchorType.class, new JsonDeserializer<FaceAnchorType>() {
                @Override
                public FaceAnchorType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                    return FaceAnchorType.get(json.getAsString());
                }
            });
            try {
                distortions = gsonBuilder.create().fromJson(customData, FaceDistortion.FaceDistortionCollection.class).distortions;
            } catch (Exception e) {
                // On a parse failure the exception is logged and distortions keeps its earlier
                // value.
                KaleLog.LOG.w(e);
            }
        }
        // Every distortion, whether from the builder or from customData, gets this item as its
        // owner.
        for (FaceDistortion e : distortions) {
            e.owner = this;
        }

        // A sequence holds one frame per image, so the grid is reset to 1x1.
        if (resourceType.isSequence()) {
            rowCount = 1;
            columnCount = 1;
        }

        if (resourceType.isSequence() && location.isExternal() && StringUtils.isNotEmpty(resourceName)) {
            // Strips each match of ".zip", e.g. "hearts.zip" becomes "hearts".
            resourceName = resourceName.replaceAll(".zip", "");
        }

        if (blendType == null) {
            blendType = BlendType.NORMAL;
        }
    }

    /**
     * Milliseconds at the item's fps, e.g. 48 frames at 24 fps gives 2000; fps must not be zero.
     */
    public long getTotalDuration() {
        return getTotalFrame() * 1000 / fps;
    }

    /**
     * Lead-in plus repeated cycles plus tail plus end padding. With 10 frames, repeatStartOffset
     * 2, repeatEndOffset 5, repeatCount 3 and other offsets 0: 2 + 4*3 + (10-1-5) = 18.
     */
    public long getTotalFrame() {
        return startOffset
                + repeatStartOffset - spriteStartOffset
                + getRepeatLength() * repeatCount
                + getFrameCount() - 1 - getEffectiveRepeatEndOffset()
                + endOffset;
    }

    /**
     * Any negative repeatEndOffset means the last frame.
     */
    private int getEffectiveRepeatEndOffset() {
        return repeatEndOffset < 0 ? getFrameCount() - 1 : repeatEndOffset;
    }

    private int getRepeatLength() {
        return getEffectiveRepeatEndOffset() - repeatStartOffset + 1;
    }

    /**
     * The argument is used directly as a timeline frame index, as the overload below passes it.
     * Frames before startOffset, or at or after getTotalFrame() - endOffset, return -1. With the
     * example above: frame 1 gives 1, frame 7 gives 5 % 4 + 2 = 3, and frame 15 gives 7.
     */
    public long getSpriteFrame(long timeMs) {
        long frame = timeMs;
        if (frame < startOffset || getTotalFrame() - endOffset <= frame) {
            return -1;
        }

        // Three phases: the lead-in up to repeatStartOffset, the repeated cycle,
        // and the tail after repeatEndOffset.
        if (frame + spriteStartOffset - startOffset < repeatStartOffset) {
            return frame - startOffset + spriteStartOffset;
        } else {
            // Position measured from the start of the first repeat cycle.
            long nextFrame = frame + spriteStartOffset - startOffset - repeatStartOffset;
            int repeatLength = getRepeatLength();
            // Still inside the repeatCount cycles, so wrap within the cycle.
            if (nextFrame <= repeatCount * repeatLength - 1) {
                return nextFrame % repeatLength + repeatStartOffset;
            } else {
                // Subtracting cycles*length - 1 makes the first tail frame land one past the
                // effective repeat end.
                nextFrame -= repeatCount * repeatLength - 1;
                return nextFrame + getEffectiveRepeatEndOffset();
            }
        }
    }

    /**
     * Elapsed milliseconds for this item become a frame at fps, e.g. 1500 ms at 24 fps gives 36.
     * That frame wraps by the total frame count and then by the owner's maxFrameCount, and both
     * must be nonzero.
     */
    public long getSpriteFrame(FaceModel faceModel, FaceData fd) {
        long timeSinceFaceDetectedInMs = faceModel.currentTimeMillis - fd.getStartTime(this);
        long frame = timeSinceFaceDetectedInMs * fps / 1000L;
        frame %= getTotalFrame();
        frame %= owner.downloaded.maxFrameCount;
        return getSpriteFrame(frame);
    }

    /**
     * Named resources are identified by the name's hash; otherwise the numeric resourceId is used.
     */
    public int getImageId() {
        if (resourceName == null) {
            return resourceId;
        }
        return resourceName.hashCode();
    }

    /**
     * Width of one sheet cell in texture coordinates, e.g. 4 columns give 0.25.
     */
    public float getXStep() {
        return 1.0f / columnCount;
    }

    public float getYStep() {
        return 1.0f / rowCount;
    }

    /**
     * Set by buildScaleXY so only the first frame buffer size is ever applied.
     */
    private boolean built = false;

    /**
     * Example: a 512x512 buffer with 4 columns and 2 rows gives cells of 128 by 256 pixels, so
     * scaleY = 2 and scaleX = 1.
     */
    public void buildScaleXY(Size fbo) {
        if (built) return;

        xPerPixel = 1.0f / fbo.width;
        yPerPixel = 1.0f / fbo.height;
        xPixelPerItem = fbo.width / this.columnCount;
        yPixelPerItem = fbo.height / this.rowCount;

        this.scaleY = yPixelPerItem / xPixelPerItem;
        this.scaleX = 1f;

        built = true;
    }

    public boolean isSameGroup(StickerItem item) {
        // Items whose groupId is INVALID_ID never match, even each other.
        return groupId != Sticker.INVALID_ID && groupId == item.groupId;
    }

    public int getFrameCount() {
        // -1 falls back to the grid size, e.g. 3 rows by 4 columns give 12.
        return frameCount == -1 ? columnCount * rowCount : frameCount;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    /**
     * For built-in draw types the resource name is looked up as a BuiltInSticker, and LEG_STRETCH
     * overrides the stored trigger with HEIGHT_DETECT.
     */
    public TriggerType getTriggerType() {
        if (getDrawType().isBuiltIn()) {
            BuiltInSticker builtInSticker = BuiltInSticker.valueOf(resourceName);
            if (BuiltInSticker.LEG_STRETCH.equals(builtInSticker)) {
                return TriggerType.HEIGHT_DETECT;
            }
        }
        return triggerType;
    }

    public void setTriggerType(TriggerType triggerType) {
        this.triggerType = triggerType;
    }

    /**
     * Only sprite sheets are loaded as images; sequences are excluded even when the draw type
     * wants an image.
     */
    public boolean needToLoadImage() {
        return getDrawType().needToLoadImage() && resourceType.isSprite();
    }

    /**
     * Returns DrawType.NULL instead of null so callers can call methods on it directly.
     */
    public DrawType getDrawType() {
        return drawType != null ? drawType : DrawType.NULL;
    }

    public enum ResourceLocation {
        BUILT_IN,
        EXTERNAL;

        public boolean isExternal() {
            return this == EXTERNAL;
        }
    }

    public enum ResourceType {
        SPRITE,
        SEQUENCE;

        public boolean isSprite() {
            return this == SPRITE;
        }

        public boolean isSequence() {
            return this == SEQUENCE;
        }
    }

    public enum BlendType {
        NORMAL,
        BLEND_SCREEN, BLEND_OVERLAY, BLEND_HARDLIGHT,
        BLEND_MULTIPLY, BLEND_COLOR_BURN, BLEND_COLOR_DODGE, BLEND_REFLECT, BLEND_GLOW,
        BLEND_LIGHTEN, BLEND_DARKEN;

        /**
         * Any mode other than NORMAL counts as blending.
         */
        public boolean isBlend() {
            return this != NORMAL;
        }
    }

    public static final class Builder {
        private float scale = 1f;
        private int resourceId;
        public String resourceName;
        private float translateX;
        private float translateY;
        private int rowCount = 1;
        private int columnCount = 1;
        /**
         * -1 is resolved in build() from rowCount * columnCount.
         */
        private int frameCount = -1;
        private ResourceType resourceType = ResourceType.SPRITE;
        private DrawType drawType = DrawType.FACE;
        public Sticker.AnchorType anchorType = Sticker.AnchorType.CENTER;
        public FaceLocationType faceLocationType = FaceLocationType.FACE;
        public TriggerType triggerType = TriggerType.FACE_DETECT;
        public int startOffset = 0;
        public int repeatStartOffset = 0;
        public int endOffset = 0;
        public int repeatCount = 1;
        public long groupId = Sticker.INVALID_ID;
        public int fps = 24;
        public int spriteStartOffset = 0;
        BlendType blendType = BlendType.NORMAL;
        private int repeatEndOffset = -1;
        private int faceIdx = 0;
        private String faceVertices;
        private String customData;
        /**
         * Collected through faceEffect() and handed to the item as its distortions.
         */
        private List<FaceDistortion> effects = new ArrayList<>();

        public Builder() {
        }

        public Builder repeatCount(int val) {
            repeatCount = val;
            return this;
        }

        public Builder faceIdx(int val) {
            faceIdx = val;
            return this;
        }

        public Builder scale(float val) {
            scale = val;
            return this;
        }

        public Builder resourceId(int val) {
            resourceId = val;
            return this;
        }

        public Builder resourceName(String val) {
            resourceName = val;
            return this;
        }

        public Builder translateY(float val) {
            translateY = val;
            return this;
        }

        public Builder rowCount(int val) {
            rowCount = val;
            return this;
        }

        public Builder columnCount(int val) {
            columnCount = val;
            return this;
        }

        public Builder frameCount(int val) {
            frameCount = val;
            return this;
        }

        public Builder drawType(DrawType val) {
            drawType = val;
            // Background draw types force the ALWAYS trigger; calling triggerType() afterwards
            // overrides this, so call order matters.
            if (drawType.isBackground()) {
                triggerType(TriggerType.ALWAYS);
            }
            return this;
        }

        public Builder anchorType(Sticker.AnchorType val) {
            anchorType = val;
            return this;
        }

        public Builder faceLocationType(FaceLocationType faceLocationType) {
            this.faceLocationType = faceLocationType;
            return this;
        }

        public Builder triggerType(TriggerType val) {
            triggerType = val;
            return this;
        }

        public StickerItem build() {
            // Resolved before construction, e.g. a 2x3 grid gives 6, so the count survives
            // populate() resetting a sequence's grid to 1x1.
            if (frameCount == -1)
                frameCount = rowCount * columnCount;
            return new StickerItem(this);
        }

        public Builder faceVertices(String faceVertices1) {
            faceVertices = faceVertices1;
            return this;
        }

        /**
         * Appends in call order; populate() later sets each distortion's owner to the built item.
         */
        public Builder faceEffect(FaceDistortion distortion) {
            effects.add(distortion);
            return this;
        }

        public Builder customData(String customData1) {
            customData = customData1;
            return this;
        }

        public Builder resourceType(ResourceType resourceType) {
            this.resourceType = resourceType;
            return this;
        }

        public Builder blendType(BlendType blendType) {
            this.blendType = blendType;
            return this;
        }
    }
}
