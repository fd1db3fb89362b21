/*
 * Lets the user draw free-hand closed shapes over an image and turns them into a crop outline.
 * Touch events feed the PaintBrush stroke (pathList, path). On release, a stroke whose end came
 * back near its start is closed and stored in pathContainer with the image matrix of that moment,
 * unless it lies wholly inside shapes already stored. Drawing, cropping and saving walk
 * pathContainer from the newest entry back to the latest null marker that clear() pushes. Each
 * shape is re-mapped to the matrix last given to setCurrentImageViewMatrix.
 */
package com.welsatra.camera.open.crop.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.param.PhotoStampEditParam;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.camera.open.crop.model.FreeDrawPathInfo;
import com.welsatra.camera.open.crop.model.FreeDrawPathInfoSaveInstance;
import com.welsatra.camera.open.crop.resource.PathItem;
import com.welsatra.camera.open.crop.resource.PointItem;
import com.welsatra.camera.open.edit.brush.PaintBrush;
import com.welsatra.common.android.utils.graphics.PointF;
import com.welsatra.common.android.utils.helper.TouchHelper;

import java.util.ArrayList;
import java.util.List;

public class FreeDrawDrawingStrategy extends PaintBrush implements FreeDrawStrategy {

    public class PathInfoSaveInstance {
        public float[] matrixValues = new float[9];
        public ArrayList<PointF> pathList;
    }

    /**
     * Stored shapes, oldest first; a null entry is a clear marker that hides every shape before it
     * from drawing, cropping and saving.
     */
    private ArrayList<FreeDrawPathInfo> pathContainer = new ArrayList<FreeDrawPathInfo>();
    private final Paint connectionPaint = new Paint();
    private final Paint outsidePaint = new Paint();
    private final Paint dashPaint = new Paint();
    private final Paint previewPaint = new Paint();
    /**
     * Image matrix at the present moment; each stored shape keeps its own capture-time matrix to
     * compare against this one.
     */
    private Matrix currentMatrix = new Matrix();
    private boolean previewMode = false;
    /**
     * The down position and the system touch slop decide when the finger has moved far enough to
     * count as a drag (isTouchMove).
     */
    private PointF touchDownCoord = new PointF();
    private int touchSlop = 0;

    private final int CONNECTD_COLOR = SkinHelper.getColorFromAttr(R.attr.color_p1_01);
    private final int CONNECTIONG_COLOR = SkinHelper.getColorFromAttr(R.attr.color_fg04_02);

    private static final int DRAWING_LINE_THICKNESS = 4;
    private static final int CONNECTED_LINE_THICKNESS = 3;

    /**
     * Pixel radius within which the stroke end connects to its start; half of it is also the
     * minimum stroke extent before closing is allowed.
     */
    private int connectionDistance = 0;
    /**
     * True while releasing now would close the stroke; drives the brush colours, the dashed
     * closing line and addPath.
     */
    private boolean ableToConnection = false;
    private boolean isTouchMove = false;
    /**
     * Latched once the stroke has grown to half of connectionDistance, after which moves also test
     * the region of existing shapes; reset on release.
     */
    private boolean isSatisfiedDistance = false;

    /**
     * Scratch buffers for getComputedMatrix, overwritten on every call.
     */
    private float[] matrixValues1 = new float[9];
    private float[] matrixValues2 = new float[9];

    /**
     * Shared results: getComputedMatrix and getTransformPath return these same objects, so each
     * result must be used before the next call overwrites it.
     */
    private Matrix computedMatrix = new Matrix();
    private RectF computedRect = new RectF();
    private Path transformPath = new Path();

    private float[] points = new float[2];

