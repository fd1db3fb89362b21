/*
 * Lists the available skins, each tied to a theme style resource, a numeric value, a string form
 * of that value and a version code. Constants built with two arguments get version code 1.
 * getThemeTypeFromValue maps a stored value back to a skin, and the VersionAwareType methods
 * expose the value and version code.
 */
package com.welsatra.camera.open.common.skin;

import android.graphics.Color;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.attribute.VersionAwareType;

public enum SkinType implements VersionAwareType {
    LINECAMERA(R.style.Theme_LINE, 40, 102), // default
    WHITE(R.style.Theme_White, 1),
    MKM(R.style.Theme_MKM, 37, 90),
    CHARACTER_CONY(R.style.Theme_LINE_Character_Cony, 26, 89),

    GRAY(R.style.Theme_Gray, 3),
    WHITE_BLACK_PINK(R.style.Theme_White_Black_Pink, 17),
    PINK(R.style.Theme_Pink, 7),
    PASTEL_BLUE(R.style.Theme_Pastel_Blue, 8),
    WHITE2(R.style.Theme_White2, 2),
    NAVEL_NAVY(R.style.Theme_Navel_Navy, 33, 90),
    COCONUTS(R.style.Theme_Coconuts, 36, 90),

    BLACK(R.style.Theme_Black, 4),
    LIGHT_GRAY(R.style.Theme_Light_Gray, 14),
    DARK_GRAY(R.style.Theme_Dark_Gray, 15),
    BEIGE_GRAY(R.style.Theme_Beige_Gray, 16),

    BROWN(R.style.Theme_Brown, 5),

    CAMOUFLAGE_GREEN(R.style.Theme_Camouflage_Green, 20, 85),
    CAMOUFLAGE_BROWN(R.style.Theme_Camouflage_Brown, 19, 85),
    NAVY_GREEN(R.style.Theme_Navy_Green, 11),
    
    BLUE_HAWAII(R.style.Theme_Blue_Hawaii, 35, 90),
    BEIGE(R.style.Theme_Beige, 6),
    PINK_GRAY_CORAL(R.style.Theme_Pink_Grey_Coral, 9),
    CREAM_MINT(R.style.Theme_Cream_Mint, 10),
    CHOCO_MINT(R.style.Theme_Choco_Mint, 12),
    GOLD(R.style.Theme_Gold, 18),
    VIVID_YELLOW(R.style.Theme_Vivid_Yellow, 13),
    SUMMER_POP(R.style.Theme_Summer_Pop, 34, 90),
    
    CHARACTER_BROWN(R.style.Theme_LINE_Character_Brown, 28, 89),    
    CHARACTER_LEONARD(R.style.Theme_LINE_Character_Leonard, 29, 89), 
    HALLOWEEN_ORANGE(R.style.Theme_Halloween_Orange, 38, 94),
    HALLOWEEN_BLACK(R.style.Theme_Halloween_Black, 39, 94),
    CHARACTER_SALLY(R.style.Theme_LINE_Character_Sally, 27, 89),
    
    LINECAMERA_COLOR(R.style.Theme_LINEcamera_Color, 25, 89),
    NEONPINK_AND_YELLOGREEN(R.style.Theme_Neon_Pink_And_Yello_Green, 32, 90),

    TRICOLOR(R.style.Theme_Tricolor, 23, 85),
    RETRO_TOYS(R.style.Theme_Retro_Toys, 22, 85),

    DOLLY_PINK(R.style.Theme_Dolly_Pink, 30, 90),
    FAIRY_TALE(R.style.Theme_Fairy_Tale, 31, 90),
    PASTEL_VANILLA(R.style.Theme_Pastel_Vanilla, 21, 85),
    VITAMIN_COLOR(R.style.Theme_Vitamin_Color, 24, 85);

    /**
     * Style resource id that callers pass to SkinController and SkinHelper to resolve colors for
     * this skin.
     */
    public final int themeId;
    /**
     * Every constant has a distinct value from 1 to 40, so a lookup by value matches at most one
     * skin; the declaration order does not follow these values.
     */
    public final int value;
    /**
     * Decimal string of value, for example "4" for BLACK.
     */
    public final String nClickDocId;
    public final int versionCode;

    SkinType(int themeId, int value) {
        this(themeId, value, 1);
    }

    SkinType(int themeId, int value, int versionCode) {
        this.themeId = themeId;
        this.value = value;
        this.nClickDocId = Integer.toString(value);
        this.versionCode = versionCode;
    }

    /**
     * Scans the constants in declaration order; an unknown value falls back to LINECAMERA. For
     * example, 4 returns BLACK, and 0 or 41 returns LINECAMERA.
     */
    public static SkinType getThemeTypeFromValue(int value) {
        for (SkinType type : SkinType.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return SkinType.LINECAMERA;
    }

    /**
     * Fixed colors that SkinStyleHelper uses for the home preview under the LINECAMERA skin in
     * place of theme attributes.
     */
    public static int LINECAMERA_BG = Color.parseColor("#E8E8E8");
    public static int LINECAMERA_FG = Color.parseColor("#282828");

    public boolean isLINECamera() {
        return  SkinType.LINECAMERA.equals(this);
    }

    @Override
    public int getVersionCode() {
        return versionCode;
    }
    
    @Override
    public int getTypeId() {
        return value;
    }
}
