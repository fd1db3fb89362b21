package com.welsatra.toybox.drawablefactory;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;

import com.welsatra.toybox.decoder.NBitmap;
import com.welsatra.toybox.decoder.NBitmapAnimation;

import java.lang.ref.WeakReference;

/**
 *
 * This Reusable Object, you can set the parameters and reuse. It has a reference(BitmapHolder) to the real Bitmap.
 * Did not support XML. When your tasks more than one time and different parameters (including different Bitmap), you can use it.
 * <br/>
 * How to use? If the parent View is DImageView, you can use the following code:<br/>
 * <code>BitmapHolderDrawable drawable = (BitmapHolderDrawable) dImageView.getDrawable();
 * drawable.setAlpha(128);<br/>
 * drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);<br/>
 * drawable.setAntiAlias(true);<br/>
 * drawable.aniSetAnimationInfo(new BitmapHolderDrawable.AnimationDrawingInfo());<br/>
 * dImageView.setImageDrawable(drawable);<br/></code>
 *
 */
public class BitmapHolderDrawable extends Drawable implements BitmapStatusListener {

    /**
     * Repeat the animation forever.
     */
    public static int ANIMATION_REPEAT_FOREVER = -1;

    /**
     * Use the repeat count from the bitmap's meta data.
     */
    public static int ANIMATION_REPEAT_META = -3;

    /**
     * Set the animation. Call {@link #startAnimation()} to start it.
     *
     * @param animation the animation
     */
    public void setAnimation(Animation animation) {
        mDrawer.mAnimation = animation;
    }

    /**
     * Start the animation. Calls {@link Animation#start()} and invalidateSelf
     *
     *
     */
    public void startAnimation() {
        // Without an Animation set, this only requests a redraw.
        if (mDrawer.mAnimation!=null) {
            mDrawer.mAnimation.start();
        }
        invalidateSelf();
    }

    /**
     * Bitmap filtering and dithering are on by default for every new BitmapState paint.
     */
    private static final int DEFAULT_PAINT_FLAGS = Paint.FILTER_BITMAP_FLAG|Paint.DITHER_FLAG;

    /**
     * Animation Info, Used by the animation.
     */
    public static class AnimationDrawingInfo {
        public int frameIndex;
        public boolean isRunning;
        public int repeatCount;
        public int currRepeatCount;
        public long lastDelay;
        public long lastDrawTime;

        int endInvalidateCount = 0;

        public void reset() {
            reset(false);
        }

        public void reset(boolean keepFrame) {
            // keepFrame restarts at frame index 1 instead of 0. All counters and timings are
            // cleared either way.
            frameIndex = keepFrame?1:0;
            isRunning = false;
            repeatCount = 0;
            currRepeatCount = 0;
            lastDelay = 0;
            lastDrawTime = 0;
            endInvalidateCount = 0;
        }

        @Override
        public String toString() {
            return "AnimationDrawingInfo{" +
                    "frameIndex=" + frameIndex +
                    ", isRunning=" + isRunning +
                    ", repeatCount=" + repeatCount +
                    ", currRepeatCount=" + currRepeatCount +
                    ", lastDelay=" + lastDelay +
                    ", lastDrawTime=" + lastDrawTime +
                    ", endInvalidateCount=" + endInvalidateCount +
                    '}';
        }
    }

    protected BitmapAnimationListener mBitmapAnimationListener;

    protected final BitmapDrawer mDrawer;

    /**
     * Reference to the BitmapHolder, Attributes, etc.
     */
    protected final BitmapState mBitmapState;

    protected BitmapStatusListener mStatusListener;

    /**
     * Callback holder used below API 11
     *
     * @see #setCallbackForLowVersion(View)
     */
    protected WeakReference<View> mCallback;

    /**
     * Used for {@link #getKey()} and {@link #setKey(String)}
     */
    protected String mKey;

    protected Object mTag;

    /**
     * Construct
     *
     * @param bitmapHolder The Owner
     * @param resources Display Metrics
     */
    public BitmapHolderDrawable(BitmapHolder bitmapHolder, Resources resources) {
        this(new BitmapState(bitmapHolder), resources);
    }

