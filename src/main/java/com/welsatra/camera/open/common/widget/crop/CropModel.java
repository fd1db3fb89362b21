/*
 * Holds the crop rectangle's geometry in view coordinates and updates it from touches. A ratio is
 * made current with apply, or previewed with getTempCropRect, and both fit the largest rect of
 * that aspect into the padded view. selectEdge or selectEdgeInMove records in currentState the
 * handle under a touch, and cropCurrentSelection then drags that handle. updateMoveRect followed
 * by moveCurrentSelection shifts the whole rect instead. setTick supplies the image bounds that
 * both drag paths snap to. All aspects are height over width, and both rotation and the last crop
 * size change what FREE means.
 */
package com.welsatra.camera.open.common.widget.crop;

import android.graphics.PointF;
import android.graphics.RectF;

import com.welsatra.common.android.utils.util.GraphicUtils;

import java.util.List;

/**
 * The crop geometry behind CropView, in view coordinates: fits a ratio into the view inset by the
 * padding, finds the handle under a touch, and resizes or moves the selection inside the padded
 * view. Dragged edges snap to the image edges given by the tick points.
 */
public class CropModel {

    /**
     * The handles of the crop rect; the corners keep a fixed ratio, the edge handles move one side
     * only and so cannot.
     */
    public enum Anchor {
        NONE, TOP_LEFT, TOP_RIGHT, BOTTOM_RIGHT, BOTTOM_LEFT, LEFT, TOP, RIGHT, BOTTOM;

        public boolean isFree() {
            return this == LEFT || this == TOP || this == RIGHT || this == BOTTOM;
        }
    }

    /**
     * Converted from dips once when the class loads; a touch farther than this from every corner
     * and edge selects no handle.
     */
    private static final float TOUCH_RADIUS = GraphicUtils.dipsToPixels(24);
    /**
     * Smallest gap kept between opposite sides while a handle is dragged.
     */
    private static final float MIN_SIZE = GraphicUtils.dipsToPixels(48);
    /**
     * A dragged coordinate within this distance of a tick bound jumps onto that bound.
     */
    private static final float SNAP_DISTANCE = GraphicUtils.dipsToPixels(8);

    private final RectF viewRect;
    /**
     * All fitting, dragging and moving stays inside this rect. For example, padding 20 on a
     * 0,0,1080,1920 view gives 20,20,1060,1900.
     */
    private final RectF paddedRect;
    /**
     * Kept as given; only its aspect is read, and only for FREE while no crop size is stored.
     */
    private RectF imageRect;
    /** Size of the last cropped area; while set, FREE keeps its aspect instead of the image's. */
    private RectF cropImageRect;
    private boolean rotated;
    private CropRatio cropRatio = CropRatio.FREE;

    /**
     * The current selection. Every mutator replaces it with a new RectF and returns a copy, so
     * callers never hold the model's own rect.
     */
    private RectF cropRect = new RectF();
    /**
     * Start rect of a move gesture. moveCurrentSelection always offsets from this, so its dx and
     * dy are totals since updateMoveRect, not per-event steps.
     */
    private RectF moveRect = new RectF();
    private Anchor currentState = Anchor.NONE;
    /**
     * Bounding box of the tick points, or null when snapping is off.
     */
    private RectF tickRect;

    public CropModel(RectF viewRect, RectF imageRect, int padding) {
        this.viewRect = new RectF(viewRect);
        this.paddedRect = new RectF(viewRect.left + padding, viewRect.top + padding,
                viewRect.right - padding, viewRect.bottom - padding);
        this.imageRect = imageRect;
    }

    public void setImageRect(RectF imageRect) {
        this.imageRect = imageRect;
    }

    public void resetCropImageRect() {
        cropImageRect = null;
    }

    public void setIsRotated(boolean rotated) {
        this.rotated = rotated;
    }

    public boolean isRotated() {
        return rotated;
    }

    public void setCropRatio(CropRatio cropRatio) {
        this.cropRatio = cropRatio;
    }

    /**
     * Makes the ratio current and returns its rect; crop mode and edit mode share the same
     * geometry.
     */
    public RectF apply(CropRatio ratio, boolean cropMode) {
        cropRatio = ratio;
        // Replaces any dragged or moved rect with the freshly fitted one.
        cropRect = getTempCropRect(ratio);
        return new RectF(cropRect);
    }

    /** The largest rect of the ratio centred in the padded view, without changing the model. */
    public RectF getTempCropRect(CropRatio ratio) {
        return fit(getAspect(ratio), paddedRect);
    }

    /** As getTempCropRect, but over the whole view. */
    public RectF getTempFullRect(CropRatio ratio) {
        return fit(getAspect(ratio), viewRect);
    }

    /**
     * After a handle drag, the dragged area (given by its size) is enlarged to fill the padded
     * view; its aspect becomes the FREE aspect.
     */
    public RectF crop(RectF cropImageRect) {
        // Stored so later FREE fits keep this aspect until resetCropImageRect; only the argument's
        // width and height matter.
        this.cropImageRect = new RectF(cropImageRect);
        // For example, a 300x200 area in a 1040x1880 padded view gives aspect 0.667; the fit is
        // then 1040 wide and 693.3 tall, centred.
        cropRect = fit(cropImageRect.height() / cropImageRect.width(), paddedRect);
        return new RectF(cropRect);
    }

