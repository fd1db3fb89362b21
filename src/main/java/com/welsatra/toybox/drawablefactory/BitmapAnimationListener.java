package com.welsatra.toybox.drawablefactory;

/**
 * Register a callback to be invoked when {@link BitmapHolderDrawable} execute animation play.
 */
public interface BitmapAnimationListener {
    
    /**
     * What to do each time new animation starts from beginning.
     * 
     * @param drawable
     */
    void onStart(BitmapHolderDrawable drawable);
    
    /**
     * What to do each time animation repeat.
     * 
     * @param drawable
     */
    void onRepeat(BitmapHolderDrawable drawable);
    
    /**
     * What to do when animation finish.
     * 
     * @param drawable
     */
    void onEnd(BitmapHolderDrawable drawable);
}