    /**
     * Construct
     *
     * @param resources Display Metrics
     * @param bitmapHolder The Owner
     * @param listener BitmapStatusListener
     */
    public BitmapHolderDrawable(Resources resources, BitmapHolder bitmapHolder, BitmapStatusListener listener) {
        this(new BitmapState(bitmapHolder), resources);
        mStatusListener = listener;
    }

    protected BitmapHolderDrawable(BitmapState bitmapState, Resources resources) {
        mDrawer = new BitmapDrawer(this);

        mBitmapState = bitmapState;
        // Without Resources the state keeps its current density, DENSITY_DEFAULT for a new state.
        if (resources!=null) {
            mBitmapState.mTargetDensity = resources.getDisplayMetrics().densityDpi;
        }

        BitmapHolder bitmapHolder = mBitmapState.mBitmapHolder;
        if (bitmapHolder != null) {
            // Each drawable built on a state takes its own hold on the holder, so every instance,
            // including those made through newDrawable, needs its own release() call.
            bitmapHolder.grab();
            invalidateSelf();
        }
    }

    @Override
    public Drawable mutate() {
        // Returns this without copying the state. Paint, tile modes and placeholders set on this
        // drawable are therefore seen by every drawable made from the same BitmapState.
        return this;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The placeholder drawable follows this drawable's bounds. The destination rect is flagged
        // for recomputation on the next draw.
        Drawable drawable = mBitmapState.mAlterDrawable;
        if (drawable != null) {
            drawable.setBounds(bounds);
        }
        // The destination rect depends on the bounds, so it is rebuilt lazily on the next draw.
        mDrawer.mRequestCalcDestRect = true;
    }

    @Override
    public void invalidateSelf() {
        // Every redraw requested through this method recomputes the intrinsic size first, so size
        // and picture stay consistent after any state change.
        computeBitmapSize();
        super.invalidateSelf();
    }

    @Override
    public final ConstantState getConstantState() {
        return mBitmapState;
    }

    @Override
    public void draw(Canvas canvas) {
        mDrawer.draw(canvas);
    }

    // Listener
    @Override
    public void onPrepareCreate(DrawableFactory factory, BitmapHolderDrawable drawable) {
        if (mStatusListener != null) {
            mStatusListener.onPrepareCreate(factory, this);
        }
    }

    @Override
    public void onCompleteCreate(DrawableFactory factory, BitmapHolderDrawable drawable, boolean newCreate) {
        // Drop the placeholder references
        mBitmapState.mAlterBitmap = null;
        mBitmapState.mAlterDrawable = null;

        computeBitmapSize();

        if (mStatusListener != null) {
            mStatusListener.onCompleteCreate(factory, this, newCreate);
        }

        // Once the bitmap arrives the intrinsic size may differ from the placeholder's, so a
        // DImageView host is asked to lay out its image bounds again.
        Callback callback = getCallback();
        // Only a DImageView host is asked to recompute its image bounds. Other callbacks just get
        // the redraw.
        if (callback != null && callback instanceof DImageView) {
            DImageView dImageView = (DImageView) callback;
            dImageView.requestImageBound();
        }
        // This calls super.invalidateSelf because the size was just computed. The overridden
        // invalidateSelf would lock the holder and compute it again.
        super.invalidateSelf();
    }

    @Override
    public void onCancelCreate(DrawableFactory factory, BitmapHolderDrawable drawable) {
        if (mStatusListener != null) {
            mStatusListener.onCancelCreate(factory, this);
        }
    }

    @Override
    public void onFailCreate(DrawableFactory factory, BitmapHolderDrawable drawable, Exception e) {
        if (mStatusListener != null) {
            mStatusListener.onFailCreate(factory, this, e);
        }

        Callback callback = getCallback();
        if (callback != null && callback instanceof DImageView) {
            DImageView dImageView = (DImageView) callback;
            dImageView.requestImageBound();
        }
        super.invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        if (alpha != mBitmapState.mPaint.getAlpha()) {
            mBitmapState.mPaint.setAlpha(alpha);
            // The alpha is applied and a redraw requested only when the alpha actually changes.
            invalidateSelf();
        }
    }

