/*
 * Keeps the crop selection as a list of corners, each stored with the image matrix current when it
 * was placed, and maps them onto the current matrix whenever they are drawn, hit-tested or
 * exported. Touches become one of three actions: grab a corner within the hit radius, grab a mid
 * mark to insert a corner there, or lift without grabbing to append a corner. Every change first
 * pushes a snapshot onto the undo history. Subclasses change the shape by overriding
 * buildPathItems and react to lifts through onPointsChanged; the save and restore methods carry
 * the corners through a Bundle or an edit param.
 */
package com.welsatra.camera.open.crop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.param.PhotoStampEditParam;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.camera.open.crop.model.FreeDrawPointInfo;
import com.welsatra.camera.open.crop.model.FreeDrawPointInfoSaveInstance;
import com.welsatra.camera.open.crop.resource.PathItem;
import com.welsatra.camera.open.crop.resource.PointItem;
import com.welsatra.common.android.utils.graphics.PointF;
import com.welsatra.common.android.utils.helper.TouchHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Free crop by dots: each tap adds a corner, a corner can be dragged, and dragging the mark between
 * two corners inserts a new one there. Three corners or more close the selection as a polygon.
 * Points are kept in view coordinates with the image matrix of their time, so they follow zoom.
 */
public class FreeDrawDotStrategy implements FreeDrawStrategy {

    /**
     * Corners in the order the path visits them; each point is in view coordinates under the
     * matrix stored beside it.
     */
    protected final ArrayList<FreeDrawPointInfo> pointContainer = new ArrayList<FreeDrawPointInfo>();
    /** Snapshots taken before each change; undo brings back the newest one. */
    private final ArrayList<ArrayList<FreeDrawPointInfo>> history = new ArrayList<ArrayList<FreeDrawPointInfo>>();
    /**
     * The image matrix now on screen, set through setCurrentImageViewMatrix; new and dragged
     * points are paired with it.
     */
    protected final Matrix currentMatrix = new Matrix();
    private boolean previewMode = false;
    private Canvas canvas;
    private FreeDrawView.OnBitmapClearListener bitmapClearListener;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outsidePaint = new Paint();
    private final Paint previewPaint = new Paint();
    /**
     * Half the connection distance dimen in pixels; it is the touch radius for corners and mid
     * marks and also sizes the drawn dots.
     */
    private final int hitRadius;
    /**
     * Index of the corner being dragged, or -1 when the gesture grabbed nothing and its lift
     * should append a corner.
     */
    private int dragIndex = -1;
    /**
     * Set by any move during a drag, so the lift can tell a plain tap on a corner from a real
     * drag.
     */
    private boolean moved = false;

