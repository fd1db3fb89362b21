/*
 * Names slots in a flat float array of interleaved x,y landmark coordinates, and builds padded
 * bounding rectangles for the regions named by its builders. Each builder reads a few points
 * through idx (the x slot) and idx + 1 (the y slot), makes a Rect from them, and, except for the
 * nose, then grows it by fractions of its width and height.
 */
package com.welsatra.camera.open.edit.beauty;

import android.graphics.Rect;

public enum UlsLandmark {
    L_CHIN_1(0),
    B_CHIN_1(6),
    B_CHIN_2(7),
    B_CHIN_3(8),
    B_CHIN_4(9),
    B_CHIN_5(10),
    R_CHIN_6(16),

    NOSE_VCENTER_1(27),
    NOSE_VCENTER_2(28),
    NOSE_VCENTER_3(29),
    NOSE_VCENTER_4(30),

    NOSE_BOTTOM_1(31),
    NOSE_BOTTOM_2(32),
    NOSE_BOTTOM_3(33),
    NOSE_BOTTOM_4(34),
    NOSE_BOTTOM_5(35),

    L_EYE_LEFT(36),
    L_EYE_TOP_LEFT(37),
    L_EYE_TOP_RIGHT(38),
    L_EYE_RIGHT(39),
    L_EYE_BOTTOM_RIGHT(40),
    L_EYE_BOTTOM_LEFT(41),

    R_EYE_LEFT(42),
    R_EYE_TOP_LEFT(43),
    R_EYE_TOP_RIGHT(44),
    R_EYE_RIGHT(45),
    R_EYE_BOTTOM_RIGHT(46),
    R_EYE_BOTTOM_LEFT(47),

    MOUTH_TOP_1(48),
    MOUTH_TOP_2(49),
    MOUTH_TOP_3(50),
    MOUTH_TOP_4(51),
    MOUTH_TOP_5(52),
    MOUTH_TOP_6(53),
    MOUTH_TOP_7(54),

    /**
     * These constants are listed in descending point order, so their ordinals do not follow their
     * point numbers.
     */
    MOUTH_BOTTOM_1(59),
    MOUTH_BOTTOM_2(58),
    MOUTH_BOTTOM_3(57),
    MOUTH_BOTTOM_4(56),
    MOUTH_BOTTOM_5(55),

    MOUTH_CENTER_1(60),
    MOUTH_CENTER_2(61),
    MOUTH_CENTER_3(62),
    MOUTH_CENTER_4(63),
    MOUTH_CENTER_5(64),
    MOUTH_CENTER_6(65),
    ;

    public final int idx;
    private UlsLandmark(int index) {
        // Doubles the point number to reach its x slot; for example L_EYE_LEFT(36) gives idx 72,
        // with x at 72 and y at 73. The array must therefore hold at least 132 floats.
        idx = index * 2;
    }

    public static Rect buildLeftEyeRect(float[] landmarkPointList) {
        Rect rect = new Rect();
        rect.left = (int)landmarkPointList[L_EYE_LEFT.idx];

        // Takes the larger y of the two top points and the larger y of the two bottom points. The
        // box then widens by a quarter of its width on each side and by its full height above and
        // below. For example, 40 by 10 becomes 60 by 30.
        rect.top = (int) Math.max(landmarkPointList[L_EYE_TOP_LEFT.idx + 1],
                                  landmarkPointList[L_EYE_TOP_RIGHT.idx + 1]);
        rect.right = (int)landmarkPointList[L_EYE_RIGHT.idx];

        rect.bottom = (int) Math.max(landmarkPointList[L_EYE_BOTTOM_LEFT.idx + 1],
                                     landmarkPointList[L_EYE_BOTTOM_RIGHT.idx + 1]);

        int w = rect.width();
        int h = rect.height();
        rect.left -= w / 4;
        rect.top -= h;
        rect.right += w / 4;
        rect.bottom += h;
        return rect;
    }