    /** The caller passes the size with width and height already swapped. */
    public RectF rotate(RectF cropImageRect) {
        // A swapped size gives the transposed aspect, so the fitted rect turns with the image.
        return crop(cropImageRect);
    }

    public void applyCropRect(RectF rect) {
        if (rect != null) {
            cropRect = new RectF(rect);
        }
    }

    public boolean selectEdge(float x, float y) {
        // The handle is looked up on the current cropRect, so this must follow any apply, crop or
        // move that changed it.
        currentState = findAnchor(cropRect, x, y);
        return currentState != Anchor.NONE;
    }

    /** While moving, handles are looked up on the rect being moved. */
    public boolean selectEdgeInMove(float x, float y) {
        // Makes the moved rect current first, so a handle grabbed after a move is found where the
        // rect now is.
        cropRect = new RectF(moveRect);
        return selectEdge(x, y);
    }

    public Anchor getCurrentState() {
        return currentState;
    }

    public void reset() {
        // Clears only the handle; the crop rect is kept.
        currentState = Anchor.NONE;
    }

    public void updateMoveRect(RectF rect) {
        // Both rects start equal, so a handle lookup right after sees the same rect the move
        // starts from.
        moveRect = new RectF(rect);
        cropRect = new RectF(rect);
    }

    /** The image corners in view coordinates; their bounds are the snap lines for the edges. */
    public void setTick(List<PointF> points) {
        if (points == null || points.isEmpty()) {
            tickRect = null;
            return;
        }
        // Seeded with the first point rather than an empty rect, so the origin is not pulled into
        // the bounds by union.
        RectF r = new RectF(points.get(0).x, points.get(0).y, points.get(0).x, points.get(0).y);
        for (PointF p : points) {
            r.union(p.x, p.y);
        }
        tickRect = r;
    }

    /**
     * Moves the selected handle to (x, y) inside the padded view. Sides stay at least MIN_SIZE
     * apart; a corner handle with a fixed ratio shrinks the rect to that ratio towards the
     * opposite corner.
     */
    public RectF cropCurrentSelection(CropRatio ratio, float x, float y) {
        // Clamped before snapping, so a tick bound lying just outside the padded view can still
        // pull the value past the padding.
        x = snap(clamp(x, paddedRect.left, paddedRect.right), true);
        y = snap(clamp(y, paddedRect.top, paddedRect.bottom), false);
        RectF r = new RectF(cropRect);
        Anchor a = currentState;

        // Each side moves only when the anchor includes it; a corner passes two of these four
        // tests.
        if (a == Anchor.LEFT || a == Anchor.TOP_LEFT || a == Anchor.BOTTOM_LEFT) {
            // Math.min keeps left at least MIN_SIZE short of right, so dragging past the opposite
            // side stops there instead of flipping the rect.
            r.left = Math.min(x, r.right - MIN_SIZE);
        }
        if (a == Anchor.RIGHT || a == Anchor.TOP_RIGHT || a == Anchor.BOTTOM_RIGHT) {
            r.right = Math.max(x, r.left + MIN_SIZE);
        }
        if (a == Anchor.TOP || a == Anchor.TOP_LEFT || a == Anchor.TOP_RIGHT) {
            r.top = Math.min(y, r.bottom - MIN_SIZE);
        }
        if (a == Anchor.BOTTOM || a == Anchor.BOTTOM_LEFT || a == Anchor.BOTTOM_RIGHT) {
            r.bottom = Math.max(y, r.top + MIN_SIZE);
        }

        // Edge handles and FREE skip this step, so with them the aspect changes freely.
        if (a != Anchor.NONE && !a.isFree() && ratio != CropRatio.FREE) {
            float aspect = getAspect(ratio);
            float w = r.width();
            float h = r.height();
            // The rect is cut down to the ratio on whichever side is too long, never grown. For
            // example, aspect 1 dragged to 400x300: 0.75 is not above 1, so w becomes 300 and the
            // rect is 300x300.
            if (h / w > aspect) {
                h = w * aspect;
            } else {
                w = h / aspect;
            }
            // The side opposite the dragged corner stays fixed, and the dragged side moves in to
            // the new size.
            if (a == Anchor.TOP_LEFT || a == Anchor.BOTTOM_LEFT) {
                r.left = r.right - w;
            } else {
                r.right = r.left + w;
            }
            if (a == Anchor.TOP_LEFT || a == Anchor.TOP_RIGHT) {
                r.top = r.bottom - h;
            } else {
                r.bottom = r.top + h;
            }
        }
        cropRect = r;
        return new RectF(r);
    }