    @Override
    public void setDither(boolean dither) {
        mBitmapState.mPaint.setDither(dither);
        invalidateSelf();
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        mBitmapState.mPaint.setFilterBitmap(filter);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mBitmapState.mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmapState.mBitmapWidth;
    }

    /**
     * Returns the height of the underlying bitmap.
     *
     * @see  #getIntrinsicWidth()
     *
     */
    @Override
    public int getIntrinsicHeight() {
        return mBitmapState.mBitmapHeight;
    }

    @Override
    public int getOpacity() {
        int opacity;
        BitmapWrapper bitmap = mBitmapState.mBitmapHolder.getBitmapWithLock();
        try {
            // The result is TRANSLUCENT when the bitmap is absent, has alpha, or the paint alpha
            // is below 255. It is OPAQUE only when none of these hold.
            opacity = (bitmap == null || bitmap.hasAlpha() || mBitmapState.mPaint.getAlpha() < 0xFF ?
                    PixelFormat.TRANSLUCENT : PixelFormat.OPAQUE);
        }finally {
            // unlock runs in finally so that the holder is released even if hasAlpha throws.
            mBitmapState.mBitmapHolder.unlock();
        }
        return opacity;
    }


    public void setTargetDensity(Canvas canvas) {
        setTargetDensity(canvas.getDensity());
    }

    public void setTargetDensity(DisplayMetrics metrics) {
        setTargetDensity(metrics.densityDpi);
    }

    public void setTargetDensity(int density) {
        if (mBitmapState.mTargetDensity != density) {
            // A density of 0 is stored as DENSITY_DEFAULT (160), so the stored target density is
            // never 0 when set through this method.
            mBitmapState.mTargetDensity = density == 0 ? DisplayMetrics.DENSITY_DEFAULT : density;
            if (mBitmapState.mBitmapHolder != null) {
                computeBitmapSize();
            }
            invalidateSelf();
        }
    }

    /**
     * @return Reference to the X Axis Tile Mode
     *
     */
    public Shader.TileMode getTileModeX(){
        return mBitmapState.mTileModeX;
    }

    /**
     * @return Reference to the Y Axis Tile Mode
     *
     */
    public Shader.TileMode getTileModeY() {
        return mBitmapState.mTileModeY;
    }

    /**
     * Set X Axis Tile Mode
     *
     * @param mode Tile Mode
     */
    public void setTileModeX(Shader.TileMode mode) {
        setTileModeXY(mode, mBitmapState.mTileModeY);
    }

    /**
     * Set Y Axis Tile Mode
     *
     * @param mode Tile Mode
     */
    final public void setTileModeY(Shader.TileMode mode) {
        setTileModeXY(mBitmapState.mTileModeX, mode);
    }

    /**
     * Set X Axis Tile Mode and Y Axis Tile Mode
     *
     * @param xmode Tile Mode
     * @param ymode Tile Mode
     */
    public void setTileModeXY(Shader.TileMode xmode, Shader.TileMode ymode) {
        final BitmapState state = mBitmapState;
        // When neither mode changes, nothing is flagged and there is no redraw.
        if (state.mTileModeX != xmode || state.mTileModeY != ymode) {
            state.mTileModeX = xmode;
            state.mTileModeY = ymode;
            // A change of either mode invalidates both the shader and the destination rect. Both
            // are rebuilt on the next draw.
            mDrawer.mRequestBuildSharder = true;
            mDrawer.mRequestCalcDestRect = true;
            invalidateSelf();
        }
    }

    /**
     * Enables or disables anti-aliasing for this drawable. Anti-aliasing affects
     * the edges of the bitmap only so it applies only when the drawable is rotated.
     *
     * @param aa True if the bitmap should be anti-aliased, false otherwise.
     */
    public void setAntiAlias(boolean aa) {
        mBitmapState.mPaint.setAntiAlias(aa);
        invalidateSelf();
    }