    public FreeDrawDotStrategy(Context context) {
        int color = SkinHelper.getColorFromAttr(R.attr.color_p1_01);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3);
        linePaint.setColor(color);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(color);
        outsidePaint.setColor(SkinHelper.getColorFromAttrWithAlpha100(R.attr.color_bg01_03, 80));
        previewPaint.setColor(SkinHelper.getColorFromAttr(R.attr.color_bg01_03));
        hitRadius = context.getResources().getDimensionPixelSize(R.dimen.free_draw_drawing_crop_connection_distance) / 2;
    }

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    public void setOnBitmapClearListener(FreeDrawView.OnBitmapClearListener listener) {
        this.bitmapClearListener = listener;
    }

    /** The points mapped from their own matrix onto the current one. */
    protected List<PointF> getViewPoints() {
        List<PointF> result = new ArrayList<PointF>();
        Matrix inverse = new Matrix();
        float[] p = new float[2];
        for (FreeDrawPointInfo info : pointContainer) {
            p[0] = info.point.xPos;
            p[1] = info.point.yPos;
            // Each point goes back through the inverse of its own matrix to image coordinates,
            // then forward through the current one; e.g. a point placed at (200,100) under a 2x
            // scale shows at (100,50) once the matrix is identity again.
            info.matrix.invert(inverse);
            inverse.mapPoints(p);
            currentMatrix.mapPoints(p);
            result.add(new PointF(p[0], p[1]));
        }
        return result;
    }

    protected static List<PointF> getMidPoints(List<PointF> points) {
        List<PointF> mids = new ArrayList<PointF>();
        int size = points.size();
        // Fewer than two corners have no marks between them.
        if (size < 2) {
            return mids;
        }
        // Two corners give one mark; from three the selection is closed, so the mark between the
        // last and first corner is added, e.g. 3 corners give 3 marks.
        int count = size < 3 ? size - 1 : size;
        for (int i = 0; i < count; i++) {
            PointF a = points.get(i);
            PointF b = points.get((i + 1) % size);
            mids.add(new PointF((a.xPos + b.xPos) / 2, (a.yPos + b.yPos) / 2));
        }
        return mids;
    }

    /**
     * The closed selection through the given points; the dot strategy joins them with lines.
     */
    protected List<PathItem> buildPathItems(List<PointF> points) {
        // The first point is a move, the rest are lines, and a closing item always ends the list,
        // so even one or two points give a closed path.
        List<PathItem> items = new ArrayList<PathItem>();
        for (int i = 0; i < points.size(); i++) {
            List<PointItem> pointList = new ArrayList<PointItem>();
            pointList.add(new PointItem(points.get(i).xPos, points.get(i).yPos));
            items.add(new PathItem(i == 0 ? PathItem.PathType.M : PathItem.PathType.L, pointList));
        }
        items.add(new PathItem(PathItem.PathType.Z, new ArrayList<PointItem>()));
        return items;
    }

    private static Path toPath(List<PathItem> items) {
        Path path = new Path();
        for (PathItem item : items) {
            // Each item's path type appends its own segment to the shared Path from its point
            // list, in list order.
            item.pathType.buildPath(path, item.pointList);
        }
        return path;
    }

    private void saveHistory() {
        ArrayList<FreeDrawPointInfo> copy = new ArrayList<FreeDrawPointInfo>();
        for (FreeDrawPointInfo info : pointContainer) {
            // A new list is stored, so later add, set and clear on the live list leave the
            // snapshot as it was.
            copy.add(new FreeDrawPointInfo(info.point, info.matrix));
        }
        history.add(copy);
    }

    @Override
    public TouchResult onTouchEvent(View v, MotionEvent ev, RectF rect) {
        // In preview the selection is fixed: every touch is consumed and nothing changes.
        if (previewMode) {
            return new TouchResult(true, true);
        }
        float x = ev.getX();
        float y = ev.getY();
        // With an image rect given, the touch is clamped into it, so corners cannot be placed
        // outside the image.
        if (rect != null && !rect.isEmpty()) {
            PointF limited = TouchHelper.getLimitedCoord(x, y, rect);
            x = limited.xPos;
            y = limited.yPos;
        }
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                moved = false;
                dragIndex = -1;
                List<PointF> points = getViewPoints();
                // Corners are tested before mid marks, and the first corner within the radius
                // wins.
                for (int i = 0; i < points.size(); i++) {
                    if (TouchHelper.spacing(x, y, points.get(i).xPos, points.get(i).yPos) <= hitRadius) {
                        dragIndex = i;
                        // The snapshot is taken on grab, before any move, so one undo reverts the
                        // whole drag.
                        saveHistory();
                        return new TouchResult(true, true);
                    }
                }
                List<PointF> mids = getMidPoints(points);
                for (int i = 0; i < mids.size(); i++) {
                    if (TouchHelper.spacing(x, y, mids.get(i).xPos, mids.get(i).yPos) <= hitRadius) {
                        saveHistory();
                        // The mark between corners i and i+1 inserts the new corner at i+1, which
                        // is then dragged; for the closing mark of three corners, i = 2 inserts at
                        // index 3, the end of the list.
                        dragIndex = i + 1;
                        pointContainer.add(dragIndex, new FreeDrawPointInfo(x, y, currentMatrix));
                        v.invalidate();
                        return new TouchResult(true, true);
                    }
                }
                return new TouchResult(true, true);
            }
            case MotionEvent.ACTION_MOVE:
                // Moves with nothing grabbed are consumed but change nothing.
                if (dragIndex >= 0 && dragIndex < pointContainer.size()) {
                    moved = true;
                    pointContainer.set(dragIndex, new FreeDrawPointInfo(x, y, currentMatrix));
                    v.invalidate();
                }
                return new TouchResult(true, true);
            case MotionEvent.ACTION_UP:
                // A lift with nothing grabbed appends a corner at the lift position, after the
                // current last one.
                if (dragIndex < 0) {
                    saveHistory();
                    pointContainer.add(new FreeDrawPointInfo(x, y, currentMatrix));
                } else if (!moved && history.size() > 0 && sameAsLastHistory()) {
                    // A tap on a corner without moving changed nothing.
                    history.remove(history.size() - 1);
                }
                // Cleared so a stray move after the lift cannot drag a corner.
                dragIndex = -1;
                // The hook runs on every lift, including a tap that changed nothing.
                onPointsChanged();
                v.invalidate();
                return new TouchResult(true, true);
            default:
                // Any other action, cancel and pointer actions included, is reported as not
                // handled.
                return new TouchResult(false, false);
        }
    }

    private boolean sameAsLastHistory() {
        return history.get(history.size() - 1).size() == pointContainer.size();
    }

    /** Called after a finger lift changed the points. */
    protected void onPointsChanged() {
    }

    @Override
    public void onDraw(View v, Canvas canvas, boolean isMinimap) {
        // Nothing is drawn until the first corner exists.
        List<PointF> points = getViewPoints();
        if (points.isEmpty()) {
            return;
        }
        Path path = toPath(buildPathItems(points));
        // With a closed selection everything outside the path is covered, with the dimmed paint
        // while editing and the opaque preview paint in preview; the minimap gets this only in
        // preview.
        if (isAbleToCrop() && (!isMinimap || previewMode)) {
            canvas.save();
            // DIFFERENCE leaves the inside of the path untouched, and save and restore keep the
            // clip from reaching the outline drawn afterwards.
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            Rect rect = new Rect();
            v.getDrawingRect(rect);
            canvas.drawRect(rect, previewMode ? previewPaint : outsidePaint);
            canvas.restore();
        }
        // Preview shows only the masked result, without outline or dots.
        if (previewMode) {
            return;
        }
        canvas.drawPath(path, linePaint);
        for (PointF p : points) {
            // Corner dots are a third of the hit radius plus 2px, mid marks a sixth plus 1px, so
            // the two kinds can be told apart.
            canvas.drawCircle(p.xPos, p.yPos, hitRadius / 3f + 2, dotPaint);
        }
        for (PointF p : getMidPoints(points)) {
            canvas.drawCircle(p.xPos, p.yPos, hitRadius / 6f + 1, dotPaint);
        }
    }

    @Override
    public void clear() {
        // Clearing can be undone, since the points go into the history first; the bitmap listener
        // is told as well.
        saveHistory();
        pointContainer.clear();
        if (bitmapClearListener != null) {
            bitmapClearListener.clear();
        }
    }

    @Override
    public void undo() {
        if (history.isEmpty()) {
            return;
        }
        pointContainer.clear();
        // Undo restores the newest snapshot and drops it; nothing is kept for a redo.
        pointContainer.addAll(history.remove(history.size() - 1));
    }

    @Override
    public boolean isClearable() {
        return !pointContainer.isEmpty();
    }

    @Override
    public boolean isAbleToUndo() {
        return !history.isEmpty();
    }

    @Override
    public boolean isAbleToCrop() {
        return pointContainer.size() >= 3;
    }

    @Override
    public void setCurrentImageViewMatrix(Matrix matrix) {
        currentMatrix.set(matrix);
    }

    @Override
    public Path getCropPath() {
        // Built in current view coordinates through the subclass's builder, so the curve strategy
        // returns curves here too.
        return toPath(buildPathItems(getViewPoints()));
    }

    @Override
    public List<PathItem> getCropPathItem(Matrix matrix) {
        // Each view point is mapped through the given matrix before the items are built, so the
        // caller picks the target space; the list is new from getViewPoints, so the stored corners
        // stay as they are.
        List<PointF> points = getViewPoints();
        float[] p = new float[2];
        for (PointF point : points) {
            p[0] = point.xPos;
            p[1] = point.yPos;
            matrix.mapPoints(p);
            point.set(p[0], p[1]);
        }
        return buildPathItems(points);
    }

    @Override
    public void setPreviewMode(boolean enabled) {
        // Preview turns on only with a closed selection; asking for it earlier leaves it off.
        previewMode = enabled && isAbleToCrop();
    }

    @Override
    public boolean isPreviewMode() {
        return previewMode;
    }

    @Override
    public void resetTouchStatus() {
        // Only the drag is dropped; moved is reset on the next down.
        dragIndex = -1;
    }

    // ************************* Edit Param Process *************************

    private ArrayList<FreeDrawPointInfoSaveInstance> getPointSaveList() {
        ArrayList<FreeDrawPointInfoSaveInstance> list = new ArrayList<FreeDrawPointInfoSaveInstance>();
        for (FreeDrawPointInfo info : pointContainer) {
            list.add(new FreeDrawPointInfoSaveInstance(info.point, info.matrix));
        }
        return list;
    }

    private ArrayList<FreeDrawPointInfoSaveInstance> getMidPointSaveList() {
        ArrayList<FreeDrawPointInfoSaveInstance> list = new ArrayList<FreeDrawPointInfoSaveInstance>();
        // Mid points are saved in current view coordinates, paired with the current matrix.
        for (PointF p : getMidPoints(getViewPoints())) {
            list.add(new FreeDrawPointInfoSaveInstance(p, currentMatrix));
        }
        return list;
    }

    @Override
    public void makeEditParam(PhotoStampEditParam param) {
        if (param == null) {
            return;
        }
        param.freeDrawPointInfoList = getPointSaveList();
        param.freeDrawMidPointInfoList = getMidPointSaveList();
    }

    private String key(String name) {
        // Keys carry the runtime class's simple name, so the dot and curve strategies write
        // different Bundle entries.
        return getClass().getSimpleName() + "." + name;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList(key("points"), getPointSaveList());
        outState.putParcelableArrayList(key("midPoints"), getMidPointSaveList());
    }

    public void onRestoreInstanceState(Bundle inState) {
        ArrayList<FreeDrawPointInfoSaveInstance> points = inState.getParcelableArrayList(key("points"));
        ArrayList<FreeDrawPointInfoSaveInstance> mids = inState.getParcelableArrayList(key("midPoints"));
        resotorePointContainer(points, mids);
    }

    /**
     * Restores the corners; the marks between them are derived from the corners again, so the
     * saved mid points only need to be consistent with them.
     */
    public void resotorePointContainer(ArrayList<FreeDrawPointInfoSaveInstance> pointList,
                                       ArrayList<FreeDrawPointInfoSaveInstance> midPointList) {
        // With nothing saved, the current points and history are left as they are.
        if (pointList == null || pointList.isEmpty()) {
            return;
        }
        pointContainer.clear();
        // The history is emptied, so undo cannot go back to snapshots of points that were just
        // replaced.
        history.clear();
        for (FreeDrawPointInfoSaveInstance instance : pointList) {
            pointContainer.add(new FreeDrawPointInfo(instance.point, instance.matrixValues));
        }
    }
}
