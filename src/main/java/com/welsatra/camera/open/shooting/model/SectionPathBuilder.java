/*
 * Fits the current section path of a SectionGuideInfo into a width by height area and reports its
 * bounds as crop rectangles. The constructor fixes the unscaled path size from the aspect ratio
 * and orientation. buildPathForRange builds, rotates, shifts to the origin and scales a new path
 * on every call, and both crop getters call it again rather than reusing a result.
 */
package com.welsatra.camera.open.shooting.model;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

public class SectionPathBuilder {

    public static final float BASE_ASPECT_RATIO = 0.75F;

    private SectionGuideInfo info;
    private float width;
    private float height;

    private float pathWidth;
    private float pathHeight;
    private Orientation orientation;

    public SectionPathBuilder(SectionGuideInfo info, int width, int height, Orientation orientation) {
        this.info = info;
        this.width = width;
        this.height = height;
        this.orientation = orientation;

        if (orientation.isLandscape) {
            // Landscape swaps the roles, so height drives the path width. With aspectRatio 0.5625
            // and height 1600, pathWidth is 0.5625 * 1600 / 0.75 = 1200.
            pathWidth = this.info.aspectRatio * height / BASE_ASPECT_RATIO;
            pathHeight = width;
        } else {
            pathWidth = this.info.aspectRatio * width / BASE_ASPECT_RATIO;
            pathHeight = height;
        }
    }

    public Path buildPathForRange() {
        Path path = info.getCurrentSection().buildPath(pathWidth, pathHeight, orientation);

        RectF rectF = new RectF();
        path.computeBounds(rectF, true);
        Matrix matrix = new Matrix();
        matrix.postRotate(info.getDegree(), rectF.left + rectF.width() / 2, rectF.top + rectF.height() / 2);
        path.transform(matrix);

        path.computeBounds(rectF, true);
        // Rotation can move the bounds off the origin, so the path is measured again and shifted
        // to start at (0, 0) before scaling.
        path.offset(-rectF.left, -rectF.top);

        float cutWidth = width;
        float cutHeight = height;
        float scale = 1;
        float h = 0;
        float v = 0;
        // Scales by whichever side binds and centers the path along the other. A 1080 by 1920 area
        // with 900 by 1200 bounds takes the else branch: scale is 1.2 and v = (1920 - 1440) / 2 =
        // 240.
        if (cutWidth / cutHeight >= rectF.width() / rectF.height()) {
            scale = cutHeight / rectF.height();
            h = (cutWidth - rectF.width() * scale) / 2;
        } else {
            scale = cutWidth / rectF.width();
            v = (cutHeight - rectF.height() * scale) / 2;
        }
        Matrix m = new Matrix();
        m.setScale(scale, scale);
        m.postTranslate(h, v);

        path.transform(m);
        return path;
    }

    /**
     * Bounds of the section path, rounded outward, with left and top clamped to zero.
     */
    public Rect getCropRect() {
        RectF rectF = new RectF();

        Path path = buildPathForRange();
        path.computeBounds(rectF, true);
        return new Rect(
                (int) Math.max(0, Math.floor(rectF.left)),
                (int) Math.max(0, Math.floor(rectF.top)),
                (int) Math.ceil(rectF.right),
                (int) Math.ceil(rectF.bottom));
    }

    public RectF getCropRectF() {
        RectF rectF = new RectF();
        Path path = buildPathForRange();
        path.computeBounds(rectF, true);
        return rectF;
    }
}
