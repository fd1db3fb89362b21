/*
 * Holds decode settings apart from any one decoder and converts them into Android's
 * BitmapFactory.Options or NBitmapFactory.NOptions. Each converter keeps one target object per
 * instance and overwrites its fields on every call. A decoder writes its results into that object,
 * and sync copies the output fields back. requestCancelDecode reaches whichever targets have been
 * created.
 */
package com.welsatra.toybox.drawablefactory;

import android.annotation.TargetApi;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.welsatra.toybox.decoder.NBitmapFactory;

@SuppressWarnings("deprecation")
public class BitmapOptions {
	/**
	 * Taken once, at class load, from a freshly constructed BitmapFactory.Options.
	 */
	private static BitmapConfig DEFAULT_PREFER_CONFIG=BitmapConfig.convertFrom(new BitmapFactory.Options().inPreferredConfig);
	/**
	 * Created lazily by the converters and reused; sync and requestCancelDecode act only on the
	 * targets that exist.
	 */
	private NBitmapFactory.NOptions mNOptions;
	private BitmapFactory.Options mOptions;
	@TargetApi(11)
	public boolean inMutable;
	public boolean inJustDecodeBounds;
	public int inSampleSize;
	public BitmapConfig inPreferredConfig=DEFAULT_PREFER_CONFIG;
	public boolean inDither;
	public int inDensity;
	public int inTargetDensity;
	public int inScreenDensity;
	public boolean inScaled;
	public boolean inPurgeable;
	public boolean inInputShareable;
	@TargetApi(10)
	public boolean inPreferQualityOverSpeed;
	public int inTargetNativeDecoders;
	public int outWidth;
	public int outHeight;
	public String outMimeType;
	public byte[] inTempStorage=null;
	public long inMaxMemory;
	public boolean mCancel;
	public boolean mNeedRecycleOnRelease=false;
	/**
	 * Returns null for null input. Fields behind SDK checks are left untouched on older platforms,
	 * and inTargetNativeDecoders and inMaxMemory have no Android counterpart here, so they are not
	 * copied.
	 */
	public static BitmapFactory.Options convertToAndroidOptions(BitmapOptions obj){
		if(obj==null) return null;
		if(obj.mOptions==null) obj.mOptions=new BitmapFactory.Options();
		BitmapFactory.Options op = obj.mOptions;
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) op.inMutable=obj.inMutable;
		op.inJustDecodeBounds = obj.inJustDecodeBounds;
		op.inSampleSize = obj.inSampleSize;
		op.inPreferredConfig=BitmapConfig.convertToAndroidConfig(obj.inPreferredConfig);
		op.inDither = obj.inDither;
		op.inDensity = obj.inDensity;
		op.inTargetDensity = obj.inTargetDensity;
		op.inScreenDensity = obj.inScreenDensity;
		op.inScaled = obj.inScaled;
		op.inPurgeable = obj.inPurgeable;
		op.inInputShareable = obj.inInputShareable;
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD_MR1) op.inPreferQualityOverSpeed=obj.inPreferQualityOverSpeed;
		op.outWidth = obj.outWidth;
		op.outHeight = obj.outHeight;
		op.outMimeType = obj.outMimeType;
		op.inTempStorage = obj.inTempStorage;
		op.mCancel = obj.mCancel;
		return op;
	}
	/**
	 * Unlike the Android converter, this one skips inMutable, inPurgeable, inInputShareable,
	 * inPreferQualityOverSpeed and inTempStorage, but copies the decoder selection and
	 * inMaxMemory.
	 */
	public static NBitmapFactory.NOptions convertToNBitmapOptions(BitmapOptions obj){
		if(obj==null) return null;
		if(obj.mNOptions==null) obj.mNOptions=new NBitmapFactory.NOptions();
		NBitmapFactory.NOptions op = obj.mNOptions;
		op.inJustDecodeBounds = obj.inJustDecodeBounds;
		op.inSampleSize = obj.inSampleSize;
		op.inPreferredConfig=BitmapConfig.convertToNBitmapConfig(obj.inPreferredConfig);
		op.inDither = obj.inDither;
		op.inDensity = obj.inDensity;
		op.inTargetDensity = obj.inTargetDensity;
		op.inScreenDensity = obj.inScreenDensity;
		op.inScaled = obj.inScaled;
		op.outWidth = obj.outWidth;
		op.outHeight = obj.outHeight;
		op.outMimeType = obj.outMimeType;
		op.inTargetDecoders = obj.inTargetNativeDecoders;
		op.inMaxMemory = obj.inMaxMemory;
		op.mCancel = obj.mCancel;
		return op;
	}
	/**
	 * Keeps the passed Options as the cached target, so later convertToAndroidOptions calls write
	 * into the caller's object; decoder selection is set to DECODER_ALL because Android options
	 * carry no such field.
	 */
	public static BitmapOptions convertFromAndroidOptions(BitmapFactory.Options obj){
		if(obj==null) return null;
		BitmapOptions op = new BitmapOptions();
		op.mOptions = obj;
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)op.inMutable=obj.inMutable;
		op.inJustDecodeBounds = obj.inJustDecodeBounds;
		op.inSampleSize = obj.inSampleSize;
		op.inPreferredConfig=BitmapConfig.convertFrom(obj.inPreferredConfig);
		op.inDither = obj.inDither;
		op.inDensity = obj.inDensity;
		op.inTargetDensity = obj.inTargetDensity;
		op.inScreenDensity = obj.inScreenDensity;
		op.inScaled = obj.inScaled;
		op.inPurgeable = obj.inPurgeable;
		op.inInputShareable = obj.inInputShareable;
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD_MR1) op.inPreferQualityOverSpeed=obj.inPreferQualityOverSpeed;
		op.inTargetNativeDecoders = NBitmapFactory.NOptions.DECODER_ALL;
		op.outWidth = obj.outWidth;
		op.outHeight = obj.outHeight;
		op.outMimeType = obj.outMimeType;
		op.inTempStorage = obj.inTempStorage;
		op.mCancel = obj.mCancel;
		return op;
	}
	/**
	 * When both targets exist, the native options are read last and their values win.
	 */
	public void sync(){
		if(mOptions!=null){
			outWidth = mOptions.outWidth;
			outHeight = mOptions.outHeight;
			outMimeType = mOptions.outMimeType;
			inSampleSize = mOptions.inSampleSize;
		}
		if(mNOptions!=null){
			outWidth = mNOptions.outWidth;
			outHeight = mNOptions.outHeight;
			outMimeType = mNOptions.outMimeType;
			inSampleSize = mNOptions.inSampleSize;
		}
	}
	/**
	 * Cancels through each target that exists; one that was never created is skipped.
	 */
	public void requestCancelDecode() {
		if(mOptions!=null) mOptions.requestCancelDecode();
		if(mNOptions!=null) mNOptions.requestCancelDecode();
	}
}
