/*
 * Previews a sample brush stroke in a software-layered ImageView. It parses two sample shapes from
 * a raw resource through an async task, builds them into a plain path and a pattern path, and
 * strokes one of them with paints set up by the current BrushEffectInfo. Rolling effect types
 * instead show a supplied bitmap or the effect's history resource. setBrushEffect and the shape
 * load may finish in either order; applyBrushEffct runs after each, and path painting waits until
 * an effect and both paths exist. Bitmaps given to setDetailImageBitmap are recycled when replaced
 * or destroyed.
 */
package com.welsatra.camera.open.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.crop.resource.PathItem;
import com.welsatra.camera.open.crop.resource.ShapeItem;
import com.welsatra.camera.open.crop.resource.ShapeResourceParserImpl;
import com.welsatra.camera.open.edit.brush.BrushEffectInfo;
import com.welsatra.camera.open.edit.brush.BrushEffectType;
import com.welsatra.camera.open.edit.filter.HandyFilter;
import com.welsatra.camera.open.edit.filter.NullHandyFilterImpl;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.welsatra.common.android.utils.helper.ViewHelper;

import java.util.ArrayList;

public class BrushDetailImageView extends ImageView {

    private BrushEffectInfo info;
    /**
     * Built from the shape named brush_sample_path_android; patternPath gets the other shape and
     * is the one drawn for bitmap pattern effects.
     */
    private Path path = new Path();
    private Path patternPath = new Path();

    private static final float DEFAULT_STROKE_WIDTH = 20;
    /**
     * Shrunk together with oversized paths in transformPath, then passed to the effect type as the
     * stroke thickness.
     */
    private float strokeWidth = DEFAULT_STROKE_WIDTH;
    private HandyFilter handyFilter = NullHandyFilterImpl.INSTANCE;

    private Paint paint;
    private Paint decoPaint;
    private Paint subPaint;

    /**
     * Only after forceTransformPath sets this may transformPath scale oversized paths down.
     */
    private boolean isForceTransformed = false;

    private Bitmap bitmap = null;
    
    public BrushDetailImageView(Context context) {
        super(context);
        initPaint();
        init();
    }

