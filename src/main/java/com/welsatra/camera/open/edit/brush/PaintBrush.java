/*
 * Turns touch gestures into brush strokes drawn on a shared Canvas and, at each touch up, packages
 * the stroke into a PaintAddCommand handed to the command listener. Touch points in view
 * coordinates get the status bar height added to y and are then mapped through the matrix before
 * they go into the live Path and the point list. For rolling effect types, bitmap stamps are drawn
 * straight onto the canvas as the finger moves. Strokes with unchanged effect properties are
 * merged into one overlap path, so consecutive commands can carry every stroke so far. setCanvas,
 * setMatrix and an effect setter are expected before touches arrive; with no canvas, points are
 * dropped and touch up shows an out-of-memory warning instead of sending a command.
 */
package com.welsatra.camera.open.edit.brush;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.helper.CustomToastHelper;
import com.welsatra.camera.open.common.widget.BrushView;
import com.welsatra.camera.open.edit.filter.HandyFilter;
import com.welsatra.camera.open.edit.filter.NullHandyFilterImpl;
import com.welsatra.camera.open.edit.model.BHSTProperties;
import com.welsatra.common.android.utils.graphics.PointF;
import com.welsatra.common.android.utils.helper.TouchHelper;
import com.welsatra.common.android.utils.util.BitmapEx;
import com.welsatra.common.android.utils.util.BitmapFactoryEx;
import com.welsatra.common.android.utils.util.GraphicUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;

/**
 * 그리기 처리를 담당하는 클래스이다.
 */
public class PaintBrush {

    /**
     * Length of rollingBitmapId and the starting stamp count; setRollingInfo fills slots from
     * index 0 and recounts how many are in use.
     */
    private static final int MAX_ROLLING_BITMAP_NUM = 4;       //롤링 브러시 분자의 기본 개수
    private static final int DEFAULT_THICKNESS = 18;           //각 브러시별 기본 굵기
    /**
     * On touch up the forced start segment is offset by this many pixels, so a tap with no
     * movement still leaves a stroke of nonzero length.
     */
    private static final int FORCE_MOVE_DISTANCE = 1;          //강제로 ACTION_MOVE 의 기준이 될 거리
    /**
     * Used two ways: as the straight-line distance from the touch-down point that separates a tap
     * from a move, and as the per-axis step that isOverTolerance needs before a point bends the
     * curve.
     */
    private static final float TOLERANCE = GraphicUtils.dipsToPixels(1.5F);

    /**
     * Maps view coordinates into canvas coordinates through BrushHelper.getNewX and getNewY; stays
     * null until setMatrix is called.
     */
    private Matrix matrix;
    private float originalThickness = DEFAULT_THICKNESS;    //그려지는 굵기
    private boolean enabledFillEffect = false;              //채우기 기능 on/off
    private float statusBarHeight = 0;                      //상태 바의 세로 크기. 터치 좌표 보정에 사용된다.
    private PointF firstTouchPoint = new PointF();          //첫 번째 터치 좌표

    /**
     * The type of this effect decides how strokes are drawn (rolling stamps, beam, deco and sub
     * paints), even after setBrushEffect swaps currentEffect.
     */
    BrushEffectInfo originEffect = BrushEffectInfo.SIMPLE_WHITE;    //현재 적용중인 원본 효과
    /**
     * Carries the properties actually applied, such as pattern ids and BHST values; the origin
     * setters always store a copy of the effect here.
     */
    BrushEffectInfo currentEffect = BrushEffectInfo.SIMPLE_WHITE;   //현재 적용중인 효과
    private HandyFilter handyFilter = NullHandyFilterImpl.INSTANCE;

    /*
     * 브러시 경로
     */
    protected Path path = new Path();
    /**
     * Every mapped sample of the current stroke, including those too close to bend the live path;
     * applyCorrection rebuilds the final path from it.
     */
    protected ArrayList<PointF> pathList = new ArrayList<>();
    /**
     * Accumulates strokes across gestures while the effect properties stay the same; in
     * overlapPathList a null entry marks where one stroke ends and the next begins.
     */
    private Path overlapPath = new Path();
    private ArrayList<PointF> overlapPathList = new ArrayList<>();

