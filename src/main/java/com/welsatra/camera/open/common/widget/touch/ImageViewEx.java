/*
 * Extends the platform image view with optional layers around the bitmap: a background drawable
 * under it, then a color skin, a pressed tint and an overlay drawable above it. The layers take
 * their bounds from the view's drawing rect whenever a setter runs, and again on each layout or
 * size change. A string key set, handed in from outside, decides whether a newly set bitmap fades
 * in. The fade runs only when fadeIn is on and the key tagged on the view is not yet in the set.
 * Hiding the view cancels that animation and makes onDraw paint only a fully transparent rect.
 */
package com.welsatra.camera.open.common.widget.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.welsatra.camera.open.R;

import java.util.Set;

public class ImageViewEx extends ImageView implements UniqueImageContainer{
    /**
     * Passing this to setSkinOverImage removes the skin layer instead of using it as a color, so a
     * fully transparent color cannot be used as a skin.
     */
    public static final int COLOR_IGNORE = 0;
    /**
     * Passing this resource id to setOverlappedSrc or setBackgroundSrc removes that layer.
     */
    public static final int ID_RES_IGNORE = 0;


    /**
     * One instance serves every fade: setImageBitmap starts it, and setVisibility switches its
     * cancel flag.
     */
    private final CancelableAlphaAnimation animation = new CancelableAlphaAnimation();
    /**
     * Area that onDraw paints while the view is hidden; changeDrawableRect refreshes it from the
     * drawing rect.
     */
    private final Rect transparentRect = new Rect();
    private final Paint transparentPaint = new Paint();
    /**
     * Supplied through setUniqueKeySet; while it is null, setUniqueKey returns false and no bitmap
     * fades in.
     */
    private Set<String> uniqueKeySet;
    private int overlappedPadding;
    private OverlappedPosition overlappedPosition = OverlappedPosition.FILL;

    /**
     * Records whether the last setVisibility call passed VISIBLE; onDraw reads it to choose
     * between drawing the layers and drawing the transparent rect.
     */
    private boolean visiable = true;
    protected boolean fadeIn = false;
    protected boolean selectable = false;
    /**
     * Created by setSelectable(true) and kept after setSelectable(false); its own draw and state
     * handling check selectable.
     */
    protected Drawable pressableColorDrawable = null;
    private Drawable overlappedDrawable = null;
    private Drawable skinOnImageDrawable = null;
    private Drawable backgroundDrawable = null;

    /**
     * Placement of a bitmap overlay inside the drawing rect; each constant carries an int code so
     * a stored number can be mapped back to a value.
     */
    public enum OverlappedPosition {
        FILL(0), CENTER(1), LEFT_BOTTOM(2);

        private static final SparseArray<OverlappedPosition> LOOKUP = new SparseArray<ImageViewEx.OverlappedPosition>();
        static {
            for (OverlappedPosition d : OverlappedPosition.values()) {
                LOOKUP.append(d.type, d);
            }
        }

        int type;

        private OverlappedPosition(int type) {
            this.type = type;
        }

        /**
         * Returns null for a code with no matching constant, for example valueOf(5).
         */
        public static OverlappedPosition valueOf(int type) {
            OverlappedPosition ds = LOOKUP.get(type);
            return ds == null ? null : ds;
        }
    }

    /**
     * Each constructor runs the initialize hook with the given attributes, or with null here, and
     * then sets up the transparent paint.
     */
    public ImageViewEx(Context context) {
        super(context);
        initialize(null);
        initPaint();
    }

