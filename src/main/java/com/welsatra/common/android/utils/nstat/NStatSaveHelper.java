/*
 * Builds a compact JSON summary of a photo, recording or edit session for statistics. Builder
 * gathers raw values of any kind, the constructor converts only those relevant to its Type into
 * strings, and getGdid writes every non-null string under a short key. Fields left null stay out
 * of the JSON, so the key set reflects the session type: photo and recording may add sticker,
 * ratio and camera, while edit adds frame, stamps, brush, text, beauty and possibly from and
 * watermark. Builder setters return the builder for chaining.
 */
package com.welsatra.common.android.utils.nstat;

import com.welsatra.camera.open.edit.watermark.WatermarkType;

import org.json.JSONException;
import org.json.JSONObject;

public class NStatSaveHelper {

    public static final String AREA_CODE_MNU = "cmr_mnu";

    public enum Type {
        PHOTO,
        RECORD,
        EDIT,
        ;
    }

    /**
     * Short JSON keys written by getGdid, each paired with the field of the same topic below.
     */
    private final String KEY_FILTER = "fl";			// filter
    private final String KEY_FRAME 	= "fm";			// frame
    private final String KEY_ANIM_STICKER = "as";   // 애니메이션 스티커
    private final String KEY_STAMP	= "st";			// stamp
    private final String KEY_ANIMATED_STAMP = "ast";// animated stamp
    private final String KEY_BRUSH 	= "br";			// brush
    private final String KEY_TEXT 	= "tx";			// text
    private final String KEY_CROP	= "cr";			// crop / rotate
    private final String KEY_RATIO	= "rt";			// ratio
    private final String KEY_FROM 	= "fr";			// from main / camera_mode
    private final String KEY_WATERMARK  = "wm";     // 워터마크
    private final String KEY_BEAUTY  = "bt";     // 뷰티 필터
    private final String KEY_CAMERA  = "cm";     // front(카메라) or back(후면)
    private final String KEY_VIDEOTIME  = "vt";     // 비디오 촬영 시간

    /**
     * Chooses which init method fills the fields; set once in the constructor.
     */
    private final Type type;

    /**
     * Converted values; null means the key is left out of getGdid's JSON.
     */
    private String filter;
    private String frame;
    private String animationStickerId;
    private String ratio;
    private String stamp;
    private String animatedStamp;
    private String brush;
    private String text;
    private String crop;
    private String from;
    private String beauty;
    private String isFaceFront;
    private String videoTime;
    private String watermark;

    public static class Builder {
        private final Type type;

        /**
         * Unset primitives stay 0 or false and unset strings stay null, which later become "0"
         * values or omitted keys depending on the field.
         */
        private String filter;                // filter
        private String frame;                 // frame
        private long stickerId;               // AnimationSticker
        private String ratio;                 // ratio
        private int stamp;                    // stamp
        private int animatedStamp;            // animated stamp
        private boolean brush;                // brush
        private int text;                     // text
        private boolean crop;                 // crop / rotate
        private String from;             // from main / camera_mode
        private String watermark;        //워터마크
        private boolean beauty;                //뷰티필터
        /**
         * Boxed so that never calling setIsFaceFront leaves null and the cm key is omitted, unlike
         * a plain boolean's false.
         */
        private Boolean isFaceFront;   // 전면 카메라(true) or 후면 카메라(false)
        private long videoTime;               // 비디오 시간


        public Builder(Type type) {
            this.type = type;
        }

        public Builder setFilter(String filter) {
            this.filter = filter;
            return this;
        }

        public Builder setFrame(String frame) {
            this.frame = frame;
            return this;
        }

        public Builder setStamp(int stamp) {
            this.stamp = stamp;
            return this;
        }

        public Builder setAnimatedStamp(int animatedStamp) {
            this.animatedStamp = animatedStamp;
            return this;
        }

        public Builder setBrush(boolean brush) {
            this.brush = brush;
            return this;
        }

        public Builder setText(int text) {
            this.text = text;
            return this;
        }

        public Builder setCrop(boolean crop) {
            this.crop = crop;
            return this;
        }

        public Builder setRatio(String ratio) {
            this.ratio = ratio;
            return this;
        }

        public Builder setFrom(String from) {
            this.from = from;
            return this;
        }

