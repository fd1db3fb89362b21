/*
 * Draws a rule-of-thirds grid: two vertical and two horizontal lines that split the view into
 * three-by-three cells, leaving the top padding out of the vertical split. The line paint is
 * created lazily on the first draw and reused afterwards.
 */
package com.welsatra.camera.open.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

/**
 * 绘制三等分的辅助网格线
 */
public class GridView extends View {
    private Paint whiteLinePaint;


    public GridView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GridView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public GridView(final Context context) {
        super(context);
    }


    private void initPaint() {
        if (whiteLinePaint != null) {
            return;
        }

        whiteLinePaint = new Paint();
        whiteLinePaint.setColor(0xaae0e0e0);
        whiteLinePaint.setStrokeWidth(2);
        whiteLinePaint.setStyle(Paint.Style.STROKE);
        whiteLinePaint.setAntiAlias(true);
        // SRC mode writes the line's pixels in place of what lies beneath instead of blending with
        // it.
        whiteLinePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    @Override
    public void onDraw(final Canvas canvas) {
        initPaint();
        // 竖线
        final float widthOffset = this.getWidth() / 3f;
        // For example, height 900 and top padding 60 give an offset of 280, so the horizontal
        // lines fall at y = 340 and y = 620.
        final float heightOffset = (this.getHeight() - this.getPaddingTop()) / 3f;
        canvas.drawLine(widthOffset, this.getPaddingTop(), widthOffset, this.getBottom(), whiteLinePaint);
        canvas.drawLine(widthOffset * 2, this.getPaddingTop(), widthOffset * 2, this.getBottom(), whiteLinePaint);

        // 横线
        canvas.drawLine(0, heightOffset + getPaddingTop(), getWidth(), heightOffset + getPaddingTop(), whiteLinePaint);
        canvas.drawLine(0, heightOffset * 2 + getPaddingTop(), getWidth(), heightOffset * 2 + getPaddingTop(), whiteLinePaint);
    }
}