    public static Rect buildRightEyeRect(float[] landmarkPointList) {
        Rect rect = new Rect();
        rect.left = (int)landmarkPointList[R_EYE_LEFT.idx];

        // Uses the same construction and padding as the left eye, with the right-eye points.
        rect.top = (int) Math.max(landmarkPointList[R_EYE_TOP_LEFT.idx + 1],
                landmarkPointList[R_EYE_TOP_RIGHT.idx + 1]);
        rect.right = (int)landmarkPointList[R_EYE_RIGHT.idx];

        rect.bottom = (int) Math.max(landmarkPointList[R_EYE_BOTTOM_LEFT.idx + 1],
                landmarkPointList[R_EYE_BOTTOM_RIGHT.idx + 1]);

        int w = rect.width();
        int h = rect.height();
        rect.left -= w / 4;
        rect.top -= h;
        rect.right += w / 4;
        rect.bottom += h;
        return rect;
    }

    public static Rect buildNoseRect(float[] landmarkPointList) {
        // Returns the raw box without padding: x of NOSE_BOTTOM_1 to x of NOSE_BOTTOM_5, and y of
        // NOSE_VCENTER_1 to y of NOSE_BOTTOM_3.
        Rect rect = new Rect();
        rect.left = (int)landmarkPointList[NOSE_BOTTOM_1.idx];
        rect.top = (int)landmarkPointList[NOSE_VCENTER_1.idx + 1];
        rect.right = (int)landmarkPointList[NOSE_BOTTOM_5.idx];
        rect.bottom = (int)landmarkPointList[NOSE_BOTTOM_3.idx + 1];

        return rect;
    }

    /**
     * Left comes from MOUTH_TOP_1 and right from MOUTH_TOP_7. The box then grows by half its
     * height above and below.
     */
    public static Rect buildMouthRect(float[] landmarkPointList) {
        Rect rect = new Rect();
        rect.left = (int)landmarkPointList[MOUTH_TOP_1.idx];
        rect.top = (int)Math.max(landmarkPointList[MOUTH_TOP_3.idx + 1],
                                 landmarkPointList[MOUTH_TOP_5.idx + 1]);
        rect.right = (int)landmarkPointList[MOUTH_TOP_7.idx];
        rect.bottom = (int)landmarkPointList[MOUTH_BOTTOM_3.idx + 1];

        // Integer halving rounds down; for example, a height of 15 adds 7 above and 7 below.
        int h = rect.height();
        rect.left += 0;
        rect.top -= h / 2;
        rect.right += 0;
        rect.bottom += h / 2;
        return rect;
    }

    public static Rect buildChinRect(float[] landmarkPointList) {
        Rect rect = new Rect();
        rect.left = (int)landmarkPointList[B_CHIN_1.idx];
        rect.top = (int)Math.max(landmarkPointList[B_CHIN_1.idx + 1],
                                 landmarkPointList[B_CHIN_5.idx + 1]);
        rect.right = (int)landmarkPointList[B_CHIN_5.idx];
        rect.bottom = (int)landmarkPointList[B_CHIN_3.idx + 1];

        // For example, a width of 100 and a height of 30 grow the box by 10 left and right, 10 on
        // top and 7 on the bottom.
        int w = rect.width();
        int h = rect.height();
        rect.left -= w / 10;
        rect.top -= h / 3;
        rect.right += w / 10;
        rect.bottom += h / 4;
        return rect;
    }

    public static Rect buildFaceRect(float[] landmarkPointList) {
        Rect rect = new Rect();
        rect.left = (int)landmarkPointList[L_CHIN_1.idx];
        rect.top = (int)(landmarkPointList[L_EYE_TOP_LEFT.idx + 1]);
        rect.right = (int)landmarkPointList[R_CHIN_6.idx];
        rect.bottom = (int)landmarkPointList[B_CHIN_3.idx + 1];

        int w = rect.width();
        int h = rect.height();
        // The compound assignments compute in double and cast back to int. For example, a width of
        // 90 and a height of 60 grow the box by 20 left and right, 40 on top and 10 on the bottom.
        rect.left -= w / 4.5;
        rect.top -= h / 1.5;
        rect.right += w / 4.5;
        rect.bottom += h / 6;
        return rect;
    }
}
