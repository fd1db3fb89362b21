/*
 * Wraps either an Android Bitmap or a decoder NBitmap behind one object, so callers can query
 * size, density, config and animation data without knowing which kind they hold. The static wrap
 * overloads create a wrapper or refill an existing one, and the two convert methods hand back the
 * raw bitmap of each kind. Through these paths at most one of the two bitmap fields is non-null,
 * and it matches the type tag. Instance accessors forward to whichever field is set, checking the
 * Android bitmap first, and throw a RuntimeException when neither is set.
 */
package com.welsatra.toybox.drawablefactory;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;

import com.welsatra.toybox.decoder.NBitmap;
import com.welsatra.toybox.decoder.NBitmapAnimation;

public class BitmapWrapper {
	/**
	 * Tag recording which field holds the bitmap; the accessors never read it, and only the wrap
	 * overloads check or set it.
	 */
	public enum Type {
		ANDROID, NATIVE
	}
	
	/**
	 * Returns null rather than an empty wrapper for a null bitmap, so callers must null-check the
	 * result.
	 */
	public static BitmapWrapper wrap(Bitmap bitmap) {
		if (bitmap == null) return null;
		BitmapWrapper bw = new BitmapWrapper();
		bw.mBitmap = bitmap;
		bw.mType = Type.ANDROID;
		return bw;
	}

	public static BitmapWrapper wrap(NBitmap nbitmap) {
		if (nbitmap == null) return null;
		BitmapWrapper bw = new BitmapWrapper();
		bw.mNBitmap = nbitmap;
		bw.mType = Type.NATIVE;
		return bw;
	}
	
	/**
	 * Refills an existing wrapper in place and keeps its type; it is only allowed on an ANDROID
	 * wrapper, so a NATIVE wrapper is never left holding both bitmaps.
	 */
	public static BitmapWrapper wrap(BitmapWrapper wrapper, Bitmap bitmap) {
		if (wrapper == null || bitmap == null) return null;
		if (wrapper.mType != Type.ANDROID) throw new IllegalStateException("BitmapWrapper type is ANDROID.");
		wrapper.mBitmap = bitmap;
		return wrapper;
	}

	/**
	 * NATIVE counterpart of the overload above: the wrapper must already be NATIVE, and the new
	 * NBitmap replaces the old one.
	 */
	public static BitmapWrapper wrap(BitmapWrapper wrapper, NBitmap nbitmap) {
		if (wrapper == null || nbitmap == null) return null;
		if (wrapper.mType != Type.NATIVE) throw new IllegalStateException("BitmapWrapper type is ANDROID.");
		wrapper.mNBitmap = nbitmap;
		return wrapper;
	}
	
	/**
	 * Unlike wrap(wrapper, bitmap), this switches the wrapper to ANDROID whatever its type was;
	 * the old NBitmap field is cleared.
	 */
	public static BitmapWrapper wrap(Bitmap bitmap, BitmapWrapper wrapper) {
		if (bitmap == null || wrapper == null) return null;
		wrapper.mBitmap = bitmap;
		wrapper.mNBitmap = null;
		wrapper.mType = Type.ANDROID;
		return wrapper;
	}

	/**
	 * Switches the wrapper to NATIVE; the old Android Bitmap field is cleared, so accessors
	 * read the NBitmap.
	 */
	public static BitmapWrapper wrap(NBitmap nbitmap, BitmapWrapper wrapper) {
		if (nbitmap == null || wrapper == null) return null;
		wrapper.mNBitmap = nbitmap;
		wrapper.mBitmap = null;
		wrapper.mType = Type.NATIVE;
		return wrapper;
	}
	
	/**
	 * Returns null for a null wrapper and for a NATIVE one, whose Android field is either never
	 * set or cleared on the switch.
	 */
	public static Bitmap convertToAndroidBitmap(BitmapWrapper wrapper) {
		if (wrapper != null && wrapper.mBitmap != null) {
			return wrapper.mBitmap;
		}
		return null;
	}
	
	/**
	 * Returns null for an ANDROID wrapper, since its NBitmap field stays null on every ANDROID
	 * path.
	 */
	public static NBitmap convertToNBitmap(BitmapWrapper wrapper) {
		if (wrapper != null && wrapper.mNBitmap != null) {
			return wrapper.mNBitmap;
		}
		return null;
	}

	/* INSTANCE VARIABLES */
	private Bitmap mBitmap;
	private NBitmap mNBitmap;
	private Type mType;
	
	/**
	 * Only stored and returned through setTemporary and isTemporary; nothing in this class acts on
	 * it.
	 */
	private boolean mIsTemporary;

	/* CONSTRUCTOR */
	protected BitmapWrapper() {
	}
	
	/* METHOD */

	public Type getType() {
		return mType;
	}
	
	/**
	 * With neither field set, as on a wrapper built through the protected constructor alone, this
	 * and the other getters throw instead of returning a default.
	 */
	public int getDensity(){
		if(mBitmap != null) return mBitmap.getDensity();
		else if(mNBitmap != null){
			return mNBitmap.getDensity();
		}else throw new RuntimeException();
	}
	
	/**
	 * Unlike the getters, this does nothing instead of throwing when no bitmap is held.
	 */
	public void setDensity(int density){
		if(mBitmap != null) mBitmap.setDensity(density);
		if(mNBitmap != null) mNBitmap.setDensity(density);
	}
	