    /*
     * 브러시 관련 설정
     */
    private boolean resetPath = true;                 //터치 업에서 그리기 작업이 끝났을 때 패스를 초기화 할 것인지 말 것인지를 결정
    /**
     * When true, touch move skips the forced start segment, and touch up skips it too if the first
     * click is also being ignored.
     */
    private boolean ignoreForceTouchDown = false;     //forceTouchDown 동작을 처리할 것인지 말 것인지
    protected Paint paint;                            //그릴때 사용할 페인트
    private Paint decoPaint;                          //장식용 페인트
    private Paint subPaint;                           //서브 페인트
    /**
     * Cleared once a move passes TOLERANCE and set back to true at each touch up, so each gesture
     * is tested for a tap again.
     */
    public boolean checkActionMove = true;            //터치 이동이 움직임인지 탭인지 검사할 것인지 여부
    /**
     * Last point used as a quadratic control point; it only advances when a new point passes
     * isOverTolerance.
     */
    PointF prevPoint = new PointF();                  //베지어 곡선의 시작 좌표
    private float oldRollingPosX = 0;                 //롤링 브러시 분자를 마지막으로 그린 좌표
    private float oldRollingPosY = 0;

    /*
     * 기타 설정
     */
    private Canvas canvas;
    private BrushView.BrushCommandListener commandListener;
    /**
     * Compared against the new stroke's properties to decide whether the overlap path keeps
     * growing or starts over.
     */
    private PaintAddCommand prevCommand;

    /*
     * 롤링 브러시 정보
     */
    private int[] rollingBitmapId = new int[MAX_ROLLING_BITMAP_NUM];  //롤링 브러시에 사용될 이미지의 리소스 ID
    private int maxRollingBitmapNum = MAX_ROLLING_BITMAP_NUM;         //롤링 브러시에 사용된 분자의 개수
    private float rollingBitmapRatio = 0.8F;        //롤링 브러시 분자 크기의 비율
    /**
     * Multiplied by rollingBitmapRatio, this gives both the spacing between stamps and the
     * thickness reported for rolling strokes; a 100 px bitmap at ratio 0.8 stamps every 80 px.
     */
    private int rollingBitmapSize = 0;              //롤링 브러시에 사용되는 분자의 크기 (첫 번째 분자의 가로, 세로 중 큰 값)
    private boolean isRandomRotate = false;         //롤링 브러시에 배열된 이미지를 무작위 회전하기로 한 설정값
    private boolean isRandomOrder = false;          //롤링 브러시에 배열된 이미지를 무작위로 그리기로 한 설정값
    /**
     * Index of the next slot in sequential order; it wraps to 0 at maxRollingBitmapNum and is
     * reset at touch up and whenever an effect is applied.
     */
    private int rollingCount = 0;                   //롤링 브러시의 분자를 그리기로 사용한 개수
    private ArrayList<RollingBrush> rollingPathList = new ArrayList<>();    //롤링 브러시의 그리기 정보

    /**
     * Only the main paint gets a width and colour here; the deco and sub paints get just the
     * shared stroke defaults.
     */
    public PaintBrush() {
        paint = new Paint();
        paint.setStrokeWidth(DEFAULT_THICKNESS);
        paint.setColor(Color.WHITE);
        setPaintDefaultProperties(paint);

        decoPaint = new Paint();
        setPaintDefaultProperties(decoPaint);

        subPaint = new Paint();
        setPaintDefaultProperties(subPaint);
    }

    public void setHandyFilter(HandyFilter handyFilter) {
        this.handyFilter = handyFilter;
    }

