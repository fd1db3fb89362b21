/*
 * Lists every palette entry offered by the collage colour pickers, each bound to one shared
 * ColorPaletteProperties, and defines in Type how each kind of entry draws its preview. Entries
 * fall into three groups: special actions, fixed colours, and patterns with a thumbnail and a
 * pattern drawable. A caller draws an entry by calling properties.type.updateThumbnail with the
 * preview View, a Bitmap and Resources. The Type constant alone decides whether the colour, the
 * thumbnail resource or the bitmap is used.
 */
package com.welsatra.camera.open.edit.collage.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;

public enum ColorPaletteType {
    /**
     * Special entries: GALLERY and COLOR_PICKER show a thumbnail drawable, NO_BRODER pairs the
     * NO_BORDER type with colour 0 and a thumbnail, and USER_PHOTO has no colour or resource
     * because its preview comes from a bitmap.
     */
    GALLERY(new ColorPaletteProperties(Type.GALLERY, null, R.drawable.collage_photography_img_skin_flat_skin_flat, 0)),
    NO_BRODER(new ColorPaletteProperties(Type.NO_BORDER, 0, R.drawable.text_color_effect_none_skin_flat, 0)),
    USER_PHOTO(new ColorPaletteProperties(Type.USER_PHOTO, null, 0, 0)),
    COLOR_PICKER(new ColorPaletteProperties(Type.SELECT_COLOR, null, R.drawable.camera_text_color_pickerbtn, 0)),

    /**
     * Fixed colours are packed int colours handed straight to View.setBackgroundColor. Each one
     * has a non-null colour, which RESERVED_COLOR's updateThumbnail needs because it unboxes the
     * value.
     */
    COLOR01(new ColorPaletteProperties(Type.RESERVED_COLOR, -1, 0, 0)),
    COLOR02(new ColorPaletteProperties(Type.RESERVED_COLOR, -7829368, 0, 0)),
    COLOR03(new ColorPaletteProperties(Type.RESERVED_COLOR, -16777216, 0, 0)),
    COLOR04(new ColorPaletteProperties(Type.RESERVED_COLOR, -12505838, 0, 0)),
    COLOR05(new ColorPaletteProperties(Type.RESERVED_COLOR, -6651541, 0, 0)),
    COLOR06(new ColorPaletteProperties(Type.RESERVED_COLOR, -1626556, 0, 0)),
    COLOR07(new ColorPaletteProperties(Type.RESERVED_COLOR, -37888, 0, 0)),
    COLOR08(new ColorPaletteProperties(Type.RESERVED_COLOR, -16736731, 0, 0)),
    COLOR09(new ColorPaletteProperties(Type.RESERVED_COLOR, -16150636, 0, 0)),
    COLOR10(new ColorPaletteProperties(Type.RESERVED_COLOR, -16758831, 0, 0)),
    COLOR11(new ColorPaletteProperties(Type.RESERVED_COLOR, -8904519, 0, 0)),
    COLOR12(new ColorPaletteProperties(Type.RESERVED_COLOR, -5488015, 0, 0)),
    COLOR13(new ColorPaletteProperties(Type.RESERVED_COLOR, -301677, 0, 0)),
    COLOR14(new ColorPaletteProperties(Type.RESERVED_COLOR, -53504, 0, 0)),
    COLOR15(new ColorPaletteProperties(Type.RESERVED_COLOR, -11281857, 0, 0)),
    COLOR16(new ColorPaletteProperties(Type.RESERVED_COLOR, -15928379, 0, 0)),
    COLOR17(new ColorPaletteProperties(Type.RESERVED_COLOR, -16405033, 0, 0)),
    COLOR18(new ColorPaletteProperties(Type.RESERVED_COLOR, -4439110, 0, 0)),
    COLOR19(new ColorPaletteProperties(Type.RESERVED_COLOR, -5154670, 0, 0)),
    COLOR20(new ColorPaletteProperties(Type.RESERVED_COLOR, -408121, 0, 0)),
    COLOR21(new ColorPaletteProperties(Type.RESERVED_COLOR, -111, 0, 0)),
    COLOR22(new ColorPaletteProperties(Type.RESERVED_COLOR, -4063420, 0, 0)),
    COLOR23(new ColorPaletteProperties(Type.RESERVED_COLOR, -5505073, 0, 0)),
    COLOR24(new ColorPaletteProperties(Type.RESERVED_COLOR, -11471377, 0, 0)),
    COLOR25(new ColorPaletteProperties(Type.RESERVED_COLOR, -1716737, 0, 0)),
    COLOR26(new ColorPaletteProperties(Type.RESERVED_COLOR, -3829582, 0, 0)),