    public FreeDrawDrawingStrategy(Context context) {
        resetPath(false);

        setThickness(DRAWING_LINE_THICKNESS);
        setColor(CONNECTIONG_COLOR);

        connectionPaint.setStrokeWidth(6);
        connectionPaint.setColor(CONNECTD_COLOR);
        setPaintDefaultProperties(connectionPaint);

        dashPaint.setStrokeWidth(3);
        dashPaint.setColor(SkinHelper.getColorFromAttr(R.attr.color_p1_01));
        setPaintDefaultProperties(dashPaint);
        // Dashes of 6 px on and 6 px off, starting 2 px into the pattern.
        dashPaint.setPathEffect(new DashPathEffect(new float[] { 6, 6, 6, 6 }, 2));

        outsidePaint.setColor(SkinHelper.getColorFromAttrWithAlpha100(R.attr.color_bg01_03, 80));
        previewPaint.setColor(SkinHelper.getColorFromAttr(R.attr.color_bg01_03));

        Resources res = context.getResources();
        connectionDistance = res
                      .getDimensionPixelSize(R.dimen.free_draw_drawing_crop_connection_distance);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        setIgnoreForceTouchDown(true);
    }

    @Override
    public TouchResult onTouchEvent(View v, MotionEvent ev, RectF rect) {
        int action = ev.getAction();
        float xPos = ev.getX();
        float yPos = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownCoord.set(xPos, yPos);
                // fall through: a down event is also checked like a move
            case MotionEvent.ACTION_MOVE:
                // Once past the slop the flag stays set until ACTION_UP; on ACTION_DOWN the
                // distance is zero, so it stays false.
                if (!isTouchMove) {
                    isTouchMove = TouchHelper.spacing(xPos, yPos, touchDownCoord.xPos,
                                  touchDownCoord.yPos) > touchSlop;
                }
                // Re-evaluated on every down and move so each frame shows whether releasing here
                // would close the shape.
                ableToConnection = checkConnection(xPos, yPos);
                break;
            case MotionEvent.ACTION_UP:
                isTouchMove = false;
                isSatisfiedDistance = false;

                // addPath must run before clearPath empties the stroke; ACTION_UP returns here and
                // never reaches the PaintBrush processing below.
                addPath();
                clearPath();
                v.invalidate();
                return new TouchResult(true, true);
        }

        // In preview mode, moves still update the flags above but do not extend the stroke.
        if (previewMode) {
            return new TouchResult(true, true);
        }

