/*
 * Checks before each draw whether a BitmapDrawable's bitmap has been recycled and, if so, draws no
 * image for that frame; every other drawable is drawn normally.
 */
package com.welsatra.camera.open.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that skips drawing its image once the bitmap behind it has been recycled, instead
 * of failing with "trying to use a recycled bitmap".
 */
public class RecycledSafeImageView extends ImageView {

    public RecycledSafeImageView(Context context) {
        super(context);
    }

    public RecycledSafeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecycledSafeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            // A drawable without a bitmap still goes to the normal draw; only a recycled bitmap
            // skips it, and the background drawn before onDraw still shows.
            if (bd.getBitmap() != null && bd.getBitmap().isRecycled()) {
                return;
            }
        }
        super.onDraw(canvas);
    }
}