    public void setPaintDefaultProperties(Paint paint) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Paint.reset clears every setting, stroke width included, so the width is restored from
     * originalThickness before the stroke defaults are applied again; the in-progress stroke path
     * and points are dropped as well.
     */
    private void resetPaint() {
        paint.setShader(null);
        decoPaint.setShader(null);
        paint.setPathEffect(null);
        decoPaint.setPathEffect(null);
        decoPaint.setMaskFilter(null);
        subPaint.setMaskFilter(null);
        paint.reset();
        decoPaint.reset();
        subPaint.reset();
        path.reset();
        pathList.clear();
        paint.setStrokeWidth(originalThickness);
        setPaintDefaultProperties(paint);
        setPaintDefaultProperties(decoPaint);
        setPaintDefaultProperties(subPaint);
    }

    /**
     * Path 를 초기화할 것인지 말 것인지를 결정한다.
     */
    public void resetPath(boolean reset) {
        // When false, the stroke path survives touch start and touch up, and makeAndSendCommand
        // keeps the live path instead of the corrected one.
        resetPath = reset;
    }

    public void setIgnoreForceTouchDown(boolean ignore) {
        ignoreForceTouchDown = ignore;
    }

    /**
     * Path 정보를 초기화한다.
     */
    public void clearPath() {
        path.reset();
        pathList.clear();
    }

    /**
     * 덧칠기능에 필요한 객체를 초기화한다.
     */
    public void clearOverlapAndRollingPath() {
        overlapPath.reset();
        overlapPathList.clear();
        rollingPathList.clear();
    }

    /**
     * 전달된 기존의 패스 정보를 설정한다.
     */
    public void setOverlapAndRollingPath(Path path, ArrayList<PointF> list, ArrayList<RollingBrush> rollingList) {
        // Clearing first makes the given path and lists replace the current overlap state instead
        // of being appended to it.
        clearOverlapAndRollingPath();
        overlapPath.set(path);

        overlapPathList.addAll(list);
        rollingPathList.addAll(rollingList);
    }

    public void setPrevCommand(PaintAddCommand command) {
        prevCommand = command;
    }

    public boolean processTouchEvent(View view, MotionEvent event) {
        return processTouchEvent(view, event, null, false);
    }