    /**
     * Before the First Draw, it can set Bitmap. The Bitmap for temporary use
     *
     * <p/>
     * If the Bitmap is already set, it will not be executed. The Alter Bitmap is cleared
     * once the real Bitmap is created, e.g. a placeholder during ListView getView.
     *
     * @param bitmap The Bitmap
     */
    public void setBitmapIfNotHas(Bitmap bitmap) {
        // getBitmapWithLock is always paired with the unlock below, whether or not a bitmap was
        // found. The placeholder is stored only while the real bitmap is absent.
        if (mBitmapState.mBitmapHolder.getBitmapWithLock() == null) {
            mBitmapState.mAlterBitmap = bitmap;
            if (bitmap!=null) {
                // The size is set from the placeholder directly, scaled to the target density in
                // the same way as computeBitmapSize.
                mBitmapState.mBitmapWidth = bitmap.getScaledWidth(mBitmapState.mTargetDensity);
                mBitmapState.mBitmapHeight = bitmap.getScaledHeight(mBitmapState.mTargetDensity);

                Callback callback = getCallback();
                if (callback != null && callback instanceof DImageView) {
                    DImageView dImageView = (DImageView) callback;
                    dImageView.requestImageBound();
                }
            }
            // super.invalidateSelf is used because the size has already been set above.
            super.invalidateSelf();
        }
        mBitmapState.mBitmapHolder.unlock();
    }

    /**
     * Get the Alter Bitmap
     *
     * @see #setBitmapIfNotHas(android.graphics.Bitmap)
     * @return The Bitmap or Null
     */
    public Bitmap getAlterBitmap() {
        return mBitmapState.mAlterBitmap;
    }

    /**
     * Before the First Draw, it can set a Drawable. The Drawable for temporary use
     * <p/>
     * If the Bitmap is already set, it will not be executed. The Alter Drawable is cleared
     * once the real Bitmap is created, e.g. a placeholder during ListView getView.
     *
     * @param drawable The Drawable
     */
    public void setDrawableIfNotHas(Drawable drawable) {
        // The same lock and unlock pairing as in setBitmapIfNotHas applies here. The placeholder
        // drawable only takes effect when no real bitmap exists yet.
        if (mBitmapState.mBitmapHolder.getBitmapWithLock() == null) {
            mBitmapState.mAlterDrawable = drawable;
            if (mBitmapState.mAlterDrawable!=null) {
                // The placeholder is given the current bounds at once. onBoundsChange keeps it in
                // sync after that.
                mBitmapState.mAlterDrawable.setBounds(getBounds());
            }

            Callback callback = getCallback();
            if (callback != null && callback instanceof DImageView) {
                DImageView dImageView = (DImageView) callback;
                dImageView.requestImageBound();
            }
            invalidateSelf();
        }
        mBitmapState.mBitmapHolder.unlock();
    }
    /**
     * Get the Alter Drawable
     *
     * @see #setDrawableIfNotHas(android.graphics.drawable.Drawable)
     * @return The Drawable or Null
     */
    public Drawable getAlterDrawable() {
        return mBitmapState.mAlterDrawable;
    }

    /**
     * Check the Bitmap is exist?<br/>
     * Call it after the {@link #onCancelCreate(DrawableFactory, BitmapHolderDrawable)} or
     * {@link #onCompleteCreate(DrawableFactory, BitmapHolderDrawable, boolean)}
     *
     * @see #onCancelCreate(DrawableFactory, BitmapHolderDrawable)
     * @see #onCompleteCreate(DrawableFactory, BitmapHolderDrawable, boolean)
     *
     * @return true if the Bitmap exist
     */
    public boolean hasBitmap() {
        if (mBitmapState.mBitmapHolder == null) {
            return false;
        }

        BitmapWrapper bitmap = null;
        try {
            bitmap = mBitmapState.mBitmapHolder.getBitmapWithLock();
        }finally {
            mBitmapState.mBitmapHolder.unlock();
        }
        return bitmap != null;
    }

    /**
     * Getter
     *
     * @return Reference to the Paint
     */
    public final Paint getPaint() {
        return mBitmapState.mPaint;
    }

    /**
     * Getter
     *
     * @return The {@link DrawableFactory} Reference
     */
    public final DrawableFactory getFactory() {
        return mBitmapState.mBitmapHolder.getFactory();
    }

