/*
 * Maps four aspect ratios to a filename-style suffix and a ThumbResourceInfo holding two dimension
 * resource ids for the drawing-background thumbnail. computeAll walks every constant and hands the
 * same Context to each ThumbResourceInfo.compute, so it must run once a Context exists and before
 * the thumb info is read.
 */
package com.welsatra.camera.open.edit.model;

import android.content.Context;

import com.welsatra.camera.open.R;

public enum AspectRatio
{
    ONE_TO_ONE("_original", new ThumbResourceInfo(R.dimen.thumb_draw_bg_image_max, R.dimen.thumb_draw_bg_image_max)),
    FOUR_TO_THREE("_horizontal", new ThumbResourceInfo(R.dimen.thumb_draw_bg_image_max, R.dimen.thumb_draw_bg_image_three_four)),
    /**
     * THREE_TO_FOUR and NINE_TO_SIXTEEN share the "_vertical" suffix, so a suffix does not
     * identify a single constant; FOUR_TO_THREE is THREE_TO_FOUR with its two dimensions swapped.
     */
    THREE_TO_FOUR("_vertical", new ThumbResourceInfo(R.dimen.thumb_draw_bg_image_three_four, R.dimen.thumb_draw_bg_image_max)),
    NINE_TO_SIXTEEN("_vertical", new ThumbResourceInfo(R.dimen.thumb_draw_bg_image_nine_sixteen, R.dimen.thumb_draw_bg_image_max));
    
    private final String suffix;
    private final ThumbResourceInfo drawBgThumbInfo;
    
    // private constructor
    private AspectRatio(String suffix, ThumbResourceInfo drawBgThumbInfo)
    {
        this.suffix = suffix;
        this.drawBgThumbInfo = drawBgThumbInfo;
    }
    
    public static void computeAll(Context context)
    {
        AspectRatio[] values = values();
        for (AspectRatio aspectRatio : values)
        {
            aspectRatio.compute(context);
        }
    }
    
    private void compute(Context context)
    {
        drawBgThumbInfo.compute(context);
    }
    
    /**
     * @return the suffix
     */
    public String getSuffix()
    {
        return suffix;
    }
    
    /**
     * @return the drawBgThumbInfo
     */
    public ThumbResourceInfo getDrawBgThumbInfo()
    {
        return drawBgThumbInfo;
    }
}