    /**
     * Returns false for a move still within TOLERANCE of the touch-down point and for actions
     * other than down, move and up. A non-empty rect clamps every coordinate into it, including
     * the historical samples. With ignoreFirstClick set, moves are dropped entirely, but touch up
     * still commits.
     */
    public boolean processTouchEvent(View view, MotionEvent event, RectF rect, boolean ignoreFirstClick) {
        float x = event.getX();
        float y = event.getY();

        if (rect != null && !rect.isEmpty()) {
            PointF p = TouchHelper.getLimitedCoord(x, y, rect);
            x = p.xPos;
            y = p.yPos;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                firstTouchPoint.xPos = x;
                firstTouchPoint.yPos = y;
                touchStart(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (ignoreFirstClick) {
                    break;
                }
                // Say TOLERANCE comes to 3 px: a move ending 2 px from the touch-down point
                // returns false and draws nothing, while one 4 px away starts the stroke.
                if (checkActionMove && BrushHelper.getDistance(firstTouchPoint.xPos, firstTouchPoint.yPos, x, y) <= TOLERANCE) {
                    return false;
                }
                checkActionMove = false;       //움직임으로 판정되었으므로 이후로는 검사할 필요 없음
                touchMove(view, event, x, y, rect);
                break;
            case MotionEvent.ACTION_UP:
                touchUp(view, x, y, ignoreFirstClick);
                checkActionMove = true;
                rollingCount = 0;
                break;
            default:
                return false;
        }

        return true;
    }

    /*
     * 마지막 터치 좌표
     */
    private float oldPointX = 0;
    private float oldPointY = 0;

    /**
     * Only records where the stroke starts; the first path segment comes later, from
     * forceTouchDown or from the first onPaintTouchPoint.
     */
    private void touchStart(float x, float y) {
        if (resetPath) {
            clearPath();
        }

        prevPoint.set(buildPoint(x, y));
        oldPointX = x;
        oldPointY = y;
    }

    /**
     * 첫 번째 터치 좌표에서 강제로 시작 경로를 만든다.
     */
    private void forceTouchDown(View view, int shiftPixel) {
        //path가 비어있지 않다면 이미 그리기가 시작된 것이므로 처리하지 않는다.
        if (!path.isEmpty()) {
            return;
        }

        // The status bar offset is added before mapping, as in buildPoint, so the forced start
        // lines up with later points.
        float posY = firstTouchPoint.yPos + statusBarHeight;
        float startX = BrushHelper.getNewX(firstTouchPoint.xPos, matrix);
        float startY = BrushHelper.getNewY(posY, matrix);

        path.moveTo(startX, startY);
        path.lineTo(startX + shiftPixel, startY + shiftPixel);
        pathList.add(new PointF(startX, startY));
        pathList.add(new PointF(startX + shiftPixel, startY));

        float thickness = paint.getStrokeWidth();

        BrushEffectType type = originEffect.type;
        // A rolling stroke stamps its first bitmap here with move false, which skips the spacing
        // check; once a stamp is drawn, drawRollingStamp overwrites the old rolling position with
        // the mapped point.
        if (type.isRollingEffectType()) {
            oldRollingPosX = firstTouchPoint.xPos;
            oldRollingPosY = firstTouchPoint.yPos;
            drawRollingStamp(view.getContext(), startX, startY, false);
            thickness = rollingBitmapSize * rollingBitmapRatio;
        } else if (type == BrushEffectType.BEAM) {
            // Beam strokes get a wider repaint margin; a width of 18 becomes 27.
            thickness *= 1.5F;
        }

        // Repaints only the area around the forced start segment, padded by the thickness, rather
        // than the whole view.
        Rect rect = BrushHelper.getInvalidateRect(view, thickness, firstTouchPoint.xPos, firstTouchPoint.yPos, firstTouchPoint.xPos + shiftPixel, firstTouchPoint.yPos + shiftPixel, matrix);
        view.invalidate(rect);
    }

    /**
     * The forced start runs first so the stroke begins at the touch-down point, because moves
     * within TOLERANCE were dropped. Batched historical samples are then replayed in order and
     * clamped the same way, followed by the current point.
     */
    private void touchMove(View view, final MotionEvent event, float x, float y, RectF rect) {
        if (!ignoreForceTouchDown) {
            forceTouchDown(view, 0);
        }

        if (event.getHistorySize() > 0) {
            int historySize = event.getHistorySize();
            for (int i = 0; i < historySize; i++) {
                float historicalX = event.getHistoricalX(i);
                float historicalY = event.getHistoricalY(i);

                if (rect != null && !rect.isEmpty()) {
                    PointF p = TouchHelper.getLimitedCoord(historicalX, historicalY, rect);
                    historicalX = p.xPos;
                    historicalY = p.yPos;
                }

                onPaintTouchPoint(view, oldPointX, oldPointY, historicalX, historicalY, false);

                oldPointX = historicalX;
                oldPointY = historicalY;
            }
        }

        onPaintTouchPoint(view, oldPointX, oldPointY, x, y, false);

        oldPointX = x;
        oldPointY = y;
    }

    private void touchUp(View view, float x, float y, boolean ignoreFirstClick) {
        // The forced start is skipped only when both the first click and the forced touch down are
        // being ignored.
        if (!ignoreFirstClick || !ignoreForceTouchDown) {
            forceTouchDown(view, FORCE_MOVE_DISTANCE);
        }

        // Passing isUp true makes the final point a straight lineTo, so the stroke reaches the
        // release point instead of stopping at a midpoint.
        onPaintTouchPoint(view, oldPointX, oldPointY, x, y, true);
        makeAndSendCommand(view.getContext());

        if (resetPath) {
            clearPath();
        }
    }

    /**
     * Lets a caller end a stroke from outside the touch stream; nothing happens if no path has
     * started or the end point is still within TOLERANCE of the touch-down point.
     */
    public void forceTouchUp(View view, float x, float y) {
        if (path.isEmpty()) {
            return;
        }

        if (BrushHelper.getDistance(firstTouchPoint.xPos, firstTouchPoint.yPos, x, y) <= TOLERANCE) {
            return;
        }

        touchUp(view, x, y, false);
    }

    private void makeAndSendCommand(final Context context) {
        if (canvas == null) {
            CustomToastHelper.showWarn(context, R.string.exception_out_of_memory);
            return;
        }
        if (enabledFillEffect) {
            float x = BrushHelper.getNewX(firstTouchPoint.xPos, matrix);
            float y = BrushHelper.getNewY(firstTouchPoint.yPos + statusBarHeight, matrix);

            // With the fill effect on, the stroke is closed by a line back to the mapped
            // touch-down point.
            path.lineTo(x, y);
            pathList.add(new PointF(x, y));
        }

        if (resetPath) {
            // The live path is replaced by the smoothed one built from every recorded point.
            path.set(applyCorrection(pathList));
        }

        float thickness = paint.getStrokeWidth();
        BrushEffectType type = originEffect.type;
        if (type.isRollingEffectType()) {
            thickness = rollingBitmapSize * rollingBitmapRatio;
        }

        // Must run before the new stroke is added, so a change of properties discards earlier
        // strokes rather than the current one.
        clearOverlapPathForCommand(thickness);
        overlapPath.addPath(path);

        //덧칠 리스트가 비어있지 않다면 Path 끊김을 처리할 null 값 채우기
        if (!overlapPathList.isEmpty()) {
            // With earlier strokes [A,B] and a new stroke [C,D] the list becomes [A,B,null,C,D],
            // and applyCorrection starts C with a moveTo instead of joining it to B.
            overlapPathList.add(null);
        }
        overlapPathList.addAll(pathList);

        PaintAddCommand paintAddCommand = new PaintAddCommand.Builder(type, paint, overlapPath, thickness)
                .decoPaint(decoPaint)
                .subPaint(subPaint.getMaskFilter() != null ? subPaint : null)
                .setFillEffect(enabledFillEffect)
                .setRollingStampPath(rollingPathList)
                .setRestoreInfo(overlapPathList, currentEffect)
                .handyFilter(handyFilter)
                .build();

        // The reseted flag is cleared on currentEffect once a command has been built from it.
        currentEffect.reseted = false;

        BrushView.BrushCommandListener commandListener = this.commandListener;
        if (commandListener != null) {
            commandListener.pushCommand(paintAddCommand);
        }

        prevCommand = paintAddCommand;
    }

    /**
     * Rolling types always keep accumulating. Other types keep the overlap state only when the
     * previous command has the same type, thickness, fill setting and effect; anything else clears
     * the overlap and rolling lists.
     */
    private void clearOverlapPathForCommand(float thickness) {
        BrushEffectType type = originEffect.type;

        if (type.isRollingEffectType()) {
            return;
        }

        if (prevCommand != null && prevCommand.equalsProperties(type, thickness, enabledFillEffect, currentEffect)) {
            return;
        }

        clearOverlapAndRollingPath();
    }

    /**
     * 터치 관련 좌표 처리에서 보정을 수행한다.
     */
    public Path applyCorrection(ArrayList<PointF> points) {
        // Walks consecutive pairs (p2 earlier, p1 later). A null separator ends a stroke, and the
        // next point starts a new one with moveTo. Interior points become quadratic curves with
        // control point p2 ending at the midpoint, and the last point is joined with a straight
        // line. With tolerance 3 and points A(0,0), B(1,0), C(10,0), D(20,0): moveTo A, B is
        // skipped as too close, quadTo(A, (5,0)), then lineTo D.
        Path path = new Path();

        final int SIZE = points.size();
        for (int i = 1; i < SIZE; i++) {
            PointF p1 = points.get(i);
            PointF p2 = points.get(i - 1);

            if (p1 == null) {
                continue;
            }

            if (p2 == null) {
                path.moveTo(p1.xPos, p1.yPos);
            } else if (i < SIZE - 1) {
                if (i == 1) {
                    path.moveTo(p2.xPos, p2.yPos);
                }

                // Moves i forward past points too close to p2, so jitter does not add tiny curves;
                // it stops at a null separator or at the end of the list.
                while (!isOverTolerance(p2, p1)) {
                    if (++i >= SIZE) {
                        break;
                    }

                    PointF nextPoint = points.get(i);
                    if (nextPoint == null) {
                        break;
                    }

                    p1 = nextPoint;
                }

                path.quadTo(p2.xPos, p2.yPos, (p1.xPos + p2.xPos) / 2, (p1.yPos + p2.yPos) / 2);
            } else {
                path.lineTo(p1.xPos, p1.yPos);
            }
        }

        return path;
    }

    /**
     * 좌표 보정을 위한 처리를 진행하기로 한 최소 거리인지 확인한다.
     */
    private boolean isOverTolerance(PointF p1, PointF p2) {
        // Checks each axis on its own rather than the straight-line distance; with tolerance 3, dx
        // 2 and dy 2 give false even though the points are about 2.8 apart.
        float dx = Math.abs(p1.xPos - p2.xPos);
        float dy = Math.abs(p1.yPos - p2.yPos);
        return (dx >= TOLERANCE || dy >= TOLERANCE);
    }

    private PointF buildPoint(float x, float y) {
        return new PointF(BrushHelper.getNewX(x, matrix),
                BrushHelper.getNewY(y + statusBarHeight, matrix));
    }

    /**
     * Builds the path shown while drawing. The first point adds a zero-length segment that the
     * round cap shows as a dot. Later points bend the curve only once they pass isOverTolerance,
     * but every point is still appended to pathList for applyCorrection. lastX and lastY do not
     * change the result.
     */
    private void onPaintTouchPoint(View view, float lastX, float lastY, float x, float y, boolean isUp) {
        if (canvas == null) {
            return;
        }

        PointF p = buildPoint(x, y);

        // Rolling stamps go straight onto the canvas, and the path is still built for the command;
        // processDraw skips the path for these types.
        if (originEffect.type.isRollingEffectType()) {
            drawRollingStamp(view.getContext(), p.xPos, p.yPos, true);
        }

        if (path.isEmpty()) {
            path.moveTo(p.xPos, p.yPos);
            path.lineTo(p.xPos, p.yPos);
            prevPoint.set(p);
        } else if (isUp) {
            path.lineTo(p.xPos, p.yPos);
        } else if (isOverTolerance(prevPoint, p)) {
            path.quadTo(prevPoint.xPos, prevPoint.yPos, (p.xPos + prevPoint.xPos) / 2, (p.yPos + prevPoint.yPos) / 2);
            prevPoint.set(p);
        }

        pathList.add(p);

        view.invalidate();
    }

    private Paint rollingPaint;

    /**
     * 롤링 브러시의 분자 중 1개를 골라 그려넣는다.
     */
    @SuppressLint("TrulyRandom")
    private void drawRollingStamp(Context context, float x, float y, boolean move) {
        if (canvas == null) {
            return;
        }

        if (rollingPaint == null) {
            rollingPaint = new Paint();
            rollingPaint.setAntiAlias(true);
            rollingPaint.setFilterBitmap(true);
        }

        float dist = BrushHelper.getDistance(oldRollingPosX, oldRollingPosY, x, y);
        //MOVE 인 경우 분자보다 작은 거리를 움직인 경우는 처리하지 않음
        if (move && dist < rollingBitmapSize * rollingBitmapRatio) {
            return;
        }

        Random random = new SecureRandom();
        // Sequential order uses rollingCount; random order picks from the filled slots only.
        int id = rollingBitmapId[isRandomOrder ? random.nextInt(maxRollingBitmapNum) : rollingCount];
        Bitmap bitmap = getRollingBitmap(context, id);
        if (bitmap == null) {
            return;
        }

        // The counter advances in random order too, so switching back to sequential order carries
        // on from its current position.
        rollingCount++;
        if (rollingCount >= maxRollingBitmapNum) {
            rollingCount = 0;
        }

        // The bitmap is centred on (x, y) at full size; the scale and rotation below pivot on that
        // same point, so the shrunken stamp stays centred.
        float posX = x - (bitmap.getWidth() / 2);
        float posY = y - (bitmap.getHeight() / 2);
        int degrees = 0;

        canvas.save();
        //무작위 회전이 설정된 경우, 회전된 상태로 그려진다.
        if (isRandomRotate) {
            degrees = random.nextInt(360);
            canvas.rotate(degrees, x, y);
        }
        canvas.scale(rollingBitmapRatio, rollingBitmapRatio, x, y);
        canvas.drawBitmap(bitmap, posX, posY, rollingPaint);
        canvas.restore();

        // Stores the unscaled top-left corner, angle and ratio, so the stamp can be drawn again
        // from the command.
        rollingPathList.add(new RollingBrush(id, posX, posY, degrees, rollingBitmapRatio));

        oldRollingPosX = x;
        oldRollingPosY = y;
    }

    /**
     * Decodes the resource on every call. Without changed BHST properties the plain bitmap is
     * returned; otherwise it is converted to 32-bit and passed through the handy filter's
     * brightness, hue, saturation and transparency adjustment.
     */
    private Bitmap getRollingBitmap(Context context, int bitmapId) {
        Resources resources = context.getResources();

        Bitmap defaultBitmap = BitmapFactoryEx.decodeResource(resources, bitmapId);
        if (defaultBitmap == null) {
            return null;
        }

        BHSTProperties bhstProperties = currentEffect.bhstProperties;
        if (bhstProperties == null || !bhstProperties.isPropertiesChanged()) {
            return defaultBitmap;
        }

        bhstProperties = bhstProperties.getEffectiveProperties();

        Bitmap bitmap32 = BitmapEx.to32bitBitmap(defaultBitmap, true);
        if (bitmap32 == null) {
            return null;
        }

        return handyFilter.adjustBHST(
                bitmap32,
                bhstProperties.getBrightness(),
                bhstProperties.getHue(),
                bhstProperties.getSaturation(),
                bhstProperties.getTransparency());
    }

    /**
     * 롤링 브러시 이펙트의 설정을 적용한다.
     */
    private void setRollingInfo(Context context, BrushEffectInfo info) {
        isRandomOrder = info.isRandomOrder;
        isRandomRotate = info.isRandomRotate;

        // Nonzero ids are packed from index 0, so the count matches the filled slots. Slots past
        // the count keep older ids.
        maxRollingBitmapNum = 0;
        for (int i = 0, size = info.patternImgId.length; i < size; i++) {
            int patternId = info.patternImgId[i];
            if (patternId != 0) {
                rollingBitmapId[maxRollingBitmapNum] = patternId;
                maxRollingBitmapNum++;
            }
        }

        // The stamp size comes from the bitmap in slot 0, falling back to a dimension resource
        // when decoding fails.
        Bitmap bitmap = BitmapFactoryEx.decodeResource(context.getResources(), rollingBitmapId[0]);
        if (bitmap != null) {
            rollingBitmapSize = Math.max(bitmap.getWidth(), bitmap.getHeight());
        } else {
            rollingBitmapSize = context.getResources().getDimensionPixelSize(R.dimen.brush_rolling_bitmap_size);
        }
    }

    /**
     * Leaves non-rolling effects with a stamp size of 0; maxRollingBitmapNum is not touched.
     */
    private void resetRollingBitmap() {
        for (int i = 0, size = rollingBitmapId.length; i < size; i++) {
            rollingBitmapId[i] = 0;
        }
        rollingBitmapSize = 0;
    }

    /**
     * 생성된 브러시 경로 정보를 그려넣는다.
     */
    public void processDraw(Canvas canvas) {
        // Draws the in-progress stroke with the main paint, then with the deco and sub paints when
        // the type uses them; rolling types return at once because their stamps are already on the
        // canvas.
        BrushEffectType type = originEffect.type;
        if (type.isRollingEffectType()) {
            return;
        }

        canvas.drawPath(path, paint);
        if (type.useDecoPaint) {
            canvas.drawPath(path, decoPaint);
        }

        if (type.useSubPaint) {
            canvas.drawPath(path, subPaint);
        }
    }

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    public void setStatusBarHeight(float height) {
        statusBarHeight = height;
    }

    public int getColor() {
        return paint.getColor();
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    /**
     * Neon and beam rerun their full effect setup with a null context when the width changes;
     * other types only have their thickness adjusted.
     */
    public void setThickness(float thickness) {
        originalThickness = thickness;
        paint.setStrokeWidth(originalThickness);

        if (currentEffect != null) {
            BrushEffectType type = originEffect.type;

            switch (type) {
                case NEON:
                case BEAM:
                    type.applyBrushEffect(paint, decoPaint, subPaint, null, currentEffect, handyFilter, originalThickness);
                    break;
                default:
                    type.applyBrushThickness(paint, decoPaint, subPaint, originalThickness);
            }
        }
    }

    public float getThickness() {
        return originalThickness;
    }

    public void setRollingBitmapRatio(float ratio) {
        rollingBitmapRatio = ratio;
    }

    /**
     * 페인트와 경로를 초기화하지 않고 원본 효과를 설정한다.
     */
    public void setOriginBrushEffectWithoutReset(Context context, BrushEffectInfo effect) {
        // Keeps the current paint settings and paths; only the effect is replaced and applied
        // again.
        if (effect == null) {
            return;
        }

        originEffect = effect;
        currentEffect = new BrushEffectInfo(effect);
        applyBrushEffect(context);
    }

    public void setOriginBrushEffect(Context context, BrushEffectInfo effect) {
        if (effect == null) {
            return;
        }

        // An effect equal to the current one keeps the paints and the accumulated overlap, so
        // strokes can go on merging.
        if (!effect.equals(currentEffect)) {
            resetPaint();
            clearOverlapAndRollingPath();
        }

        originEffect = effect;
        currentEffect = new BrushEffectInfo(effect);
        applyBrushEffect(context);
    }

    /**
     * Replaces only currentEffect and keeps originEffect's type. It stores the caller's instance
     * rather than a copy, so later writes such as the reseted flag land on that instance.
     */
    public void setBrushEffect(Context context, BrushEffectInfo effect) {
        if (effect == null) {
            return;
        }

        if (!effect.equals(currentEffect)) {
            resetPaint();
            clearOverlapAndRollingPath();
        }

        currentEffect = effect;
        applyBrushEffect(context);
    }

    /**
     * The type comes from originEffect, while the rolling settings and paint values come from
     * currentEffect. Thickness is applied after the effect, so the effect setup cannot leave a
     * different width behind.
     */
    private void applyBrushEffect(Context context) {
        rollingCount = 0;

        BrushEffectType type = originEffect.type;
        if (type.isRollingEffectType()) {
            setRollingInfo(context, currentEffect);
        } else {
            resetRollingBitmap();
        }

        type.applyBrushEffect(paint, decoPaint, subPaint, context, currentEffect, handyFilter, originalThickness);
        type.applyBrushThickness(paint, decoPaint, subPaint, originalThickness);
    }

    public BrushEffectType getBrushEffectType() {
        return originEffect.type;
    }

    public BrushEffectInfo getOriginBrushEffectInfo() {
        return new BrushEffectInfo(originEffect);
    }

    public BrushEffectInfo getBrushEffectInfo() {
        return new BrushEffectInfo(currentEffect);
    }

    public void setFillEffect(boolean enable) {
        enabledFillEffect = enable;
    }

    public boolean getFillEffect() {
        return enabledFillEffect;
    }

    public void setCommandListener(BrushView.BrushCommandListener listener) {
        commandListener = listener;
    }

    public void setCheckActionMove(boolean enable) {
        checkActionMove = enable;
    }
}