	/**
	 * Recycles whichever bitmap is held; the wrapper keeps its reference, so isRecycled afterwards
	 * reports true rather than throwing.
	 */
	public void recycle(){
		if(mBitmap != null) mBitmap.recycle();
		if(mNBitmap != null) mNBitmap.recycle();
	}
	
	public boolean isRecycled(){
		if(mBitmap != null) return mBitmap.isRecycled();
		else if(mNBitmap != null) return mNBitmap.isRecycled();
		else throw new RuntimeException();
	}
	
	public boolean isMutable(){
		if(mBitmap != null) return mBitmap.isMutable();
		else if(mNBitmap != null) return mNBitmap.isMutable();
		else throw new RuntimeException();
	}
	
	public int getWidth(){
		if(mBitmap != null) return mBitmap.getWidth();
		else if(mNBitmap != null) return mNBitmap.getWidth();
		else throw new RuntimeException();
	}
	
	public int getHeight(){
		if(mBitmap != null) return mBitmap.getHeight();
		else if(mNBitmap != null) return mNBitmap.getHeight();
		else throw new RuntimeException();
	}
	
	public int getScaledWidth(Canvas canvas){
		if(mBitmap != null) return mBitmap.getScaledWidth(canvas);
		else if(mNBitmap != null) return mNBitmap.getScaledWidth(canvas);
		else throw new RuntimeException();
	}
	
	public int getScaledHeight(Canvas canvas){
		if(mBitmap != null) return mBitmap.getScaledHeight(canvas);
		else if(mNBitmap != null) return mNBitmap.getScaledHeight(canvas);
		else throw new RuntimeException();
	}
	
	public int getScaledWidth(DisplayMetrics metrics){
		if(mBitmap != null) return mBitmap.getScaledWidth(metrics);
		else if(mNBitmap != null) return mNBitmap.getScaledWidth(metrics);
		else throw new RuntimeException();
	}
	
	public int getScaledHeight(DisplayMetrics metrics){
		if(mBitmap != null) return mBitmap.getScaledHeight(metrics);
		else if(mNBitmap != null) return mNBitmap.getScaledHeight(metrics);
		else throw new RuntimeException();
	}
	
	public int getScaledWidth(int density){
		if(mBitmap != null) return mBitmap.getScaledWidth(density);
		else if(mNBitmap != null) return mNBitmap.getScaledWidth(density);
		else throw new RuntimeException();
	}
	
	public int getScaledHeight(int density){
		if(mBitmap != null) return mBitmap.getScaledHeight(density);
		else if(mNBitmap != null) return mNBitmap.getScaledHeight(density);
		else throw new RuntimeException();
	}
	
	public int getRowBytes(){
		if(mBitmap != null) return mBitmap.getRowBytes();
		else if(mNBitmap != null) return mNBitmap.getRowBytes();
		else throw new RuntimeException();
	}
	
	public int getByteCount(){
		if(mBitmap != null) return mBitmap.getByteCount();
		else if(mNBitmap != null) return mNBitmap.getByteCount();
		else throw new RuntimeException();
	}
	
	/**
	 * Maps each kind's own config through BitmapConfig.convertFrom, so callers see one config type
	 * for both kinds.
	 */
	public final BitmapConfig getConfig(){
		if(mBitmap != null) return BitmapConfig.convertFrom(mBitmap.getConfig());
		else if(mNBitmap != null) return BitmapConfig.convertFrom(mNBitmap.getConfig());
		else throw new RuntimeException();
	}
	
	public boolean hasAlpha(){
		if(mBitmap != null) return mBitmap.hasAlpha();
		else if(mNBitmap != null) return mNBitmap.hasAlpha();
		else throw new RuntimeException();
	}
	
	/**
	 * An Android bitmap or a still NBitmap gives 0 here and in the two methods below, so a frame
	 * count of 0 means not animated rather than an empty animation.
	 */
	public int getRepeatCount(){
		if(mNBitmap != null && mNBitmap instanceof NBitmapAnimation){
			NBitmapAnimation nba = (NBitmapAnimation) mNBitmap;
			return nba.getRepeatCount();
		}
		return 0;
	}
	
	public int getFrameCount(){
		if(mNBitmap != null && mNBitmap instanceof NBitmapAnimation){
			NBitmapAnimation nba = (NBitmapAnimation) mNBitmap;
			return nba.getImageCount();
		}
		return 0;
	}
	
	public int getDuration(){
		if(mNBitmap != null && mNBitmap instanceof NBitmapAnimation){
			NBitmapAnimation nba = (NBitmapAnimation) mNBitmap;
			return nba.getDuration();
		}
		return 0;
	}
	
	/**
	 * Returns null for anything but an NBitmapAnimation; the frame index is passed through
	 * unchecked.
	 */
	public NBitmapAnimation.DrawHolder getBitmapWithIndex(int frameIndex){
		NBitmapAnimation.DrawHolder holder = null;
		if(mNBitmap != null && mNBitmap instanceof NBitmapAnimation){
			NBitmapAnimation nba = (NBitmapAnimation) mNBitmap;
			holder = nba.getBitmapWithIndex(frameIndex);
		}
		return holder;
	}
	
	/* LOW LEVEL METHOD */
	public boolean isTemporary(){
		return mIsTemporary;
	}
	
	public void setTemporary(boolean temporary){
		mIsTemporary = temporary;
	}
}
