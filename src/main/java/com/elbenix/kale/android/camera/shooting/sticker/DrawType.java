/*
 * Lists the ways a sticker item is drawn and builds the vertices for FACE and BACKGROUND items
 * into a VertexInfo, using the filter's shared matrix objects. Only those two constants override
 * buildVertex; the others inherit the empty default, so info is left untouched for them. The
 * background path is 2D and uses an Android Matrix. The face path places a quad on the face,
 * rotates it in 3D by the face's relative pitch, yaw and roll, then applies a frustum. The
 * predicates let callers branch without comparing constants themselves.
 */
package com.elbenix.kale.android.camera.shooting.sticker;

import android.graphics.Matrix;
import android.graphics.PointF;

import com.linecorp.b612.android.filter.oasis.filter.sticker.StickerFilter;
import com.linecorp.b612.android.filter.oasis.filter.sticker.VertexInfo;
import com.linecorp.b612.android.filter.oasis.utils.GLMatrix;

public enum DrawType {
    NULL,
    FACE {
        public void buildVertex(StickerFilter filter, VertexInfo info, StickerItem item, FaceData faceData) {
            buildFaceVertex(filter, info, item, faceData);
        }
    },
    BACKGROUND {
        public void buildVertex(StickerFilter filter, VertexInfo info, StickerItem item, FaceData faceData) {
            buildBackgroundVertex(filter, info, item);
        }
    },
    BUILT_IN,
    FACE_3D,
    OBJ_3D,
    FACE_SKIN,
    FACE_DISTORTION,
    ;

    public boolean isBackground() {
        return BACKGROUND.equals(this);
    }

    public boolean isBuiltIn() {
        return BUILT_IN == this;
    }

    public boolean isSkin() {
        return FACE_SKIN == this;
    }

    public boolean is3DFace() {
        return FACE_3D == this;
    }

    public boolean is3DObj() {
        return OBJ_3D == this;
    }

    /**
     * Does nothing by default and is overridden only by FACE and BACKGROUND.
     */
    public void buildVertex(StickerFilter filter, VertexInfo info, StickerItem item, FaceData faceData) {

    }

    /**
     * Scales the quad around its center, shifts it by the anchor, then by the item's translation,
     * and finally maps the points in v8 in place. sy combines aspectRatio, the scaleY/scaleX ratio
     * and the vertex width/height, so a zero scaleX or zero vertex height gives an infinite or NaN
     * scale.
     */
    void buildBackgroundVertex(StickerFilter filter, VertexInfo info, StickerItem item) {
        final Matrix matrix = filter.matrix;
        matrix.reset();
        final float sx = item.scale;
        final float sy = filter.aspectRatio * item.scale * item.scaleY / item.scaleX * info.vertex.width() / info.vertex.height();

        matrix.postScale(sx, sy, info.vertex.centerX(), info.vertex.centerY());
        matrix.postTranslate(-info.vertex.width() * item.anchorType.translateX * sx, -info.vertex.height() * item.anchorType.translateY * sy);
        // Both offsets use the vertex width, and the y offset is multiplied by aspectRatio and
        // negated, so a positive translateY moves the quad toward smaller y.
        matrix.postTranslate(info.vertex.width() * item.translateX, -info.vertex.width() * item.translateY * filter.aspectRatio);

        info.buildVertex();

        matrix.mapPoints(info.v8);
        info.commitVertex();
    }

    /**
     * The quad spans twice the face radius times scaleX/scaleY, centred on the face, with x
     * stretched by aspectRatio so the rotation runs in square units. For example, radius 0.1,
     * aspectRatio 0.5 and scaleX 2 give faceRadius 0.1 and spx 0.2, so the quad reaches 0.1 on
     * each side of faceX. The later 1/aspectRatio scale undoes this stretch.
     */
    void buildFaceVertex(StickerFilter filter, VertexInfo info, StickerItem item, FaceData faceData) {

        final GLMatrix gm = filter.gm;
        final float aspectRatio = filter.aspectRatio;

        final FaceLocationType faceLocationType = item.getEffectiveFaceLocationType();
        final FaceData.FacePosition facePosition = faceData.positions[faceLocationType.ordinal()];

        final float faceRadius = facePosition.radius * 2 * aspectRatio;

        final float spx = faceRadius * item.scaleX;
        final float spy = faceRadius * item.scaleY;
        final float faceX = facePosition.center.x * aspectRatio;
        final float faceY = facePosition.center.y;
        info.vertex.set(faceX, faceY, faceX, faceY);
        info.vertex.inset(-spx / 2, -spy / 2);
        final PointF faceCenter = new PointF(info.vertex.centerX(), info.vertex.centerY());

        gm.reset();

        // The translate terms are divided by item.scale because the postScale below multiplies
        // them back in. The anchor terms are not divided, so they grow with the scale.
        gm.postTranslate(-faceRadius * item.anchorType.translateX * item.scaleX + faceRadius * item.translateX / item.scale, -faceRadius * item.anchorType.translateY * item.scaleY - faceRadius * item.translateY / item.scale, 0);
        if (faceLocationType.isFace()) {
            gm.postTranslate(0, -faceRadius * faceData.faceY / item.scale, 0);
        }
        // Moving the face center to the origin makes the rotations and the item scale pivot on it;
        // the translation afterwards puts it back.
        gm.postTranslate(-faceCenter.x, -faceCenter.y, 0);

        gm.postRotate(faceData.relativePitch, 1, 0, 0);
        gm.postRotate(-faceData.relativeYaw, 0, 1, 0);
        gm.postRotate(faceData.relativeRoll, 0, 0, 1);

        gm.postScale(item.scale, item.scale, 1);
        gm.postTranslate(faceCenter.x, faceCenter.y, 0);
        gm.postScale(1 / aspectRatio, 1, 1);
        info.buildVertex();

        // The rotated 3D points go into v16. buildCenter records faceCenter before gm is reused
        // below.
        gm.mapPoints(info.v16);

        info.buildCenter(faceCenter);
        float modelZcenter = Sticker.zeroZ;
        // perspective 적용
        {
            // gm must be reset because it still holds the face transform, which would otherwise be
            // applied a second time. The points are moved to depth zeroZ and scaled by zeroZ/near
            // before the frustum, then shifted by the center scaled by the same factor. applyW
            // runs after the mapping.
            gm.reset();
            gm.postTranslate(-faceCenter.x, -faceCenter.y, 0);
            gm.postTranslate(0, 0, -modelZcenter);
            float modelScale = modelZcenter / Sticker.near;
            gm.postScale(modelScale, modelScale, 1);
            gm.postFrustum(-1, 1, -1, 1, Sticker.near, Sticker.far);
            gm.postTranslate(faceCenter.x * modelScale, faceCenter.y * modelScale, 0);
            gm.mapPoints(info.v16);
            info.applyW();
        }
    }

    /**
     * isSticker and needToLoadImage test the same two constants, which are also the only ones with
     * a vertex builder.
     */
    public boolean isSticker() {
        return this == FACE || this == BACKGROUND;
    }

    public boolean isFaceDistortion() {
        return this == FACE_DISTORTION;
    }

    public boolean isFace() {
        return this == FACE;
    }

    public boolean needToLoadImage() {
        return this == FACE || this == BACKGROUND;
    }

}
