/*
 * Does the drawing for BitmapHolderDrawable. Each draw() takes the holder's current bitmap under a
 * lock, may apply a tween Animation's matrix and alpha, and then draws one of these: the bitmap
 * (Android or native), a shader-filled rect, the fallback bitmap or the fallback drawable.
 * Multi-frame native images step through frames in bitmapAnimationDraw, whose state lives in
 * mAniInfo, which the start, pause, resume and stop methods edit. Redraws go through one reused
 * InvalidationRunnable posted with scheduleSelf. Callers must set the two request flags for the
 * shader and the destination rect to be rebuilt on the next draw.
 */
package com.welsatra.toybox.drawablefactory;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.welsatra.toybox.decoder.NBitmap;
import com.welsatra.toybox.decoder.NBitmapAnimation;

/**
 * The drawing part of {@link BitmapHolderDrawable}.
 */
public class BitmapDrawer {
    
    /**
     * When a frame animation ends, this many runnable runs keep redrawing; each run uses up one.
     */
    static int END_INVALIDATE_COUNT = 10 ;
    
    final BitmapHolderDrawable mDrawable ;
    private final Rect mDstRect = new Rect() ;
    
    boolean mRequestBuildSharder ;                  //标记为true时， 在draw()中会制作图片的shader.
    
    boolean mRequestCalcDestRect ;                  //标记为true时， 在draw()中会重新计算图片所要显示的区域。

    Animation mAnimation ;
    private Transformation mTransForAnimation ;
    
    /**
     * Frame animation state; bitmapAnimationSetInfo can replace this object with another one.
     */
    BitmapHolderDrawable.AnimationDrawingInfo mAniInfo = new BitmapHolderDrawable.AnimationDrawingInfo() ;
    
    public BitmapDrawer(BitmapHolderDrawable drawable) {
        mDrawable = drawable ;
    }
    