    /**
     * Offsets the rect of the last updateMoveRect by (dx, dy), kept inside the padded view and
     * snapped to the image edges.
     */
    public RectF moveCurrentSelection(float dx, float dy) {
        // Starts from moveRect each time, so repeated calls with growing totals do not accumulate
        // error.
        RectF r = new RectF(moveRect);
        r.offset(dx, dy);
        // Left and top are snapped first. Right or bottom is tried only when that axis's leading
        // side did not snap, so at most one side per axis snaps.
        float sx = snap(r.left, true) - r.left;
        float sy = snap(r.top, false) - r.top;
        r.offset(sx != 0 ? sx : snap(r.right, true) - r.right, sy != 0 ? sy : snap(r.bottom, false) - r.bottom);
        // Clamping comes after the snap, so the padding border wins over a snap target outside it.
        if (r.left < paddedRect.left) {
            r.offset(paddedRect.left - r.left, 0);
        } else if (r.right > paddedRect.right) {
            r.offset(paddedRect.right - r.right, 0);
        }
        if (r.top < paddedRect.top) {
            r.offset(0, paddedRect.top - r.top);
        } else if (r.bottom > paddedRect.bottom) {
            r.offset(0, paddedRect.bottom - r.bottom);
        }
        cropRect = r;
        return new RectF(r);
    }

    /** Height over width: the image's (or the last crop's) for FREE, swapped while rotated. */
    private float getAspect(CropRatio ratio) {
        // For example, a 4000x3000 image gives 0.75, or 1.333 while rotated. THREE_TO_FOUR gives
        // 1.333, or 0.75 while rotated.
        if (ratio == CropRatio.FREE) {
            // A stored crop size already has its orientation, because rotate is passed the swapped
            // size, so rotation is not applied to it again.
            if (cropImageRect != null) {
                return cropImageRect.height() / cropImageRect.width();
            }
            float aspect = imageRect.height() / imageRect.width();
            return rotated ? 1 / aspect : aspect;
        }
        return rotated ? 1 / ratio.ratio() : ratio.ratio();
    }

    /**
     * Tries the full width first and, if the height then overflows, uses the full height instead,
     * then centres the result. For example, aspect 0.75 in 1000x600: width 1000 needs 750, which
     * is too tall, so the fit is 800x600 at a left offset of 100.
     */
    private static RectF fit(float aspect, RectF bounds) {
        float w = bounds.width();
        float h = w * aspect;
        if (h > bounds.height()) {
            h = bounds.height();
            w = h / aspect;
        }
        float left = bounds.centerX() - w / 2;
        float top = bounds.centerY() - h / 2;
        return new RectF(left, top, left + w, top + h);
    }

    /** Corners win over edges; an edge is hit anywhere along its length within the radius. */
    private static Anchor findAnchor(RectF r, float x, float y) {
        Anchor best = Anchor.NONE;
        // Starting at the radius means only hits within TOUCH_RADIUS count. The test is <=, so on
        // a tie the later candidate wins.
        float bestDist = TOUCH_RADIUS;
        float[][] corners = {{r.left, r.top}, {r.right, r.top}, {r.right, r.bottom}, {r.left, r.bottom}};
        Anchor[] cornerAnchors = {Anchor.TOP_LEFT, Anchor.TOP_RIGHT, Anchor.BOTTOM_RIGHT, Anchor.BOTTOM_LEFT};
        for (int i = 0; i < 4; i++) {
            float d = (float) Math.hypot(x - corners[i][0], y - corners[i][1]);
            if (d <= bestDist) {
                bestDist = d;
                best = cornerAnchors[i];
            }
        }
        // Any corner within reach is returned before edges are tested, even when an edge is
        // closer.
        if (best != Anchor.NONE) {
            return best;
        }
        // An edge counts only when the touch lies within its span on the other axis. Outside it
        // the distance is MAX_VALUE, which never beats the radius.
        boolean inY = y >= r.top && y <= r.bottom;
        boolean inX = x >= r.left && x <= r.right;
        float[] dists = {inY ? Math.abs(x - r.left) : Float.MAX_VALUE, inX ? Math.abs(y - r.top) : Float.MAX_VALUE,
                inY ? Math.abs(x - r.right) : Float.MAX_VALUE, inX ? Math.abs(y - r.bottom) : Float.MAX_VALUE};
        Anchor[] edgeAnchors = {Anchor.LEFT, Anchor.TOP, Anchor.RIGHT, Anchor.BOTTOM};
        for (int i = 0; i < 4; i++) {
            if (dists[i] <= bestDist) {
                bestDist = dists[i];
                best = edgeAnchors[i];
            }
        }
        return best;
    }

    /**
     * The low bound is tested first, so when both bounds are within SNAP_DISTANCE the low one
     * wins.
     */
    private float snap(float v, boolean horizontal) {
        if (tickRect == null) {
            return v;
        }
        float a = horizontal ? tickRect.left : tickRect.top;
        float b = horizontal ? tickRect.right : tickRect.bottom;
        if (Math.abs(v - a) <= SNAP_DISTANCE) {
            return a;
        }
        if (Math.abs(v - b) <= SNAP_DISTANCE) {
            return b;
        }
        return v;
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }
}