    public BrushDetailImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        initPaint();
    }

    public BrushDetailImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        initPaint();
    }

    public void setHandyFilter(HandyFilter handyFilter) {
        this.handyFilter = handyFilter;
    }

    private void initPaint() {
        paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        setPaintDefaultProperties(paint);

        decoPaint = new Paint();
        setPaintDefaultProperties(decoPaint);

        subPaint = new Paint();
        setPaintDefaultProperties(subPaint);
    }

    private void setPaintDefaultProperties(Paint paint) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void init() {
        ViewHelper.setLayerTypeToSoftware(this);

        // The shape resource is parsed in executeExceptionSafely; onResult then builds both paths
        // from the parsed items and applies the current effect.
        new HandyAsyncTaskEx(new HandyAsyncCommandEx() {
            ArrayList<ShapeItem> shapeItemList = new ArrayList<ShapeItem>();

            @Override
            public boolean executeExceptionSafely() {
                ShapeResourceParserImpl shapeResourceParser = new ShapeResourceParserImpl(getContext(),
                        R.raw.stamp_draw_brush_preview);
                shapeResourceParser.run();

                shapeItemList.add(shapeResourceParser.getShapeItemByName("brush_sample_path_android"));
                shapeItemList.add(shapeResourceParser.getShapeItemByName("brush_sample_path2_android"));

                return true;
            }

            @Override
            public void onResult(boolean success, Exception e) {
                if (!success) {
                    return;
                }

                for (ShapeItem shapeItem : shapeItemList) {
                    Path targetPath = path;
                    // Any item not named brush_sample_path_android, compared case-insensitively,
                    // goes into patternPath.
                    if (!shapeItem.name.equalsIgnoreCase("brush_sample_path_android")) {
                        targetPath = patternPath;
                    }

                    for (PathItem pathItem : shapeItem.pathList) {
                        // Each PathItem appends its points to the target path, so segments
                        // accumulate rather than replace earlier ones.
                        pathItem.pathType.buildPath(targetPath, pathItem.pointList);
                    }

                    transformPath(targetPath);
                }

                applyBrushEffct();
            }
        }).executeOnMultiThreaded();
    }

    /**
     * Turns on scaling of oversized paths and, if both paths are already built, transforms them
     * again; if not, the flag still applies when the pending load calls transformPath.
     */
    public void forceTransformPath() {
        isForceTransformed = true;
        if(!path.isEmpty() && !patternPath.isEmpty()){
            transformPath(path);
            transformPath(patternPath);
            applyBrushEffct();
        }
    }

    private void transformPath(Path path) {
        // The layout params width and height serve as the target box for centering and fitting.
        ViewGroup.LayoutParams editParam = getLayoutParams();

        // 이동시키고자 하는 Path의 사각형 정보를 추출한다.
        RectF boundRect = new RectF();
        path.computeBounds(boundRect, true);

        // 줄여야 할 경우 제대로 보이기 위해 일단 stroke width까지 줄여야 한다.
        // 이를 위해 bound를 가지고 scale을 얻은 뒤 여기에 DEFAULT_STROKE_WIDTH 을 줄일때
        // 동일한 비율로 줄여야 한다.
        if ((boundRect.width() < editParam.width) || (boundRect.height() < editParam.height)) {
            // 너무 작아서 보이지 않을 경우에, 화면 가운데로 이동
            Matrix matrix = new Matrix();
            // If either side of the bounds is smaller than the box, the path is only translated so
            // its bounds are centered. Example: a 300x200 box and bounds at left 20, top 10, size
            // 100x50 give dx = 100 - 20 = 80 and dy = 75 - 10 = 65.
            float dx = (editParam.width - boundRect.width()) / 2 - boundRect.left;
            float dy = (editParam.height - boundRect.height()) / 2 - boundRect.top;

            matrix.postTranslate(dx, dy);
            path.transform(matrix);
        } else if (isForceTransformed && (boundRect.width() > editParam.width || boundRect.height() > editParam.height)) {
            // This branch runs only when neither side is smaller but at least one is larger. The
            // stroke width is reset and then shrunk by the fit ratio with a 10 px margin. Example:
            // a 210x110 box and 400x200 bounds give rscale = min(200/400, 100/200) = 0.5, so the
            // stroke becomes 10.
            strokeWidth = DEFAULT_STROKE_WIDTH;
            float rscale = Math.min((editParam.width - 10) / boundRect.width(),
                    (editParam.height - 10) / boundRect.height());
            strokeWidth *= rscale;
            // The path scale divides by the bounds minus the shrunk stroke; continuing the
            // example, min(200/390, 100/190) ≈ 0.513. The translate comes before the scale, so the
            // 10 px offset is scaled too.
            double scale = Math.min((editParam.width - 10) / (boundRect.width() - strokeWidth),
                    (editParam.height - 10) / (boundRect.height() - strokeWidth));
            Matrix matrix = new Matrix();
            matrix.postTranslate(-boundRect.left + 10, -boundRect.top + 10);
            matrix.postScale((float) scale, (float) scale);
            path.transform(matrix);
        }
    }

    public BrushEffectInfo getBrushEffectInfo() {
        return info;
    }

    /**
     * Always recycles the current bitmap, which also clears the shown image, before applying; null
     * info is ignored.
     */
    public void setBrushEffect(BrushEffectInfo info) {
        if (info == null) {
            return;
        }
        this.info = info;

        bitmapRecycleSafely();
        applyBrushEffct();
    }

    /**
     * Keeps the current bitmap unless recycle is true, so a rolling effect can show it again.
     */
    public void setBrushEffect(BrushEffectInfo info, boolean recycle) {
        if (info == null) {
            return;
        }
        this.info = info;

        if (recycle) {
            bitmapRecycleSafely();
        }
        applyBrushEffct();
    }
    
    public void setDetailImageBitmap(Bitmap bitmap) { 
        // Passing the bitmap already held skips recycling; a different one recycles the old one
        // first.
        if (this.bitmap != bitmap ) {
            bitmapRecycleSafely();
        }
        this.bitmap = bitmap; 
    }

    private void bitmapRecycleSafely() {
        // The image is detached before recycling so the view does not keep drawing the recycled
        // bitmap.
        setImageBitmap(null);
        if (bitmap == null)
            return;

        bitmap.recycle();
        bitmap = null;
    }
    
    private void applyBrushEffct() {
        // the preview paths may finish loading before any effect is set
        if (info == null) {
            return;
        }
        final BrushEffectType type = info.type;
        
        // Rolling effects show a static image and skip the path; checkAbleToDrawing rejects them
        // too, so onDraw draws only the image.
        if (type.isRollingEffectType()) {
            if (bitmap != null) {
                setImageBitmap(bitmap);
            } else {
                setImageResource(info.historyResourceId);
            }
            return;
        }
        
        if (!checkAbleToDrawing()) {
            return;
        }
        // Paints are rebuilt each time so settings from the previous effect type do not carry
        // over; the base paint starts from the current strokeWidth.
        initPaint();
        type.applyBrushEffect(paint, decoPaint, subPaint, getContext(), info, handyFilter, strokeWidth);
        type.applyBrushThickness(paint, decoPaint, subPaint, strokeWidth);

        invalidate();
    }

    private boolean checkAbleToDrawing() {
        if (info == null || info.type == null || path.isEmpty() || patternPath.isEmpty()) {
            return false;
        }
        if (info.type.isRollingEffectType()) {
            return false;
        }
        return true;
    }

    public void onDestroy() {
        bitmapRecycleSafely();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!checkAbleToDrawing()) {
            return;
        }
        final BrushEffectType brushEffectType = info.type;
        // Bitmap pattern effects stroke patternPath and all other effects stroke path; the base
        // paint always draws, and the deco and sub paints are layered on top when the type enables
        // them.
        final Path drawPath = brushEffectType.isBitmapPatternEffectType() ? patternPath : path;
        canvas.drawPath(drawPath, paint);
        if (brushEffectType.useDecoPaint) {
            canvas.drawPath(drawPath, decoPaint);
        }
        if (brushEffectType.useSubPaint) {
            canvas.drawPath(drawPath, subPaint);
        }
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

}