    public void draw(Canvas canvas) {
        // A pending redraw is cancelled because this draw replaces it; the draw posts a new one if
        // it is still needed.
        if (mInvalidationRunnable != null) {
            mDrawable.unscheduleSelf(mInvalidationRunnable) ;
        }
        
        //The tween animation changes the paint alpha while drawing,
        //so the original alpha is saved here and restored afterwards.
        final BitmapHolderDrawable.BitmapState bitmapState = mDrawable.mBitmapState ;
        // The holder is unlocked at the end even when this returns null or nothing is drawn.
        final BitmapWrapper currBitmap = bitmapState.mBitmapHolder.getBitmapWithLock() ;
        if (currBitmap != null
                || bitmapState.mAlterBitmap != null
                || bitmapState.mAlterDrawable != null) {
            
            final Paint bitmapPaint = bitmapState.mPaint ;
            final int originalAlpha = bitmapPaint.getAlpha() ;
            
            final long currTime = AnimationUtils.currentAnimationTimeMillis() ;
            boolean canvasSaved = false;
            boolean nextFrameNeeded = false ;
            
            //Draw tween animation
            if (mAnimation != null) {
                long startTime = mAnimation.getStartTime() ;
                final long duration = mAnimation.getDuration() ;
                
                // A start time of -1 means the animation has not been started yet, so it is pinned
                // to this first frame.
                if (startTime == -1) {
                    mAnimation.setStartTime(currTime) ;
                    startTime = currTime ;
                }
                // Once the duration has passed, no transform is applied and the canvas is not
                // saved.
                if (currTime - startTime < duration) {
                    if (!mAnimation.isInitialized()) {
                        // The bitmap size is passed as both object size and parent size, so
                        // relative values resolve against the bitmap.
                        mAnimation.initialize(bitmapState.mBitmapWidth,
                                bitmapState.mBitmapHeight,
                                bitmapState.mBitmapWidth, 
                                bitmapState.mBitmapHeight) ;
                    }
                    
                    if (mTransForAnimation == null) {
                        mTransForAnimation = new Transformation() ;
                    }
                    
                    nextFrameNeeded = mAnimation.getTransformation(currTime, mTransForAnimation) ;
                    final Matrix matrix = mTransForAnimation.getMatrix() ;
                    final float alpha = mTransForAnimation.getAlpha() ;
                    
                    canvas.save() ;
                    canvasSaved = true ;
                    canvas.concat(matrix) ;
                    // The 0 to 1 animation alpha scales to the paint's 0 to 255 range, for example
                    // 0.5 gives 127.
                    bitmapPaint.setAlpha((int)(255*alpha)) ;
                }
            }
            
            // Only Android bitmaps can back a BitmapShader, so native bitmaps never get a shader.
            // The shader is rebuilt only once for each request.
            if (mRequestBuildSharder
                    && currBitmap != null
                    && currBitmap.getType() == BitmapWrapper.Type.ANDROID) {
                Shader.TileMode tileModeX = bitmapState.mTileModeX ;
                Shader.TileMode tileModeY = bitmapState.mTileModeY ;
                if (tileModeX != null || tileModeY != null) {
                    // When only one axis has a tile mode, the other axis defaults to CLAMP; when
                    // both are null, the shader is cleared.
                    tileModeX = tileModeX == null ? Shader.TileMode.CLAMP : tileModeX ;
                    tileModeY = tileModeY == null ? Shader.TileMode.CLAMP : tileModeY ;
                    
                    bitmapState.mPaint.setShader(new BitmapShader(BitmapWrapper.convertToAndroidBitmap(currBitmap),
                            tileModeX, tileModeY)) ;
                }else{
                    bitmapState.mPaint.setShader(null) ;
                }
                mRequestBuildSharder = false ;
            }
            
            long nextDrawDelay = 0 ;
            if(bitmapPaint.getShader() == null){
                if (mRequestCalcDestRect) {
                    // FILL stretches the bitmap size to the whole bounds, so mDstRect ends up
                    // equal to the bounds.
                    Gravity.apply(Gravity.FILL, bitmapState.mBitmapWidth, bitmapState.mBitmapHeight, mDrawable.getBounds(), mDstRect) ;
                    mRequestCalcDestRect = false ;
                }

                if (currBitmap != null) {
                    final BitmapWrapper.Type type = currBitmap.getType() ;
                    
                    if (type == BitmapWrapper.Type.ANDROID) {
                        final Bitmap bitmap = BitmapWrapper.convertToAndroidBitmap(currBitmap) ;
                        canvas.drawBitmap(bitmap, null, mDstRect, bitmapPaint) ;
                        // A single-image draw clears the frame animation state.
                        mAniInfo.reset() ;
                    	
                    }else if (type == BitmapWrapper.Type.NATIVE) {
                        final NBitmap bitmap = BitmapWrapper.convertToNBitmap(currBitmap) ;
                        
                        if (bitmap instanceof NBitmapAnimation) {
                            nextDrawDelay = bitmapAnimationDraw(currTime, (NBitmapAnimation) bitmap, bitmapState, canvas, bitmapPaint) ;
                        }else{
                            bitmap.draw(canvas, null, mDstRect, bitmapPaint) ;
                            mAniInfo.reset() ;
                        }
                    }
                    
                }else{
                    final Bitmap jBitmap = bitmapState.mAlterBitmap ;
                    
                    if (jBitmap != null && !jBitmap.isRecycled()) {
                        canvas.drawBitmap(mDrawable.mBitmapState.mAlterBitmap, null, mDstRect, bitmapPaint) ;
                    }else{
                        final Drawable drawable = bitmapState.mAlterDrawable ;
                        if (drawable != null) {
                            drawable.draw(canvas) ;
                        }
                    }
                }
            }else{
                // With a shader, the paint itself supplies the pixels, so the rect simply covers
                // the bounds.
                if (mRequestCalcDestRect) {
                    mDrawable.copyBounds(mDstRect) ;
                    mRequestCalcDestRect = false ;
                }
                if (currBitmap != null) {
                    canvas.drawRect(mDstRect, bitmapPaint) ;
                }else{
                    final Bitmap jBitmap = bitmapState.mAlterBitmap ;
                    
                    if (jBitmap != null && !jBitmap.isRecycled()) {
                        canvas.drawBitmap(mDrawable.mBitmapState.mAlterBitmap, null, mDstRect, bitmapPaint) ;
                    }else{
                        final Drawable drawable = bitmapState.mAlterDrawable ;
                        if (drawable != null) {
                            drawable.draw(canvas) ;
                        }
                    }
                }
            }
            
            if (canvasSaved) {
                canvas.restore() ;
                bitmapPaint.setAlpha(originalAlpha) ;
                if (nextFrameNeeded) {
                    // While a tween is running, redraws come 34 ms apart, about 29 frames per
                    // second. In this case any frame animation delay is not used for scheduling.
                    postInvalidate(currTime+34) ;
                }
            }else{
                // A frame animation delay, or end invalidations still left over, keeps redrawing
                // going.
                if (nextDrawDelay > 0
                        || mAniInfo.endInvalidateCount > 0) {
                    postInvalidate(currTime+nextDrawDelay) ;
                }
            }
        }
        bitmapState.mBitmapHolder.unlock() ;
    }
    
