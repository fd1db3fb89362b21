/*
 * Holds a shared background alpha value and a background radius converted from 3 dips to pixels.
 */
package com.welsatra.camera.open.edit.bottom;

import com.welsatra.common.android.utils.util.GraphicUtils;

public class EditUIConst {
	
	public static int BG_ALPHA = 76;
	public static float BG_RADIUS = GraphicUtils.dipsToPixels(3);
}
