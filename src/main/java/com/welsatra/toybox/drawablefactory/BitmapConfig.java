/*
 * Converts between this package's pixel formats, Android's Bitmap.Config and the native decoder's
 * NConfig. Every converter returns null for null input. Any value without its own case falls to
 * RGB_565 through the default branch, so the conversions can lose information. For example, an
 * Android config other than ALPHA_8 or ARGB_8888 becomes RGB_565, and a round trip does not
 * restore it.
 */
package com.welsatra.toybox.drawablefactory;

import android.graphics.Bitmap;

import com.welsatra.toybox.decoder.NBitmap;

public enum BitmapConfig {
    ALPHA_8,
    RGB_565,
    ARGB_8888 ;
    
    public static Bitmap.Config convertToAndroidConfig(BitmapConfig config) {
        if (config == null) {
            return null;
        }
        
        Bitmap.Config ret ;
        switch (config) {
            case ALPHA_8:
                ret = Bitmap.Config.ALPHA_8 ;
                break ;
            case ARGB_8888:
                ret = Bitmap.Config.ARGB_8888 ;
                break ;
            // RGB_565 is the only constant left, so it is reached here through default.
            default:
                ret = Bitmap.Config.RGB_565 ;
        }
        return ret ;
    }
    
    public static BitmapConfig convertFrom(Bitmap.Config config) {
        if (config == null) {
            return null;
        }
        
        BitmapConfig ret ;
        switch (config) {
            case ALPHA_8:
                ret = BitmapConfig.ALPHA_8 ;
                break ;
            case ARGB_8888:
                ret = BitmapConfig.ARGB_8888 ;
                break ;
            default:
                ret = BitmapConfig.RGB_565 ;
        }
        return ret ;
    }
    
    /**
     * BitmapConfig include NBitmapConfig
     * 
     * @param config
     * @return
     */
    public static BitmapConfig convertFrom(NBitmap.NConfig config) {
        if (config == null) {
            return null;
        }
        
        BitmapConfig ret ;
        switch (config) {
            case ARGB_8888:
                ret = BitmapConfig.ARGB_8888 ;
                break ;
            // Any NConfig other than ARGB_8888 becomes RGB_565.
            default:
                ret = BitmapConfig.RGB_565 ;
        }
        return ret ;
    }
    
    /**
     * The NBitmapConfig we support are both in BitmapConfig
     * 
     * @param config
     * @return
     */
    public static NBitmap.NConfig convertToNBitmapConfig(BitmapConfig config) {
        if (config == null) {
            return null;
        }
        
        NBitmap.NConfig ret ;
        switch (config) {
            case ARGB_8888:
                ret = NBitmap.NConfig.ARGB_8888 ;
                break ;
            // ALPHA_8 also lands here, because NConfig has no alpha-only format.
            default:
                ret = NBitmap.NConfig.RGB_565 ;
        }
        return ret ;
    }
}