    /**
     * Pattern entries carry no colour; their preview uses thumbResourceId through the default
     * updateThumbnail, and patternResourceId holds the separate pattern drawable. Declaration
     * order, not the number in the name, sets the order of values() and the ordinals.
     */
    PATTERN15(new ColorPaletteProperties(Type.RESERVED_PATTERN, null, R.drawable.camera_draw_thumb15, R.drawable.camera_draw_pattern15)),
    PATTERN16(new ColorPaletteProperties(Type.RESERVED_PATTERN, null, R.drawable.camera_draw_thumb16, R.drawable.camera_draw_pattern16)),
    PATTERN17(new ColorPaletteProperties(Type.RESERVED_PATTERN, null, R.drawable.camera_draw_thumb17, R.drawable.camera_draw_pattern17)),
    PATTERN12(new ColorPaletteProperties(Type.RESERVED_PATTERN, null, R.drawable.camera_draw_thumb12, R.drawable.camera_draw_pattern12)),
    PATTERN13(new ColorPaletteProperties(Type.RESERVED_PATTERN, null, R.drawable.camera_draw_thumb13, R.drawable.camera_draw_pattern13)),
    PATTERN14(new ColorPaletteProperties(Type.RESERVED_PATTERN, null, R.drawable.camera_draw_thumb14, R.drawable.camera_draw_pattern14)),
    PATTERN25(new ColorPaletteProperties(Type.RESERVED_PATTERN, null, R.drawable.camera_draw_thumb25, R.drawable.camera_draw_pattern25)),
    PATTERN24(new ColorPaletteProperties(Type.RESERVED_PATTERN, null, R.drawable.camera_draw_thumb24, R.drawable.camera_draw_pattern24)),
    PATTERN18(new ColorPaletteProperties(Type.RESERVED_PATTERN, null, R.drawable.camera_draw_thumb18, R.drawable.camera_draw_pattern18)),
    PATTERN19(new ColorPaletteProperties(Type.RESERVED_PATTERN, null, R.drawable.camera_draw_thumb19, R.drawable.camera_draw_pattern19)),
    PATTERN11(new ColorPaletteProperties(Type.RESERVED_PATTERN, null, R.drawable.camera_draw_thumb11, R.drawable.camera_draw_pattern11)),
    PATTERN20(new ColorPaletteProperties(Type.RESERVED_PATTERN, null, R.drawable.camera_draw_thumb20, R.drawable.camera_draw_pattern20)),
    PATTERN26(new ColorPaletteProperties(Type.RESERVED_PATTERN, null, R.drawable.camera_draw_thumb26, R.drawable.camera_draw_pattern26)),
    PATTERN27(new ColorPaletteProperties(Type.RESERVED_PATTERN, null, R.drawable.camera_draw_thumb27, R.drawable.camera_draw_pattern27)),
    PATTERN31(new ColorPaletteProperties(Type.RESERVED_PATTERN, null, R.drawable.camera_draw_thumb31, R.drawable.camera_draw_pattern31)),
    PATTERN30(new ColorPaletteProperties(Type.RESERVED_PATTERN, null, R.drawable.camera_draw_thumb30, R.drawable.camera_draw_pattern30)),
    PATTERN28(new ColorPaletteProperties(Type.RESERVED_PATTERN, null, R.drawable.camera_draw_thumb28, R.drawable.camera_draw_pattern28)),
    PATTERN29(new ColorPaletteProperties(Type.RESERVED_PATTERN, null, R.drawable.camera_draw_thumb29, R.drawable.camera_draw_pattern29)),
    PATTERN33(new ColorPaletteProperties(Type.RESERVED_PATTERN, null, R.drawable.camera_draw_thumb33, R.drawable.camera_draw_pattern33)),
    PATTERN35(new ColorPaletteProperties(Type.RESERVED_PATTERN, null, R.drawable.camera_draw_thumb35, R.drawable.camera_draw_pattern35)),
    PATTERN32(new ColorPaletteProperties(Type.RESERVED_PATTERN, null, R.drawable.camera_draw_thumb32, R.drawable.camera_draw_pattern32)),
    PATTERN34(new ColorPaletteProperties(Type.RESERVED_PATTERN, null, R.drawable.camera_draw_thumb34, R.drawable.camera_draw_pattern34)),
    PATTERN03(new ColorPaletteProperties(Type.RESERVED_PATTERN, null, R.drawable.camera_draw_thumb03, R.drawable.camera_draw_pattern03)),
    PATTERN04(new ColorPaletteProperties(Type.RESERVED_PATTERN, null, R.drawable.camera_draw_thumb04, R.drawable.camera_draw_pattern04)),
    PATTERN05(new ColorPaletteProperties(Type.RESERVED_PATTERN, null, R.drawable.camera_draw_thumb05, R.drawable.camera_draw_pattern05)),
    PATTERN06(new ColorPaletteProperties(Type.RESERVED_PATTERN, null, R.drawable.camera_draw_thumb06, R.drawable.camera_draw_pattern06)),
    PATTERN07(new ColorPaletteProperties(Type.RESERVED_PATTERN, null, R.drawable.camera_draw_thumb07, R.drawable.camera_draw_pattern07)),
    PATTERN08(new ColorPaletteProperties(Type.RESERVED_PATTERN, null, R.drawable.camera_draw_thumb08, R.drawable.camera_draw_pattern08)),
    PATTERN09(new ColorPaletteProperties(Type.RESERVED_PATTERN, null, R.drawable.camera_draw_thumb09, R.drawable.camera_draw_pattern09)),
    PATTERN10(new ColorPaletteProperties(Type.RESERVED_PATTERN, null, R.drawable.camera_draw_thumb10, R.drawable.camera_draw_pattern10)),
    PATTERN46(new ColorPaletteProperties(Type.RESERVED_PATTERN, null, R.drawable.camera_draw_thumb46, R.drawable.camera_draw_pattern46)),
    PATTERN47(new ColorPaletteProperties(Type.RESERVED_PATTERN, null, R.drawable.camera_draw_thumb47, R.drawable.camera_draw_pattern47));