    /**
     * Does nothing if already running. Because lastDelay is 0, the first draw renders the frame
     * without advancing it and fires onStart.
     */
    public void bitmapAnimationStart(int repeatCount) {
    	if(!mAniInfo.isRunning){
    	    mAniInfo.isRunning = true ;
    	    mAniInfo.frameIndex = 1 ;
    	    mAniInfo.lastDelay = 0 ;
    	    mAniInfo.lastDrawTime = 0 ;
    	    mAniInfo.currRepeatCount = 0 ;
    	    mAniInfo.repeatCount = repeatCount ;
    	    
    		postInvalidate(AnimationUtils.currentAnimationTimeMillis());
    	}
    }
    
    public void bitmapAnimationSetInfo(BitmapHolderDrawable.AnimationDrawingInfo info) {
    	if(info == null){
    		throw new NullPointerException("AnimationInfo must not be null.") ;
    	}
    	mAniInfo = info ;
    }
    
    public BitmapHolderDrawable.AnimationDrawingInfo bitmapAnimationGetAnimationDrawingInfo() {
        return mAniInfo ;
    }
    
    /**
     * Posts a redraw even if already running; timing starts again from the stored lastDrawTime.
     */
    public void bitmapAnimationResume() {
        mAniInfo.isRunning = true ;
        postInvalidate(AnimationUtils.currentAnimationTimeMillis()) ;
    }
    
    public void bitmapAnimationPause() {
    	if(mAniInfo.isRunning){
    		mAniInfo.isRunning = false ;
    	}
    }
    /**
     * Resets to frame 0. If stopped already, a redraw is posted so frame 0 shows; if running,
     * clearing the flag stops frame advances.
     */
    public void bitmapAnimationStop() {
    	mAniInfo.frameIndex = 0 ;
    	mAniInfo.lastDelay = 0 ;
    	mAniInfo.lastDrawTime = 0 ;
    	mAniInfo.currRepeatCount = 0 ;
    	
    	if(!mAniInfo.isRunning){
    		postInvalidate(AnimationUtils.currentAnimationTimeMillis()) ;
    	}else{
    		mAniInfo.isRunning = false ;
    	}
    }
    
    public boolean bitmapAnimationIsRunning() {
    	return mAniInfo.isRunning ;
    }
    