    /**
     * Getter
     *
     * @return The Reference of the {@link BitmapHolder}
     */
    public BitmapHolder getBitmapHolder() {
        return mBitmapState.mBitmapHolder;
    }

    /**
     * Set BitmapAnimationListener
     *
     * @param listener AniListener
     */
    public void aniSetListener(BitmapAnimationListener listener) {
        mBitmapAnimationListener = listener;
    }

    /**
     * Getter
     *
     * @return AniListener
     */
    public BitmapAnimationListener aniGetListener() {
        return mBitmapAnimationListener;
    }

    /**
     * Start the Animation<br/>
     * If the Bitmap is NBitmapAnimation, it will be used its Repeat Count property.
     */
    public void aniStart() {
        mDrawer.bitmapAnimationStart(ANIMATION_REPEAT_META);
    }

    /**
     * Set it before {@link #aniStart(int)} or {@link #aniStart()}<br/>
     *
     * @see com.welsatra.toybox.drawablefactory.BitmapHolderDrawable.AnimationDrawingInfo
     *
     * @param drawingInfo The information which supply animation
     */
    public void aniSetAnimationInfo(AnimationDrawingInfo drawingInfo) {
        mDrawer.bitmapAnimationSetInfo(drawingInfo);
    }

    /**
     * Getter
     *
     * @return Animation Info
     */
    public AnimationDrawingInfo aniGetAnimationDrawingInfo() {
        return mDrawer.bitmapAnimationGetAnimationDrawingInfo();
    }

    /**
     * Start the Animation
     *
     * @param repeatCount Animation Repeat Count, a negative value repeats forever
     */
    public void aniStart(int repeatCount) {
        // Any negative count, including ANIMATION_REPEAT_META, becomes ANIMATION_REPEAT_FOREVER
        // here. The metadata repeat count is used only through aniStart().
        if (repeatCount < 0) {
            repeatCount = ANIMATION_REPEAT_FOREVER;
        }

        mDrawer.bitmapAnimationStart(repeatCount);
    }

    public void aniResume() {
        mDrawer.bitmapAnimationResume();
    }

    public void aniPause() {
        mDrawer.bitmapAnimationPause();
    }

    public void aniStop() {
        mDrawer.bitmapAnimationStop();
    }

    /**
     * Getter
     *
     * @return Return true or false, If Animation is running
     */
    public boolean aniIsRunning() {
        return mDrawer.bitmapAnimationIsRunning();
    }

    /**
     * Is it a dynamic picture?
     *
     * @throws IllegalStateException If the BitmapHolder or BitmapWrapper is Null, throw
     *
     * @return If a Animation Bitmap returns true, Otherwise returns false
     */
    public boolean aniIsAnimationBitmap() throws IllegalStateException {
        BitmapHolder bitmapHolder = mBitmapState.mBitmapHolder;
        if (bitmapHolder == null) {
            throw new IllegalStateException("BitmapHolder is NULL. If you want be sure BitmapHolder is not null, " +
                    "then use BitmapStatusListener.");
        }

        BitmapWrapper bitmap = bitmapHolder.getBitmapWithLock();

        try {
            // This throws while the holder is locked. The finally block below still unlocks it.
            if (bitmap == null) {
                throw new IllegalStateException("BitmapWrapper is NULL. If you want be sure BitmapWrapper is not null, " +
                        "then use BitmapStatusListener.");
            }

            // A wrapper that cannot be converted to an NBitmap counts as not animated. Only an
            // NBitmapAnimation counts as animated.
            NBitmap nBitmap = BitmapWrapper.convertToNBitmap(bitmap);
            if(nBitmap == null) {
                return false;
            }

            if (nBitmap instanceof NBitmapAnimation) {
                return true;
            }
        }finally {
            bitmapHolder.unlock();
        }

        return false;
    }

    /**
     * If the Bitmap is a Animation Bitmap, return its Repeat Count, Otherwise 0
     *
     * @return Repeat Count
     */
    public int aniGetRepeatCountFromMetaData() {
        BitmapHolder bitmapHolder = mBitmapState.mBitmapHolder;
        if (bitmapHolder == null) {
            return 0;
        }

        BitmapWrapper bitmap = bitmapHolder.getBitmapWithLock();
        // With no bitmap, the holder is unlocked here because the try/finally below does not cover
        // this return.
        if(bitmap == null) {
            bitmapHolder.unlock();
            return 0;
        }
        try {
            return bitmap.getRepeatCount();
        }finally {
            bitmapHolder.unlock();
        }
    }