        public Builder setWatermark(WatermarkType type) {
            // Stores only the type's nstat string, so type must be non-null.
            watermark = type.getNstat();
            return this;
        }

        public Builder setBeauty(boolean beauty) {
            this.beauty = beauty;
            return this;
        }

        public Builder setIsFaceFront(boolean isFaceFront) {
            this.isFaceFront = isFaceFront;
            return this;
        }

        public Builder setStickerId(long stickerId) {
            this.stickerId = stickerId;
            return this;
        }

        public Builder setVideoTime(long videoTime) {
            this.videoTime = videoTime;
            return this;
        }

        public NStatSaveHelper build() {
            return new NStatSaveHelper(this);
        }

    }

    public NStatSaveHelper(Builder builder) {
        type = builder.type;
        // type must be non-null, since switching on a null enum throws NullPointerException.
        switch (type) {
            case PHOTO:
                initPhoto(builder);
                break;
            case RECORD:
                initRecord(builder);
                break;
            case EDIT:
                initEdit(builder);
                break;
        }
    }

    private void initPhoto(Builder builder) {
        filter = getStringValue(builder.filter);
        // An unset sticker id is 0, so "as" is written as "0" for photo and recording.
        animationStickerId = Long.toString(builder.stickerId);
        // Ratio passes through unchanged, and null keeps "rt" out of the JSON.
        ratio = builder.ratio;
        crop = getBoolValue(builder.crop);
        // true maps to "1" for front and false to "0", while null stays null.
        isFaceFront = builder.isFaceFront == null ? null : getBoolValue(builder.isFaceFront);
    }

    private void initRecord(Builder builder) {
        filter = getStringValue(builder.filter);
        animationStickerId = Long.toString(builder.stickerId);
        // The duration is written as its decimal string, e.g. 15000 becomes "15000", in whatever
        // unit the caller set.
        videoTime = Long.toString(builder.videoTime);
        ratio = builder.ratio;
        isFaceFront = builder.isFaceFront == null ? null : getBoolValue(builder.isFaceFront);
    }

    private void initEdit(Builder builder) {
        filter = getStringValue(builder.filter);
        frame = getStringValue(builder.frame);
        // Counts become decimal strings, e.g. 2 stamps gives "2", and unset counts give "0".
        stamp = String.valueOf(builder.stamp);
        animatedStamp = String.valueOf(builder.animatedStamp);
        brush = getBoolValue(builder.brush);
        text = String.valueOf(builder.text);
        crop = getBoolValue(builder.crop);
        // from and watermark stay null when unset, so their keys are omitted.
        from = builder.from;
        watermark = builder.watermark;
        beauty = getBoolValue(builder.beauty);
    }

    public String getGdid() {
        // For an EDIT builder given only setFilter(null), the JSON holds fl, fm, st, ast, br, tx,
        // cr and bt, all as "0", and no other key.
        JSONObject json = new JSONObject();

        try {
            putIfNotNull(json, KEY_FILTER, filter);
            putIfNotNull(json, KEY_FRAME, frame);
            putIfNotNull(json, KEY_STAMP, stamp);
            putIfNotNull(json, KEY_ANIMATED_STAMP, animatedStamp);
            putIfNotNull(json, KEY_BRUSH, brush);
            putIfNotNull(json, KEY_TEXT, text);
            putIfNotNull(json, KEY_CROP, crop);
            putIfNotNull(json, KEY_VIDEOTIME, videoTime);
            putIfNotNull(json, KEY_ANIM_STICKER, animationStickerId);
            putIfNotNull(json, KEY_RATIO, ratio);
            putIfNotNull(json, KEY_FROM, from);
            putIfNotNull(json, KEY_WATERMARK, watermark);
            putIfNotNull(json, KEY_BEAUTY, beauty);
            putIfNotNull(json, KEY_CAMERA, isFaceFront);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    private void putIfNotNull(JSONObject json, String key, String value) throws JSONException {
        // Null values are skipped rather than written, which is how fields unused by the current
        // Type drop out.
        if (value == null) {
            return;
        }
        json.put(key, value);
    }

    private String getBoolValue(boolean value) {
        // Booleans are encoded as "1" or "0".
        return value ? "1" : "0";
    }

    private String getStringValue(String value) {
        // A null filter or frame is written as "0", so those keys are always present for the types
        // that set them.
        return value == null ? "0" : value;
    }

}
