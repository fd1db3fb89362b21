/*
 * An ImageView that, when enabled, paints a filled rounded rectangle behind its drawable before
 * the normal image drawing. The fill color starts as a theme skin color and can be replaced with
 * setBgColor. setDrawBackground only toggles the flag and does not request a redraw itself.
 */
package com.welsatra.camera.open.edit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.SkinStyleHelper;
import com.welsatra.camera.open.edit.bottom.EditUIConst;

/**
* Image view that can draw a rounded background behind its drawable.
*/
public class StampImageView extends ImageView{

    private boolean drawBackground;
    private Paint   bgPaint;
    /**
     * Read once per instance as the field initializer runs after the superclass constructor, so it
     * is ready when the constructor body calls init.
     */
    private int     skinBgColor = SkinStyleHelper.getThemeColor(R.attr.color_bg01_04);
    private Paint   linePaint;

    public StampImageView(Context context){
        super(context);
        init();
    }

    public StampImageView(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    public StampImageView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        bgPaint = new Paint();
        bgPaint.setColor(skinBgColor);
        bgPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Skipped when no drawable is set, because the drawable's bounds size the background.
        if (drawBackground && getDrawable() != null) {
            RectF rect = new RectF();
            // Maps the drawable bounds through the image matrix so the rectangle follows the scale
            // and offset applied to the image. For example, a 100x100 drawable shown at scale 2
            // gives a 200x200 rectangle.
            getImageMatrix().mapRect(rect, new RectF(getDrawable().getBounds()));
            canvas.drawRoundRect(rect, EditUIConst.BG_RADIUS, EditUIConst.BG_RADIUS, bgPaint);
        }
        
        // Runs after the background is painted, so the image lands on top of it.
        super.onDraw(canvas);
    }
    
    public void setBgColor(int color) {
        bgPaint.setColor(color);
    }
    
    public void setDrawBackground(boolean drawBackground) {
        this.drawBackground = drawBackground;
    }
    
}
