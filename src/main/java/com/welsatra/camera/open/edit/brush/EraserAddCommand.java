/*
 * Stores an eraser path and its own Paint, then redraws that path onto a Canvas when doCommand
 * runs. A null canvas or an empty path draws nothing.
 */
package com.welsatra.camera.open.edit.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.welsatra.common.android.utils.graphics.PointF;

import java.util.ArrayList;

public class EraserAddCommand implements BrushCommand {
    public ArrayList<PointF> path = new ArrayList<PointF>();
    public final Paint paint;

    public EraserAddCommand(Paint paint, ArrayList<PointF> path) {
        this.path.addAll(path);
        // The Paint is copied so that later changes to the caller's Paint do not alter this
        // stroke. The path's PointF objects are shared with the caller.
        this.paint = new Paint(paint);
    }

    @Override
    public void doCommand(Context context, Canvas canvas) {
        if (canvas == null || path.isEmpty()) {
            return;
        }
        PointF tempPoint = new PointF(path.get(0).xPos, path.get(0).yPos);
        // The width is truncated before it is halved with integer division. For example, a width
        // of 7.8 becomes 7, giving a radius of 3.
        int drawPaintSize = (int) paint.getStrokeWidth();
        for (PointF point : path) {
            // The first point always equals tempPoint, so it gets only a circle. A repeated point
            // also gets only a circle.
            if ((point.xPos == tempPoint.xPos) && (point.yPos == tempPoint.yPos)) {
                canvas.drawCircle(point.xPos, point.yPos, drawPaintSize / 2, paint);
            } else {
                // round cap at each point, joined to the previous one by a line
                canvas.drawCircle(point.xPos, point.yPos, drawPaintSize / 2, paint);
                canvas.drawLine(tempPoint.xPos, tempPoint.yPos, point.xPos, point.yPos, paint);
            }
            tempPoint.xPos = point.xPos;
            tempPoint.yPos = point.yPos;
        }
    }
}