    /**
     * This field is public and non-final, like the fields of ColorPaletteProperties, so changing
     * it or its fields alters the entry for every user; the copy constructor of
     * ColorPaletteProperties gives an independent object.
     */
    public ColorPaletteProperties properties;

    private ColorPaletteType(ColorPaletteProperties properties) {
        this.properties = properties;
    }

    /**
     * The kind of a palette entry; constants without a body use the default updateThumbnail below.
     * ColorPaletteProperties parcels these by ordinal, so inserting or moving a constant changes
     * how existing parcels decode.
     */
    public enum Type {
        RESERVED_COLOR {
            @Override
            public void updateThumbnail(View preview, Bitmap bitmap, Resources res, ColorPaletteProperties properties) {
                // Fills the preview with the entry's colour; a null colour would throw when
                // unboxed.
                preview.setBackgroundColor(properties.color);
            }
        },
        /**
         * RESERVED_PATTERN has no body and falls back to the thumbnail resource, while
         * RESERVED_HSV_COLOR paints the colour the same way RESERVED_COLOR does.
         */
        RESERVED_PATTERN, RESERVED_HSV_COLOR {
            @Override
            public void updateThumbnail(View preview, Bitmap bitmap, Resources res, ColorPaletteProperties properties) {
                preview.setBackgroundColor(properties.color);
            }
        },
        /**
         * SELECT_COLOR and GALLERY take the default; GALLERY also gets the extra style step there.
         */
        SELECT_COLOR, GALLERY,
        USER_PHOTO {
            @Override
            public void updateThumbnail(View preview, Bitmap bitmap, Resources res, ColorPaletteProperties properties) {
                // Only this kind reads the bitmap argument, wrapping it in a BitmapDrawable with
                // the given Resources for density; the other kinds ignore the bitmap.
                preview.setBackgroundDrawable(new BitmapDrawable(res, bitmap));
            }
        },
        /**
         * Uses the default, which shows its thumbnail resource.
         */
        NO_BORDER;

        /**
         * Default preview: the thumbnail drawable becomes the background. With an id of 0,
         * View.setBackgroundResource removes the background instead.
         */
        public void updateThumbnail(View preview, Bitmap bitmap, Resources res, ColorPaletteProperties properties) {
            preview.setBackgroundResource(properties.thumbResourceId);
            // GALLERY additionally applies StyleGuide.FG02_09 through ResType.BG, so that step
            // runs after the thumbnail resource is set.
            if (this == GALLERY) {
                ResType.BG.apply(StyleGuide.FG02_09, preview);
            }
        }

        /**
         * カラー系のパレットか否か
         *
         * @return カラー系のパレットならtrue
         */
        public boolean isColorType() {
            // RESERVED_PATTERN, SELECT_COLOR and the remaining kinds are not colour kinds even
            // when their entry holds a colour, such as NO_BRODER with 0.
            return this == RESERVED_COLOR || this == RESERVED_HSV_COLOR;
        }
    }
}
