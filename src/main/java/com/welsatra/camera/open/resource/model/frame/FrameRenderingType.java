/*
 * Decides how a frame is drawn, and for each drawing type which image URLs a Frame needs. Each
 * constant implements two getFrameUrlList overloads. The size-based overload either maps width and
 * height to an AspectRatio or passes null for types that do not vary by ratio, then delegates to
 * the ratio-based overload. The ratio-based overload puts the main image first, then any
 * type-specific pieces, then one URL per sticker. The enum is Parcelable by ordinal, so writer and
 * reader must share the same constant order.
 */
package com.welsatra.camera.open.resource.model.frame;

import android.os.Parcel;
import android.os.Parcelable;

import com.welsatra.camera.open.edit.model.AspectRatio;

import java.util.ArrayList;
import java.util.List;

/**
 * Frame rendering types.
 */
public enum FrameRenderingType implements Parcelable {

    /**
     * Chooses the ratio with the stricter 0.88 squareness threshold; needs only the main image and
     * stickers.
     */
    STRETCH {
        @Override
        public List<String> getFrameUrlList(Frame frame, float width, float height, boolean isThumb) {
            return getFrameUrlList(frame, determineRatioForStretchRenderingType(width, height), isThumb);
        }

        @Override
        public List<String> getFrameUrlList(Frame frame, AspectRatio ratio, boolean isThumb) {
            List<String> imageUrlList = new ArrayList<>();

            String imageUrl = isThumb ? frame.getThumbImageSubUrl(ratio) : frame.getImageSubUrl(ratio);
            imageUrlList.add(imageUrl);

            imageUrlList.addAll(getStickerUrlList(frame, isThumb));

            return imageUrlList;
        }
    },

    /**
     * Builds the same URL list as STRETCH; it differs only in that needNinePatchImage returns
     * true.
     */
    NINE_PATCH {
        @Override
        public List<String> getFrameUrlList(Frame frame, float width, float height, boolean isThumb) {
            return getFrameUrlList(frame, determineRatioForStretchRenderingType(width, height), isThumb);
        }

        @Override
        public List<String> getFrameUrlList(Frame frame, AspectRatio ratio, boolean isThumb) {
            List<String> imageUrlList = new ArrayList<>();

            String imageUrl = isThumb ? frame.getThumbImageSubUrl(ratio) : frame.getImageSubUrl(ratio);
            imageUrlList.add(imageUrl);

            imageUrlList.addAll(getStickerUrlList(frame, isThumb));

            return imageUrlList;
        }
    },

    /**
     * Uses the looser 0.76 threshold, so more near-square sizes are treated as 1:1 than with
     * STRETCH.
     */
    ATTACH {
        @Override
        public List<String> getFrameUrlList(Frame frame, float width, float height, boolean isThumb) {
            return getFrameUrlList(frame, determineRatioForAttachRenderingType(width, height), isThumb);
        }

        @Override
        public List<String> getFrameUrlList(Frame frame, AspectRatio ratio, boolean isThumb) {
            List<String> imageUrlList = new ArrayList<>();
            FrameType frameType = frame.getType();

            String imageUrl = isThumb ? frame.getThumbImageSubUrl(ratio) : frame.getImageSubUrl(ratio);
            imageUrlList.add(imageUrl);

            // SEPARATED frames need only top and bottom pieces at 3:4 and only left and right at
            // 4:3. Any other ratio, and every non-separated frame, takes all four side pieces.
            if (frameType == FrameType.SEPARATED) {
                if (ratio == AspectRatio.THREE_TO_FOUR) {
                    imageUrlList.add(frame.getAttachableImageUrl(ratio, FrameImageDirectionType.TOP));
                    imageUrlList.add(frame.getAttachableImageUrl(ratio, FrameImageDirectionType.BOTTOM));
                } else if (ratio == AspectRatio.FOUR_TO_THREE) {
                    imageUrlList.add(frame.getAttachableImageUrl(ratio, FrameImageDirectionType.LEFT));
                    imageUrlList.add(frame.getAttachableImageUrl(ratio, FrameImageDirectionType.RIGHT));
                } else {
                    imageUrlList.add(frame.getAttachableImageUrl(ratio, FrameImageDirectionType.LEFT));
                    imageUrlList.add(frame.getAttachableImageUrl(ratio, FrameImageDirectionType.RIGHT));
                    imageUrlList.add(frame.getAttachableImageUrl(ratio, FrameImageDirectionType.TOP));
                    imageUrlList.add(frame.getAttachableImageUrl(ratio, FrameImageDirectionType.BOTTOM));
                }
            } else {
                imageUrlList.add(frame.getAttachableImageUrl(ratio, FrameImageDirectionType.LEFT));
                imageUrlList.add(frame.getAttachableImageUrl(ratio, FrameImageDirectionType.RIGHT));
                imageUrlList.add(frame.getAttachableImageUrl(ratio, FrameImageDirectionType.TOP));
                imageUrlList.add(frame.getAttachableImageUrl(ratio, FrameImageDirectionType.BOTTOM));
            }

            imageUrlList.addAll(getStickerUrlList(frame, isThumb));

            return imageUrlList;
        }
    },

