/*
 * Turns the dot strategy's corners into a closed chain of cubic curves, one per corner, by
 * overriding the path builder that drawing and both crop path getters use. It also hooks into each
 * finger lift through onPointsChanged and calls the curve editor listener when a lift takes the
 * selection from fewer than three corners to three or more.
 */
package com.welsatra.camera.open.crop.view;

import android.content.Context;

import com.welsatra.camera.open.crop.CropPhotoStampActivity;
import com.welsatra.camera.open.crop.resource.PathItem;
import com.welsatra.camera.open.crop.resource.PointItem;
import com.welsatra.common.android.utils.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * Free crop by dots joined with a smooth closed curve. Each segment is a cubic whose control points
 * follow the neighbouring corners, divided by the divide value: a larger value gives a flatter
 * curve, and 0 gives straight lines.
 */
public class FreeDrawCurveStrategy extends FreeDrawDotStrategy {

    /**
     * Default divisor for the control point offsets: each control point sits 1/4.5 of the
     * neighbouring chord away from its corner.
     */
    private float divideValue = 4.5f;
    private CropPhotoStampActivity.OnCurveEditorOpenListener curveEditorOpenListener;
    /**
     * Whether the selection was closed at the last lift, so the editor opens only on a lift that
     * crosses into a closed selection, not on every later lift.
     */
    private boolean wasAbleToCrop = false;

    public FreeDrawCurveStrategy(Context context) {
        super(context);
    }

    public void setDivideValue(float divideValue) {
        this.divideValue = divideValue;
    }

    public void setOnCurveEditorOpenListener(CropPhotoStampActivity.OnCurveEditorOpenListener listener) {
        this.curveEditorOpenListener = listener;
    }

    /**
     * Opens the curve editor when the selection first closes.
     */
    @Override
    protected void onPointsChanged() {
        boolean able = isAbleToCrop();
        if (able && !wasAbleToCrop && curveEditorOpenListener != null) {
            curveEditorOpenListener.open();
        }
        wasAbleToCrop = able;
    }

    @Override
    protected List<PathItem> buildPathItems(List<PointF> points) {
        int size = points.size();
        // A zero divisor would give infinite control points, so it falls back to straight lines,
        // as do selections of fewer than three corners.
        if (divideValue == 0 || size < 3) {
            return super.buildPathItems(points);
        }
        List<PathItem> items = new ArrayList<PathItem>();
        List<PointItem> start = new ArrayList<PointItem>();
        start.add(new PointItem(points.get(0).xPos, points.get(0).yPos));
        items.add(new PathItem(PathItem.PathType.M, start));
        // One cubic per corner, from p0 to the next corner p1, wrapping so the last segment
        // returns to the first; e.g. with 4 corners, i = 3 uses prev 2, p0 3, p1 0, next 1.
        for (int i = 0; i < size; i++) {
            PointF prev = points.get((i - 1 + size) % size);
            PointF p0 = points.get(i);
            PointF p1 = points.get((i + 1) % size);
            PointF next = points.get((i + 2) % size);
            List<PointItem> pointList = new ArrayList<PointItem>();
            // The first control point leaves p0 parallel to the chord prev to p1; e.g. prev (0,0),
            // p0 (4,3), p1 (9,0) and divisor 4.5 give (6,3).
            pointList.add(new PointItem(p0.xPos + (p1.xPos - prev.xPos) / divideValue,
                    p0.yPos + (p1.yPos - prev.yPos) / divideValue));
            // The second control point approaches p1 along the chord p0 to next, so the two
            // segments meeting at a corner share its tangent direction and the join is smooth.
            pointList.add(new PointItem(p1.xPos - (next.xPos - p0.xPos) / divideValue,
                    p1.yPos - (next.yPos - p0.yPos) / divideValue));
            pointList.add(new PointItem(p1.xPos, p1.yPos));
            items.add(new PathItem(PathItem.PathType.C, pointList));
        }
        items.add(new PathItem(PathItem.PathType.Z, new ArrayList<PointItem>()));
        return items;
    }
}