    /**
     * Return the current Repeat Count of the animation.
     *
     * @return current Repeat Count
     */
    public int aniGetCurrRepeat() {
        return mDrawer.mAniInfo.currRepeatCount;
    }

    /**
     * If the Bitmap is Animation Bitmap, return its frame count.
     * Otherwise 0
     *
     * @see #aniGetRepeatCountFromMetaData()
     *
     * @return Its frame count
     */
    public int aniGetFrameCount() {
        BitmapHolder bitmapHolder = mBitmapState.mBitmapHolder;
        if (bitmapHolder == null) {
            return 0;
        }

        BitmapWrapper bitmap = bitmapHolder.getBitmapWithLock();
        // This follows the same unlock-before-return rule as aniGetRepeatCountFromMetaData.
        if(bitmap == null) {
            bitmapHolder.unlock();
            return 0;
        }
        try {
            return bitmap.getFrameCount();
        }finally {
            bitmapHolder.unlock();
        }
    }

    /**
     * If the Bitmap is Animation Bitmap, return its duration.
     * Otherwise 0
     *
     * @see #aniGetRepeatCountFromMetaData()
     *
     * @return Its duration
     */
    public int aniGetDuration() {

        BitmapHolder bitmapHolder = mBitmapState.mBitmapHolder;
        if (bitmapHolder == null) {
            return 0;
        }

        BitmapWrapper bitmap = bitmapHolder.getBitmapWithLock();
        // This follows the same unlock-before-return rule as aniGetRepeatCountFromMetaData.
        if(bitmap == null) {
            bitmapHolder.unlock();
            return 0;
        }
        try {
            return  bitmap.getDuration();
        }finally {
            bitmapHolder.unlock();
        }
    }

    /**
     * Get Bitmap with specified Index<br/>
     * This is a unsafe method, the returned bitmap may be recycled together with its animation.
     * Do Use it if you're sure what you're doing.
     *
     * @param index Bitmap Index. The index determines which Bitmap to get
     * @return The frame, or null if there is no Bitmap
     */
    public NBitmapAnimation.DrawHolder getBitmapWithIndex(int index){
        BitmapHolder bitmapHolder = mBitmapState.mBitmapHolder;
        if (bitmapHolder == null) {
            return null;
        }

        BitmapWrapper bitmap = bitmapHolder.getBitmapWithLock();
        // This follows the same unlock-before-return rule as aniGetRepeatCountFromMetaData.
        if(bitmap == null) {
            bitmapHolder.unlock();
            return null;
        }
        try {
            return bitmap.getBitmapWithIndex(index);
        }finally {
            bitmapHolder.unlock();
        }
    }

