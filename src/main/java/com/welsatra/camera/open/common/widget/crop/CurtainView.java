/*
 * Paints a themed overlay over the view through a caller-supplied matrix, leaving curtainRect
 * uncovered while open. setCurtain stores the hole and forwards it to a linked curtain first. The
 * alpha is 196 in stamp mode and 255 otherwise, and startAlphaAnimation fades it in or out over
 * 200 ms.
 */
package com.welsatra.camera.open.common.widget.crop;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.SkinHelper;

public class CurtainView extends View {

    private RectF curtainRect = new RectF();
    private RectF viewRect = new RectF();
    private Paint curtainPaint = new Paint();

    private final int STAMP_ALPHA = 196;
    private final int BLIND_ALPHA = 255; // 100%
    private final int DURATION = 200;

    /**
     * When true, no hole is clipped, so the overlay covers all of viewRect.
     */
    private boolean closed;
    private Matrix matrix = new Matrix();

    private boolean isHidden; // 是否处于隐藏状态

    private boolean stampMode;

    private CurtainView syncCurtain;

    public CurtainView(Context context) {
        super(context);
        init();
    }

    public CurtainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CurtainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        curtainPaint.setColor(SkinHelper.getColorFromAttr(R.attr.color_bg01_03));
    }

    public void setBGAlpha(int alpha) {
        curtainPaint.setAlpha(alpha);
        invalidate();
    }

    public void setStampMode(boolean stampMode) {
        this.stampMode = stampMode;
        setBGAlpha(getCurrentAlpha());
    }

    public void startAlphaAnimation(final boolean hidden) {

        // A request that matches the last requested state does nothing.
        if (isHidden == hidden) {
            return;
        }
        isHidden = hidden;

        // Both directions build the same animator from 0 to the target alpha; reverse plays it
        // from the target down to 0.
        ValueAnimator valueAnimator = ObjectAnimator.ofInt(0, getCurrentAlpha());
        valueAnimator.setDuration(DURATION);
        valueAnimator.addUpdateListener(animation -> {
            int currentValue = (int) animation.getAnimatedValue();
            setBGAlpha(currentValue);
        });
        if (hidden) {
            valueAnimator.reverse();
        } else {
            valueAnimator.start();
        }
    }

    private int getCurrentAlpha() {
        return stampMode ? STAMP_ALPHA : BLIND_ALPHA;
    }

    public void applyMatrix (Matrix matrix) {
        this.matrix.set(matrix);
        invalidate();
    }

    /**
     * The width stays 0 until layout, so setCurtain skips the inset and redraw before then.
     */
    private boolean isLayoutReady() {
        return getWidth() != 0;
    }

    private boolean isPortrait(RectF imageRect) {
        // True when the rect is relatively taller than the view; setCurtain then trims 1 px from
        // the left and right instead of the top and bottom.
        return (float) getHeight() / getWidth() < imageRect.height() / imageRect.width();
    }

    public void setSyncCurtain(CurtainView curtain) {
        this.syncCurtain = curtain;
    }

    public RectF getCurtainRect() {
        return curtainRect;
    }

    public void setCurtain(RectF rectF) {
        // The untrimmed rect is forwarded, so the linked curtain applies its own layout check and
        // inset.
        if (syncCurtain != null) {
            syncCurtain.setCurtain(rectF);
        }

        curtainRect.set(rectF);

        if (!isLayoutReady()) {
            return;
        }

        if (isPortrait(curtainRect)) {
            curtainRect.left += 1;
            curtainRect.right -= 1;
        } else {
            curtainRect.top += 1;
            curtainRect.bottom -= 1;
        }
        invalidate();
    }

    public void open() {
        closed = false;
        invalidate();
    }

    public void close() {
        closed = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // viewRect is set only while its width is 0, so it keeps the first non-zero size it is
        // given.
        if (viewRect.width() == 0) {
            viewRect.set(0, 0, getWidth(), getHeight());
        }

        canvas.save();
        // setMatrix replaces the canvas transform, so the clip and viewRect are both drawn in the
        // applied matrix's coordinates.
        canvas.setMatrix(matrix);
        if (!closed) {
            canvas.clipRect(curtainRect, Region.Op.DIFFERENCE);
        }
        canvas.drawRect(viewRect, curtainPaint);
        canvas.restore();
    }
}
