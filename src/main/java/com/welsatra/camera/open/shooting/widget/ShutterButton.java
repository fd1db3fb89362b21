/*
 * Draws a round shutter button as a filled disc with a thin ring cut out of it, so the ring shows
 * whatever lies behind the view. The disc's alpha tracks the enabled and pressed states. Its
 * colour can be swapped by skin type or by full mode. onSizeChanged computes the centre and radii
 * that onDraw uses.
 */
package com.welsatra.camera.open.shooting.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.camera.open.common.skin.SkinStyleHelper;
import com.welsatra.camera.open.common.skin.SkinType;
import com.welsatra.camera.open.common.skin.StateGuide;
import com.welsatra.common.android.utils.util.GraphicUtils;

public class ShutterButton extends View {

    Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * A transparent stroke in CLEAR mode erases the disc's pixels along the ring instead of
     * painting over them.
     */
    Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float centerX;
    private float centerY;
    private float radius;
    private float radiusForLine;

    public ShutterButton(Context context) {
        super(context);

        init(context, null);
    }

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public ShutterButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setClickable(true);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(SkinHelper.getColorFromAttr(R.attr.color_p2_01));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.TRANSPARENT);
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        linePaint.setStrokeWidth(GraphicUtils.dipsToPixels(1.0f));
    }

    @Override
    public void setPressed(boolean pressed) {
        // setPressed and setEnabled overwrite the same alpha, so whichever of them is called last
        // decides it.
        circlePaint.setAlpha(pressed ? StateGuide.PRESSED_ALPHA : StateGuide.NORMAL_ALPHA);
        super.setPressed(pressed);
    }

    @Override
    public void setEnabled(boolean enabled) {
        circlePaint.setAlpha(enabled ? StateGuide.NORMAL_ALPHA : StateGuide.DISABLED_ALPHA);
        super.setEnabled(enabled);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Integer division: a 101-pixel width puts the centre at 50, not 50.5.
        centerX = w / 2;
        centerY = h / 2;
        radius = Math.min(w, h) / 2;
        // The ring sits at 86% of the radius; for example, radius 50 puts the ring at 43.
        radiusForLine = radius * 0.86f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The offscreen layer confines the CLEAR ring to the disc drawn here. restoreToCount then
        // composites the layer, hole included, onto the canvas.
        int sc = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);

        canvas.drawCircle(centerX, centerY, radius, circlePaint);
        canvas.drawCircle(centerX, centerY, radiusForLine, linePaint);

        canvas.restoreToCount(sc);
    }

    public void updateColor(SkinType skinType) {
        // setColor also replaces the alpha with the colour's own, so any alpha set earlier for the
        // pressed or enabled state is discarded.
        circlePaint.setColor(SkinStyleHelper.getThemeColor(skinType, R.attr.color_p2_01));
        invalidate();
    }

    /**
     * setColor would reset the alpha, so the current state alpha is saved and put back. No
     * invalidate is issued, so the change shows on the next draw.
     */
    public void setFullMode(boolean showAsCircle) {
        int alphaBak = circlePaint.getAlpha();

        if (showAsCircle) {
            circlePaint.setColor(SkinHelper.getColorFromAttr(R.attr.color_cm02_01));
        } else {
            circlePaint.setColor(SkinHelper.getColorFromAttr(R.attr.color_p2_01));
        }

        circlePaint.setAlpha(alphaBak);
    }

}
