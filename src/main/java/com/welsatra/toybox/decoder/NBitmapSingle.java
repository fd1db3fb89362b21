/*
 * Wraps one natively decoded image, identified by an id, by copying its frame 0 pixels once at
 * construction. On FROYO and later the pixels go into an Android Bitmap; on older releases they go
 * into an int color array. Every size, config, draw and recycle call repeats the same SDK check,
 * so it uses whichever storage the constructor filled. Native memory is released by recycle(), or
 * by finalize() if recycle() never ran, and the volatile flag keeps the id from being released
 * twice. Density-scaled sizes all go through scaleFromDensity.
 */
package com.welsatra.toybox.decoder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;

public class NBitmapSingle implements NBitmap
{
	protected final int mId;
	protected final int mWidth; 
	protected final int mHeight;
	
	protected int mDensity = 0;
	
	protected final Bitmap mBitmap;
	protected int[] mColorArray;
	private volatile boolean mNativeRecycled;

	public static int scaleFromDensity(int size, int sdensity, int tdensity) {
        // A source density of 0 is treated as unknown, and the size is returned unscaled.
        if (sdensity == 0 || sdensity == tdensity ) {
            return size;
        }
        // Adding half the source density rounds to the nearest pixel, for example size 100 from
        // 160 to 240 gives (24000+80)/160 = 150, and to 120 gives (12000+80)/160 = 75.
        return (size * tdensity + (sdensity >> 1)) / sdensity;
	}
	
	@Override
	public int getWidth() 
	{
		return mWidth;
	}
	@Override
	public int getHeight() 
	{
		return mHeight;
	}
	@Override
	public int getScaledWidth(Canvas canvas)
	{
		return scaleFromDensity(getWidth(), mDensity, canvas.getDensity());
	}
	@Override
	public int getScaledHeight(Canvas canvas)
	{
		return scaleFromDensity(getHeight(), mDensity, canvas.getDensity());
	}
	@Override
	public int getScaledWidth(DisplayMetrics dm) 
	{
		return scaleFromDensity(getWidth(), mDensity, dm.densityDpi);
	}
	@Override
	public int getScaledHeight(DisplayMetrics dm) 
	{
		return scaleFromDensity(getHeight(), mDensity, dm.densityDpi);
	}
	@Override
	public int getScaledWidth(int targetDensity)
	{
		return scaleFromDensity(getWidth(), mDensity, targetDensity);
	}
	@Override
	public int getScaledHeight(int targetDensity)
	{
		return scaleFromDensity(getHeight(), mDensity, targetDensity);
	}
	@Override
	public boolean isRecycled() 
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			return  mBitmap.isRecycled();
		}
		// Before FROYO, recycle() nulls the array, so a null array marks the image as recycled.
		return mColorArray == null;
	}
	
	
	@Override
	public void setDensity(int density) {
		mDensity = density;
	}
	@Override
	public int getDensity() {
		return mDensity;
	}
	@Override
	public Bitmap.Config getConfig()
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
			return mBitmap.getConfig();
		}
		// The old int array path always holds 32-bit colors, so it reports ARGB_8888.
		return Bitmap.Config.ARGB_8888;
	}
	@Override
	public void draw(Canvas canvas, Rect src, Rect dst, Paint paint) 
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
			canvas.drawBitmap(mBitmap, src, dst, paint);
		}else{
			// A null source means the whole image; the canvas is clipped to dst, then scaled so
			// the source rect maps onto dst before the full array is drawn.
			Rect s = (src != null) ? src : new Rect(0, 0, mWidth, mHeight);
			canvas.save();
			canvas.clipRect(dst);
			canvas.translate(dst.left, dst.top);
			canvas.scale(dst.width() / (float) s.width(), dst.height() / (float) s.height());
			canvas.translate(-s.left, -s.top);
			canvas.drawBitmap(mColorArray, 0, mWidth, 0, 0, mWidth, mHeight, true, paint);
			canvas.restore();
		}
	}
	@Override
	public boolean hasAlpha() {
		return true;
	}
	@Override
	public boolean isMutable() {
		return false;
	}
	@Override
	public void recycle()
	{
		// Native memory is released first in both branches; finalize() releases it only if
		// recycle() has not run.
		NBitmapFactoryJNI.recycle(mId);
		mNativeRecycled = true;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
			mBitmap.recycle();
		}else{
			if(mColorArray != null){
				mColorArray = null;
			}
		}
	}
	@Override
	protected void finalize() throws Throwable 
	{
		try{
			// The native release is skipped when recycle() already ran, so the id is not released
			// a second time.
			if(!mNativeRecycled){
				NBitmapFactoryJNI.recycle(mId);
			}
		}
		finally{
			super.finalize();
		}
	}
	@Override
	public int getRowBytes() 
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
			return mBitmap.getRowBytes();
		}
		return mColorArray.length / 4;
	}
	@Override
	public int getByteCount() {
		return getRowBytes()*mHeight;
	}
    public int getGenerationId() {
    	return mId;
    }

	
	NBitmapSingle(int id, int w, int h, NConfig config)
	{
		mId = id;
		mWidth = w;
		mHeight = h;
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
			mBitmap = Bitmap.createBitmap(w, h, config.convertToBitmapConfig());
			mColorArray = null;
			
			// The native side fills the freshly created bitmap with frame 0, and later draws use
			// only this copy.
			NBitmapFactoryJNI.draw(mId, 0, mBitmap);
		}else{
			mColorArray = new int[w*h];
			mBitmap = null;
			
			NBitmapFactoryJNI.draw(mId, 0, mWidth, mHeight, mColorArray);
		}
	}
	
}