    /**
     * Draws the current frame of the animation and advances it when its delay has passed.
     * 
     * @param currTime
     * @param bitmap
     * @return 距离下一次重画的时间(毫秒)，不需要重画时返回0
     */
    private long bitmapAnimationDraw(long currTime, NBitmapAnimation bitmap, BitmapHolderDrawable.BitmapState state, Canvas canvas, Paint paint) {
    	// Returning 0 means this method asks for no further redraw.
    	if (bitmap == null || bitmap.isRecycled()) {
    		return 0 ;
    	}
    	
    	boolean drawWork = false ;
    	boolean onlyDraw = false ;
        boolean animationEnd = false ;
    	long delay ;
    	long elapsedTime = currTime - mAniInfo.lastDrawTime ;
    	
    	// A nonzero lastDelay means a running frame was drawn earlier and its display time is
    	// known.
    	if(mAniInfo.lastDelay != 0){
    		drawWork = true ;
    		if(mAniInfo.lastDelay <= elapsedTime && mAniInfo.isRunning){
    			// Index wraps modulo the frame count; with 4 frames, index 3 goes to 0, which
    			// counts one completed loop.
    			mAniInfo.frameIndex = (mAniInfo.frameIndex+1)%bitmap.getImageCount() ;
    			
    			if(mAniInfo.frameIndex == 0){
    			    mAniInfo.currRepeatCount++ ;
    			    
    				int endRepeatCount = mAniInfo.repeatCount ;
    				// The repeat count stored in the image itself is used instead.
    				if(endRepeatCount == BitmapHolderDrawable.ANIMATION_REPEAT_META){
    					endRepeatCount = bitmap.getRepeatCount() ;
    				}
    				
    				// With repeatCount 2, the first two wraps to frame 0 call onRepeat and the
    				// third ends the animation.
    				if(endRepeatCount != BitmapHolderDrawable.ANIMATION_REPEAT_FOREVER
    						&& mAniInfo.currRepeatCount > endRepeatCount){
    				    animationEnd = true ;
    					mAniInfo.isRunning = false ;
    					mAniInfo.lastDrawTime = 0 ;
    					mAniInfo.lastDelay = 0 ;
    					onlyDraw = true ;
    					// The end invalidations keep the final frame being redrawn a few more
    					// times after the animation stops.
    					mAniInfo.endInvalidateCount = END_INVALIDATE_COUNT ;
                        
                        final BitmapAnimationListener callback = mDrawable.mBitmapAnimationListener ;
                        if (callback != null) {
                            callback.onEnd(mDrawable) ;
                        }
    				}else{
    				    final BitmapAnimationListener callback = mDrawable.mBitmapAnimationListener ;
                        if (callback != null) {
                            callback.onRepeat(mDrawable) ;
                        }
    				}
    			}
    			
    		}else if(mAniInfo.lastDelay > elapsedTime || !mAniInfo.isRunning){
    			// The frame is not due yet or is paused, so the same frame is redrawn without
    			// moving the timing baseline.
    			onlyDraw = true ;
    		}
    	}
    	
    	if(drawWork){
    		//Optimization point: 这里的bitmap也就是参数传近来的Bitmap，是否存在再次获取该Bitmap数据(jni好像有机制啦？)的情况.
    		delay = bitmap.drawWithIndex(mAniInfo.frameIndex, canvas, null, mDstRect, paint) ;
    		
    		if(!onlyDraw){
    			if(delay > 0){
    				// Lateness is taken off the next delay: delay 100, lastDelay 80, elapsed 95
    				// gives 100-15 = 85, never less than 1.
    				delay -= (elapsedTime - mAniInfo.lastDelay) ;
        			if(delay <= 0){
        				delay = 1 ;
        			}
    			}
    			
    		}else{
    			if(delay >0){
    				// Because the baseline was not moved, the time already waited is subtracted:
    				// delay 100, elapsed 30 gives 70.
    				delay -= elapsedTime ;
    			}
    			if(delay <= 0){
    				delay = 1 ; //保证每次都会更新一下~~~
    			}
    		}
    		
    		if(animationEnd){
    			// After the end, no frame delay is returned; only the end invalidations schedule
    			// redraws.
    			delay = 0 ;
    		}
    		
    	}else{
    		// First draw since a start or stop: the current frame is drawn, and a nonzero frame
    		// delay while running fires onStart.
    		delay = bitmap.drawWithIndex(mAniInfo.frameIndex, canvas, null, mDstRect, paint) ;
    		if (delay != 0 && mAniInfo.isRunning) {
                final BitmapAnimationListener callback = mDrawable.mBitmapAnimationListener ;
                if (callback != null) {
                    callback.onStart(mDrawable) ;
                }
            }
    	}
    	
    	//每帧播放进度计算起始时间保存在‘mAniInfo.lastDrawTime’中
    	if(mAniInfo.isRunning && !onlyDraw){
    		// The baseline moves only when a frame advanced or was first drawn, so in only-draw
    		// passes elapsed keeps growing against the old baseline.
    		mAniInfo.lastDrawTime = currTime ;
    		mAniInfo.lastDelay = delay ;
    	}
    	
    	// A paused or ended animation returns 0, so draw() schedules nothing unless end
    	// invalidations are left.
    	if(mAniInfo.isRunning && delay > 0){
    		return delay ;
    	}
    	return 0 ;
    }
    
    private InvalidationRunnable mInvalidationRunnable ;
    
    private void postInvalidate(long when) {
        if (mInvalidationRunnable == null) {
            mInvalidationRunnable = new InvalidationRunnable() ;
        }
        // The same runnable instance is reused, so the unschedule at the start of draw() cancels
        // exactly this post.
        mDrawable.scheduleSelf(mInvalidationRunnable, when) ;
    }
    
    final class InvalidationRunnable implements Runnable {

        @Override
        public void run() {
            final BitmapHolderDrawable.AnimationDrawingInfo aniInfo = mAniInfo ;
            // Each run uses up one end invalidation, with the count kept at 0 or above.
            aniInfo.endInvalidateCount-- ;
            if (aniInfo.endInvalidateCount < 0) {
                aniInfo.endInvalidateCount = 0 ;
            }
            mDrawable.invalidateSelf();
        }
    }
}