    /**
     * Ignores the output size and passes a null ratio, so one image set serves every shape.
     */
    PATTERN_AND_MASKING {
        @Override
        public List<String> getFrameUrlList(Frame frame, float width, float height, boolean isThumb) {
            return getFrameUrlList(frame, (AspectRatio) null, isThumb);
        }

        @Override
        public List<String> getFrameUrlList(Frame frame, AspectRatio ratio, boolean isThumb) {
            List<String> imageUrlList = new ArrayList<>();

            // Full-size images use the ratio-free getImageSubUrl, and thumbnails use
            // getThumbImageUrl.
            String imageUrl = isThumb ? frame.getThumbImageUrl() : frame.getImageSubUrl();
            imageUrlList.add(imageUrl);

            imageUrlList.addAll(getStickerUrlList(frame, isThumb));

            return imageUrlList;
        }
    },

    /**
     * Like PATTERN_AND_MASKING it ignores size, but it adds four pattern pieces in left, top,
     * right, bottom order.
     */
    NINE_PATCH_AND_PATTERN {
        @Override
        public List<String> getFrameUrlList(Frame frame, float width, float height, boolean isThumb) {
            return getFrameUrlList(frame, (AspectRatio) null, isThumb);
        }

        @Override
        public List<String> getFrameUrlList(Frame frame, AspectRatio ratio, boolean isThumb) {
            List<String> imageUrlList = new ArrayList<>();

            String imageUrl = isThumb ? frame.getThumbImageUrl() : frame.getImageSubUrl();
            imageUrlList.add(imageUrl);

            imageUrlList.add(frame.getPatternImageUrl(FrameImageDirectionType.LEFT));
            imageUrlList.add(frame.getPatternImageUrl(FrameImageDirectionType.TOP));
            imageUrlList.add(frame.getPatternImageUrl(FrameImageDirectionType.RIGHT));
            imageUrlList.add(frame.getPatternImageUrl(FrameImageDirectionType.BOTTOM));

            imageUrlList.addAll(getStickerUrlList(frame, isThumb));

            return imageUrlList;
        }
    }
    ;

    public abstract List<String> getFrameUrlList(Frame frame, float width, float height, boolean isThumb);

    public abstract List<String> getFrameUrlList(Frame frame, AspectRatio ratio, boolean isThumb);

    public boolean needNinePatchImage() {
        // Only the two nine-patch based types return true.
        return this == NINE_PATCH || this == NINE_PATCH_AND_PATTERN;
    }

    public List<String> getStickerUrlList(Frame frame, boolean isThumb) {
        // Returns one URL per sticker in the frame's sticker order, or an empty list when there
        // are no stickers.
        List<String> imageUrlList = new ArrayList<>();

        for (FrameSticker frameSticker : frame.getStickerList()) {
            String url = frame.getStickerImageUrl(frameSticker.name);
            imageUrlList.add(url);
        }
        return imageUrlList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is written; createFromParcel maps it back through values().
        dest.writeInt(this.ordinal());
    }

    public static final Creator<FrameRenderingType> CREATOR = new Creator<FrameRenderingType>() {
        @Override
        public FrameRenderingType createFromParcel(Parcel source) {
            // An ordinal outside values() throws ArrayIndexOutOfBoundsException.
            return FrameRenderingType.values()[source.readInt()];
        }

        @Override
        public FrameRenderingType[] newArray(int size) {
            return new FrameRenderingType[size];
        }
    };

    private static final float RATIO_THRESHOLD = 0.01f;

    /**
     * Example: for 1000x800 the ratio is 0.8, which is at least 0.76 and gives ONE_TO_ONE here.
     * For the same size, the stretch variant gives FOUR_TO_THREE because 0.8 is below 0.88.
     */
    public static AspectRatio determineRatioForAttachRenderingType(float width, float height) {
        // Dividing min by max makes the ratio independent of orientation and keeps it in the range
        // 0 to 1. A single zero side gives 0, and two zero sides give NaN.
        float ratio = Math.min(width, height) / Math.max(width, height);

        return determineRatio(ratio, 0.76f, width, height);
    }

    /**
     * Example: for 1080x1440 the ratio is 0.75, which is below 0.88; since width is less than
     * height, the result is THREE_TO_FOUR.
     */
    public static AspectRatio determineRatioForStretchRenderingType(float width, float height) {

        float ratio = Math.min(width, height) / Math.max(width, height);
        return determineRatio(ratio, 0.88f, width, height);
    }

    private static AspectRatio determineRatio(float ratio, float threshold, float width, float height) {
        // NaN fails this comparison, so a 0x0 size falls through to the width and height checks
        // below.
        if (ratio >= threshold) {
            return AspectRatio.ONE_TO_ONE;
        } else {
            if (width > height) {
                return AspectRatio.FOUR_TO_THREE;
            } else if (width < height) {
                return AspectRatio.THREE_TO_FOUR;
            } else {
                // Reached only when the sides are equal but the ratio missed the threshold, as
                // with 0x0, which gives NaN.
                return AspectRatio.ONE_TO_ONE;
            }
        }
    }
}