        boolean isHit = super.processTouchEvent(v, ev, rect, false);
        return new TouchResult(isHit, true);
    }

    /**
     * Closes the current stroke by appending its first point to both pathList and path. It keeps
     * the stroke only if at least one of its points falls outside the region of the shapes already
     * live. With no live shapes the merged region is empty and contains no point, so the first
     * closed stroke is always stored. A stroke that is not connectable is dropped.
     */
    private void addPath() {
        if (!ableToConnection || pathList.isEmpty()) {
            return;
        }

        PointF first = pathList.get(0);
        pathList.add(first);
        path.lineTo(first.xPos, first.yPos);

        Path mergePath = getMergedPath();

        RectF bounds = new RectF();
        mergePath.computeBounds(bounds, true);

        // The region is clipped to the merged bounds truncated to ints, and the point tests
        // truncate coordinates the same way.
        Region r = new Region();
        r.setPath(mergePath, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right,
                      (int) bounds.bottom));

        boolean isContained = true;
        for (PointF p : pathList) {
            if (!r.contains((int) p.xPos, (int) p.yPos)) {
                isContained = false;
                break;
            }
        }

        if (!isContained) {
            FreeDrawPathInfo pathInfo = new FreeDrawPathInfo(path, currentMatrix, pathList);
            pathContainer.add(pathInfo);
        }
    }

    /**
     * Decides whether releasing at (xPos, yPos) would close the stroke. After the stroke has once
     * reached the minimum size, a start point and current point that both lie inside existing
     * shapes count as closed. Otherwise, the stroke's bounding box must reach connectionDistance /
     * 2 in width or height (integer division: 41 gives 20). The current point must also lie within
     * connectionDistance of the first point.
     */
    private boolean checkConnection(float xPos, float yPos) {
        if (pathList.isEmpty()) {
            return false;
        }

        PointF start = pathList.get(0);
        PointF end = new PointF(xPos, yPos);

        if (isSatisfiedDistance) {
            Path mergePath = getMergedPath();

            RectF bounds = new RectF();
            mergePath.computeBounds(bounds, true);

            Region r = new Region();
            r.setPath(mergePath, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right,
                          (int) bounds.bottom));

            if (r.contains((int) start.xPos, (int) start.yPos)
                          && r.contains((int) end.xPos, (int) end.yPos)) {
                return true;
            }
        }

        RectF pathBounds = new RectF();
        path.computeBounds(pathBounds, true);
        if (Math.max(pathBounds.width(), pathBounds.height()) < connectionDistance / 2) {
            return false;
        }
        // Stays set for the rest of this stroke even while the end is still far from the start.
        isSatisfiedDistance = true;

        // With connectionDistance 40, a start at (100,100) and a current point at (120,130) are
        // about 36 apart, so the stroke connects.
        if (TouchHelper.spacing(start, end) <= connectionDistance) {
            return true;
        }

        return false;
    }

    @Override
    public void onDraw(View v, Canvas canvas, boolean isMinimap) {
        if (ableToConnection) {
            setThickness(CONNECTED_LINE_THICKNESS);
            setColor(CONNECTD_COLOR);
        } else {
            setThickness(DRAWING_LINE_THICKNESS);
            setColor(CONNECTIONG_COLOR);
        }

        drawFinishedPath(v, canvas, isMinimap);
        if (!previewMode) {
            super.processDraw(canvas);
        }

        if (ableToConnection && !pathList.isEmpty()) {
            PointF start = pathList.get(0);
            PointF end = pathList.get(pathList.size() - 1);
            canvas.drawLine(start.xPos, start.yPos, end.xPos, end.yPos, dashPaint);
        }

        // Minimap Drawing.
        if (isMinimap && !pathList.isEmpty()) {
            PointF p = pathList.get(pathList.size() - 1);
            Paint.Style style = paint.getStyle();
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawCircle(p.xPos, p.yPos, 4, paint);
            paint.setStyle(style);
        }
    }

    /**
     * Dims the area outside the live shapes through clipPath and then, unless in preview, outlines
     * every live shape with connectionPaint. Each shape's interior is clipped out before the
     * combined outline is drawn, so only the part of the stroke outside the shapes shows. Nothing
     * is drawn when the newest entry is a clear marker.
     */
    private void drawFinishedPath(View v, Canvas canvas, boolean isMinimap) {
        if (pathContainer.isEmpty()) {
            return;
        }
        int size = pathContainer.size();
        FreeDrawPathInfo p = pathContainer.get(size - 1);
        if (p == null) {
            return;
        }

        clipPath(v, canvas, isMinimap);

        if (previewMode) {
            return;
        }

        Path path = new Path();
        canvas.save();
        for (int i = size - 1; i >= 0; i--) {
            p = pathContainer.get(i);
            if (p == null) {
                break;
            }

            Path transformPath = getTransformPath(p);
            // addPath copies the segments, so the shared transformPath can be overwritten in the
            // next iteration.
            path.addPath(transformPath);
            canvas.clipPath(transformPath, Region.Op.DIFFERENCE);
        }

        canvas.drawPath(path, connectionPaint);
        canvas.restore();
    }

    /**
     * Fills everything outside the live shapes, with translucent outsidePaint normally and opaque
     * previewPaint in preview mode. Skipped during a drag outside preview, so the image stays
     * fully visible while drawing. On the minimap only the clips are set and nothing is filled;
     * save/restore keeps the DIFFERENCE clips from affecting later drawing.
     */
    private void clipPath(View v, Canvas canvas, boolean isMinimap) {
        if (isTouchMove && !previewMode) {
            return;
        }

        canvas.save();
        FreeDrawPathInfo clipInfo = null;
        for (int i = pathContainer.size() - 1; i >= 0; i--) {
            clipInfo = pathContainer.get(i);
            if (clipInfo == null) {
                break;
            }

            Path clipPath = getTransformPath(clipInfo);
            canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
        }

        if (!isMinimap) {
            Rect rect = new Rect();
            v.getDrawingRect(rect);
            canvas.drawRect(rect, previewMode ? previewPaint : outsidePaint);
        }
        canvas.restore();
    }

    /**
     * Returns the stored path itself when the image matrix equals the capture one. Otherwise it
     * returns the shared transformPath, re-mapped by getComputedMatrix.
     */
    private Path getTransformPath(FreeDrawPathInfo pathInfo) {
        Matrix newMatrix = null;
        if (currentMatrix.equals(pathInfo.matrix)) {
            return pathInfo.path;
        }
        newMatrix = getComputedMatrix(currentMatrix, pathInfo);
        transformPath.set(pathInfo.path);
        transformPath.transform(newMatrix);
        return transformPath;
    }

    /**
     * Builds a matrix that moves a stored shape from its capture-time image placement to the
     * current one. The scale is the ratio of the two X scale entries: current 3 and captured 2
     * give 1.5. The path's bounds centre is mapped through the captured matrix (center) and
     * through the current matrix (oldCenter). The result scales around the first point, then
     * shifts by the gap between the two. The Y scale, skew and rotation entries are not read.
     */
    private Matrix getComputedMatrix(Matrix matrix, FreeDrawPathInfo pathInfo) {
        Matrix oldMatrix = pathInfo.matrix;
        Path path = pathInfo.path;

        matrix.getValues(matrixValues1);
        oldMatrix.getValues(matrixValues2);

        float scale = matrixValues1[0] / matrixValues2[0];

        path.computeBounds(computedRect, true);
        float[] center = new float[] { computedRect.centerX(), computedRect.centerY() };
        oldMatrix.mapPoints(center);
        float[] oldCenter = new float[] { computedRect.centerX(), computedRect.centerY() };
        matrix.mapPoints(oldCenter);

        float dx = oldCenter[0] - center[0];
        float dy = oldCenter[1] - center[1];

        computedMatrix.reset();
        computedMatrix.postScale(scale, scale, center[0], center[1]);
        computedMatrix.postTranslate(dx, dy);

        return computedMatrix;
    }

    /**
     * Adds every live shape, newest first, stopping at the latest clear marker; the result is
     * empty when there are none.
     */
    private Path getMergedPath() {
        Path mergePath = new Path();
        FreeDrawPathInfo info = null;
        for (int i = pathContainer.size() - 1; i >= 0; i--) {
            info = pathContainer.get(i);
            if (info == null) {
                break;
            }

            mergePath.addPath(getTransformPath(info));
        }
        return mergePath;
    }

    @Override
    public void clear() {
        clearPath();
        pathContainer.add(null);
    }

    @Override
    public boolean isClearable() {
        int size = pathContainer.size();
        return !pathContainer.isEmpty() && pathContainer.get(size - 1) != null;
    }

    @Override
    public boolean isAbleToUndo() {
        return !pathContainer.isEmpty();
    }

    @Override
    public boolean isAbleToCrop() {
        return isClearable();
    }

    @Override
    public void setCurrentImageViewMatrix(Matrix matrix) {
        currentMatrix.set(matrix);
    }

    @Override
    public Path getCropPath() {
        return getMergedPath();
    }

    @Override
    public List<PathItem> getCropPathItem(Matrix matrix) {
        List<PathItem> pathItemList = new ArrayList<PathItem>();

        FreeDrawPathInfo pathInfo = null;
        for (int i = pathContainer.size() - 1; i >= 0; i--) {
            pathInfo = pathContainer.get(i);
            if (pathInfo == null) {
                break;
            }

            ArrayList<PointF> list = pathInfo.pathList;
            int size = list.size();

            for (int j = 0; j < size; j++) {
                // Rebuilt for every point because postConcat below mutates the shared
                // computedMatrix.
                Matrix computedMatrix = getComputedMatrix(currentMatrix, pathInfo);

                PointF pathPoint = list.get(j);
                points[0] = pathPoint.xPos;
                points[1] = pathPoint.yPos;

                computedMatrix.postConcat(matrix);
                computedMatrix.mapPoints(points);
                List<PointItem> pointList = new ArrayList<PointItem>();
                pointList.add(new PointItem(points[0], points[1]));
                PathItem.PathType pathType = PathItem.PathType.L;
                if (j == 0) {
                    pathType = PathItem.PathType.M;
                } else if (j == size - 1) {
                    pathType = PathItem.PathType.Z;
                }
                PathItem pathItem = new PathItem(pathType, pointList);
                pathItemList.add(pathItem);
            }
        }
        return pathItemList;
    }

    @Override
    public void undo() {
        int size = pathContainer.size();

        if (size <= 0) {
            return;
        }

        pathContainer.remove(size - 1);
    }

    @Override
    public void setPreviewMode(boolean isEnabled) {
        if (isEnabled) {
            int size = pathContainer.size();
            previewMode = isEnabled && !pathContainer.isEmpty()
                          && pathContainer.get(size - 1) != null;
        } else {
            previewMode = false;
        }
    }

    @Override
    public boolean isPreviewMode() {
        return previewMode;
    }

    @Override
    public void resetTouchStatus() {
        clearPath();
    }

    // ************************* Edit Param Process *************************

    private static final String PRAM_PATH_INFO_SAVE_LIST = "paramPathInfoSaveList";

    @Override
    public void makeEditParam(PhotoStampEditParam param) {
        if (param == null) {
            return;
        }

        param.freeDrawPathInfoList = getPathInfoSaveInstanceList();
    }

    public void onSaveInstanceState(Bundle outState) {
        // Nothing is written when the list is null or empty, so a later restore finds no key.
        ArrayList<FreeDrawPathInfoSaveInstance> pathInfoSaveInstanceList = getPathInfoSaveInstanceList();
        if (pathInfoSaveInstanceList != null && !pathInfoSaveInstanceList.isEmpty()) {
            outState.putParcelableArrayList(PRAM_PATH_INFO_SAVE_LIST, pathInfoSaveInstanceList);
        }

    }

    /**
     * Lists the live shapes newest first as point lists with their capture matrices;
     * restorePathContainer reads the list back to front to recover the oldest-first order.
     */
    private ArrayList<FreeDrawPathInfoSaveInstance> getPathInfoSaveInstanceList() {
        if (pathContainer.isEmpty()) {
            return null;
        }

        ArrayList<FreeDrawPathInfoSaveInstance> list = new ArrayList<FreeDrawPathInfoSaveInstance>();
        FreeDrawPathInfo pathInfo = null;
        for (int i = pathContainer.size() - 1; i >= 0; i--) {
            pathInfo = pathContainer.get(i);
            if (pathInfo == null) {
                break;
            }

            FreeDrawPathInfoSaveInstance pathInfoSaveInstance = new FreeDrawPathInfoSaveInstance(
                          pathInfo.pathList, pathInfo.matrix);
            list.add(pathInfoSaveInstance);
        }

        return list;
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // A missing key yields null, which restorePathContainer ignores.
        ArrayList<FreeDrawPathInfoSaveInstance> pathInfoInstanceList = savedInstanceState
                      .getParcelableArrayList(PRAM_PATH_INFO_SAVE_LIST);
        restorePathContainer(pathInfoInstanceList);
    }

    /**
     * Appends the saved shapes to whatever the container already holds, oldest first, rebuilding
     * each from its saved matrix values and points. Null or empty input leaves the container
     * unchanged.
     */
    public void restorePathContainer(ArrayList<FreeDrawPathInfoSaveInstance> pathInfoInstanceList) {
        if (pathInfoInstanceList == null || pathInfoInstanceList.isEmpty()) {
            return;
        }

        FreeDrawPathInfoSaveInstance pathInfoInstance = null;
        for (int i = pathInfoInstanceList.size() - 1; i >= 0; i--) {
            pathInfoInstance = pathInfoInstanceList.get(i);

            pathContainer.add(new FreeDrawPathInfo(pathInfoInstance.matrixValues,
                          pathInfoInstance.pathList));
        }
    }
}