    public ImageViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs);
        initPaint();
    }

    public ImageViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(attrs);
        initPaint();
    }

    private void initPaint() {
        // Alpha 0 means anything drawn with this paint leaves no visible mark.
        transparentPaint.setARGB(0, 0xff, 0xff, 0xff);
    }

    /**
     * The clickable, sound and haptic flags follow the argument. Each true call makes a new tint
     * drawable, which gets its bounds only at the next layout or size change.
     */
    private void initSelectable(boolean selectable) {
        if (true == selectable) {
            pressableColorDrawable = new PressableColorDrawable();
        }
        setClickable(selectable);
        setSoundEffectsEnabled(selectable);
        setHapticFeedbackEnabled(selectable);
    }

    /**
     * Empty hook run from every constructor before initPaint; subclasses may override it to read
     * attrs.
     */
    protected void initialize(AttributeSet attrs) {
    }

    @Override
    public boolean hasUniqueKeySet() {
        return null != uniqueKeySet;
    }

    @Override
    public void setUniqueKeySet(Set<String> uniqueKeySet) {
        this.uniqueKeySet = uniqueKeySet;
    }

    @Override
    public boolean setUniqueKey(String uniqueKey) {
        if (null == uniqueKeySet) {
            return false;
        }
        // Set.add returns true only the first time a key goes in, so each key counts as new once
        // per set.
        return uniqueKeySet.add(uniqueKey);
    }

    public void setImageBitmap(Bitmap bitmap) {
        // fade in only when the tagged key is shown for the first time
        final Object uniqueKeyObj = getTag(R.id.tag_unique_key);
        // setUniqueKey runs before fadeIn is checked, so the key is recorded even when fading is
        // off. Example: the first bitmap tagged a animates; a later bitmap tagged a does not,
        // because add returns false.
        final boolean animate = (null != uniqueKeyObj &&
                uniqueKeyObj instanceof String &&
                setUniqueKey((String)uniqueKeyObj) &&
                fadeIn);
        super.setImageBitmap(bitmap);
        if (animate) {
            // Started after the bitmap is set, so the fade applies to the new image.
            startAnimation(animation);
        }
    }

    public void setVisibility(int visibility) {
        // Any value other than VISIBLE, such as INVISIBLE or GONE, clears the flag and cancels the
        // animation before the platform call.
        if (visibility == View.VISIBLE) {
            visiable = true;
            animation.setCancel(false);
        } else {
            visiable = false;
            animation.setCancel(true);
        }
        super.setVisibility(visibility);
    }

    /**
     * Stores the flag that the tint drawable reads, then updates the click-related settings.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        initSelectable(selectable);
    }

    public void setOverlappedSrc(int resId) {
        if (resId == ID_RES_IGNORE) {
            overlappedDrawable = null;
            return;
        }
        // Bounds come from the current drawing rect; later layout or size changes recompute them.
        overlappedDrawable = getResources().getDrawable(resId);
        Rect rect = new Rect();
        getDrawingRect(rect);
        setOverlappedDrawableBounds(rect);
        invalidateDrawable(overlappedDrawable);
    }

    public void setOverlappedPosition(OverlappedPosition position) {
        // Only stored here; the new position takes effect the next time bounds are set, by
        // setOverlappedSrc, a layout or a size change.
        overlappedPosition = position;
    }

    /**
     * Only bitmap drawables are placed by position, using the bitmap's pixel size; any other
     * drawable fills the rect. CENTER example: rect (0,0,200,100) and a 40x20 bitmap give l=80 and
     * t=40, so bounds are (80,40,120,60). LEFT_BOTTOM with padding 8 gives l=8 and t=100-28=72, so
     * bounds are (8,72,48,92).
     */
    private void setOverlappedDrawableBounds(Rect rect) {
        if (overlappedDrawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) overlappedDrawable).getBitmap();
            int l = 0;
            int t = 0;
            Rect r = null;
            // overlappedPosition defaults to FILL; switching on null would throw
            // NullPointerException.
            switch (overlappedPosition) {
                case FILL:
                    r = rect;
                    break;
                case CENTER:
                    l = rect.centerX() - bitmap.getWidth() / 2;
                    t = rect.centerY() - bitmap.getHeight() / 2;
                    r = new Rect(l, t, l + bitmap.getWidth(), t + bitmap.getHeight());
                    break;
                case LEFT_BOTTOM:
                    l = overlappedPadding;
                    t = rect.bottom - (bitmap.getHeight() + overlappedPadding);
                    r = new Rect(l, t, l + bitmap.getWidth(), t + bitmap.getHeight());
                    break;
                default:
                    r = rect;
            }
            overlappedDrawable.setBounds(r);
        } else {
            overlappedDrawable.setBounds(rect);
        }
    }

    /**
     * Any nonzero value, including a translucent ARGB color, becomes a solid color layer stretched
     * over the drawing rect.
     */
    public void setSkinOverImage(int color) {
        if (color == COLOR_IGNORE) {
            skinOnImageDrawable = null;
            return;
        }
        skinOnImageDrawable = new ColorDrawable(color);
        Rect rect = new Rect();
        getDrawingRect(rect);
        skinOnImageDrawable.setBounds(rect);
        invalidateDrawable(skinOnImageDrawable);
    }

    public void setBackgroundSrc(int resId) {
        if (resId == ID_RES_IGNORE) {
            backgroundDrawable = null;
            return;
        }
        backgroundDrawable = getResources().getDrawable(resId);
        Rect rect = new Rect();
        getDrawingRect(rect);
        backgroundDrawable.setBounds(rect);
        invalidateDrawable(backgroundDrawable);
    }

    /**
     * Keeps every layer and the hidden-state rect matched to the current drawing rect; layers that
     * are null are skipped.
     */
    private void changeDrawableRect() {
        Rect rect = new Rect();
        getDrawingRect(rect);

        if (null != overlappedDrawable) {
            setOverlappedDrawableBounds(rect);
        }
        if (null != pressableColorDrawable) {
            pressableColorDrawable.setBounds(rect);
        }
        if (null != skinOnImageDrawable) {
            skinOnImageDrawable.setBounds(rect);
        }
        if (null != backgroundDrawable) {
            backgroundDrawable.setBounds(rect);
        }
        getDrawingRect(transparentRect);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The tint drawable learns about pressed and other states only through this forwarding
        // call.
        if (null != pressableColorDrawable) {
            pressableColorDrawable.setState(getDrawableState());
        }
    }

    /**
     * Both layout and size changes resize the layers, so bounds stay correct whichever of the two
     * fires.
     */
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        changeDrawableRect();
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        changeDrawableRect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // When hidden, only a zero-alpha rect is drawn and none of the layers are drawn.
        if (!visiable) {
            canvas.drawRect(transparentRect, transparentPaint);
        } else {
            // Layer order is background under the image, then skin, pressed tint and overlay on
            // top, so the overlay covers all the other layers.
            if (null != backgroundDrawable) {
                backgroundDrawable.draw(canvas);
            }

            super.onDraw(canvas);
            if (null != skinOnImageDrawable) {
                skinOnImageDrawable.draw(canvas);
            }
            if (null != pressableColorDrawable) {
                pressableColorDrawable.draw(canvas);
            }
            if (null != overlappedDrawable) {
                overlappedDrawable.draw(canvas);
            }
        }
    }

    /**
     * Tint layer that stays transparent, and paints half-opaque black while the view is both
     * pressed and selectable.
     */
    private final class PressableColorDrawable extends ColorDrawable {
        private static final int COLOR_NORMAL = android.graphics.Color.TRANSPARENT;
        /**
         * OR with the zero TRANSPARENT value gives 0x80000000, which is black at alpha 128.
         */
        private static final int COLOR_PRESSED = android.graphics.Color.TRANSPARENT | 0x80000000;
        private boolean pressed = false;

        public PressableColorDrawable() {
            super(COLOR_NORMAL);
        }

        @Override
        protected boolean onStateChange(int[] stateSet) {
            // While selectable is false, pressed keeps its last value, but draw ignores it.
            if (true == selectable) {
                pressed = false;
                for (int state : stateSet) {
                    if (state == android.R.attr.state_pressed) {
                        pressed = true;
                    }
                }
                // Resolves to the enclosing view's invalidate, so the view redraws and the tint
                // appears or clears.
                invalidate();
            }
            return super.onStateChange(stateSet);
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            if (true == selectable) {
                if (true == pressed) {
                    // drawColor fills the whole canvas clip, not just this drawable's bounds.
                    canvas.drawColor(COLOR_PRESSED);
                }
            }
        }

        @Override
        public boolean isStateful() {
            // Returning true makes setState pass state changes on to onStateChange.
            return true;
        }
    }
}
