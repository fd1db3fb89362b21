/*
 * Draws a stroked rectangle along the view's edges as a touch guide; onSizeChanged keeps the
 * rectangle matched to the view's size and onDraw strokes it.
 */
package com.welsatra.camera.open.shooting.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.common.android.utils.util.GraphicUtils;

public class TouchGuide extends View {

    Rect rect = new Rect();
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TouchGuide(Context context) {
        super(context);
        init();
    }

    public TouchGuide(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TouchGuide(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(SkinHelper.getColorFromAttr(R.attr.color_p1_01));
        // The alpha is set after the colour because setColor would overwrite it.
        paint.setAlpha(SkinHelper.getAlpha255FromAlpha100(70));
        // The stroke is centred on the rectangle's edges, so about half of its 12 dp width lies
        // outside the view bounds.
        paint.setStrokeWidth(GraphicUtils.dpToPx(getContext(), 12.0f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(rect, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // left and top stay 0 from the Rect constructor, so only right and bottom need to follow
        // the size.
        rect.right = w;
        rect.bottom = h;

        super.onSizeChanged(w, h, oldw, oldh);
    }
}
