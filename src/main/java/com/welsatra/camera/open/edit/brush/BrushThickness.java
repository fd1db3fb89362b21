/*
 * Each level of brush size carries four numbers: the regular stroke thickness, the thickness for
 * dashed lines, a ratio for rolling images, and an nClick value.
 */
package com.welsatra.camera.open.edit.brush;

public enum BrushThickness {
    THICKNESS_0(4, 3, 0.22f, 8),
    THICKNESS_1(6, 5, 0.38f, 10),
    THICKNESS_2(12, 8, 0.5f, 14),
    THICKNESS_3(18, 12, 0.8f, 20),
    THICKNESS_4(28, 16, 1.0f, 30),
    THICKNESS_5(36, 21, 1.35f, 42),
    THICKNESS_6(46, 28, 2.0f, 54),
    THICKNESS_7(100, 32, 2.2f, 100);

    int thickness;
    int dashedLineThickness;
    public float rollingImageRatio;
    int nClick;

    BrushThickness(int thickness, int dashedLineThickness, float rollingImageRatio, int nClick) {
        this.thickness = thickness;
        this.dashedLineThickness = dashedLineThickness;
        this.rollingImageRatio = rollingImageRatio;
        this.nClick = nClick;
    }

    /**
     * Chooses the dash column only for DASH. For example, THICKNESS_3 gives 12 for DASH and 18 for
     * NORMAL or ERASER.
     */
    public int getIntThickness(BrushThicknessType type) {
        if (type == BrushThicknessType.DASH) {
            return dashedLineThickness;
        }
        return thickness;
    }

    public int getIntNClickThickness() {
        return nClick;
    }
}