    /**
     * Get Animation total repeat count
     * @return the repeat count, taken from the meta data if {@link #ANIMATION_REPEAT_META} is set
     */
    public int aniGetTotalRepeat(){
        int total = mDrawer.mAniInfo.repeatCount;
        // ANIMATION_REPEAT_META is resolved to the bitmap's own repeat count, which is 0 when no
        // bitmap is present.
        if(total == ANIMATION_REPEAT_META) {
            total = aniGetRepeatCountFromMetaData();
        }
        return total;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    /**
     * Releases the held {@link BitmapHolder} and clears the paint's shader.
     */
    public void release() {
        BitmapHolder bitmapHolder = mBitmapState.mBitmapHolder;
        if (bitmapHolder != null) {
            bitmapHolder.release();
            // The shader is cleared with the holder so that the paint keeps no reference to the
            // released bitmap.
            mBitmapState.mPaint.setShader(null);
        }
    }

    public static final class BitmapState extends ConstantState {
        /* Paint */
        public final Paint mPaint = new Paint(DEFAULT_PAINT_FLAGS);

        public int mBitmapWidth;
        public int mBitmapHeight;
        public int mTargetDensity;

        /**
         * Reference to the BitmapHolder
         */
        public final BitmapHolder mBitmapHolder;

        public Shader.TileMode mTileModeX = null;
        public Shader.TileMode mTileModeY = null;

        /**
         * Temporary usage of bitmap
         *
         * @see BitmapHolderDrawable#setBitmapIfNotHas(android.graphics.Bitmap)
         */
        public Bitmap mAlterBitmap;
        public Drawable mAlterDrawable;

        BitmapState(BitmapHolder bitmapHolder) {
            mTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
            mBitmapHolder = bitmapHolder;

            // A null holder is rejected here, so every BitmapState built through this constructor
            // has a holder.
            if (mBitmapHolder==null) {
                throw new IllegalStateException("BitmapHolder could not be null.");
            }
        }

        @Override
        public int getChangingConfigurations() {
            // No configuration change invalidates this state.
            return 0;
        }

        @Override
        public Drawable newDrawable() {
            // This shares this state, including the Paint and the holder, with the new drawable.
            // The constructor grabs the holder once more for the new instance.
            return new BitmapHolderDrawable(this,null);
        }

        @Override
        public Drawable newDrawable(Resources res) {
            return new BitmapHolderDrawable(this, res);
        }
    }

    /*default*/ void setCallbackForLowVersion(View dImageView) {
        // The reference is stored only at API 10 and below. On later versions the framework
        // callback is used instead.
        if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.GINGERBREAD_MR1) {
            mCallback = new WeakReference<View>(dImageView);
        }
    }

    /*default*/ void removeBitmapStatusListener() {
        mStatusListener = null;
    }

    @Override
    public Callback getCallback() {
        // At API 10 and below, the callback is read from the weak reference set by
        // setCallbackForLowVersion rather than from the framework. It becomes null once the view
        // is collected.
        if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.GINGERBREAD_MR1) {
            if (mCallback!=null) {
                return mCallback.get();
            }
            return null;
        }else {
            return super.getCallback();
        }
    }

    protected void setKey(String key) {
        mKey = key;
    }
    protected String getKey(){
        return mKey;
    }

    protected void computeBitmapSize() {
        BitmapHolder bitmapHolder = mBitmapState.mBitmapHolder;
        if (bitmapHolder == null) {
            mBitmapState.mBitmapWidth = -1;
            mBitmapState.mBitmapHeight = -1;
            return;
        }

        // The holder is locked here and unlocked at the end on every path that reaches this line.
        // A new early return between the two would leave it locked.
        BitmapWrapper bitmapWrapper = bitmapHolder.getBitmapWithLock();
        // Size comes from the first source found: the real bitmap, then the placeholder bitmap,
        // then the placeholder drawable. It is -1 x -1 when none is present, which Drawable
        // callers read as having no intrinsic size.
        if (bitmapWrapper != null) {
            mBitmapState.mBitmapWidth = bitmapWrapper.getScaledWidth(mBitmapState.mTargetDensity);
            mBitmapState.mBitmapHeight = bitmapWrapper.getScaledHeight(mBitmapState.mTargetDensity);
        } else {
            if (mBitmapState.mAlterBitmap != null) {
                // Bitmap sizes are scaled to the target density. For example, a 100 px wide bitmap
                // at 160 dpi reports 200 at a target density of 320. The placeholder drawable's
                // own intrinsic size is used without scaling.
                mBitmapState.mBitmapWidth = mBitmapState.mAlterBitmap.getScaledWidth(mBitmapState.mTargetDensity);
                mBitmapState.mBitmapHeight = mBitmapState.mAlterBitmap.getScaledHeight(mBitmapState.mTargetDensity);
            }else if (mBitmapState.mAlterDrawable!=null) {
                mBitmapState.mBitmapWidth = mBitmapState.mAlterDrawable.getIntrinsicWidth();
                mBitmapState.mBitmapHeight = mBitmapState.mAlterDrawable.getIntrinsicHeight();
            }else {
                mBitmapState.mBitmapWidth = -1;
                mBitmapState.mBitmapHeight = -1;
            }
        }

        bitmapHolder.unlock();
    }
}
